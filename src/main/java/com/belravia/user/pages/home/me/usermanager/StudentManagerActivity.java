/*
 * Lists the user's students with edit, delete and default-toggle controls on each row. Rows load
 * from BuyServer.getStudentList in onCreate, and again after an add or edit returns RESULT_OK for
 * REFRESH_FLAG. Edit opens StudentAddOrUpdateActivity with the row's student. Delete, once
 * showDeleteDialog confirms, calls deleteStudent, drops the row locally and broadcasts
 * DELETE_SELECTED_USER with that student, so SelectedStudentActivity can clear a pick that points
 * to it. The check image sends updateStudent with the new defaults value and, on success, mirrors
 * it locally through setSelected.
 */
package com.belravia.user.pages.home.me.usermanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.StudentVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class StudentManagerActivity extends UserBaseActivity {

    private ListView sudentlistview;
    private StudentAdapter adapter;
    private final int REFRESH_FLAG = 1001;
    private boolean isFirst = true;
    /**
     * SelectedStudentActivity registers a receiver for this action. The broadcast carries the
     * deleted student under "student".
     */
    public static final String DELETE_SELECTED_USER = "com.belravia.user.pages.home.me.usermanager.delete.selecte.duser.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_manager);
        initUI();
        loadData();
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private void initUI() {
        sudentlistview = (ListView) findViewById(R.id.list_view);
        adapter = new StudentAdapter(StudentManagerActivity.this, null);
        sudentlistview.setAdapter(adapter);
    }

    private void loadData() {
        if (isFirst)
            showLoadingView();

        // On failure the adapter is not refreshed, so the list keeps the rows it already showed.
        new BuyServer().getStudentList(new HttpCallBack<List<StudentVO>>() {
            @Override
            public void onSuccess(List<StudentVO> data) {
                if (isFirst) {
                    hindLoadingView();
                    isFirst = true;
                }
                adapter.refresh(data);
            }

            @Override
            public void onFail(String msg) {
                if (isFirst) {
                    hindLoadingView();
                    isFirst = true;
                }
            }
        });

    }

    public void addStudentAction(View view) {
        Intent intent = new Intent(this, StudentAddOrUpdateActivity.class);
        startActivityForResult(intent, REFRESH_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REFRESH_FLAG) {
            loadData();
        }
    }


    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_order_student_manager_title);
    }


    /**
     * Delete and setSelected change this adapter's list in place without a reload, so the rows
     * only match the server when each request succeeds.
     */
    class StudentAdapter extends BaseAdapter {
        private List<StudentVO> stduents;
        private LayoutInflater layoutinflater;

        public StudentAdapter(Context context, List<StudentVO> stduents) {
            this.layoutinflater = LayoutInflater.from(context);
            this.stduents = stduents == null ? new ArrayList<StudentVO>() : stduents;
        }

        public void refresh(List<StudentVO> stduents) {
            this.stduents = stduents == null ? new ArrayList<StudentVO>() : stduents;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutinflater.inflate(R.layout.activity_selected_student_manager_list_item, null);
                viewholder.nameview = (TextView) convertView.findViewById(R.id.name_view);
                viewholder.phoneview = (TextView) convertView.findViewById(R.id.phone_view);
                viewholder.selectedview = (ImageView) convertView.findViewById(R.id.selected_iamge);
                viewholder.bjView = convertView.findViewById(R.id.bj_view);
                viewholder.scView = convertView.findViewById(R.id.sc_view);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final StudentVO student = stduents.get(position);
            viewholder.nameview.setText(student.getStudent_name());
            viewholder.phoneview.setText(student.getPhone());
            if (student.getDefaults() == 1) {
                viewholder.selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));

            } else {
                viewholder.selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
            }
            viewholder.bjView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudentManagerActivity.this, StudentAddOrUpdateActivity.class);
                    intent.putExtra("student", student);
                    startActivityForResult(intent, REFRESH_FLAG);
                }
            });
            viewholder.scView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(StudentManagerActivity.this, new DeleteCallBackInterface() {
                        @Override
                        public void delete() {
                            showLoadingView();
                            new BuyServer().deleteStudent(student.getId(), new HttpCallBack<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    hindLoadingView();
                                    // Removes the exact object the row was bound to, so the list
                                    // shrinks by one and the row disappears after
                                    // notifyDataSetChanged.
                                    stduents.remove(student);
                                    notifyDataSetChanged();
                                    // Sent only after the server confirms the delete, so the other
                                    // screen never drops a pick for a student that still exists.
                                    Intent intent = new Intent(DELETE_SELECTED_USER);
                                    intent.putExtra("student", student);
                                    sendBroadcast(intent);

                                }

                                @Override
                                public void onFail(String msg) {
                                    hindLoadingView();
                                }
                            });
                        }
                    });

                }
            });
            viewholder.selectedview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With several rows, only a row whose defaults is 0 responds, so tapping the
                    // current default does nothing. With a single row, the tap toggles: defaults 1
                    // sends 0 and defaults 0 sends 1. Example: three rows, tapping row 2 with
                    // defaults 0 sends 1, and on success setSelected(2) clears the others.
                    if (student.getDefaults() == 0 || stduents.size() == 1) {
                        showLoadingView();
                        int defaultstate = 1;
                        if (stduents.size() == 1) {
                            if (student.getDefaults() == 1) {
                                defaultstate = 0;
                            } else if (student.getDefaults() == 0) {
                                defaultstate = 1;
                            }
                        }

                        new BuyServer().updateStudent(student.getId(), student.getStudent_name(), student.getPhone(), defaultstate, new HttpCallBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                hindLoadingView();
                                // Local state changes only after the server accepts, so a failed
                                // request leaves the images as they were.
                                setSelected(position);
                            }

                            @Override
                            public void onFail(String msg) {
                                hindLoadingView();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        /**
         * Mirrors the rule used when sending the request. A single row toggles between 0 and 1;
         * otherwise exactly postion gets 1 and every other row gets 0.
         */
        public void setSelected(int postion) {
            if (stduents.size() == 1) {
                StudentVO studentVO = stduents.get(0);
                if (studentVO.getDefaults() == 1) {
                    studentVO.setDefaults(0);
                } else if (studentVO.getDefaults() == 0) {
                    studentVO.setDefaults(1);
                }
            } else {
                for (int i = 0; i < stduents.size(); i++) {
                    StudentVO studentVO = stduents.get(i);

                    if (i == postion) {
                        studentVO.setDefaults(1);
                    } else {
                        studentVO.setDefaults(0);
                    }
                }
            }
            notifyDataSetChanged();
        }


        class ViewHolder {
            TextView nameview, phoneview;
            ImageView selectedview;
            View bjView, scView;

        }
    }

}
