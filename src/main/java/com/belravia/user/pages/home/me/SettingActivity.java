/*
 * Settings screen that shows the build version, opens the about page, checks for updates and logs
 * out. The update check asks the server and compares its version code with this build's. Logout
 * notifies the server, then clears local login state whether the request succeeds or fails, and
 * closes the screen. Each network action shows the loading view, and both of its callbacks hide
 * it.
 */
package com.belravia.user.pages.home.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.CommonServers;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.VersionInfo;
import com.dradeno.user.BuildConfig;
import com.dradeno.user.R;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 系统设置：关于我们、检查更新、退出登录
 */
public class SettingActivity extends UserBaseActivity {

    private View logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_setting);
        ((TextView) findViewById(R.id.setting_version_view)).setText("v" + BuildConfig.VERSION_NAME);
        logoutView = findViewById(R.id.setting_logout_view);
        // 未登录时不显示退出登录
        logoutView.setVisibility(MMCacheUtils.getUserInfoVO() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String titleMessage() {
        return "设置";
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    /**
     * The public void method taking a View is the signature an android:onClick layout attribute
     * needs; versionAction and logoutAction share it.
     */
    public void aboutUsAction(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /**
     * 检查更新：服务器版本号大于当前版本时提示下载
     */
    public void versionAction(View view) {
        showLoadingView();
        new CommonServers().getVersionInfo(new HttpCallBack<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo data) {
                hindLoadingView();
                // Compares integer version codes, not names. Server code 12 against build code 11
                // offers the update. Equal codes, a lower server code or a null response all show
                // the up-to-date toast.
                if (data != null && data.getVersion_code() > BuildConfig.VERSION_CODE) {
                    showNewVersion(data);
                } else {
                    toastMessage("已是最新版本");
                }
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                toastMessage("检查更新失败");
            }
        });
    }

    private void showNewVersion(final VersionInfo versionInfo) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle("发现新版本 " + TextUtils.getText(versionInfo.getVersion_name()));
        mMaterialDialog.setMessage(TextUtils.getText(versionInfo.getContent()));
        mMaterialDialog.setPositiveButton("下载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                // With no download address, the dialog just closes.
                if (!TextUtils.isNull(versionInfo.getUrl())) {
                    // The address is handed to whichever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUrl())));
                }
            }
        });
        mMaterialDialog.setNegativeButton(getResString(R.string.default_exit_window_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * 退出登录：通知服务器后清除本地登录状态（请求失败也清除）
     */
    public void logoutAction(View view) {
        showLoadingView();
        new AllInterfaceServer().logout(new HttpCallBack<List<Object>>() {
            @Override
            public void onSuccess(List<Object> data) {
                hindLoadingView();
                // Clears the login on both paths, so the user is logged out locally even when the
                // server cannot be reached.
                clearLogin();
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                clearLogin();
            }
        });
    }

    private void clearLogin() {
        // Clears the user in MMCacheUtils, the static BaseHttp.token and the data saved by
        // UserInfoCacheUtils. The logout entry will then be hidden the next time this screen is
        // created. finish closes the screen.
        MMCacheUtils.setUserInfoVO(null);
        BaseHttp.token = null;
        UserInfoCacheUtils.saveData(null);
        finish();
    }
}
