/*
 * Form that books a sign-up for the first course in the SCOrgInfo passed as the "SCOrgInfo" extra.
 * On start it shows the school name, course image, course name and price, then fetches the default
 * student from BuyServer. The user can choose another student through SelectedStudentActivity. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, clears the choice if
 * that student is deleted. saveSignUpAction requires a student, sends the course id, student id,
 * both notes and the agency id to addOrderAhead, and on success returns to HomeActivity and opens
 * the sign-up screen by its action name.
 */
package com.belravia.user.pages.home.me.signup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.me.usermanager.SelectedStudentActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.StudentVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.belravia.user.views.InputItemView;
import com.dradeno.user.R;

import java.util.List;

/**
 * 说明:
 * 添加报名信息
 */
public class AddSignUpActivity extends UserBaseActivity {

    /**
     * Request code for the student picker; onActivityResult reads the chosen student only for this
     * code with RESULT_OK.
     */
    private final int REFRESH_FLAG=10001;

    //购物车
    private SCOrgInfo shoppingCartVO;
    private StudentVO studentVO;

    private TextView orgnameview;//课程所属学校
    private ImageView cpicview;//课程小图
    private TextView cnameview;//课程名称
    private TextView priceview;//课程价格
    private InputItemView studentview;//选择学生
    private InputItemView qksmview;//缺课说明
    private InputItemView bzview;//备注


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cart is read before super.onCreate; initUI and saveSignUpAction both rely on it and
        // skip their work when it is null.
        shoppingCartVO= (SCOrgInfo) getIntent().getSerializableExtra("SCOrgInfo");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sign_up);
        // initUI is private to this class, so it must be called here explicitly after the layout
        // is set.
        initUI();

        // Registration here pairs with unRegiest in onDestroy, so the receiver stays active for
        // the activity's whole life.
        regiest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegiest();
    }

    private void regiest(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.belravia.user.pages.home.me.usermanager.delete.selecte.duser.action");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegiest(){
        unregisterReceiver(broadcastReceiver);
    }

    //学生被删除时清空已选学生
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The selection is cleared only when a student is selected and the deleted student's
            // id equals the selected one.
            if(studentVO!=null){
                StudentVO resStudentVO = (StudentVO)intent.getSerializableExtra("student");
                if(studentVO.getId().equals(resStudentVO.getId())){
                    studentVO=null;
                    studentview.setValue(null);
                }
            }
        }
    };

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private void initUI(){
        orgnameview=findViewById(R.id.org_name_view);//课程所属学校
        cpicview=findViewById(R.id.class_logo_image);//课程小图
        cnameview=findViewById(R.id.name_view);//课程名称
        priceview=findViewById(R.id.price_view);//课程价格

        studentview=findViewById(R.id.selected_student_view);
        qksmview=findViewById(R.id.qksm_des_view);
        bzview=findViewById(R.id.bz_des_view);

        // The student row uses SELECTED_TEXT_VIEW and opens the picker through its listener, while
        // the two note rows use SELECTED_ENTER_VIEW.
        studentview.addItemView(this,
                InputItemView.INPUTTYPE.SELECTED_TEXT_VIEW,true,getResString(R.string.activity_me_signup_main_add_selected_stu),
                null,100);
        qksmview.addItemView(this,
                InputItemView.INPUTTYPE.SELECTED_ENTER_VIEW,false,getResString(R.string.activity_me_signup_main_add_qksm),
                null,100);
        bzview.addItemView(this,
                InputItemView.INPUTTYPE.SELECTED_ENTER_VIEW,false,getResString(R.string.activity_me_signup_main_add_bz),
                null,100);

        studentview.setSelectedListener(new InputItemView.SelectedListener() {
            @Override
            public void callBack(int position) {
                Intent intent=new Intent(AddSignUpActivity.this, SelectedStudentActivity.class);
                // Passes the current selection, which may be null, under "student" to the picker.
                intent.putExtra("student",studentVO);
                startActivityForResult(intent,REFRESH_FLAG);
            }
        });

        //加载购物车显示数据
        if(shoppingCartVO!=null){
            String name=shoppingCartVO.getAgency_name();
            // Shows "暂无" in place of the school name when TextUtils.isNull reports the name as
            // missing.
            orgnameview.setText(TextUtils.isNull(name)?"暂无":name);
            List<SCOrgInfo.ShoppingCartVO> classvos=shoppingCartVO.getCourseList();
            if(classvos!=null&&classvos.size()>0){
                // Only the first course is shown, and saveSignUpAction books that same first
                // course.
                SCOrgInfo.ShoppingCartVO classvo=classvos.get(0);
                BaseApplication.application.getDisplayImageOptions(classvo.getCourse_img(),cpicview);
                cnameview.setText(classvo.getCourse_name());
                priceview.setText(classvo.getCourse_price());
            }
        }

        loadDefaultStudent();
    }

    //加载默认学生信息
    private void loadDefaultStudent(){
        // The loading view is hidden on both success and failure.
        showLoadingView();
        new BuyServer().getDefaultStudent(new HttpCallBack<StudentVO>() {
            @Override
            public void onSuccess(StudentVO data) {
                hindLoadingView();
                // A null default student leaves the student row empty, and saving is then blocked
                // until one is picked.
                studentVO=data;
                if(studentVO!=null){
                    studentview.getValueView(TextView.class).setText(studentVO.getStudent_name()+"  "+studentVO.getPhone());
                }
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case REFRESH_FLAG:
                    // The picker returns its result under the key "studentVO", not the "student"
                    // key used when it is started.
                    studentVO= (StudentVO) data.getSerializableExtra("studentVO");
                    if(studentVO!=null){
                        studentview.getValueView(TextView.class).setText(studentVO.getStudent_name()+"  "+studentVO.getPhone());
                    }
                    break;
            }
        }
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_signup_main_add_title);
    }

    /**
     * 保存报名信息
     * @param view
     */
    public void saveSignUpAction(View view){
        // Without a cart or with an empty course list, the tap does nothing and shows no message.
        if(shoppingCartVO!=null){
            List<SCOrgInfo.ShoppingCartVO> classvos=shoppingCartVO.getCourseList();
            if(classvos!=null&&classvos.size()>0){
                SCOrgInfo.ShoppingCartVO classvo=classvos.get(0);

                //判断是否选择了学生
                if(studentVO==null){
                    // Returns before the loading view is shown, so only the toast appears.
                    toastMessage(getResString(R.string.activity_me_signup_main_add_selected_stu_hint));
                    return;
                }
                // Both notes are sent exactly as entered, including when they are empty.
                String bzvalue=bzview.getValue();
                String qksmvalue=qksmview.getValue();
                showLoadingView();

                new BuyServer().addOrderAhead(classvo.getCourse_id(),
                        studentVO.getId(), qksmvalue, bzvalue,shoppingCartVO.getAgency_id(),
                        new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hindLoadingView();
                        //清空activity并跳转到报名提预约界面
                        BaseApplication.application.toTaskActivity(HomeActivity.class.getName());
                        // Opened by action name, so it needs an activity that declares this action
                        // in its intent filter.
                        Intent intent=new Intent("com.belravia.user.pages.home.me.signup.SignUpMainActivity");
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure only the loading view is hidden, and no message is shown
                        // here.
                        hindLoadingView();
                    }
                });
            }
        }

    }
}
