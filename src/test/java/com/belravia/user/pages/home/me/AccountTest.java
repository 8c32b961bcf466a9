/*
 * Covers login, password recovery, the "me" tab, the profile editor, settings and token expiry,
 * running each page through Robolectric against the stub backend in server. Login tests send a
 * verification code for PHONE, read it back from the stub server with lastCode, and then check the
 * cached user, BaseHttp.token and the server's token table. Pages that start other pages are
 * followed by taking the started intent and building the next activity from it. This is how the
 * login gate's pending action and return target are checked. Some tests destroy the controllers
 * they build, and the countdown checks rely on that destruction.
 */
package com.belravia.user.pages.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.SortListActivity;
import com.belravia.user.pages.home.me.coupon.MyCouponActivity;
import com.belravia.user.pages.home.me.order.OrderListActivity;
import com.belravia.user.pages.home.me.usermanager.StudentManagerActivity;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** 账户与设置:J16-J22、J46、J47、token 失效重新登录 */
public class AccountTest extends AppTestBase {

    /**
     * The one phone number used throughout. It must match a user known to the stub server, since
     * the login and recovery tests expect it to succeed.
     */
    private static final String PHONE = "13800000001";

    private String lastCode() {
        synchronized (server) {
            // Asks the stub server for the latest code sent to PHONE, under the lock that guards
            // all server state.
            return server.lastSmsCode(PHONE);
        }
    }

    // J16 + J19:从“我的”页登录入口用验证码登录,缓存用户,带 token 取待付款数,页面显示用户
    @Test
    public void smsLoginFromMeTab() {
        HomeActivity home = meTab();
        assertTrue(shows(home, "登录/注册"));
        home.findViewById(R.id.user_login_view).performClick();
        Intent gate = nextStarted();
        assertEquals(LoginKJActivity.class.getName(), gate.getComponent().getClassName());
        // The gate records the home page's action name, so that after login the flow can return
        // there.
        assertEquals("com.belravia.user.pages.home.HomeActivity", gate.getStringExtra("actionName"));
        ActivityController<LoginKJActivity> kj = Robolectric.buildActivity(LoginKJActivity.class, gate).setup();
        // The pause gives the gate time to hand its pending action to the login page before the
        // login page is used.
        passTime(1000);   // 登录门把等待的动作交给登录页
        type(kj.get(), R.id.login_username, PHONE);
        click(kj.get(), "获取验证码");
        waitFor(() -> lastCode() != null);
        type(kj.get(), R.id.login_password, lastCode());
        click(kj.get(), "登录");
        // A successful code login closes the login page, so the test waits for it to finish.
        waitFor(() -> kj.get().isFinishing());

        UserInfoVO user = MMCacheUtils.getUserInfoVO();
        assertEquals(PHONE, user.getPhone());
        synchronized (server) {
            // The token the client now sends must map to user 1 on the server.
            assertEquals(Integer.valueOf(1), server.tokens.get(BaseHttp.token));
        }
        assertTrue(UserInfoCacheUtils.getData().contains(PHONE));
        TextView badge = home.findViewById(R.id.pay_order_count_view);
        // Once the token is set, the "me" page fetches the pending-payment count, which is 1 for
        // this user.
        waitFor(() -> "1".equals(badge.getText().toString()));   // 订单 6004 待付款
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(shows(home, "小贝妈妈"));
        // The phone number is shown masked, keeping the first three and last four digits.
        assertTrue(shows(home, "138****0001"));
        assertFalse(shows(home, "登录/注册"));
        kj.pause().stop().destroy();
    }

    // J16 的规则:手机号检查、60 秒倒计时、验证码位数、错误验证码被拒
    @Test
    public void smsLoginChecksAndCountdown() {
        ActivityController<LoginKJActivity> kj = Robolectric.buildActivity(LoginKJActivity.class).setup();
        LoginKJActivity a = kj.get();
        TextView codeView = a.findViewById(R.id.get_phone_vode_view);
        // Rejects a ten-digit number and an eleven-digit number that starts with 12. Neither may
        // reach the server.
        for (String bad : new String[]{"1380000000", "12800000001"}) {
            type(a, R.id.login_username, bad);
            click(a, "获取验证码");
            settle();
            assertEquals("请输入正确的手机号", toast());
        }
        synchronized (server) {
            assertTrue(server.smsCodes.isEmpty());
        }
        type(a, R.id.login_username, PHONE);
        codeView.performClick();
        // The button counts down from 60 and stays disabled while it does. Seeing 59 shows the
        // timer is actually ticking.
        waitFor(() -> codeView.getText().toString().equals("获取验证码(60)"));
        assertFalse(codeView.isEnabled());
        waitFor(() -> codeView.getText().toString().equals("获取验证码(59)"));
        synchronized (server) {
            // Login codes are stored under type 3, keyed as "3:" plus the phone number.
            assertNotNull(server.smsCodes.get("3:" + PHONE));
        }

        type(a, R.id.login_password, "123");
        click(a, "登录");
        // A code shorter than four digits is rejected locally, before any request is made.
        assertEquals("请输入4位验证码", toast());
        // Picks a four-digit code that is certain to differ from the one the server issued.
        String wrong = lastCode().equals("1111") ? "2222" : "1111";
        type(a, R.id.login_password, wrong);
        click(a, "登录");
        settle();
        assertFalse(a.isFinishing());
        assertNull(MMCacheUtils.getUserInfoVO());
        kj.pause().stop().destroy();
        // Destroying the page stops the countdown and restores the button's enabled state and
        // text.
        assertTrue(codeView.isEnabled());
        assertEquals("获取验证码", codeView.getText().toString());
    }

    // J17:学员管理入口(需登录)→ 验证码登录页 → 密码登录,登录后执行等待的动作并回到 actionName
    @Test
    public void passwordLoginRunsGateAction() {
        HomeActivity home = meTab();
        home.findViewById(R.id.me_cyxy_view).performClick();
        // The student-manager entry needs a login, so tapping it while logged out starts the
        // code-login page. That page is then built from that intent.
        LoginKJActivity kj = Robolectric.buildActivity(LoginKJActivity.class, nextStarted()).setup().get();
        passTime(1000);
        click(kj, "密码登录");
        Intent toPt = nextStarted();
        assertEquals(LoginPTActivity.class.getName(), toPt.getComponent().getClassName());
        LoginPTActivity pt = Robolectric.buildActivity(LoginPTActivity.class, toPt).setup().get();
        passTime(1000);
        type(pt, R.id.login_username, PHONE);
        type(pt, R.id.login_password, "123456");
        click(pt, "登录");
        waitFor(pt::isFinishing);

        assertEquals(PHONE, MMCacheUtils.getUserInfoVO().getPhone());
        // nextStarted returns the most recent intent first. Here that is the return to the home
        // action with CLEAR_TOP, followed by the pending student-manager page.
        Intent back = nextStarted();   // 最近启动的在前
        assertEquals("com.belravia.user.pages.home.HomeActivity", back.getAction());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(StudentManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(UserInfoCacheUtils.getData().contains(PHONE));
    }

    // J17 的规则:手机号、密码长度的提示;错误密码被后台拒绝;无 actionName 时回到验证码登录页并关闭它
    @Test
    public void passwordLoginChecks() {
        // Launched without an action name, so after login the page returns to the code-login page
        // instead.
        LoginPTActivity pt = launch(LoginPTActivity.class, null);
        type(pt, R.id.login_username, "138000");
        type(pt, R.id.login_password, "123456");
        click(pt, "登录");
        assertEquals("请输入正确的手机号", toast());
        type(pt, R.id.login_username, PHONE);
        type(pt, R.id.login_password, "12345");
        click(pt, "登录");
        // With a valid number, a five-character password is rejected locally as too short.
        assertEquals("密码不能少于6位", toast());
        type(pt, R.id.login_password, "999999");
        click(pt, "登录");
        settle();
        // The server rejects the wrong six-digit password, so the page stays open and nothing is
        // cached.
        assertFalse(pt.isFinishing());
        assertNull(MMCacheUtils.getUserInfoVO());

        type(pt, R.id.login_password, "123456");
        click(pt, "登录");
        waitFor(pt::isFinishing);
        Intent back = nextStarted();
        assertEquals("com.belravia.user.pages.home.me.LoginKJActivity", back.getAction());
        // The return intent carries 100 under "LoginPT". A code-login page that receives it
        // through onNewIntent finishes, so both login pages close.
        assertEquals(100, back.getIntExtra("LoginPT", -1));
        ActivityController<LoginKJActivity> kj = Robolectric.buildActivity(LoginKJActivity.class).setup();
        kj.newIntent(back);
        assertTrue(kj.get().isFinishing());
    }

    // J18:忘记密码取类型 4 的验证码、设新密码,之后新密码可登录
    @Test
    public void forgetPasswordThenLogin() {
        // 先在验证码登录页取验证码,它的倒计时在走
        ActivityController<LoginKJActivity> kj = Robolectric.buildActivity(LoginKJActivity.class).setup();
        // Requests a login code first so that its countdown is running when the recovery page
        // requests its own code.
        type(kj.get(), R.id.login_username, PHONE);
        kj.get().findViewById(R.id.get_phone_vode_view).performClick();
        waitFor(() -> lastCode() != null);
        LoginPTActivity pt = launch(LoginPTActivity.class, null);
        click(pt, "忘记密码");
        Intent toForget = nextStarted();
        // The password page opens recovery with code type 4.
        assertEquals(4, toForget.getIntExtra("phoneCode", 0));
        ActivityController<ForgetPasswordActivity> c = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup();
        ForgetPasswordActivity f = c.get();
        type(f, R.id.login_username, PHONE);
        click(f, "获取验证码");
        // 这一页的按钮也马上倒计时
        TextView codeView = f.findViewById(R.id.get_phone_vode_view);
        // The recovery page's button starts its own countdown at once, even though the login
        // page's countdown is still running.
        waitFor(() -> codeView.getText().toString().equals("获取验证码(60)"));
        assertFalse(codeView.isEnabled());
        synchronized (server) {
            // Recovery codes are stored under type 4.
            assertNotNull(server.smsCodes.get("4:" + PHONE));
        }
        type(f, R.id.login_code, "12");
        type(f, R.id.login_password, "abcdef");
        click(f, "提交");
        assertEquals("请输入4位验证码", toast());
        // The code is read after the type-4 request, so it is the recovery code.
        type(f, R.id.login_code, lastCode());
        type(f, R.id.login_password, "abcde");
        click(f, "提交");
        assertEquals("密码不能少于6位", toast());
        type(f, R.id.login_password, "abcdef");
        click(f, "提交");
        waitFor(f::isFinishing);
        synchronized (server) {
            // The server now holds the new password for user 1.
            assertEquals("abcdef", server.users.get(1).password);
        }
        assertNull(MMCacheUtils.getUserInfoVO());   // 找回密码不登录
        c.pause().stop().destroy();
        kj.pause().stop().destroy();

        LoginPTActivity again = launch(LoginPTActivity.class, null);
        type(again, R.id.login_username, PHONE);
        // Logging in again with the new password proves the change took effect.
        type(again, R.id.login_password, "abcdef");
        click(again, "登录");
        waitFor(again::isFinishing);
        assertEquals(PHONE, MMCacheUtils.getUserInfoVO().getPhone());
    }

    // J19:未登录时登录提示,需登录的入口先去登录页,钱包不需登录;登录后各入口打开各自页面
    @Test
    public void meTabEntries() {
        HomeActivity home = meTab();
        // Logged out, the user panel, the pending-payment badge and the message list are all
        // hidden.
        assertEquals(View.GONE, home.findViewById(R.id.user_infor_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pay_order_count_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.message_list_view).getVisibility());
        home.findViewById(R.id.pay_order_view).performClick();
        assertEquals(LoginKJActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The wallet entry opens the coupon page even without a login.
        home.findViewById(R.id.me_wdqb_view).performClick();
        assertEquals(MyCouponActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        home.findViewById(R.id.pay_order_view).performClick();
        Intent orders = nextStarted();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The default of 9 in these reads means a missing extra fails the check. Pending orders
        // pass state 0 and the all-orders entry passes -1.
        assertEquals(0, orders.getIntExtra("state", 9));
        home.findViewById(R.id.all_order_view).performClick();
        assertEquals(-1, nextStarted().getIntExtra("state", 9));
        home.findViewById(R.id.user_phone_view).performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.me_sz_view).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J20:用户协议加载随包页面
    @Test
    public void userProtocol() throws Exception {
        LoginKJActivity kj = launch(LoginKJActivity.class, null);
        click(kj, "登录即表示同意《用户协议》");
        UserProtocolWebActivity web = launch(UserProtocolWebActivity.class, nextStarted());
        // The protocol page loads a file bundled in the app's assets, not a remote page.
        assertEquals("file:///android_asset/ykx_user_protocol.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl());
        try (InputStream in = web.getAssets().open("ykx_user_protocol.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户协议"));
        }
    }

    // J21:加载资料,改昵称/姓名/邮箱/性别/地区/头像后保存;头像经上传服务按 key 可取回
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfile() throws Exception {
        login();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity a = c.get();
        // The profile loads asynchronously, so the test waits for the name to appear before
        // reading the other fields.
        waitFor(() -> shows(a, "张三"));
        assertTrue(shows(a, "zhangsan@example.com"));
        assertTrue(shows(a, "四川省成都市武侯区"));
        assertTrue(shows(a, "女"));

        type(a, R.id.nick_name_view, "新昵称");
        ((android.widget.EditText) a.findViewById(R.id.name_view).findViewById(R.id.name_value_view)).setText("王五");
        ((android.widget.EditText) a.findViewById(R.id.email_view).findViewById(R.id.name_value_view)).setText("w5@example.com");
        click(a, "性别");
        // Item 0 of the gender dialog sets the value to male.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", ((TextView) a.findViewById(R.id.gender_view)).getText().toString());

        // 地区:从 areas.json 选一项,结果经 onNewIntent 回来
        a.findViewById(R.id.city_view).performClick();
        // The area picker starts after a delay, so the test waits for the intent to appear.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toSort = nextStarted();
        assertEquals(SortListActivity.class.getName(), toSort.getComponent().getClassName());
        SortListActivity sort = launch(SortListActivity.class, toSort);
        ListView list = sort.findViewById(R.id.baseviews_sort_list);
        int pos = 0;
        // Scans rows until the code 110105 is found. There is no bound check, so the code must
        // exist in areas.json.
        while (!((SortModel) list.getItemAtPosition(pos)).getCode().equals("110105")) {
            pos++;
        }
        list.performItemClick(null, pos, pos);
        Intent picked = nextStarted();
        assertEquals("com.belravia.user.pages.home.me.UserInfoActivity", picked.getAction());
        // The picked area comes back as a new intent to the profile page, which updates the
        // visible region.
        c.newIntent(picked);
        assertTrue(shows(a, "北京市朝阳区"));

        // 头像:从相册选图 → 裁剪缩小 → 上传
        Uri uri = Uri.parse("content://media/external/images/1");
        // A 600 by 400 red image is served for the content URI, standing in for a gallery photo.
        Bitmap src = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        a.findViewById(R.id.user_header_view).performClick();
        // Item 1 of the avatar dialog picks from the gallery with ACTION_PICK. The test then feeds
        // the result back with the content URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> {
            // Exactly one file must reach the upload service before the profile is saved.
            synchronized (server) {
                return server.files.size() == 1;
            }
        });
        settle();

        click(a, "保存");
        waitFor(a::isFinishing);
        String key;
        synchronized (server) {
            BackendServer.User u = server.users.get(1);
            key = u.avatar;
            assertEquals("新昵称", u.nickname);
            assertEquals("王五", u.name);
            assertEquals("w5@example.com", u.email);
            assertEquals(Integer.valueOf(1), u.sex);
            // Saving sends the picked area code, its city code 110100 and the joined area name.
            assertEquals("110105", u.adcode_area);
            assertEquals("110100", u.adcode_city);
            assertEquals("北京市朝阳区", u.areas_name);
            // The avatar saved on the profile is the key of the uploaded file.
            assertTrue(server.files.containsKey(key));
        }
        UserInfoVO cached = MMCacheUtils.getUserInfoVO();
        assertEquals("新昵称", cached.getNickname());
        assertEquals(key, cached.getAvatar());
        assertTrue(UserInfoCacheUtils.getData().contains("新昵称"));
        // 按 key 从服务器取回上传的图片:300x300 的正方形
        byte[] back;
        // Reads the image back through the cached avatar URL. The 600 by 400 source must come back
        // as a 300 by 300 square.
        try (InputStream in = new URL(cached.getAvatar_url()).openStream()) {
            back = in.readAllBytes();
        }
        Bitmap got = android.graphics.BitmapFactory.decodeByteArray(back, 0, back.length);
        assertEquals(300, got.getWidth());
        assertEquals(300, got.getHeight());
    }

    // J46、J47、J22:设置页 → 关于我们、检查更新;退出登录后台注销 token,“我的”页回到未登录
    @Test
    public void settingsAboutVersionLogout() {
        login();
        String token = BaseHttp.token;
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        settle();
        passTime(300);
        home.findViewById(R.id.item_yy).performClick();
        settle();
        home.findViewById(R.id.me_sz_view).performClick();
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup();
        // The home page is stopped so it can be restarted after logout and show the logged-out
        // state.
        hc.pause().stop();
        SettingActivity s = sc.get();
        // The settings page shows the app version name.
        assertTrue(shows(s, "v1.3.10"));

        click(s, "关于我们");
        AboutUsActivity about = launch(AboutUsActivity.class, nextStarted());
        assertTrue(about.findViewById(R.id.bg_view).getLayoutParams().height > 0);

        // 检查更新只看本端(type 6、type_port 2)的版本
        BackendServer.Version other = new BackendServer.Version();
        // An entry with the other port value and a much higher code is placed first. Since the
        // check only uses entries for this side, it must still report "latest".
        other.type = 6;
        other.type_port = 1;
        other.version_code = 2000;
        synchronized (server) {
            server.versions.add(0, other);
        }
        click(s, "检查更新");
        settle();
        assertEquals("已是最新版本", toast());
        synchronized (server) {
            // The app's own entry, now at index 1, is raised to 1311 so the check finds a newer
            // version and opens the update dialog.
            server.versions.get(1).version_code = 1311;
            server.versions.get(1).version_name = "1.3.11";
        }
        click(s, "检查更新");
        settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "发现新版本 1.3.11"));
        click(dialog, "取消");

        click(s, "退出登录");
        waitFor(s::isFinishing);
        synchronized (server) {
            // Logout revokes the token on the server as well as clearing the cached user and
            // BaseHttp.token.
            assertFalse(server.tokens.containsKey(token));
        }
        assertNull(MMCacheUtils.getUserInfoVO());
        assertNull(BaseHttp.token);
        sc.pause().stop().destroy();
        // Restarting the stopped home page makes it show the logged-out prompt again.
        hc.restart().resume();
        assertTrue(shows(home, "登录/注册"));

        SettingActivity loggedOut = launch(SettingActivity.class, null);
        // Opened while logged out, the settings page hides the logout row.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.setting_logout_view).getVisibility());
    }

    // token 被后台拒绝(401)时 UserApplication.relogin 打开登录页
    @Test
    public void refusedTokenOpensLogin() {
        login();
        synchronized (server) {
            // Dropping every server token makes the next authenticated request fail, which is the
            // case tested here.
            server.tokens.clear();
        }
        // The student page's request is refused. The app then clears the token and starts the
        // code-login page with CLEAR_TOP.
        launch(StudentManagerActivity.class, null);
        Intent relogin = nextStarted();
        assertEquals("com.belravia.user.pages.home.me.LoginKJActivity", relogin.getAction());
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(BaseHttp.token);
        // 登录页已在时直接回到它
        launch(LoginKJActivity.class, null);
        launch(StudentManagerActivity.class, null);
        // With a code-login page already launched, a second refusal still leads to that same login
        // page.
        assertEquals(LoginKJActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
