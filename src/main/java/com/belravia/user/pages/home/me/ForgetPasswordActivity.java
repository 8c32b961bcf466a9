/*
 * Resets a password with a phone number and a one-time code. initUI styles the three input fields
 * and sets their input limits. getPhoneCodeAction requests a code of the type given by the
 * "phoneCode" intent extra and starts djsManager once the server accepts. forgetAction validates
 * all three fields, sends them to the server and closes the screen on success. djsManager is
 * created in initUI and cancelled in onDestroy.
 */
package com.belravia.user.pages.home.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.ImportCsvValidate;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.user.libs.utils.DJSManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

/**
 * 验证码变更密码
 */
public class ForgetPasswordActivity extends UserBaseActivity {


    private CustomEditText phoneView;//手机号
    private CustomEditText codeView;//验证码
    private CustomEditText passwordiew;//密码

    private TextView phoneCodeView;//获取验证码

    /**
     * Read from the "phoneCode" intent extra, defaulting to 0 when absent, and sent unchanged as
     * the code type when a code is requested.
     */
    private int phoneCode;//当前验证码类型标志
    private DJSManager djsManager;
    private String actionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both extras are read before super.onCreate, so they are already set while the base
        // class's creation runs.
        phoneCode = getIntent().getIntExtra("phoneCode",0);
        actionName = getIntent().getStringExtra("actionName");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initUI();
    }

    /**
     * Must run after setContentView, because every field is looked up from the inflated layout.
     * The casts to RelativeLayout.LayoutParams assume the edit text and icons sit inside a
     * RelativeLayout in CustomEditText.
     */
    private void initUI() {

        phoneView = findViewById(R.id.login_username);
        codeView = findViewById(R.id.login_code);
        passwordiew = findViewById(R.id.login_password);

        phoneView.setShowLineFlag(false);
        codeView.setShowLineFlag(false);
        passwordiew.setShowLineFlag(false);

        phoneCodeView = findViewById(R.id.get_phone_vode_view);

        phoneView.setLeftImageView(BitmapUtils.getDrawable(this, R.mipmap.login_phone));
        codeView.setLeftImageView(BitmapUtils.getDrawable(this, R.mipmap.login_key));
        passwordiew.setLeftImageView(BitmapUtils.getDrawable(this, R.mipmap.login_code));

        int dur20 = DensityUtil.dip2px(this,20);

        phoneView.setPadding(dur20,0,dur20,0);
        codeView.setPadding(dur20,0,dur20,0);
        passwordiew.setPadding(dur20,0,dur20,0);

        // Bound to the get-code text view; it is only started after a successful code request and
        // is cancelled in onDestroy.
        djsManager = new DJSManager(this,phoneCodeView);

        RelativeLayout.LayoutParams layoutParamsedit = (RelativeLayout.LayoutParams) phoneView.getEditText().getLayoutParams();
        layoutParamsedit.setMargins(0, DensityUtil.dip2px(this,10),0,0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) phoneView.getLeftImageView().getLayoutParams();
        layoutParams.setMargins(0, dur20,DensityUtil.dip2px(this,10),0);

        RelativeLayout.LayoutParams layoutParamseditr = (RelativeLayout.LayoutParams) phoneView.getRightImageView().getLayoutParams();
        layoutParamseditr.setMargins(0, DensityUtil.dip2px(this,23),0,0);

        RelativeLayout.LayoutParams playoutParamsedit = (RelativeLayout.LayoutParams) passwordiew.getEditText().getLayoutParams();
        playoutParamsedit.setMargins(0, DensityUtil.dip2px(this,10),0,0);

        RelativeLayout.LayoutParams playoutParams = (RelativeLayout.LayoutParams) passwordiew.getLeftImageView().getLayoutParams();
        playoutParams.setMargins(0, dur20,DensityUtil.dip2px(this,10),0);

        RelativeLayout.LayoutParams playoutParamseditr = (RelativeLayout.LayoutParams) passwordiew.getRightImageView().getLayoutParams();
        playoutParamseditr.setMargins(0, DensityUtil.dip2px(this,23),0,0);


        RelativeLayout.LayoutParams layoutParams2edit = (RelativeLayout.LayoutParams) codeView.getEditText().getLayoutParams();
        layoutParams2edit.setMargins(0, DensityUtil.dip2px(this,10),0,0);

        RelativeLayout.LayoutParams layoutParamsp = (RelativeLayout.LayoutParams) codeView.getLeftImageView().getLayoutParams();
        layoutParamsp.setMargins(0, dur20,DensityUtil.dip2px(this,10),0);

        phoneView.setHintText(getResources().getString(R.string.activity_login_kj_phone));
        codeView.setHintText(getResources().getString(R.string.activity_login_kj_phone_code));
        passwordiew.setHintText(getResources().getString(R.string.activity_login_kj_password));


        phoneView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        codeView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        passwordiew.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The length filters cap input at 11 digits for the phone, 4 for the code and 20 for the
        // password. The submit checks then reject anything shorter than the required length.
        phoneView.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        codeView.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        passwordiew.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

        // The code field gets no right icon, so no right-icon margins are set for it.
        codeView.setRightImageView(null);

        passwordiew.setRightImageView(BitmapUtils.getDrawable(this, R.mipmap.login_eye_1));

        // The view's tag records the visibility state: null means the password is hidden and a
        // non-null tag means it is shown. Each click flips both the icon and the input type.
        passwordiew.getRightImageView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(tag==null){
                    passwordiew.setRightImageView(BitmapUtils.getDrawable(ForgetPasswordActivity.this, R.mipmap.login_eye_2));
                    passwordiew.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    v.setTag("");
                }else {
                    passwordiew.setRightImageView(BitmapUtils.getDrawable(ForgetPasswordActivity.this, R.mipmap.login_eye_1));
                    passwordiew.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    v.setTag(null);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                passwordiew.getEditText().setSelection(passwordiew.getEditText().getText().length());
            }

        });

    }


    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_login_wjmm_title);
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    /**
     * The view argument is unused. An 11-digit number that fails isPhoneOrTel gets the same toast
     * as a wrong length. For example, a 10-digit entry is rejected at the length check before
     * isPhoneOrTel runs.
     */
    public void getPhoneCodeAction(View view) {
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
        // On failure only the loading view is hidden. No message is shown here and djsManager is
        // not started, so the user can request again.
        new AllInterfaceServer().getPhoneCodeWithNow(phone,phoneCode,new HttpCallBack<Object>(){
            @Override
            public void onSuccess(Object data) {
                hindLoadingView();

                djsManager.start();
            }


            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }

        });

    }

    /**
     * Checks run in order: phone length, phone format, code length and then password length, and
     * the first failure shows its toast and returns. Together with the input filters, only a
     * 4-digit code and a password of 6 to 20 characters reach the server.
     */
    public void forgetAction(View view) {

        String phone = phoneView.getEditText().getText().toString();
        String code = codeView.getEditText().getText().toString();
        String password = passwordiew.getEditText().getText().toString();

        if(phone.length()!=11){
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            return;
        }
        if(!ImportCsvValidate.isPhoneOrTel(phone)){
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            return;
        }
        if(code.length()!=4){
            toastMessage(getResources().getString(R.string.sys_phone_code_exceptio_toast));
            return;
        }
        if(password.length()<6){
            toastMessage(getResources().getString(R.string.sys_password_exceptio_toast));
            return;
        }
        showLoadingView();
        // The arguments are passed in the order code, phone, password. The returned UserInfoVO is
        // not stored; success only closes the screen.
        new AllInterfaceServer().setPassword(code,phone,password,new HttpCallBack<UserInfoVO>() {

            @Override
            public void onSuccess(UserInfoVO data) {
                hindLoadingView();
                finish();
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // djsManager is assigned in initUI during onCreate, so it is non-null here in the normal
        // lifecycle.
        djsManager.cannel();
    }
}
