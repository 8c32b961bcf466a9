/*
 * Password login screen: it builds phone and password fields on custom edit texts, checks the
 * input locally, then calls the login service. On success it stores the returned user, runs an
 * optional listener and opens the next screen by intent action. It then closes itself and
 * refreshes the Me tab if the home activity is alive. The actionName read from the launching
 * intent is shared by the redirect after login and the forgot-password screen. initUI needs the
 * layout set first, since it finds views by id.
 */
package com.belravia.user.pages.home.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.ImportCsvValidate;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.MeFragment;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

public class LoginPTActivity extends UserBaseActivity {
    private CustomEditText phoneView;
    private CustomEditText passwordView;
    /**
     * Intent action launched after a successful login. When it is null, a fixed action with a
     * LoginPT extra is used instead. It is also forwarded to the forgot-password screen.
     */
    private String actionName;
    /**
     * Optional hook set through setDoListener. It runs after the user is cached and before
     * navigation, and may stay null.
     */
    private UserBaseActivity.DoListener doListener;
    public void setDoListener(UserBaseActivity.DoListener doListener)
    {
        this.doListener=doListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field is already set while base-class setup runs.
        actionName=getIntent().getStringExtra("actionName");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pt);
        initUI();
    }
    private void initUI()
    {
        phoneView=findViewById(R.id.login_username);
        passwordView=findViewById(R.id.login_password);
        phoneView.setShowLineFlag(false);
        passwordView.setShowLineFlag(false);
        phoneView.setLeftImageView(BitmapUtils.getDrawable(this,R.mipmap.login_phone));
        passwordView.setLeftImageView(BitmapUtils.getDrawable(this,R.mipmap.login_code));
        // Only the phone field gets a fixed 60dp height. Both fields share the 20dp side padding.
        phoneView.getLayoutParams().height=DensityUtil.dip2px(this,60);
        int dur20=DensityUtil.dip2px(this,20);
        phoneView.setPadding(dur20,0,dur20,0);
        passwordView.setPadding(dur20,0,dur20,0);

        //设置两个editext不同的布局位置
        RelativeLayout.LayoutParams layoutParamsedit = (RelativeLayout.LayoutParams)phoneView.getEditText().getLayoutParams();
        layoutParamsedit.setMargins(0,DensityUtil.dip2px(this,10), 0,0);

        // Each cast assumes the CustomEditText children sit in a RelativeLayout, or it throws
        // ClassCastException. Left icons get a 20dp top margin and a 10dp gap before the text, and
        // right icons a 23dp top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)phoneView.getLeftImageView().getLayoutParams();
        layoutParams.setMargins(0,dur20, DensityUtil.dip2px(this,10), 0);

        RelativeLayout.LayoutParams layoutParamseditr = (RelativeLayout.LayoutParams)phoneView.getRightImageView().getLayoutParams();
        layoutParamseditr.setMargins(0,DensityUtil.dip2px(this,23), 0,0);

        RelativeLayout.LayoutParams layoutParams2edit = (RelativeLayout.LayoutParams)passwordView.getEditText().getLayoutParams();
        layoutParams2edit.setMargins(0,DensityUtil.dip2px(this,10), 0,0);

        RelativeLayout.LayoutParams layoutParamsp = (RelativeLayout.LayoutParams)passwordView.getLeftImageView().getLayoutParams();
        layoutParamsp.setMargins(0,dur20, DensityUtil.dip2px(this,10), 0);

        RelativeLayout.LayoutParams layoutParamrp = (RelativeLayout.LayoutParams)passwordView.getRightImageView().getLayoutParams();
        layoutParamrp.setMargins(0,DensityUtil.dip2px(this,23), 0,0);

        phoneView.setHintText(getResources().getString(R.string.activity_login_kj_phone));
        passwordView.setHintText(getResources().getString(R.string.activity_login_kj_password));
        phoneView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // The key listener admits only the digits 0-9, and the LengthFilter(11) below caps entry
        // at 11 digits, matching the length check in ptLoginAction.
        phoneView.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        passwordView.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
        // setFilters replaces the whole filter array, so each field keeps only its length limit:
        // 11 for the phone, 20 for the password.
        phoneView.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        passwordView.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The closed-eye icon matches the masked input type set above.
        passwordView.setRightImageView(BitmapUtils.getDrawable(this, R.mipmap.login_eye_1));
        passwordView.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view tag is the toggle state: null means masked, and the empty string means
                // visible. The first tap finds null, shows plain text and sets the tag to ""; the
                // next tap masks the text again and clears the tag.
                Object object = v.getTag();
                if (object == null) {
                    passwordView.setRightImageView(BitmapUtils.getDrawable(LoginPTActivity.this, R.mipmap.login_eye_2));
                    passwordView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    v.setTag("");
                } else {
                    passwordView.setRightImageView(BitmapUtils.getDrawable(LoginPTActivity.this, R.mipmap.login_eye_1));
                    passwordView.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
                    v.setTag(null);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                passwordView.getEditText().setSelection(passwordView.getEditText().getText().length());
            }
        });

    }
    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_login_pt_title);
    }
    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }
    /**
     * Takes a View argument so it can serve directly as a click handler.
     */
    public void showUserProtocolAction(View view)
    {
        Intent intent=new Intent(this,UserProtocolWebActivity.class);
        startActivity(intent);
    }
    /**
     * Checks run in order: the phone must be exactly 11 characters, pass isPhoneOrTel, and the
     * password must have at least 6 characters. The first failure shows a toast and no request is
     * sent. For example, "1380013800" has 10 characters and only gets the phone toast.
     */
    public void ptLoginAction(View view)
    {
        String phone=phoneView.getEditText().getText().toString();
        String password=passwordView.getEditText().getText().toString();
        if(phone.length()!=11)
        {
            toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
        }else{
            if(!ImportCsvValidate.isPhoneOrTel(phone))
            {
                toastMessage(getResources().getString(R.string.sys_phone_num_exceptio_toast));
            }else{
                if(password.length()<6)
                {
                    toastMessage(getResources().getString(R.string.sys_password_exceptio_toast));
                }else{
                    // The loading view stays up until either callback hides it.
                    showLoadingView();
                    new AllInterfaceServer().loginPT(phone, password, new HttpCallBack<UserInfoVO>() {
                        @Override
                        public void onSuccess(UserInfoVO data) {
                           hindLoadingView();
                            // The user is stored twice: as JSON in the persistent cache and as an
                            // object in the in-memory cache.
                            UserInfoCacheUtils.saveData(new Gson().toJson(data));
                            MMCacheUtils.setUserInfoVO(data);
                            if(doListener!=null)
                            {
                                doListener.doSomething();
                            }
                            Intent intent=new Intent();
                            // With actionName set, that action is launched. Otherwise the fixed
                            // action is launched with LoginPT=100, so the target can tell it came
                            // from here.
                            if(actionName!=null)
                            {
                                intent.setAction(actionName);
                            }else{
                                intent.setAction("com.belravia.user.pages.home.me.LoginKJActivity");
                                intent.putExtra("LoginPT",100);
                            }
                            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                            // instance of the target in the task, instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            // The home activity may not be running, so both it and its Me fragment
                            // are null-checked before the refresh.
                            HomeActivity homeActivity= BaseApplication.application.getActivity(HomeActivity.class);
                            if(homeActivity!=null)
                            {
                              MeFragment me=homeActivity.getFragemnt(MeFragment.class);
                              if(me!=null)
                              {
                                  me.refreshFragment();
                              }
                           }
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
   /**
    * Passes actionName along so the login redirect carries on from the forgot-password flow, with
    * phoneCode fixed at 4.
    */
   public void toForgetAction(View view)
   {
       Intent intent=new Intent(this, ForgetPasswordActivity.class);
       intent.putExtra("actionName",actionName);
       intent.putExtra("phoneCode",4);
       startActivity(intent);
   }



}
