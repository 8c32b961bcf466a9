package com.belravia.user.pages.home.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravia.baselibs.views.CustomEditText;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 账户、学员测试共用的界面操作 */
public class MeUi {

    /** 在 CustomEditText 或 EditText 里输入 */
    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        EditText e = v instanceof CustomEditText ? ((CustomEditText) v).getEditText() : (EditText) v;
        e.setText(text);
    }

    /** 点击文字正好为 text 的可点击视图(自身或直接父视图带点击事件) */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("找不到可点击的 " + text);
        }
        v.performClick();
    }

    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            if (v.hasOnClickListeners()) {
                return v;
            }
            if (v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners()) {
                return (View) v.getParent();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** 主线程时钟前进 ms 毫秒(执行到期的延时任务) */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 最近一次启动的界面(取出) */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
