/*
 * Shows a sharing panel at the bottom of the screen and sends the chosen platform to ShareSDK's
 * OnekeyShare. show builds a MyShareView whose callbacks capture the title, content, url and image
 * url. Picking a platform calls showShare with its name, cancelling hides the panel, and copyUrl
 * hands back url. showShare fills one OnekeyShare with those values, the last location held by
 * UserApplication if there is one, and a custom logo, then opens it on the application context.
 */
package com.belravia.user.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.MyShareView;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.amap.api.location.AMapLocation;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.user.app.UserApplication;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    /**
     * 在底部弹出分享界面
     *
     * @param activity
     */
    public void show(BaseActivity activity, final String title, final String content, final String url, final String photoUrl) {

        // The anonymous listener is created before the ButtomFromView exists, so it reaches the
        // view through this list once it is added below. Cancel hides the panel only when exactly
        // that one view is present.
        final List<ButtomFromView> contentviews = new ArrayList<ButtomFromView>();

        MyShareView myShareView = new MyShareView(activity, new MyShareView.CallItemListener() {
            @Override
            public void callItem(String plantName) {
                showShare(plantName, title, content, url, photoUrl);
            }

            @Override
            public void cannelAction() {
                if (contentviews.size() == 1) {
                    contentviews.get(0).hideView();
                }
            }

            @Override
            public String copyUrl() {
                return url;
            }
        });
        ButtomFromView buttomFromView = ButtomFromView.newInstance(myShareView, activity);
        contentviews.add(buttomFromView);
        buttomFromView.showView();
    }


    private void showShare(String platformToShare, String title, String content, String url, String photoUrl) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(true);
        //指定分享平台
        if (!TextUtils.isNull(platformToShare)) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接，QQ和QQ空间等使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // imageUrl是分享图片的网络地址
        oks.setImageUrl(photoUrl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(content);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(title);
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // venueName是分享社区名称，仅在Foursquare使用
        oks.setVenueName(title);
        // venueDescription是分享社区描述，仅在Foursquare使用
        oks.setVenueDescription(content);

        AMapLocation aMapLocation = UserApplication.getaMapLocation();
        // Latitude and longitude are added only when the application holds a location, and both
        // are narrowed from double to float.
        if (aMapLocation != null) {
            oks.setLatitude((float) aMapLocation.getLatitude());
            oks.setLongitude((float) aMapLocation.getLongitude());
        }

        // The logo is decoded from app resources on every share. It is attached with a fixed label
        // and a click listener whose body is empty, so tapping it does nothing.
        Bitmap customerLogo = BitmapFactory.decodeResource(BaseApplication.application.getResources(), R.mipmap.userapplog);
        String label = "示例应用";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {

            }
        };
        oks.setCustomerLogo(customerLogo, label, listener);

        // 启动分享GUI
        oks.show(BaseApplication.application);
    }

}
