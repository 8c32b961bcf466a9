/*
 * Logs a user in with a phone number and a one-time code. initUI clears the cached user and styles
 * the two fields. getCode requests a code of fixed type 3 and starts djsManager on success. login
 * sends phone and code to the server, then on success stores the user, notifies doListener,
 * refreshes MeFragment inside HomeActivity and closes. toPTLoginAction opens LoginPTActivity and
 * hands doListener over to it. onNewIntent closes this screen when asked.
 */
package com.belravia.user.pages.home.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.ImportCsvValidate;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.user.libs.utils.DJSManager;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.MeFragment;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

/**
 * 验证码登录
 */
public class LoginKJActivity extends UserBaseActivity {

    private CustomEditText phoneView;//手机号
    private CustomEditText codeView;//验证码

    private TextView phoneCodeView;//获取验证码

    private DJSManager djsManager;
    private String actionName;

    /**
     * Set from outside after the activity has started, as toPTLoginAction does for
     * LoginPTActivity. The listener runs only after a successful login.
     */
    public void setDoListener(UserBaseActivity.DoListener doListener) {
        this.doListener = doListener;
    }

    private UserBaseActivity.DoListener doListener;//监听回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        actionName = getIntent().getStringExtra("actionName");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_kj);
        initUI();
    }

    private void initUI() {
        // Opening this screen clears the in-memory user before any login attempt.
        MMCacheUtils.setUserInfoVO(null);

        phoneView = findViewById(R.id.login_username);
        // The layout's login_password field is used here as the code input.
        codeView = findViewById(R.id.login_password);

        phoneView.setShowLineFlag(false);
        codeView.setShowLineFlag(false);

        phoneCodeView = findViewById(R.id.get_phone_vode_view);

        phoneView.setLeftImageView(BitmapUtils.getDrawable(this, R.mipmap.login_phone));
        codeView.setLeftImageView(BitmapUtils.getDrawable(this, R.mipmap.login_key));

        // Changes the existing layout params in place, before the first layout pass, so the phone
        // row is 60dp tall.
        phoneView.getLayoutParams().height = DensityUtil.dip2px(this,60);

        int dur20 = DensityUtil.dip2px(this,20);

        phoneView.setPadding(dur20,0,dur20,0);
        codeView.setPadding(dur20,0,dur20,0);

        djsManager = new DJSManager(this,phoneCodeView);

        RelativeLayout.LayoutParams layoutParamsedit = (RelativeLayout.LayoutParams) phoneView.getEditText().getLayoutParams();
        layoutParamsedit.setMargins(0, DensityUtil.dip2px(this,10),0,0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) phoneView.getLeftImageView().getLayoutParams();
        layoutParams.setMargins(0, dur20,DensityUtil.dip2px(this,10),0);

        RelativeLayout.LayoutParams layoutParamseditr = (RelativeLayout.LayoutParams) phoneView.getRightImageView().getLayoutParams();
        layoutParamseditr.setMargins(0, DensityUtil.dip2px(this,23),0,0);

        RelativeLayout.LayoutParams layoutParams2edit = (RelativeLayout.LayoutParams) codeView.getEditText().getLayoutParams();
        layoutParams2edit.setMargins(0, DensityUtil.dip2px(this,10),0,0);

        RelativeLayout.LayoutParams layoutParamsp = (RelativeLayout.LayoutParams) codeView.getLeftImageView().getLayoutParams();
        layoutParamsp.setMargins(0, dur20,DensityUtil.dip2px(this,10),0);

        phoneView.setHintText(getResources().getString(R.string.activity_login_kj_phone));
        codeView.setHintText(getResources().getString(R.string.activity_login_kj_phone_code));


        phoneView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        codeView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        phoneView.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        codeView.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });


        // The code field has no right icon, so only the phone field's right-icon margin is set
        // above.
        codeView.setRightImageView(null);


    }


    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_login_kj_title);
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    public void showUserProtocolAction(View view) {//显示用户协议
        Intent intent = new Intent(this,UserProtocolWebActivity.class);
        startActivity(intent);
    }

    public void getPhoneCodeAction(View view) {
        getCode(view);
    }

    /**
     * The button is disabled while the request is in flight and re-enabled in both callbacks,
     * which blocks duplicate requests. Unlike ForgetPasswordActivity, the code type is fixed at 3
     * rather than taken from the intent.
     */
    private void getCode(final View view) {
        String phone = phoneView.getEditText().getText().toString();

        if(phone.length()!=11){
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            return;
        }
        if(!ImportCsvValidate.isPhoneOrTel(phone)){
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            return;
        }

        showLoadingView();
        view.setEnabled(false);
        new AllInterfaceServer().getPhoneCodeWithNow(phone,3,new HttpCallBack<Object>(){
            @Override
            public void onSuccess(Object data) {
                hindLoadingView();
                view.setEnabled(true);
                djsManager.start();
            }


            @Override
            public void onFail(String msg) {
                hindLoadingView();
                view.setEnabled(true);
            }

        });
    }

    public void kjLoginAction(View view) {
        login();
    }

    /**
     * Only the code length is checked here. The phone text is sent as entered, without the length
     * or format checks used in getCode.
     */
    private void login() {
        String code = codeView.getEditText().getText().toString();

        if(code.length()==4){//验证码登录
            String phone = phoneView.getEditText().getText().toString();
            closeKeyboard();
            showLoadingView();
            new AllInterfaceServer().login(code,phone,new HttpCallBack<UserInfoVO>() {

                @Override
                public void onSuccess(UserInfoVO data) {

                    // The user is written to both the persistent JSON cache and the in-memory
                    // cache before doListener and the MeFragment refresh run.
                    UserInfoCacheUtils.saveData(new Gson().toJson(data));

                    hindLoadingView();
                    MMCacheUtils.setUserInfoVO(data);

                    if(doListener!=null){
                        doListener.doSomething();
                    }

                    // HomeActivity and its MeFragment are each looked up and may be absent. In
                    // that case the refresh is skipped and the screen still finishes.
                    HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);

                    if(homeActivity!=null){

                        MeFragment meFragment = homeActivity.getFragemnt(MeFragment.class);

                        if(meFragment!=null){
                            meFragment.refreshFragment();
                        }

                    }
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    hindLoadingView();

                }

            });

        }else {
            toastMessage(getResources().getString(R.string.sys_phone_code_exceptio_toast));
            return;
        }

    }



    public void toPTLoginAction(View view) {
        Intent intent = new Intent(this, LoginPTActivity.class);
        intent.putExtra("actionName",actionName);
        startActivity(intent);

        // After 1000 ms the listener is handed over only if LoginPTActivity is the current
        // activity by then. If it is not, LoginPTActivity never receives doListener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity baseActivity = BaseApplication.application.currentActivity;
                if(baseActivity instanceof LoginPTActivity) {
                    LoginPTActivity loginPTActivity = (LoginPTActivity) baseActivity;
                    loginPTActivity.setDoListener(doListener);
                }
            }
        },1000);
    }

    /** 登录 PT , KJ 跳转处理*/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an intent whose "LoginPT" extra equals 100 closes this screen. A missing extra
        // reads as -1 and leaves it open.
        if(intent.getIntExtra("LoginPT",-1)==100){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // djsManager is created in initUI during onCreate and is cancelled here when the screen is
        // destroyed.
        djsManager.cannel();
    }
}
