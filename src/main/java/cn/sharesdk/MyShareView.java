/*
 * A bottom share panel: the constructor inflates the layout into this vertical LinearLayout and
 * routes every button to onClick. onClick reports the chosen platform name to the
 * CallItemListener, or copies the link it supplies to the clipboard. Every click ends by asking
 * the listener to close the panel, so the listener is responsible for dismissing whatever holds
 * this view.
 */
package cn.sharesdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belravia.baselibs.pages.BaseActivity;
import com.dradeno.user.R;

/**
 * 底部分享面板：选择分享平台、复制链接或取消，由ShareManager放入底部弹出框显示
 */
public class MyShareView extends LinearLayout implements View.OnClickListener {

    public interface CallItemListener {
        /**
         * 选择分享平台
         *
         * @param plantName ShareSDK平台名称
         */
        void callItem(String plantName);

        /**
         * 关闭面板
         */
        void cannelAction();

        /**
         * 要复制的链接
         */
        String copyUrl();
    }

    private BaseActivity activity;
    private CallItemListener callItemListener;

    public MyShareView(BaseActivity activity, CallItemListener callItemListener) {
        super(activity);
        this.activity = activity;
        this.callItemListener = callItemListener;
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(activity).inflate(R.layout.app_view_share, this, true);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_copy).setOnClickListener(this);
        findViewById(R.id.share_cannel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_wechat) {
            callItemListener.callItem("Wechat");
        } else if (id == R.id.share_wechat_moments) {
            callItemListener.callItem("WechatMoments");
        } else if (id == R.id.share_qq) {
            callItemListener.callItem("QQ");
        } else if (id == R.id.share_qzone) {
            callItemListener.callItem("QZone");
        } else if (id == R.id.share_copy) {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is asked from the listener at click time, not when the panel is built.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("url", callItemListener.copyUrl()));
            activity.toastMessage("链接已复制");
        }
        // Runs after every branch, including the platform choices and copy, so any button closes
        // the panel; the cancel button reaches only this line.
        callItemListener.cannelAction();
    }
}
