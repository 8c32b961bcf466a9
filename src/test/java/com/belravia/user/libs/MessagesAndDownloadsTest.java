/*
 * Checks the messaging entry and conversation list, push broadcasts, banner and image loading,
 * file downloads, the cascading menu, the code-login overlay and two common requests, each test
 * against the per-test BackendServer. Tests either launch activities or call helper classes
 * directly. They wait with waitFor or settle and read results from started intents, log entries,
 * toasts, files on disk or the server's tables under its lock. Two private helpers type a
 * four-digit code into the overlay's boxes and list the names held by a menu column.
 */
package com.belravia.user.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.Md5Util;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.user.AppTestBase;
import com.belravia.user.libs.imry.ConversationListActivity;
import com.belravia.user.libs.utils.DownLoadUtils;
import com.belravia.user.libs.utils.FileDownManager;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.SearchActivity;
import com.belravia.user.servers.CommonServers;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.storage.vo.TokenVO;
import com.belravia.user.storage.vo.VersionInfo;
import com.belravia.user.views.LoginView;
import com.dradeno.user.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息(J48/J49)、推送(E2)、广告图与文件下载、图片加载、菜单示例页、验证码登录浮层、通用接口
 */
public class MessagesAndDownloadsTest extends AppTestBase {

    // J48 我的 → 消息(仅登录后可见) → 融云会话列表地址 → 清单映射到 ConversationListActivity
    @Test
    public void myConversationsFromMeTab() {
        // As a guest the messages entry is GONE, so the test logs in and opens a fresh home page
        // before looking again.
        HomeActivity guest = meTab();
        assertEquals(View.GONE, guest.findViewById(R.id.message_list_view).getVisibility());

        login();
        HomeActivity home = meTab();
        View entry = home.findViewById(R.id.message_list_view);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // The entry's intent carries only a data URI; resolving it through the package manager
        // shows the manifest's intent filter sends that URI to ConversationListActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("rong", next.getData().getScheme());
        assertEquals("true", next.getData().getQueryParameter("private"));
        assertEquals("false", next.getData().getQueryParameter("group"));
        assertEquals(ConversationListActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        ConversationListActivity list = launch(ConversationListActivity.class, next);
        assertTrue(shows(list, "消息列表") && shows(list, "发起会话"));
    }

    // J49 会话列表:"发起会话"与右上"测试"各打开与固定联系人的单聊
    @Test
    public void chatWithContact() {
        // Launched with no intent, so the targets checked below come from the page itself.
        ConversationListActivity list = launch(ConversationListActivity.class, null);
        click(list, "发起会话");
        Uri chat = shadowOf(list).getNextStartedActivity().getData();
        // clearQuery drops targetId and title so the rest of the URI can be compared in one
        // string.
        assertEquals("rong://com.dradeno.user/conversation/private", chat.buildUpon().clearQuery().build().toString());
        assertEquals("13000000000", chat.getQueryParameter("targetId"));
        assertEquals("与13000000000聊天", chat.getQueryParameter("title"));

        list.findViewById(R.id.right_contentview).performClick();
        chat = shadowOf(list).getNextStartedActivity().getData();
        assertEquals("9527", chat.getQueryParameter("targetId"));
        assertEquals("与9527聊天", chat.getQueryParameter("title"));
    }

    // E2 融云推送广播(到达、点击)经清单里的接收器到达 RYPushNotificationReceiver 的两个方法
    @Test
    public void pushIntentsReachReceiver() {
        // Clearing the logs first means only entries from this run are counted under tag xx.
        // setPackage keeps both broadcasts inside this app, and settle delivers them in the order
        // sent.
        ShadowLog.clear();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(pkg));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_CLICKED").setPackage(pkg));
        settle();
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xx")) {
            msgs.add(item.msg);
        }
        assertEquals("[onNotificationMessageArrived, onNotificationMessageClicked]", msgs.toString());
    }

    // 首页广告图:Volley 从后端取图设为背景并缓存到 PIC_CACHE_PATH;下次直接用文件;取图失败显示默认图
    @Test
    public void bannerImagesAreCached() throws Exception {
        String url = server.baseUrl() + "img/ad_1.png";
        // The cache file name is the MD5 of the full image URL plus .png; deleting it forces the
        // first load to go to the server.
        File cached = new File(Constant.PIC_CACHE_PATH, Md5Util.getMD5Str(url) + ".png");
        cached.delete();
        HomeActivity home = launch(HomeActivity.class, null);
        ViewPager pager = home.findViewById(R.id.gg_page_view);
        // A count of 3 means the ad list has arrived. The next waits check that a page got a
        // bitmap background and that the file was written.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getBackground() instanceof BitmapDrawable);
        waitFor(cached::isFile);
        assertTrue(cached.length() > 0);

        // 后端停了,同一地址仍从缓存文件显示
        server.stop();
        // The server is down and there is no wait, so a BitmapDrawable background set at once can
        // only have come from the cached file.
        ImageView again = new ImageView(home);
        DownLoadUtils.getNewInstance().loadImage(url, again, R.color.white);
        assertTrue(again.getBackground() instanceof BitmapDrawable);

        ImageView failed = new ImageView(home);
        // ad_9 has no cache file and nothing answers at that address, so the load fails; the
        // default goes in as the image drawable and the background stays unset.
        DownLoadUtils.getNewInstance().loadImage(server.baseUrl() + "img/ad_9.png", failed, R.color.white);
        waitFor(() -> failed.getDrawable() != null);
        assertNull(failed.getBackground());
    }

    // 文件下载:后端文件存到 OTHERS_PATH,进度状态 0…→1;连不上的地址报失败;取消后报失败且不报成功
    @Test
    public void fileDownload() throws Exception {
        List<int[]> states = new ArrayList<>();
        String[] path = new String[1];
        FileDownManager manager = new FileDownManager();
        // The callback gets progress, status and file path. Status 0 means still running, 1
        // finished and 2 failed, as the checks below rely on.
        manager.create(server.baseUrl() + "download/course_guide.txt", "guide.txt", (progress, status, filepath) -> {
            states.add(new int[]{progress, status});
            path[0] = filepath;
        });
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1)[1] != 0);
        int[] last = states.get(states.size() - 1);
        assertEquals(100, last[0]);
        assertEquals(1, last[1]);
        assertTrue(states.size() > 2);
        // Every report before the last must have status 0, with progress never going down.
        // Together with size > 2, this shows that intermediate progress was reported.
        for (int i = 0; i < states.size() - 1; i++) {
            assertEquals(0, states.get(i)[1]);
            assertTrue(i == 0 || states.get(i)[0] >= states.get(i - 1)[0]);
        }
        File saved = new File(Constant.OTHERS_PATH, "guide.txt");
        assertEquals(saved.getAbsolutePath(), path[0]);
        synchronized (server) {
            // The saved bytes must match the file the server holds, read under its lock.
            assertTrue(java.util.Arrays.equals(server.downloads.get("course_guide.txt"), Files.readAllBytes(saved.toPath())));
        }

        // 取消:之后只报失败(2),不报成功
        states.clear();
        manager.create(server.baseUrl() + "download/course_guide.txt", "guide2.txt", (progress, status, filepath) -> states.add(new int[]{progress, status}));
        // Cancel is set straight after create, stopping the download in flight. The later settle
        // leaves time for a late callback to appear, and none may report status 1.
        manager.setCannel(true);
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1)[1] == 2);
        settle();
        for (int[] s : states) {
            assertTrue(s[1] != 1);
        }

        // 后端没有的文件(404):报失败
        states.clear();
        // A missing file may send reports before it ends, so only the last status is checked.
        new FileDownManager().create(server.baseUrl() + "download/none.txt", "none.txt", (progress, status, filepath) -> states.add(new int[]{progress, status}));
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1)[1] != 0);
        assertEquals(2, states.get(states.size() - 1)[1]);

        // 连不上的地址
        states.clear();
        server.stop();
        // Once the server is stopped, nothing answers at the old address, so the very first report
        // must already be a failure.
        new FileDownManager().create(server.baseUrl() + "download/course_guide.txt", "guide3.txt", (progress, status, filepath) -> states.add(new int[]{progress, status}));
        waitFor(() -> !states.isEmpty());
        assertEquals(2, states.get(0)[1]);
    }

    // 图片加载:UserApplication → DisplayImageOptionsUtils,后端图片显示到 ImageView;"e=" 之前相同的地址共用缓存;空地址显示默认图
    @Test
    public void imageLoading() {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        // The second request below changes only e and token, so the two URLs agree up to e=.
        String url = server.baseUrl() + "img/course101_1.png?e=1000&token=a";
        BaseApplication.application.getDisplayImageOptions(url, iv);
        // The placeholder is set synchronously, so a later, different drawable means the real
        // image has arrived.
        Object placeholder = iv.getDrawable();
        assertNotNull(placeholder);
        waitFor(() -> iv.getDrawable() != placeholder);
        Bitmap loaded = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertNotNull(loaded);

        // 同一缓存键:不等待,直接显示内存缓存里的同一张图
        ImageView same = new ImageView(RuntimeEnvironment.getApplication());
        BaseApplication.application.getDisplayImageOptions(server.baseUrl() + "img/course101_1.png?e=2000&token=b", same);
        // Getting the same Bitmap instance with no wait shows it came from memory, not from a
        // second download.
        assertTrue(((BitmapDrawable) same.getDrawable()).getBitmap() == loaded);

        ImageView none = new ImageView(RuntimeEnvironment.getApplication());
        // A null URL must still leave a default image, and it must not be the bitmap loaded above.
        BaseApplication.application.getDisplayImageOptions(null, none);
        settle();
        assertNotNull(none.getDrawable());
        assertTrue(((BitmapDrawable) none.getDrawable()).getBitmap() != loaded);
    }

    // 菜单示例页:省 → 市 → 区逐级展开,选中区时提示其名称并收起菜单
    @Test
    public void menuDemo() {
        // The page holds three ListView columns for province, city and district; the first starts
        // with 12 entries.
        SearchActivity page = launch(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        View menu = page.findViewById(R.id.extend_menu_view);
        List<ListView> columns = find(menu, ListView.class);
        assertEquals(3, columns.size());
        assertEquals(12, columns.get(0).getAdapter().getCount());

        // Position 1 with a null view picks the second entry; the district column stays GONE until
        // a city is chosen.
        columns.get(0).performItemClick(null, 1, 1);   // 四川省
        assertEquals("[成都市, 绵阳市, 德阳市, 广元市]", names(columns.get(1)));
        assertEquals(View.GONE, columns.get(2).getVisibility());
        columns.get(1).performItemClick(null, 1, 1);   // 绵阳市
        assertEquals(View.VISIBLE, columns.get(2).getVisibility());
        assertEquals("[三台县, 江油县, 涪城区]", names(columns.get(2)));
        // Picking a district shows its name in a toast and hides the whole menu view.
        columns.get(2).performItemClick(null, 1, 1);
        settle();
        assertEquals("江油县", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.getVisibility());
    }

    // 验证码登录浮层:放进页面,取验证码、填四位数字后登录,缓存用户并移除浮层;手机号不对提示;验证码错误时留在验证码页
    @Test
    public void codeLoginView() {
        ConversationListActivity page = launch(ConversationListActivity.class, null);
        boolean[] done = new boolean[1];
        // The callback sets done when login completes. The view is added under the page's first
        // content child so it is attached to a live page.
        LoginView loginView = new LoginView(page, () -> done[0] = true);
        ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).addView(loginView);
        EditText phone = ((CustomEditText) loginView.findViewById(R.id.login_phone)).getEditText();

        // A ten-digit number fails the phone check: a toast appears and the first step stays on
        // screen.
        phone.setText("1380000000");
        loginView.findViewById(R.id.code_view).performClick();
        settle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, loginView.findViewById(R.id.first_view).getVisibility());

        phone.setText("13800000002");
        loginView.findViewById(R.id.code_view).performClick();
        waitFor(() -> loginView.findViewById(R.id.second_view).getVisibility() == View.VISIBLE);
        assertTrue(texts(loginView).contains("验证码已发送至138****0002"));
        // lastSmsCode reads the code the server generated for this phone, so the test can type the
        // right code and also build a wrong one.
        String code = server.lastSmsCode("13800000002");

        // Whichever of 1111 and 2222 differs from the real code gets typed, so this attempt is
        // always wrong.
        typeCode(loginView, code.equals("1111") ? "2222" : "1111");   // 错误验证码
        settle();
        assertNull(MMCacheUtils.getUserInfoVO());
        assertNotNull(loginView.getParent());
        assertFalse(done[0]);
        // 第 4 格按一次删除(按下、抬起):焦点只退一格
        loginView.findViewById(R.id.code4_view).requestFocus();
        // One delete press, sent as down and then up, must move focus back by exactly one box,
        // from the fourth to the third.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(loginView.findViewById(R.id.code3_view).hasFocus());

        typeCode(loginView, code);
        // The right code completes login: the user and token are cached, the phone is stored in
        // UserInfoCacheUtils, and the overlay removes itself.
        waitFor(() -> done[0]);
        assertEquals("13800000002", MMCacheUtils.getUserInfoVO().getPhone());
        assertNotNull(BaseHttp.token);
        assertTrue(UserInfoCacheUtils.getData().contains("13800000002"));
        assertNull(loginView.getParent());
    }

    // 通用接口:上传 token(需登录)与版本信息来自后端
    @Test
    public void commonServers() {
        Object[] r = new Object[3];
        HttpCallBack<TokenVO> token = new HttpCallBack<TokenVO>() {
            @Override
            public void onSuccess(TokenVO data) {
                r[0] = data;
            }

            @Override
            public void onFail(String msg) {
                r[1] = msg;
            }
        };
        // Called before login, upToken must fail; r[1] gets the message and r[0] stays null.
        new CommonServers().upToken(token);
        waitFor(() -> r[1] != null);
        assertNull(r[0]);

        login();
        // The same callback is reused after login, so success shows as r[0] being set; the version
        // request fills r[2].
        new CommonServers().upToken(token);
        new CommonServers().getVersionInfo(new HttpCallBack<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo data) {
                r[2] = data;
            }

            @Override
            public void onFail(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> r[0] != null && r[2] != null);
        VersionInfo info = (VersionInfo) r[2];
        assertEquals(1310, info.getVersion_code());
        assertEquals("1.3.10", info.getVersion_name());
    }

    // ---- 帮助 ----

    private static void typeCode(LoginView view, String code) {
        // All four boxes are cleared first so digits left from the earlier attempt are not read as
        // part of the new code. Then one character goes into each box in order, so code needs at
        // least four characters or substring throws.
        int[] ids = {R.id.code1_view, R.id.code2_view, R.id.code3_view, R.id.code4_view};
        for (int id : ids) {
            ((EditText) view.findViewById(id)).setText("");
        }
        for (int i = 0; i < 4; i++) {
            ((EditText) view.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Reads MenuVO names from the adapter rather than from row views, so it also works on a column
     * that is GONE.
     */
    private static String names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((MenuVO) list.getAdapter().getItem(i)).getName());
        }
        return out.toString();
    }
}
