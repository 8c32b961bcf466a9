/*
 * Base for user-side pages. After base setup it recolours the action bar and status bar to the
 * theme colour, with a white title, user-style pressed backgrounds and the return icon, unless
 * isLoadNewStyle returns false. It also offers helpers: find a view and attach a click listener,
 * run an action only after login, confirm a deletion in a dialog, and colour part of a TextView's
 * text.
 */
package com.belravia.user.pages.bases;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.user.pages.home.me.LoginKJActivity;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

import me.drakeet.materialdialog.MaterialDialog;

public class UserBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetBaseUI uses actionBar and tintManager inherited from BaseActivity, and runs after
        // super.onCreate.
        resetBaseUI();
    }

    private void resetBaseUI(){
        if(isLoadNewStyle()) {
            TextView titleView=(TextView)actionBar.findViewById(R.id.action_bar_default_title);
            titleView.setTextColor(Color.WHITE);
            tintManager.setStatusBarTintDrawable(getSysDrawable(R.color.theme_main_background_color));
            actionBar.setBackground(getSysDrawable(R.color.theme_main_background_color));
            actionBar.findViewById(com.belravia.baselibs.R.id.action_bar_content_left_view).setBackground(getSysDrawable(R.drawable.view_selected_state_user));
            actionBar.findViewById(R.id.right_contentview).setBackground(getSysDrawable(R.drawable.view_selected_state_user));
            actionBar.findViewById(R.id.action_bar_content_default_right).setBackground(getSysDrawable(R.drawable.view_selected_state_user));
            ImageView backView=(ImageView)actionBar.getCustomView().
                    findViewById(R.id.action_bar_default_back);
            backView.setImageDrawable(getSysDrawable(R.mipmap.nav_return));
        }
    }



    /**
     * 获取tint管理器
     *
     * @return
     */
    public SystemBarTintManager getTintManager() {
        return tintManager;
    }
    /**
     * 是否使用新风格，默认为是
     *
     * @return
     */
    protected boolean isLoadNewStyle() {
        // Subclasses return false to keep the base action bar styling.
        return true;
    }

    /**
     * 根据控件ID返回控件对象
     *
     * @param id
     * @param onClickListener
     * @param <T>
     * @return
     */
    protected <T extends View> T find(int id, View.OnClickListener onClickListener) {
        View view = findViewById(id);
        if(onClickListener!=null)
        view.setOnClickListener(onClickListener);
        // Unchecked cast: a wrong T fails with ClassCastException where the result is assigned. A
        // null listener leaves any existing click handler in place.
        return (T) view;
    }

    /**
     * 登录操作封装
     */
    public interface DoListener {
        /**
         * 需要继承处理
         */
        void doSomething();
    }

    public void showLogin(final DoListener doListener, String actionName) {
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        // No cached user means not logged in. The login page is opened, and doListener runs there
        // later instead of now.
        if (userInfoVO == null) {
            Intent mainIntent = new Intent(this, LoginKJActivity.class);
            if (actionName != null) {
                mainIntent.putExtra("actionName", actionName);
            }
            startActivity(mainIntent);
            // After one second, doListener is handed to the current activity only if it is the
            // login page. If another page is in front by then, the listener is not passed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Activity baseActivity = BaseApplication.application.currentActivity;
                    if (baseActivity instanceof LoginKJActivity) {
                        LoginKJActivity loginKJActivity = (LoginKJActivity) baseActivity;
                        loginKJActivity.setDoListener(doListener);
                    }

                }
            }, 1000);
        } else {
            // Logged in: the action runs at once. A null listener is allowed and does nothing.
            if (doListener != null) {
                doListener.doSomething();
            }
        }
    }
    public interface DeleteCallBackInterface {
        /**
         * 删除，需要继承
         */
        void delete();
    }
    /**
     * The dialog is built on the given context rather than this page. Confirming dismisses it
     * before calling delete, and cancelling only dismisses it.
     */
    public void  showDeleteDialog(final BaseActivity context, final DeleteCallBackInterface deleteCallBackInterface) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(context.getResources().getString(R.string.sys_dialog_delete_title));
        mMaterialDialog.setMessage(context.getResources().getString(R.string.sys_dialog_delete_content));
        mMaterialDialog.setPositiveButton(context.getResources().getString(R.string.default_exit_window_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        if (deleteCallBackInterface != null) {
                            deleteCallBackInterface.delete();
                        }
                    }
                }
        );
        mMaterialDialog.setNegativeButton(context.getResources().getString(R.string.default_exit_window_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                }
        );
        mMaterialDialog.show();
    }

    protected void setTextViewDurColor(TextView textView,int start,int length,int colorid){
        // toString drops any spans already on the text, so only the new colour range remains.
        SpannableStringBuilder spanb=new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getSysColor(colorid));//定义颜色
        // Colours characters from start up to, but not including, start+length. For "Total 12"
        // with start 6 and length 2, only "12" changes. A range past the text length throws
        // IndexOutOfBoundsException.
        spanb.setSpan(redSpan, start, start+length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //setSpan(参数1,参数2,参数3,参数4)参数1：颜色类,参数2：起始位置,参数3：结束位置,参数4：一些属性
        textView.setText(spanb);
    }
}
