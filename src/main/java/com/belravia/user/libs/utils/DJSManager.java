/*
 * Runs a 60-second countdown on a TextView. start disables the view and runs an AsyncTask that
 * ticks once a second and shows the label with the seconds left. Both the normal end and cannel
 * restore the plain label and enable the view. isRunning is shared between the UI thread and the
 * task's background loop, and it is how cannel stops that loop.
 */
package com.belravia.user.libs.utils;

import android.os.AsyncTask;
import android.widget.TextView;

import com.belravia.baselibs.pages.BaseActivity;
import com.dradeno.user.R;

public class DJSManager {
    private BaseActivity baseActivity;
    private TextView textView;
    private MyAsyncTask asyncTask;
    private boolean isRunning = true;

    public DJSManager(BaseActivity baseActivity, TextView textView) {
        this.baseActivity = baseActivity;
        this.textView = textView;
    }

    public void start() {
        textView.setText(baseActivity.getResString(R.string.activity_login_kj_get_phone_code));
        textView.setEnabled(false);
        asyncTask = new MyAsyncTask();
        // On the thread pool, so a countdown on another page does not hold this one back.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cannel() {
        isRunning = false;
        if (asyncTask != null && !asyncTask.isCancelled()) {
            // cancel(true) interrupts the sleep, and a cancelled AsyncTask skips onPostExecute, so
            // the label has to be restored here.
            asyncTask.cancel(true);
            if (textView != null) {
                textView.setText(baseActivity.getResString(R.string.activity_login_kj_get_phone_code));
                textView.setEnabled(true);
            }
        }
    }

    private class MyAsyncTask extends AsyncTask<String, String, String> {
        private int runtime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runtime = 0;
            // Reset here so a manager that was cancelled can be started again.
            isRunning = true;
        }

        @Override
        protected String doInBackground(String... et) {
            try {
                // Publishes 60, 59 … 1, one value per second. After the 60th sleep runtime reaches
                // 60 and the loop ends, about 60 s in all. An interrupt lands in the catch and
                // ends the task the same way.
                while (runtime < 60 && isRunning) {
                    publishProgress(String.valueOf(60 - runtime));
                    Thread.sleep(1000);
                    runtime++;
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0) {
                textView.setText(baseActivity.getResString(R.string.activity_login_kj_get_phone_code) + "(" + values[0] + ")");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (textView != null) {
                textView.setText(baseActivity.getResString(R.string.activity_login_kj_get_phone_code));
                textView.setEnabled(true);
            }
        }
    }


}
