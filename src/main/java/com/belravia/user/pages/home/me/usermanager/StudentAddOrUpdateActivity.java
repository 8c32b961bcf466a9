/*
 * Form that adds a new student, or edits the StudentVO passed under the "student" extra. In edit
 * mode, initUI fills the name, phone and toggle from that student. selectedAction flips selected
 * between 0 and 1 and swaps the choice_1/choice_2 image. addStudentAction validates the input,
 * calls BuyServer.updateStudent with the student's id or BuyServer.addStudent, and on success
 * returns RESULT_OK so the caller reloads its list.
 */
package com.belravia.user.pages.home.me.usermanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.ImportCsvValidate;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.StudentVO;
import com.dradeno.user.R;

public class StudentAddOrUpdateActivity extends UserBaseActivity {
    private EditText nameview;
    private EditText phoneview;
    private ImageView selectedview;
    /**
     * Sent as the defaults argument: 1 marks the student as default, 0 does not. It starts at 0
     * for a new student.
     */
    private int selected=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so studentVO is set before any base-class setup runs.
        // titleMessage chooses the add or edit title from this field.
        studentVO = (StudentVO) this.getIntent().getSerializableExtra("student");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_add_or_update);

        initUI();
    }

    private void initUI() {
        nameview = (EditText) findViewById(R.id.name_value_view);
        phoneview = (EditText) findViewById(R.id.phone_value_view);
        selectedview = (ImageView) findViewById(R.id.set_default_view);
        setUnAbleNull(R.id.name_title_view);
        setUnAbleNull(R.id.phone_title_view);
        // A null student means add mode: the fields stay empty and the toggle stays at 0.
        if(studentVO!=null){

            nameview.setText(studentVO.getStudent_name());
            phoneview.setText(studentVO.getPhone());
            if(studentVO.getDefaults()==1){
                selected=1;
                selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
            }else {
                selected=0;
                selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
            }


        }
    }

    public void selectedAction(View view) {
        if(selected==0){
            selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
            selected=1;
        }else {
            selectedview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
            selected=0;
        }

    }

    /**
     * Null in add mode; in edit mode its id chooses updateStudent over addStudent.
     */
    private StudentVO studentVO;

    @Override
    protected String titleMessage() {
        return studentVO == null ? getResString(R.string.activity_me_order_student_manager_add_title) : getResString(R.string.activity_me_order_student_manager_edit_title);
    }

    public void addStudentAction(View view) {
        String name = nameview.getText().toString();
        String phone = phoneview.getText().toString();
        // Checks run in order, so only one toast appears: an empty name with a bad phone shows
        // only the name hint.
        if (name.length() <= 0) {
            toastMessage(getResString(R.string.activity_student_manager_add_student_name_hint));
        } else if (!ImportCsvValidate.isPhoneOrTel(phone)) {
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
        } else {
            BuyServer buyServer = new BuyServer();
            if(studentVO!=null){
                showLoadingView();
                buyServer.updateStudent(studentVO.getId(), name, phone, selected, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hindLoadingView();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure no result is set and the screen stays open with the entered
                        // values, so the user can retry.
                        hindLoadingView();
                    }
                });
            }else {
                showLoadingView();
                buyServer.addStudent(name, phone, selected, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hindLoadingView();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        hindLoadingView();
                    }
                });
            }
        }

    }
}
