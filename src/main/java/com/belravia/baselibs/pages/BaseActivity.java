/*
 * Builds every screen as a root FrameLayout that holds a vertical column of a title bar and a
 * content area, so a subclass's setContentView lands below the title bar while overlays such as
 * the loading view can cover the whole page. onCreate tints the translucent status bar, inflates
 * the title bar and queries the overridable hooks once (title, right view, right button, page
 * background, hiding). This happens inside super.onCreate, before any subclass code that follows
 * it. The back key and the title-bar back button share callBack. Helpers cover resources, toasts,
 * the keyboard, required-field marks and a single-choice dialog.
 */
package com.belravia.baselibs.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belravia.baselibs.R;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.SelectedButtomView;
import com.belravia.baselibs.vo.TypeVO;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 基础界面：沉浸式状态栏、自定义标题栏（返回、标题、右侧视图）、页面内容区、加载框与提示。
 * 子类在super.onCreate之后调用setContentView，布局放入标题栏下方的内容区
 */
public class BaseActivity extends Activity {
    /**
     * 标题栏（含状态栏区域），getCustomView()为其中的自定义视图
     */
    protected BaseActionBar actionBar;
    /**
     * 状态栏着色管理
     */
    protected SystemBarTintManager tintManager;

    /**
     * 根布局，可在其上添加浮层
     */
    private FrameLayout baseContentView;
    /**
     * 页面内容区
     */
    private FrameLayout pageContentView;
    /**
     * 加载框
     */
    private View loadingView;

    /**
     * 标题栏右侧默认按钮的资源
     */
    public interface RightResourceInterface {
        /**
         * Only viewIcon decides what initActionBar shows: a non-null icon makes the default right
         * image visible and clickable, while null leaves the right area unclickable.
         */
        String viewTitle();

        Drawable viewIcon();
    }

    /**
     * 标题栏视图
     */
    public static class BaseActionBar extends FrameLayout {
        /**
         * This is the bar's single child. getCustomView returns the most recent view passed to
         * setCustomView, or null before the first call.
         */
        private View customView;

        public BaseActionBar(Context context) {
            super(context);
        }

        /**
         * Any earlier child is removed first, so the bar always holds exactly one view, stretched
         * to the bar's full size.
         */
        public void setCustomView(View view) {
            removeAllViews();
            customView = view;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public View getCustomView() {
            return customView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, which is why this comes
        // before the super.setContentView call at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a translucent status bar the page starts at the top of the screen, so the tint
        // manager colours the status-bar strip and titleHeight adds the status-bar height to the
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getSysDrawable(R.color.theme_main_background_color));

        // Later children of this root FrameLayout, such as the loading view, draw above
        // pageLayout, which stacks the title bar over the content area.
        baseContentView = new FrameLayout(this);
        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        baseContentView.addView(pageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        actionBar = new BaseActionBar(this);
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.base_action_bar, actionBar, false));
        actionBar.setBackground(getSysDrawable(R.color.theme_main_background_color));
        // titleHeight reads tintManager, so tintManager must be created before this line.
        pageLayout.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight()));
        // The overridable hooks run here, during super.onCreate, so fields a subclass assigns
        // after super.onCreate are still unset when they are called.
        initActionBar();

        pageContentView = new FrameLayout(this);
        Drawable background = getPageBackgroudDrawable();
        if (background != null) {
            pageContentView.setBackground(background);
        }
        // A height of 0 with weight 1 makes the content area take all the height left below the
        // title bar, including the space freed when the bar is GONE.
        pageLayout.addView(pageContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // This calls the Activity version directly, because this class overrides setContentView to
        // fill pageContentView instead of the window.
        super.setContentView(baseContentView);
    }

    /**
     * 设置标题栏：返回、标题、右侧视图
     */
    private void initActionBar() {
        View custom = actionBar.getCustomView();
        // The title-bar back button goes through callBack, the same path as the system back key.
        custom.findViewById(R.id.action_bar_content_left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack();
            }
        });
        String title = titleMessage();
        ((TextView) custom.findViewById(R.id.action_bar_default_title)).setText(title == null ? "" : title);
        // The subclass fills right_contentview before the default right button is configured.
        setRightView((LinearLayout) custom.findViewById(R.id.right_contentview));
        RightResourceInterface rightResource = rightResource();
        if (rightResource != null) {
            View rightContent = custom.findViewById(R.id.action_bar_content_default_right);
            rightContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClieck();
                }
            });
            rightResource.viewTitle();
            Drawable icon = rightResource.viewIcon();
            if (icon != null) {
                ImageView rightView = (ImageView) custom.findViewById(R.id.action_bar_default_right);
                rightView.setImageDrawable(icon);
                rightView.setVisibility(View.VISIBLE);
            } else {
                // Without an icon, the listener set above is removed again, so rightClieck never
                // fires.
                rightContent.setOnClickListener(null);
                rightContent.setClickable(false);
            }
        }
        if (isHideActionBar()) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload clears the content area first, so a second call replaces the previous
        // layout instead of stacking on it. They rely on pageContentView, which exists only after
        // onCreate has run.
        pageContentView.removeAllViews();
        // Inflating with the parent and attach=true gives the layout's root FrameLayout params
        // taken from its XML attributes.
        LayoutInflater.from(this).inflate(layoutResID, pageContentView, true);
    }

    @Override
    public void setContentView(View view) {
        pageContentView.removeAllViews();
        pageContentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        pageContentView.removeAllViews();
        pageContentView.addView(view, params);
    }

    /**
     * 标题文字，只调用一次
     */
    protected String titleMessage() {
        return "";
    }

    /**
     * 设置标题栏右侧视图（right_contentview）
     */
    protected void setRightView(LinearLayout rightContentView) {
    }

    /**
     * 标题栏右侧默认按钮，为null时不显示
     */
    protected RightResourceInterface rightResource() {
        return null;
    }

    /**
     * 点击标题栏右侧默认按钮
     */
    protected void rightClieck() {
    }

    /**
     * 页面内容背景，为null时使用窗口背景
     */
    protected Drawable getPageBackgroudDrawable() {
        return null;
    }

    /**
     * 是否隐藏标题栏
     */
    protected boolean isHideActionBar() {
        return false;
    }

    /**
     * 点击返回时是否关闭界面
     */
    protected boolean callBackFinish() {
        return true;
    }

    /**
     * 标题栏返回按钮
     */
    protected void callBack() {
        // onBackPressed also calls this method, so returning false from callBackFinish keeps the
        // screen open for both the back key and the title-bar button.
        if (callBackFinish()) {
            finish();
        }
    }

    /**
     * 系统返回键与标题栏返回按钮相同
     */
    @Override
    public void onBackPressed() {
        callBack();
    }

    /**
     * 标题栏高度（含状态栏），单位px
     */
    protected int titleHeight() {
        // For example, if dip2px turns 48dp into 144px, a 72px status bar gives a title bar 216px
        // tall.
        return tintManager.getConfig().getStatusBarHeight() + DensityUtil.dip2px(this, 48);
    }

    public Drawable getSysDrawable(int resId) {
        return getResources().getDrawable(resId, getTheme());
    }

    public int getSysColor(int resId) {
        // Both theme-aware lookups need a theme-taking Resources overload; getColor(int, Theme)
        // exists only from API 23.
        return getResources().getColor(resId, getTheme());
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    protected void setTextColor(int colorResId, TextView textView) {
        textView.setTextColor(getSysColor(colorResId));
    }

    /**
     * 必填项：文字后加红色的" *"
     */
    protected void setUnAbleNull(int textViewId) {
        // The view is looked up in the activity's window. Each call appends another " *" to the
        // current text.
        TextView textView = (TextView) findViewById(textViewId);
        String text = textView.getText().toString() + " *";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // For example, "Name" becomes "Name *" with length 6, so the span covers index 5 to 6 and
        // only the asterisk turns red, not the space.
        builder.setSpan(new ForegroundColorSpan(Color.RED), text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 显示加载框（重复调用只显示一个）
     */
    public void showLoadingView() {
        // The view is inflated once and then reused; the parent check means repeated calls add it
        // only once.
        if (loadingView == null) {
            // Inflating against baseContentView without attaching gives the view FrameLayout
            // params from its XML. Added last, it covers both the title bar and the content.
            loadingView = LayoutInflater.from(this).inflate(R.layout.base_loading_view, baseContentView, false);
        }
        if (loadingView.getParent() == null) {
            baseContentView.addView(loadingView);
        }
    }

    /**
     * 隐藏加载框
     */
    public void hindLoadingView() {
        // Does nothing if the view was never created or is already removed. The inflated view is
        // kept for the next showLoadingView.
        if (loadingView != null && loadingView.getParent() != null) {
            baseContentView.removeView(loadingView);
        }
    }

    public void toastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 带图标的提示
     */
    public void showDefaultToast(String msg, int iconResId) {
        // Inflated with no parent, so the root's XML layout params are not applied. The toast is
        // centred with zero offsets.
        View view = LayoutInflater.from(this).inflate(R.layout.base_default_toast, null);
        ((ImageView) view.findViewById(R.id.base_toast_icon)).setImageDrawable(getSysDrawable(iconResId));
        ((TextView) view.findViewById(R.id.base_toast_text)).setText(msg);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 关闭软键盘
     */
    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still supplies this window's token, so the
            // keyboard can be hidden.
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 光标移到文字末尾
     */
    public void setEditTextSelection(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * 从根布局移除浮层
     */
    public void removeViewIntoBaseContentView(View view) {
        // ViewGroup.removeView does nothing if the view is not a child of the root.
        baseContentView.removeView(view);
    }

    /**
     * 单选列表，name为当前选中项的名称；选中后回调callBack(true, 选中项)
     */
    public void showOptionWithName(String name, final ArrayList<TypeVO> datas, final SelectedButtomView.SelectedButtomViewListener listener) {
        String[] names = new String[datas.size()];
        // -1 leaves no row pre-checked. If several names equal name, the last one wins: names [A,
        // B, A] with name A give checked 2.
        int checked = -1;
        for (int i = 0; i < datas.size(); i++) {
            names[i] = datas.get(i).getName();
            if (names[i] != null && names[i].equals(name)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on the first tap, and the listener receives true and the
                // TypeVO at the tapped index.
                dialog.dismiss();
                if (listener != null) {
                    listener.callBack(true, datas.get(which));
                }
            }
        }).show();
    }
}
