/*
 * Gives each test its own BackendServer on a free port, points Constant.BASE_URL_NEW at it and
 * clears the token and cached user, so state from one test does not carry into the next. The main
 * looper is paused, so nothing queued on the main thread runs until a helper drives it. waitFor,
 * settle and passTime are those drivers, and the launch, click and search helpers are built on
 * them. The remaining helpers walk the decor view tree to read visible texts, find views by class
 * or exact text, and turn adapter rows into strings.
 */
package com.belravia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.dradeno.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Recreated before each test; tests lock on it while reading or changing its tables.
     */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reports the address that was
        // actually bound.
        server = BackendServer.start(0);
        Constant.BASE_URL_NEW = server.baseUrl();
        // Each test starts logged out; login() fills the user cache again when a test needs a
        // session.
        BaseHttp.token = null;
        MMCacheUtils.setUserInfoVO(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 用种子用户 1(13800000001 / 123456)经应用自己的密码登录接口登录,缓存用户和 token */
    protected UserInfoVO login() {
        // One-element array so the anonymous callback can hand back its result. waitFor spins the
        // main looper until the callback has run, and onFail turns a server error into a test
        // failure.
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
        // Storing the user means pages that read MMCacheUtils treat the session as logged in.
        MMCacheUtils.setUserInfoVO(user[0]);
        return user[0];
    }

    /** 给用户 1 的购物车再加一门星光音乐的课(102,1800 元),使机构 1 有两门课 */
    protected void addSecondCourseOfAgency1() {
        // Locked so the new cart entry is not added while the server is handling a request.
        synchronized (server) {
            BackendServer.Cart c = new BackendServer.Cart();
            c.cart_id = 1003;
            c.user_id = 1;
            c.course_id = 102;
            c.agency_id = 1;
            c.price = "1800.00";
            server.carts.put(c.cart_id, c);
        }
    }

    /** 执行 r 期间应用的接口请求都失败(指向后端替身上不存在的接口),处理完回调后恢复 */
    protected void whileRequestsFail(Runnable r) {
        // Appending down/ makes every request URL built from this base miss the server's routes.
        // settle runs inside the try so the failure callbacks arrive before the real base URL
        // comes back.
        String base = Constant.BASE_URL_NEW;
        Constant.BASE_URL_NEW = base + "down/";
        try {
            r.run();
            settle();
        } finally {
            Constant.BASE_URL_NEW = base;
        }
    }

    /** 反复执行主线程消息,直到条件成立(最多 10 秒) */
    protected void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper before checking, so callbacks posted from network
        // threads are delivered first. The 20 ms sleep gives those threads real time to work. A
        // condition that never holds throws after 10 s of wall time.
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
        // Runs for 600 ms of wall time and advances the paused main clock 20 ms per round, so the
        // clock moves at most about 600 ms in all. The final idle runs whatever became due in the
        // last round.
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
        // Without an intent, Robolectric builds a default one for the class. setup() runs the
        // activity through create, start, resume and visible, and settle then lets its first
        // requests answer.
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

    /**
     * Depth-first in child order. An invisible view stops the descent, so texts under a GONE or
     * INVISIBLE parent are left out, and empty texts are skipped.
     */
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

    /**
     * Substring match, so a short text also finds any longer label that contains it.
     */
    protected boolean shows(Activity activity, String text) {
        for (String t : texts(activity.getWindow().getDecorView())) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ---------- 各测试共用的界面操作 ----------

    /** 主线程时钟前进 ms 毫秒(执行到期的延时任务) */
    protected static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 分页页面在 onCreate 后 100ms 才建列表并加载 */
    protected <A extends Activity> A launchPage(Class<A> cls, Intent intent) {
        // The 150 ms pass covers the 100 ms delay before the list is built; settle then lets the
        // first page load.
        A a = launch(cls, intent);
        passTime(150);
        settle();
        return a;
    }

    /** 打开首页并切到"我的"页签(切换有 200ms 防抖) */
    protected HomeActivity meTab() {
        // Advancing 300 ms first gets past the 200 ms switch debounce before item_yy is clicked.
        HomeActivity home = launch(HomeActivity.class, null);
        passTime(300);
        home.findViewById(R.id.item_yy).performClick();
        settle();
        return home;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** 视图树中所有某类的视图 */
    protected static <V extends View> List<V> find(View root, Class<V> cls) {
        List<V> out = new ArrayList<>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** 视图及其到 root 的上级都可见(行视图可不在窗口中) */
    protected static boolean visibleIn(View v, View root) {
        // Climbs the parents from v. It returns true on reaching root or the first view whose
        // parent is not a View, so a row built outside any window can still count as visible.
        for (View p = v; ; p = (View) p.getParent()) {
            if (p.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (p == root || !(p.getParent() instanceof View)) {
                return true;
            }
        }
    }

    /** root 下文字正好为 text 的可见视图 */
    protected static View withText(View root, String text) {
        // Unlike shows(), this needs an exact match; it returns the first match in depth-first
        // order, or null.
        for (TextView t : find(root, TextView.class)) {
            if (visibleIn(t, root) && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** 点击 v 或它外层最近的可点视图(布局里 onClick 常写在外层) */
    protected static void click(View v) {
        // Walks up until a view with a click listener or the top of the tree. If the view reached
        // has no listener, performClick returns false and the assertion fails.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }

    /** 点击显示某文字的视图(或其最近的可点击上级) */
    protected static void click(View root, String text) {
        View v = withText(root, text);
        assertNotNull("找不到 " + text, v);
        click(v);
    }

    protected static void click(Activity a, String text) {
        click(root(a), text);
    }

    /** 最新对话框里的确定按钮 */
    protected static void confirmDialog() {
        // Only the newest dialog's window is searched, for a view whose text is exactly the
        // confirm label.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        click(d.getWindow().getDecorView(), "确定");
    }

    /** 在 CustomEditText 或 EditText 里输入 */
    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // CustomEditText wraps an inner EditText, so the text goes there; any other id must point
        // at an EditText or the cast fails.
        EditText e = v instanceof CustomEditText ? ((CustomEditText) v).getEditText() : (EditText) v;
        e.setText(text);
    }

    /** 在搜索框输入并按"完成" */
    protected void search(Activity a, String word) {
        EditText box = a.findViewById(R.id.search_value_view);
        box.setText(word);
        // Firing the editor action runs the same handler as the keyboard's Done key; settle then
        // lets the search request return.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** 最近一次启动的界面(取出) */
    protected static Intent nextStarted() {
        // The intent is removed as it is returned, so repeated calls go back through older intents
        // and end with null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 取出最近启动的界面,并确认它是 cls */
    protected static Intent nextIntent(Class<?> cls) {
        Intent i = nextStarted();
        assertNotNull("没有打开 " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** 最近一条提示的文字(普通提示或带图标的自定义提示) */
    protected static String toast() {
        // A custom toast has its own view, so its visible texts are joined with |. A plain toast
        // has no view, and its text comes from the shadow.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            return String.join("|", texts(t.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** 按给定尺寸量好并排好一个视图,使列表生成行 */
    protected static void layout(View v, int h) {
        // Measures exactly 1080 px wide and h px high and lays out at the origin. A ListView only
        // creates child rows during layout.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, h);
    }

    /** 列表排版后生成的行(含头尾) */
    protected static List<View> rowViews(ListView list) {
        // A height of 20000 px lets far more rows be created than a phone screen would show,
        // headers and footers included.
        layout(list, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** 列表或格子每一行(不含表头表尾)用户看到的文字,用" "连起来 */
    protected static List<String> rows(AdapterView<?> list) {
        // Unwrapping the HeaderViewListAdapter limits positions to data rows. Each row is freshly
        // built by getView with no recycled view, and its visible texts are joined by spaces.
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** 列表第 i 行(不含头部),经适配器绑定的行视图 */
    protected static View rowView(ListView lv, int i) {
        // The ListView's adapter counts header rows first, hence the offset; footers come after
        // the data and need none.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** 数据行数(不含头尾);还没有适配器时为 -1 */
    protected static int rowCount(ListView lv) {
        if (lv.getAdapter() == null) {
            return -1;
        }
        // Example: 1 header, 10 items and 1 footer give an adapter count of 12, and 12 - 1 - 1 =
        // 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** 点击第 i 行(ListView 要跳过表头) */
    protected static void clickRow(AdapterView<?> list, int i) {
        // Only ListView has header views; other AdapterViews use i as given. The row is built
        // fresh and passed with position and id both set to p.
        int p = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }
}
