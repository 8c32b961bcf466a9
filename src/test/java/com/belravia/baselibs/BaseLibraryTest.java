/*
 * Robolectric tests that drive the app's network services and the activity registry kept in
 * BaseApplication, then check what reaches HttpCallBack, BaseHttp.token and the started intents.
 * Each request test fires a call, blocks with waitFor until a callback fills a slot of a small
 * array, and then asserts on the slot. Arrays are used because the anonymous callbacks can only
 * write through effectively final references.
 */
package com.belravia.baselibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.home.me.AboutUsActivity;
import com.belravia.user.pages.home.me.LoginKJActivity;
import com.belravia.user.pages.home.me.SettingActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.UserInfoVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/**
 * 基础库的规则：网络层的成功 / 错误应答 / 网络失败 / token 被拒，界面登记表，TextUtils 的两种判空
 */
public class BaseLibraryTest extends AppTestBase {

    /** 成功按回调的完整泛型类型解析（含 BasePage<SCOrgInfo> 的元素类型、值为 null 的参数），错误应答和网络失败都走 onFail */
    @Test
    public void httpSuccessErrorAnswerAndNetworkFailure() throws Exception {
        // Slot 0 receives the parsed user on success and slot 1 the message on failure; for this
        // wrong password the test expects slot 1.
        final Object[] r = new Object[2];
        new AllInterfaceServer().loginPT("13800000001", "000000", new HttpCallBack<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                r[0] = data;
            }

            @Override
            public void onFail(String msg) {
                r[1] = msg;
            }
        });
        // Waiting for either slot means a wrong outcome fails at the asserts below instead of
        // waiting only for the expected one.
        waitFor(() -> r[0] != null || r[1] != null);
        assertNull(r[0]);
        assertEquals("手机号或密码错误", r[1]);
        // A rejected login leaves the shared static token null.
        assertNull(BaseHttp.token);

        login();
        // keywords 为 null 的参数不发送；token 随请求发送，返回用户 1 的待付款订单 6004
        final Object[] page = new Object[2];
        new BuyServer().getwaitPayList(null, 1, "0", new HttpCallBack<BasePage<SCOrgInfo>>() {
            @Override
            public void onSuccess(BasePage<SCOrgInfo> data) {
                page[0] = data;
            }

            @Override
            public void onFail(String msg) {
                page[1] = msg;
            }
        });
        waitFor(() -> page[0] != null || page[1] != null);
        assertNull(page[1]);
        // The unchecked cast holds because only onSuccess writes slot 0, and it writes only a
        // BasePage<SCOrgInfo>.
        BasePage<SCOrgInfo> p = (BasePage<SCOrgInfo>) page[0];
        assertEquals(1, p.getCurrent_page());
        assertEquals(1, p.getTotal());
        SCOrgInfo order = p.getData().get(0);
        assertEquals("6004", order.getAgencyorder_id());
        // getOrder_status returns a boxed value, so intValue unboxes it for the comparison with 0.
        assertEquals(0, order.getOrder_status().intValue());

        // 网络失败：地址指向一个没有监听的端口
        int port;
        // Binding port 0 lets the OS pick a free port; closing the socket at the end of the try
        // block leaves nothing listening there, so the next connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // BASE_URL_NEW is a static field and is not restored within this method.
        Constant.BASE_URL_NEW = "http://127.0.0.1:" + port + "/";
        final String[] fail = new String[1];
        new BuyServer().getwaitPayList(null, 1, "0", new HttpCallBack<BasePage<SCOrgInfo>>() {
            @Override
            public void onSuccess(BasePage<SCOrgInfo> data) {
                fail[0] = "success";
            }

            @Override
            public void onFail(String msg) {
                fail[0] = msg;
            }
        });
        waitFor(() -> fail[0] != null);
        // A refused connection is reported through onFail with a fixed text rather than thrown as
        // an exception.
        assertEquals("网络连接失败", fail[0]);
    }

    /** 服务器拒绝 token：onFail，token 清掉，前台界面打开快捷登录页（没有登录页时按 action 启动，有时显式启动） */
    @Test
    public void refusedTokenOpensLogin() {
        // The registry must report the newly launched page as current, because the login redirect
        // is read from that page's started intents below.
        Activity about = launch(AboutUsActivity.class, null);
        assertSame(about, BaseApplication.application.currentActivity);
        // The backend rejects this token, as the asserted message shows, and the test then checks
        // that the shared token is cleared.
        BaseHttp.token = "expired-token";
        final String[] fail = new String[1];
        // One callback instance serves both requests, so fail[0] is reset to null before the
        // second wait.
        HttpCallBack<BasePage<SCOrgInfo>> cb = new HttpCallBack<BasePage<SCOrgInfo>>() {
            @Override
            public void onSuccess(BasePage<SCOrgInfo> data) {
                fail[0] = "success";
            }

            @Override
            public void onFail(String msg) {
                fail[0] = msg;
            }
        };
        new BuyServer().getwaitPayList(null, 1, "0", cb);
        waitFor(() -> fail[0] != null);
        assertEquals("未登录或token失效", fail[0]);
        assertNull(BaseHttp.token);
        // getNextStartedActivity pops the recorded start, so each redirect is read exactly once.
        Intent next = shadowOf(about).getNextStartedActivity();
        // With no login page open, the redirect is an implicit intent whose action is the login
        // activity's class name, with FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals("com.belravia.user.pages.home.me.LoginKJActivity", next.getAction());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // 登录页已存在：显式启动它
        launch(LoginKJActivity.class, null);
        // SettingActivity is launched after the login page, so it becomes current and is the page
        // that issues the redirect.
        Activity setting = launch(SettingActivity.class, null);
        BaseHttp.token = "expired-token";
        fail[0] = null;
        new BuyServer().getwaitPayList(null, 1, "0", cb);
        waitFor(() -> fail[0] != null);
        next = shadowOf(setting).getNextStartedActivity();
        // With a login page already registered, the intent names the component explicitly instead
        // of using the action.
        assertEquals(LoginKJActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 界面登记表：currentActivity、getActivity、toTaskActivity、clearActivityExcepted，以及首页返回键确认后的 exitsSystem */
    @Test
    public void activityRegistry() {
        // HomeActivity is built through a controller rather than launch so the test can resume it
        // later.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        settle();
        Activity about = launch(AboutUsActivity.class, null);
        Activity setting = launch(SettingActivity.class, null);
        BaseApplication app = BaseApplication.application;
        assertSame(setting, app.currentActivity);
        assertSame(home, app.getActivity(HomeActivity.class));
        assertSame(about, app.getActivity(AboutUsActivity.class));

        // 回到首页：首页之上的界面都关闭，首页保留（AddSignUpActivity 报名成功后的做法）
        app.toTaskActivity(HomeActivity.class.getName());
        // toTaskActivity takes a class name string, unlike getActivity and clearActivityExcepted,
        // which take a Class; the pages above home are finished while home stays.
        assertTrue(setting.isFinishing());
        assertTrue(about.isFinishing());
        assertFalse(home.isFinishing());
        // A finished page is also dropped from the registry, so getActivity returns null for it.
        assertNull(app.getActivity(SettingActivity.class));

        // 只保留首页（支付成功后的做法）
        Activity about2 = launch(AboutUsActivity.class, null);
        // The login page is opened last, so the call below must finish it too, not just pages
        // lying between it and home.
        Activity login = launch(LoginKJActivity.class, null);
        app.clearActivityExcepted(HomeActivity.class);
        assertTrue(about2.isFinishing());
        assertTrue(login.isFinishing());
        assertFalse(home.isFinishing());

        // 首页按返回键弹出退出确认，确认后所有界面关闭
        homeController.resume();
        // Resuming home makes it the registry's current activity again before the back key is
        // simulated.
        assertSame(home, app.currentActivity);
        Activity about3 = launch(AboutUsActivity.class, null);
        // onKeyDown is called directly, so the confirmation dialog appears without dispatching a
        // key through a window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button is found by its text from the string resource, not by a view id.
        click(dialog.getWindow().getDecorView(), home.getString(com.dradeno.user.R.string.default_exit_window_yes));
        assertTrue(home.isFinishing());
        // about3 was opened after the resume yet is still finished, showing the exit closes pages
        // beyond home.
        assertTrue(about3.isFinishing());
    }

    /** isNull：null 或 "" 为真；isNotNull：有内容才为真。搜索接口只发送有内容的筛选条件 */
    @Test
    public void textUtilsPolarity() {
        assertTrue(TextUtils.isNull(null));
        assertTrue(TextUtils.isNull(""));
        assertFalse(TextUtils.isNull("a"));
        assertFalse(TextUtils.isNotNull(null));
        assertFalse(TextUtils.isNotNull(""));
        assertTrue(TextUtils.isNotNull("钢琴"));
        // One course matches this keyword; the empty word sends no keyword filter, so the total is
        // the unfiltered 8.
        assertEquals(1, searchTotal("钢琴"));
        assertEquals(8, searchTotal(""));
    }

    /**
     * Runs the course search with only the keyword varied and returns the total of the parsed
     * result; if a failure message lands in r[0], the cast throws ClassCastException and fails the
     * test.
     */
    private int searchTotal(String word) {
        final Object[] r = new Object[1];
        new AllInterfaceServer().getSearchCourses("", word, "", null, 1, new HttpCallBack<CurriculumVO.CoursesInfo>() {
            @Override
            public void onSuccess(CurriculumVO.CoursesInfo data) {
                r[0] = data;
            }

            @Override
            public void onFail(String msg) {
                r[0] = msg;
            }
        });
        waitFor(() -> r[0] != null);
        return ((CurriculumVO.CoursesInfo) r[0]).getTotal();
    }
}
