/*
 * Runs a two-step phone login panel: the first step takes an 11-digit phone number and requests a
 * code, and the second takes a four-digit code in four single-character boxes. getCode checks the
 * number and calls the server. On success it switches to the code step and starts a MyAsyncTask
 * countdown on the resend label. Filling the fourth box triggers login, which sends the joined
 * code with the phone number; on success it caches the returned user, removes this view from the
 * host activity and calls the DoListener. Click handlers, login callbacks and countdown threads
 * all share the myAsyncTask field.
 */
package com.belravia.user.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.ImportCsvValidate;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

import java.util.List;

public class LoginView extends LinearLayout {

    private TextView djsView;
    private MyAsyncTask myAsyncTask;
    private View dialogView;
    private TextView phoneDesView;
    private View firstView;
    private View secondView;
    private CustomEditText customEditText;
    private EditText code1View;
    private EditText code2View;
    private EditText code3View;
    private EditText code4View;
    /**
     * Host activity, also the source of the loading view, toasts, keyboard closing and removal of
     * this panel; it is set in initUI before any listener can fire.
     */
    private BaseActivity context;
    /**
     * May be null; it is called only after a successful login, once this view has been removed.
     */
    private UserBaseActivity.DoListener doListener;

    public LoginView(BaseActivity context, UserBaseActivity.DoListener doListener) {
        super(context);
        this.doListener = doListener;
        initUI(context);
    }


    private void initUI(BaseActivity context) {
        this.context = context;
        // Inflated without a parent so the root takes the match-parent params given when it is
        // added below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_login, null);
        // Giving the backdrop a click listener makes it clickable, so taps outside the dialog are
        // consumed here and do nothing instead of reaching views underneath.
        view.findViewById(R.id.bg_view).setOnClickListener(onClickListener);
        dialogView = view.findViewById(R.id.dialog_content_view);
        firstView = view.findViewById(R.id.first_view);
        secondView = view.findViewById(R.id.second_view);
        phoneDesView = ((TextView) view.findViewById(R.id.phone_des_view));
        djsView = (TextView) view.findViewById(R.id.reset_phone_view);
        customEditText = (CustomEditText) view.findViewById(R.id.login_phone);
        customEditText.setLeftImageView(BitmapUtils.getDrawable(context, com.belravia.baselibs.R.drawable.svg_phone));
        customEditText.setHintText(getResources().getString(R.string.activity_home_me_login_input_phone_hint));
        customEditText.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps input at 11 characters, the exact length getCode requires.
        customEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        view.findViewById(R.id.code_view).setOnClickListener(onClickListener);
        view.findViewById(R.id.second_view_laost).setOnClickListener(onClickListener);
        view.findViewById(R.id.first_view_close).setOnClickListener(onClickListener);
        view.findViewById(R.id.second_view_close).setOnClickListener(onClickListener);
        code1View = (EditText) view.findViewById(R.id.code1_view);
        code2View = (EditText) view.findViewById(R.id.code2_view);
        code3View = (EditText) view.findViewById(R.id.code3_view);
        code4View = (EditText) view.findViewById(R.id.code4_view);
        code1View.addTextChangedListener(new MyTextWatcher(1));
        code2View.addTextChangedListener(new MyTextWatcher(2));
        code3View.addTextChangedListener(new MyTextWatcher(3));
        code4View.addTextChangedListener(new MyTextWatcher(4));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each code box after the first holds the previous box as its tag, and deleteKey reads
        // that tag to step focus back; the first box gets neither a tag nor a key listener.
        code4View.setTag(code3View);
        code3View.setTag(code2View);
        code2View.setTag(code1View);
        deleteKey(code4View);
        deleteKey(code3View);
        deleteKey(code2View);
        // Created here but started only by getCode, once the server accepts a code request.
        myAsyncTask = new MyAsyncTask();
        djsView.setOnClickListener(onClickListener);
    }

    //点击事件
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bg_view) {
                // 点击背景不做处理
            } else if (v.getId() == R.id.code_view) {
                getCode();
            } else if (v.getId() == R.id.second_view_laost) {
                // Going back to the phone step stops the countdown and restores the resend label
                // at once.
                myAsyncTask.resetCannel();
                firstView.setVisibility(VISIBLE);
                secondView.setVisibility(GONE);
            } else if (v.getId() == R.id.first_view_close) {
                // Closing from the first step leaves the countdown alone; closing from the second
                // cancels it first.
                context.removeViewIntoBaseContentView(LoginView.this);
            } else if (v.getId() == R.id.second_view_close) {
                myAsyncTask.resetCannel();
                context.removeViewIntoBaseContentView(LoginView.this);
            } else if (v.getId() == R.id.reset_phone_view) {
                // Clears the cancel flag before requesting again; getCode replaces any thread
                // already started rather than restarting it.
                myAsyncTask.setIscannel(false);
                getCode();

            }
        }
    };

    /**
     * Moves focus forward one box when a box holds exactly one character, and on the fourth box
     * tries to log in; a box emptied by delete has length 0 and moves nothing.
     */
    class MyTextWatcher implements TextWatcher {
        private int index;

        public MyTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 1) {
                if (index == 1) {
                    code2View.requestFocus();
                } else if (index == 2) {
                    code3View.requestFocus();
                } else if (index == 3) {
                    code4View.requestFocus();
                } else if (index == 4) {
                    login();
                }
            }
        }
    }

    /**
     * A plain Thread despite its name: run drives the countdown off the UI thread and posts every
     * label change through a Handler bound to the looper of the thread that constructs it.
     */
    public class MyAsyncTask extends Thread {
        /**
         * Cancel flag checked before each tick; set by resetCannel and setIscannel, cleared by
         * onPreExecute and onPostExecute.
         */
        private boolean iscannel = false;
        private Handler handler;

        public void setIscannel(boolean iscannel) {
            this.iscannel = iscannel;
        }

        public MyAsyncTask() {
            handler = new Handler();
        }

        /**
         * Disables the resend label while the countdown runs so it can't be tapped.
         */
        protected void onPreExecute() {
            handler.post(new Runnable() {
                public void run() {
                    djsView.setAlpha(1.0f);
                    djsView.setEnabled(false);
                    iscannel = false;
                }
            });
        }

        @Override
        public void run() {
            try {
                onPreExecute();
                // Ticks from 60 down to 1, one second apart, so the label reads 60s, 59s, … 1s; a
                // cancel is noticed at the next check, within about one second.
                for (int i = 60; i > 0; i--) {
                    if (!iscannel) {
                        publishProgress(String.valueOf(i));
                        Thread.sleep(1000);
                    } else {
                        break;
                    }
                }
                // Reached both when the count ends and after a cancel, so the resend label is
                // restored in either case, unless a newer countdown has taken its place.
                onPostExecute();
            } catch (Exception e) {
                // 可能被打断，不管...
            }
        }

        protected void publishProgress(final String... values) {
            if (values.length > 0 && values[0] != null) {
                handler.post(new Runnable() {
                    public void run() {
                        // 已被新倒计时替换的线程不再改标签
                        if (myAsyncTask != MyAsyncTask.this) {
                            return;
                        }
                        djsView.setText("重新发送（" + values[0] + "s）");
                    }
                });
            }
        }

        /**
         * Re-enables the resend label and clears the flag, so a finished or cancelled thread that
         * is still current leaves the label ready for another request.
         */
        protected void onPostExecute() {
            handler.post(new Runnable() {
                public void run() {
                    if (myAsyncTask != MyAsyncTask.this) {
                        return;
                    }
                    djsView.setAlpha(1.0f);
                    djsView.setText("重新发送");
                    djsView.setEnabled(true);
                    iscannel = false;
                }
            });
        }

        /**
         * Runs on the caller's thread: it sets the flag so the loop exits at its next check, and
         * restores the label at once instead of waiting for the post from onPostExecute.
         */
        public void resetCannel() {
            iscannel = true;
            djsView.setAlpha(1.0f);
            djsView.setText("重新发送");
            djsView.setEnabled(true);
        }
    }

    /**
     * 弹出键盘
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

    }


    private void deleteKey(final EditText editText) {
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only moves focus to the previous box, on key down alone, so one press moves one
                // box. Returning false lets the delete still act on the current box.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && (editText.getTag() != null) && (editText.getTag() instanceof EditText)) {
                    EditText editTextTag = (EditText) editText.getTag();
                    editTextTag.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Proceeds only when every box holds exactly one character, so an empty earlier box makes a
     * filled fourth box do nothing; digits 1, 2, 3, 4 become the code "1234", sent with the phone
     * field's current text.
     */
    private void login() {
        String code1 = code1View.getText().toString();
        String code2 = code2View.getText().toString();
        String code3 = code3View.getText().toString();
        String code4 = code4View.getText().toString();
        if (code1.length() == 1 && code2.length() == 1 && code3.length() == 1
                && code4.length() == 1) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(code1).append(code2).append(code3).append(code4);
            String phone = customEditText.getEditText().getText().toString();
            // Closes the keyboard and shows loading before the request; both callbacks hide the
            // loading view.
            context.closeKeyboard();
            context.showLoadingView();
            new AllInterfaceServer().login(stringBuffer.toString(), phone, new HttpCallBack<UserInfoVO>() {
                @Override
                public void onSuccess(UserInfoVO data) {
                    // Stores the user as JSON and as an object in the two caches before removing
                    // the view and calling doListener.
                    UserInfoCacheUtils.saveData(new Gson().toJson(data));
                    myAsyncTask.resetCannel();
                    context.hindLoadingView();
                    context.removeViewIntoBaseContentView(LoginView.this);
                    MMCacheUtils.setUserInfoVO(data);
                    if (doListener != null) {
                        doListener.doSomething();
                    }
                }

                @Override
                public void onFail(String msg) {
                    // On failure the countdown is cancelled and the resend label re-enabled, but
                    // the typed code stays in the boxes and the panel stays on the code step.
                    myAsyncTask.resetCannel();
                    context.hindLoadingView();

                }
            });
        }
    }

    /**
     * A length other than 11 and a number rejected by isPhoneOrTel both show the same toast and
     * send nothing.
     */
    private void getCode() {
        String phone = customEditText.getEditText().getText().toString();
        if (phone.length() != 11) {
            context.toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
        } else {
            if (!ImportCsvValidate.isPhoneOrTel(phone)) {
                context.toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            } else {
                djsView.setText("重新发送");
                // Masks the middle four digits, so 12345678901 shows as 123****8901; the length
                // check above guarantees indices 0 to 11 exist.
                phoneDesView.setText("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7, 11));
                context.showLoadingView();
                new AllInterfaceServer().getPhoneCode(phone, new HttpCallBack<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> data) {
                        context.hindLoadingView();
                        // The code step is shown only after the server accepts the request; on
                        // failure the phone step stays.
                        firstView.setVisibility(GONE);
                        secondView.setVisibility(VISIBLE);
                        // 线程只能启动一次，再次发送时停掉旧的并新建倒计时
                        if (myAsyncTask.getState() != Thread.State.NEW) {
                            myAsyncTask.setIscannel(true);
                            myAsyncTask = new MyAsyncTask();
                        }
                        myAsyncTask.start();
                        showSoftInputFromWindow(code1View);
                    }

                    @Override
                    public void onFail(String msg) {
                        context.hindLoadingView();
                    }
                });
            }
        }
    }
}
