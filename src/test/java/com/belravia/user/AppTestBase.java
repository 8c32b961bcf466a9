package com.belravia.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 测试基类:每个测试在本机空闲端口上启动一个新的后端替身,把应用的服务器地址指向它,
 * 并提供等待网络回调、查找界面文字的帮助方法。
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        Constant.BASE_URL_NEW = server.baseUrl();
        BaseHttp.token = null;
        MMCacheUtils.setUserInfoVO(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 用种子用户 1(13800000001 / 123456)经应用自己的密码登录接口登录,缓存用户和 token */
    protected UserInfoVO login() {
        final UserInfoVO[] user = new UserInfoVO[1];
        new AllInterfaceServer().loginPT("13800000001", "123456", new HttpCallBack<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                user[0] = data;
            }

            @Override
            public void onFail(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> user[0] != null);
        MMCacheUtils.setUserInfoVO(user[0]);
        return user[0];
    }

    /** 反复执行主线程消息,直到条件成立(最多 10 秒) */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 让进行中的网络请求和主线程消息都处理完(等待一小段时间,主线程时钟同步前进) */
    protected void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            // 主线程时钟随之前进,延时消息(如界面 100ms 后建列表)也会执行
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> controller = intent == null
                ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        A activity = controller.setup().get();
        settle();
        return activity;
    }

    /** 界面上所有可见的文字 */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected boolean shows(Activity activity, String text) {
        for (String t : texts(activity.getWindow().getDecorView())) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
