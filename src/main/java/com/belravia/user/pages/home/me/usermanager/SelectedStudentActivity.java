/*
 * Shows the user's students so one can be picked and handed back to the caller. The caller may
 * pass the current pick under the "student" extra. Each load from BuyServer.getStudentList gives
 * that student's row defaults 1 and every other row 0, and that field picks the row image. A tap
 * marks the tapped row, then after 500 ms returns it with RESULT_OK under "studentVO" and
 * finishes. A receiver for StudentManagerActivity.DELETE_SELECTED_USER clears the pick when that
 * student is deleted on the manager screen, so the reload in onResume then shows no row marked.
 */
package com.belravia.user.pages.home.me.usermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.StudentVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedStudentActivity extends UserBaseActivity {

    /**
     * The pick passed in by the caller, or null when there is none. refresh compares ids against
     * it, and the receiver sets it to null.
     */
    private StudentVO studentVO;
    private ListView sudentlistview;
    private StudentAdapter adapter;
    private final int REFRESH_FLAG = 1001;
    /**
     * Stays true until the first load finishes, whether it succeeds or fails. This shows the
     * loading view only for that load, not for the reloads from onResume or onActivityResult.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set while any base-class setup runs.
        studentVO = (StudentVO) this.getIntent().getSerializableExtra("student");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_student_list);
        initUI();
        // Paired with unRegiest in onDestroy. This keeps the receiver live while
        // StudentManagerActivity, opened from the right title view, sits on top of this screen.
        regiest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegiest();
    }

    private void regiest() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StudentManagerActivity.DELETE_SELECTED_USER);
        this.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegiest() {
        this.unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (studentVO != null) {
                StudentVO resStudentVO = (StudentVO) intent.getSerializableExtra("student");
                // Matches by id rather than by reference, because the student arrives as a
                // serializable extra on the broadcast Intent.
                if (studentVO.getId().equals(resStudentVO.getId())) {
                    studentVO = null;
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only in onCreate. The list therefore picks up edits,
        // deletions and a cleared pick made on StudentManagerActivity when the user comes back.
        loadData();
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }


    private void initUI() {
        sudentlistview = (ListView) findViewById(R.id.list_view);
        adapter = new StudentAdapter(SelectedStudentActivity.this, null);
        sudentlistview.setAdapter(adapter);
        sudentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped row at once, and the 500 ms delay below gives the redraw
                // time to show before finish closes the screen.
                adapter.setSelected(position);
                // This local shadows the field, so the field's pick stays as it was. The result
                // carries the tapped item, not the earlier pick.
                final StudentVO studentVO = (StudentVO) parent.getItemAtPosition(position);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("studentVO", studentVO);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 500);

            }
        });
    }


    private void loadData() {
        if (isFirst) {
            showLoadingView();
        }
        // Both callbacks clear isFirst. A failed first load therefore still hides the loading
        // view, and no later reload shows it again; on failure the list keeps its old rows.
        new BuyServer().getStudentList(new HttpCallBack<List<StudentVO>>() {
            @Override
            public void onSuccess(List<StudentVO> data) {
                if (isFirst) {
                    hindLoadingView();
                    isFirst = false;
                }
                adapter.refresh(data);
            }

            @Override
            public void onFail(String msg) {
                if (isFirst) {
                    hindLoadingView();
                    isFirst = false;
                }
            }
        });

    }


    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_order_student_manager_list_title);
    }


    @Override
    protected void setRightView(LinearLayout rightContentView) {
        TextView rightview = new TextView(this);
        rightview.setGravity(Gravity.CENTER);
        rightview.setText(getResources().getString(R.string.activity_me_order_student_manager_right_title));
        rightview.setTextSize(15);
        rightview.setTextColor(getSysColor(R.color.white));
        // The listener sits on the container rather than the text view, so a tap anywhere in the
        // right area opens the manager screen.
        rightContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedStudentActivity.this, StudentManagerActivity.class);
                startActivity(intent);
            }
        });
        rightContentView.addView(rightview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    public void addStudentAction(View view) {
        Intent intent = new Intent(this, StudentAddOrUpdateActivity.class);
        startActivityForResult(intent, REFRESH_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen opened with REFRESH_FLAG (1001) triggers this load.
        if (resultCode == RESULT_OK && requestCode == REFRESH_FLAG) {
            loadData();
        }
    }


    class StudentAdapter extends BaseAdapter {
        private List<StudentVO> stduents;
        private LayoutInflater layoutinflater;

        public StudentAdapter(Context context, List<StudentVO> stduents) {
            this.layoutinflater = LayoutInflater.from(context);
            this.stduents = stduents == null ? new ArrayList<StudentVO>() : stduents;
        }

        /**
         * Overwrites whatever defaults the server sent with this screen's own pick. For example, a
         * pick with id 7 and loaded ids 3, 7, 9 give defaults 0, 1, 0, while with no pick every
         * row gets 0.
         */
        public void refresh(List<StudentVO> stduents) {
            if (stduents == null) {
                stduents = new ArrayList<>();
            }
            this.stduents = stduents;

            if (studentVO != null) {
                for (StudentVO studentVOi : stduents) {
                    if (studentVOi.getId().equals(studentVO.getId())) {
                        studentVOi.setDefaults(1);
                    } else {
                        studentVOi.setDefaults(0);
                    }
                }
            } else {
                for (StudentVO studentVOi : stduents) {
                    studentVOi.setDefaults(0);
                }
            }


            notifyDataSetChanged();
        }

        /**
         * Sets defaults to 1 only at postion and 0 everywhere else. A position outside the list
         * leaves every row at 0.
         */
        public void setSelected(int postion) {
            for (int i = 0; i < stduents.size(); i++) {
                StudentVO studentVO = stduents.get(i);

                if (i == postion) {
                    studentVO.setDefaults(1);
                } else {
                    studentVO.setDefaults(0);
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return stduents.size();
        }

        @Override
        public Object getItem(int position) {
            return stduents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, so ids are not stable across refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.activity_selected_student_list_item, null);
                viewholder.defaultview = (TextView) convertView.findViewById(R.id.default_view);
                viewholder.nameview = (TextView) convertView.findViewById(R.id.name_view);
                viewholder.phoneview = (TextView) convertView.findViewById(R.id.phone_view);
                viewholder.selectedview = (ImageView) convertView.findViewById(R.id.selected_iamge);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            StudentVO student = stduents.get(position);
            viewholder.nameview.setText(student.getStudent_name());
            viewholder.phoneview.setText(student.getPhone());
            // The default label is always hidden in this list; the row image alone shows the pick.
            viewholder.defaultview.setVisibility(View.GONE);
            // Rows with defaults 1 get the choice_2 image and all others get choice_1, so this
            // field drives the selection look.
            if (student.getDefaults() == 1) {
                viewholder.selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));

            } else {
                viewholder.selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameview, phoneview, defaultview;
            ImageView selectedview;

        }
    }

}
