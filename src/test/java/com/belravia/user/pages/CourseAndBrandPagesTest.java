/*
 * Covers the course and brand detail pages, the favourites page with its paging, brand coupons,
 * the share sheet and the dial buttons, all against the seeded BackendServer. The detail pages are
 * web pages. The tests check the URL loaded into the WebView, call the page's JavaScript interface
 * named android by reflection, and read back the javascript: URL the page loads after each action.
 * Native buttons are clicked by their text and started intents are taken with nextStarted. Server
 * state such as follows and carts is copied under the server lock before it is checked.
 */
package com.belravia.user.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.views.CustomEditText;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.stub.server.BackendServer;
import com.amap.api.location.AMapLocation;
import com.belravia.user.AppTestBase;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.home.ShoppingCartFragment;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.me.LoginKJActivity;
import com.belravia.user.pages.home.me.MyCollectionActivity;
import com.belravia.user.pages.home.me.coupon.CouponDetailActivity;
import com.belravia.user.pages.home.me.coupon.CouponListActivity;
import com.belravia.user.pages.home.me.signup.AddSignUpActivity;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

/**
 * 课程/品牌详情页(J10-J13)、我的收藏(J14)、品牌优惠券(J15)、分享(J50)、拨打电话(J51)。
 * 种子:用户 1 收藏课程 101、105,关注品牌 1。
 */
public class CourseAndBrandPagesTest extends AppTestBase {

    /**
     * The expected actionName extra when a guest is sent from the course page to login; it equals
     * the page's full class name.
     */
    private static final String COURSE_ACTION = "com.belravia.user.pages.home.curriculum.CurriculumDetailActivity";

    // ---------- 帮助方法 ----------

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.base_webview);
    }

    private static String lastUrl(Activity activity) {
        // The shadow WebView records the last URL passed to it, including the javascript: calls
        // the page makes back after an action.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** 像网页一样调用名为 android 的 JS 接口 */
    private static Object js(Activity activity, String method, String... args) throws Exception {
        // Looks up the object registered under the name android and a public method with one
        // String parameter per argument; setAccessible lets the call go through when the class
        // itself is not public. Example: js(page, "toBrand", "3", url) calls toBrand(String,
        // String) and returns its result, or null for a void method.
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    /** 收藏页:课程列表或品牌列表 */
    private static PullToRefreshSwipeMenuListView list(Activity activity, boolean brands) {
        // Both lists live on the same page; brands picks which of the two is returned.
        return (PullToRefreshSwipeMenuListView) activity.findViewById(brands ? R.id.fav_brands_list_view : R.id.fav_bk_list_view);
    }

    private static String rowText(ListView list, int i, int id) {
        // rowView builds the row through the adapter, so this works whether or not the row is laid
        // out on screen.
        return ((TextView) rowView(list, i).findViewById(id)).getText().toString();
    }

    private static void assertDial(Intent intent, String phone) {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // ACTION_DIAL only opens the dialler with a tel: URI; the number must match exactly.
        assertEquals("tel:" + phone, intent.getData().toString());
    }

    private Set<Integer> courseFollows() {
        synchronized (server) {
            // Copied under the lock so the check below is not affected by a later change on the
            // server; key 1 is the logged-in seed user.
            return new java.util.HashSet<>(server.courseFollows.get(1));
        }
    }

    private Set<Integer> brandFollows() {
        synchronized (server) {
            return new java.util.HashSet<>(server.brandFollows.get(1));
        }
    }

    private MyCollectionActivity collection() {
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);
        // Waits until both the course and brand lists hold rows from the server.
        waitFor(() -> rowCount(list(a, false)) > 0 && rowCount(list(a, true)) > 0);
        return a;
    }

    /** 从收藏页点课程行 105(少儿英语启蒙)打开课程详情 */
    private CurriculumDetailActivity openCourse105() {
        MyCollectionActivity a = collection();
        ListView courses = list(a, false);
        // Row 1 is course 105. Robolectric only records the started intent, so the test launches
        // the page from it itself.
        assertEquals("少儿英语启蒙", rowText(courses, 1, R.id.xq_name_textview));
        clickRow(courses, 1);
        Intent intent = nextStarted();
        assertEquals(CurriculumDetailActivity.class.getName(), intent.getComponent().getClassName());
        return launch(CurriculumDetailActivity.class, intent);
    }

    private CurriculumDetailActivity courseWithoutLogin(int id) {
        // Built by hand with no login, so the page URL gets no token.
        CurriculumVO vo = new CurriculumVO();
        vo.setCourse_id(String.valueOf(id));
        vo.setCourse_url(server.baseUrl() + "h5/course?id=" + id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurriculumDetailActivity.class);
        intent.putExtra("curriculumVO", vo);
        return launch(CurriculumDetailActivity.class, intent);
    }

    // ---------- J10 课程详情页 ----------

    @Test
    public void coursePageLoadsWithTokenAndNativeButtonsWork() {
        login();
        HomeActivity home = launch(HomeActivity.class, null);
        // Empties the queue of intents the home page started on launch, so nextStarted below sees
        // only this test's intents.
        while (nextStarted() != null) {
            // 丢掉首页启动时的跳转
        }
        CurriculumDetailActivity page = openCourse105();
        // When logged in, the page appends token= with the current token to the course URL.
        assertEquals(server.baseUrl() + "h5/course?id=105&token=" + BaseHttp.token, lastUrl(page));

        click(page, "品牌");
        Intent brand = nextStarted();
        assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
        BrandVO brandVO = (BrandVO) brand.getSerializableExtra("brandVO");
        // Course 105 belongs to agency 3, so the brand intent carries id 3 and that brand's page
        // URL.
        assertEquals(3, (int) brandVO.getAgency_id());
        assertEquals(server.baseUrl() + "h5/brand?id=3", brandVO.getBrand_url());

        click(page, "电话");
        assertDial(nextStarted(), "02880000004");

        click(page, "加入购物车");
        settle();
        // Adding to cart creates a server row for user 1 and course 105, shows a custom toast, and
        // sends the new count back to the page through changeCartNum.
        synchronized (server) {
            assertTrue(server.carts.values().stream().anyMatch(c -> c.user_id == 1 && c.course_id == 105));
        }
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(page.getString(R.string.fragment_home_shopping_cart_add_toast),
                ((TextView) toast.findViewById(R.id.base_toast_text)).getText().toString());
        assertEquals("javascript:changeCartNum('1')", lastUrl(page));

        // The cart fragment is already added on the home page here; the steps below move home away
        // from it so the cart button's effect can be seen.
        assertTrue(home.getFragemnt(ShoppingCartFragment.class).isAdded());

        click(page, "立即报名");
        Intent signUp = nextStarted();
        assertEquals(AddSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        SCOrgInfo org = (SCOrgInfo) signUp.getSerializableExtra("SCOrgInfo");
        assertEquals("博雅英语", org.getAgency_name());
        assertEquals("105", org.getCourseList().get(0).getCourse_id());
        assertEquals("少儿英语启蒙", org.getCourseList().get(0).getCourse_name());
        assertEquals("2800.00", org.getCourseList().get(0).getCourse_price());

        // 购物车:首页切到购物车页并回到首页,本页关闭(首页 200 ms 内不重复切换)
        passTime(250);
        // Each switch is spaced more than 200 ms from the last so the home page's debounce does
        // not drop it; moving to item_gzt removes the cart fragment.
        home.changeContentViewAction(R.id.item_gzt);
        passTime(250);
        assertFalse(home.getFragemnt(ShoppingCartFragment.class).isAdded());
        passTime(250);
        click(page, "购物车");
        settle();
        // The cart button goes home through an action intent with CLEAR_TOP, home shows the cart
        // fragment again, and the detail page finishes.
        Intent toHome = nextStarted();
        assertEquals("com.belravia.user.pages.home.HomeActivity", toHome.getAction());
        assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.getFragemnt(ShoppingCartFragment.class).isAdded());
        assertTrue(page.isFinishing());
    }

    /** JS 接口 android:标题、定位、品牌页、电话、收藏、购物车、报名、优惠券 */
    @Test
    public void javascriptBridgeMethodsWork() throws Exception {
        login();
        CurriculumDetailActivity page = openCourse105();

        // settle runs whatever the bridge call posts before the title is checked.
        js(page, "setPageTitle", "网页标题");
        settle();
        assertTrue(shows(page, "网页标题"));
        // 有定位时给 "经度,纬度"
        AMapLocation here = UserApplication.getaMapLocation();
        // Longitude comes first, then latitude, joined by a comma, taken from the application's
        // cached location.
        assertEquals(here.getLongitude() + "," + here.getLatitude(), js(page, "getLocation"));

        js(page, "toBrand", "3", server.baseUrl() + "h5/brand?id=3");
        settle();
        assertEquals(server.baseUrl() + "h5/brand?id=3", lastUrl(page));
        // 返回键与标题栏返回:先退网页历史,没有历史时才关闭(替身 WebView 的历史由这里记下三页)
        shadowOf(web(page)).pushEntryToHistory(server.baseUrl() + "h5/course?id=105");
        shadowOf(web(page)).pushEntryToHistory(server.baseUrl() + "h5/brand?id=3");
        shadowOf(web(page)).pushEntryToHistory(server.baseUrl() + "h5/brand?id=4");
        page.onBackPressed();
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        View back = page.findViewById(R.id.action_bar_content_left_view);
        back.performClick();
        assertEquals(2, shadowOf(web(page)).getGoBackInvocations());
        assertEquals(server.baseUrl() + "h5/course?id=105", web(page).getUrl());
        assertFalse(page.isFinishing());
        back.performClick();
        assertTrue(page.isFinishing());

        js(page, "callPhone", "02360000001");
        settle();
        assertDial(nextStarted(), "02360000001");

        // toFavorite follows course 102 on the server, and the page is told the new state through
        // changeStatus('1').
        js(page, "toFavorite", "102");
        settle();
        assertTrue(courseFollows().contains(102));
        assertEquals("javascript:changeStatus('1')", lastUrl(page));

        js(page, "addShoppingCart", "106", "3");
        settle();
        synchronized (server) {
            assertTrue(server.carts.values().stream().anyMatch(c -> c.user_id == 1 && c.course_id == 106));
        }

        // The arguments fill one SCOrgInfo: agency id, agency name, then course id, name, price
        // and image, carried into the sign-up intent.
        js(page, "saveSignUp", "1", "星光音乐", "102", "小提琴进阶班", "2000.00", "http://img/p.png");
        settle();
        Intent signUp = nextStarted();
        SCOrgInfo org = (SCOrgInfo) signUp.getSerializableExtra("SCOrgInfo");
        assertEquals("1", org.getAgency_id());
        assertEquals("http://img/p.png", org.getCourseList().get(0).getCourse_img());

        // J15 品牌优惠券
        js(page, "toCoupon", "4");
        settle();
        Intent coupons = nextStarted();
        assertEquals(CouponListActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("4", coupons.getStringExtra("agencyId"));
        // The agency 4 list shows its 300 coupon but not the 2000 one.
        CouponListActivity list = launchPage(CouponListActivity.class, coupons);
        waitFor(() -> shows(list, "满300可用"));
        assertFalse(shows(list, "满2000可用"));
    }

    // ---------- J11 / J13 品牌详情页与关注 ----------

    @Test
    public void brandPageFromBrandRowAndFollowFlips() throws Exception {
        login();
        MyCollectionActivity a = collection();
        ((android.widget.RadioButton) a.findViewById(R.id.radioButtonTwo)).performClick();
        // The second radio button switches the page to brands: the brand list becomes visible and
        // the course list GONE.
        ListView brands = list(a, true);
        assertEquals(View.VISIBLE, brands.getVisibility());
        assertEquals(View.GONE, list(a, false).getVisibility());
        clickRow(brands, 0);
        Intent intent = nextStarted();
        assertEquals(BrandDetailActivity.class.getName(), intent.getComponent().getClassName());
        BrandDetailActivity page = launch(BrandDetailActivity.class, intent);
        // The brand page URL also gets the token appended when logged in.
        assertEquals(server.baseUrl() + "h5/brand?id=1&token=" + BaseHttp.token, lastUrl(page));

        // Brand 1 is followed in the seed, so the first careBrand unfollows it (status 0) and the
        // second follows it again (status 1).
        js(page, "careBrand", "1");
        settle();
        assertFalse(brandFollows().contains(1));
        assertEquals("javascript:changeStatus('0')", lastUrl(page));
        js(page, "careBrand", "1");
        settle();
        assertTrue(brandFollows().contains(1));
        assertEquals("javascript:changeStatus('1')", lastUrl(page));
        // 页面下方原生的"关注"走同一路径
        click(page, "关注");
        settle();
        // The native button sends the same request, so the follow is gone again and status 0 goes
        // back to the page.
        assertFalse(brandFollows().contains(1));
        assertEquals("javascript:changeStatus('0')", lastUrl(page));
    }

    // ---------- J12 收藏课程:翻转与登录门槛 ----------

    @Test
    public void favouriteFlipsOnServer() {
        login();
        CurriculumDetailActivity page = openCourse105();
        // Course 105 is followed in the seed, so the first tap removes it and the second adds it
        // back.
        click(page, "关注");
        settle();
        assertFalse(courseFollows().contains(105));
        assertEquals("javascript:changeStatus('0')", lastUrl(page));
        click(page, "关注");
        settle();
        assertTrue(courseFollows().contains(105));
        assertEquals("javascript:changeStatus('1')", lastUrl(page));
    }

    /** 未登录:先进登录页(带本页 action),登录成功后继续收藏 */
    @Test
    public void favouriteWithoutLoginGoesThroughLogin() {
        CurriculumDetailActivity page = courseWithoutLogin(104);
        // Without login, no token is added to the URL.
        assertEquals(server.baseUrl() + "h5/course?id=104", lastUrl(page));
        click(page, "关注");
        Intent intent = nextStarted();
        assertEquals(LoginKJActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(COURSE_ACTION, intent.getStringExtra("actionName"));
        // Nothing may reach the server before the user logs in.
        assertFalse(courseFollows().contains(104));

        LoginKJActivity login = launch(LoginKJActivity.class, intent);
        passTime(1000);
        ((CustomEditText) login.findViewById(R.id.login_username)).getEditText().setText("13800000001");
        // Requests an SMS code and waits until the server has made one, then types it into the
        // password field for the quick login.
        login.getPhoneCodeAction(login.findViewById(R.id.get_phone_vode_view));
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        ((CustomEditText) login.findViewById(R.id.login_password)).getEditText()
                .setText(server.lastSmsCode("13800000001"));
        login.kjLoginAction(null);
        // After login the pending follow is sent on its own; the login page finishes, and the
        // detail page gets changeStatus('1').
        waitFor(() -> courseFollows().contains(104));
        settle();
        assertTrue(login.isFinishing());
        assertEquals("javascript:changeStatus('1')", lastUrl(page));
    }

    // ---------- J14 我的收藏 ----------

    @Test
    public void myFavouritesShowAndUnfollowRemovesRow() {
        login();
        MyCollectionActivity a = collection();
        ListView courses = list(a, false);
        // The seed follows courses 101 and 105, shown in that order; unfollowing row 0 removes it
        // from the list and from the server.
        assertEquals(2, rowCount(courses));
        assertEquals("钢琴启蒙班", rowText(courses, 0, R.id.xq_name_textview));
        rowView(courses, 0).findViewById(R.id.fav_image_view).performClick();
        settle();
        assertEquals(1, rowCount(courses));
        assertEquals("少儿英语启蒙", rowText(courses, 0, R.id.xq_name_textview));
        assertFalse(courseFollows().contains(101));

        ListView brands = list(a, true);
        assertEquals(1, rowCount(brands));
        assertEquals("星光音乐", rowText(brands, 0, R.id.brand_name_textview));
        rowView(brands, 0).findViewById(R.id.fav_image_view).performClick();
        settle();
        // Brand 1 was the only followed brand, so after unfollowing it the list is empty.
        assertEquals(0, rowCount(brands));
        assertFalse(brandFollows().contains(1));
    }

    /** 分页:第一页 10 条,加载更多追加第二页后到底 */
    @Test
    public void myFavouritesLoadMorePages() {
        synchronized (server) {
            // Adds 11 courses and 11 brands followed by user 1. With the 2 seeded courses that
            // makes 13, and with the 1 seeded brand 12, so a 10-row first page leaves 3 and 2 for
            // page two.
            for (int i = 0; i < 11; i++) {
                BackendServer.Course c = new BackendServer.Course();
                c.course_id = 901 + i;
                c.agency_id = 1;
                c.cate = 111;
                c.course_name = "加课" + i;
                c.course_amount = "100.00";
                c.oprice = "120.00";
                c.contact = "02880000001";
                server.courses.put(c.course_id, c);
                server.courseFollows.get(1).add(c.course_id);
                BackendServer.Brand b = new BackendServer.Brand();
                b.agency_id = 901 + i;
                b.brand_name = "加品牌" + i;
                server.brands.put(b.agency_id, b);
                server.brandFollows.get(1).add(b.agency_id);
            }
        }
        login();
        MyCollectionActivity a = collection();
        PullToRefreshSwipeMenuListView courses = list(a, false), brands = list(a, true);
        assertEquals(10, rowCount(courses));
        assertEquals(10, rowCount(brands));
        // 加载更多失败后再加载,仍取第二页
        whileRequestsFail(() -> {
            courses.getmFooterView().performClick();
            brands.getmFooterView().performClick();
        });
        // Retrying after the failed attempt still fetches page two: 10 + 3 = 13 courses and 10 + 2
        // = 12 brands, after which the course footer reports no more.
        courses.getmFooterView().performClick();
        brands.getmFooterView().performClick();
        settle();
        assertEquals(13, rowCount(courses));
        assertEquals(12, rowCount(brands));
        assertEquals(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE, courses.getmFooterView().getState());
    }

    // ---------- J50 分享 ----------

    @Test
    public void shareSheetSharesCopiesAndCancels() {
        login();
        CurriculumDetailActivity page = openCourse105();
        // The top-right view opens the share sheet; each option is checked to close it again, seen
        // as its views disappearing.
        View share = page.findViewById(R.id.right_contentview);
        share.performClick();
        settle();
        View sheet = page.findViewById(R.id.share_wechat);
        assertNotNull(sheet);

        page.findViewById(R.id.share_wechat).performClick();
        // The share option starts a chooser wrapping a send intent, with the course name as
        // subject and the agency name plus the course URL as text.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("少儿英语启蒙", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("博雅英语\n" + server.baseUrl() + "h5/course?id=105", send.getStringExtra(Intent.EXTRA_TEXT));
        settle();
        assertNull(page.findViewById(R.id.share_wechat));

        share.performClick();
        settle();
        page.findViewById(R.id.share_copy).performClick();
        // Copy starts no intent; the course URL goes straight onto the clipboard and a toast
        // confirms it.
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "h5/course?id=105", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(page.findViewById(R.id.share_copy));

        share.performClick();
        settle();
        page.findViewById(R.id.share_cannel).performClick();
        settle();
        assertNull(page.findViewById(R.id.share_cannel));
        // Cancel starts nothing, so the intent queue is empty.
        assertNull(nextStarted());
    }

    // ---------- J51 拨打电话 ----------

    @Test
    public void phoneButtonsDialAndBrandWithoutNumberDoesNot() {
        // Blanks every campus number of brand 1 and makes user 1 also follow brand 2, so the brand
        // list has one row without a number and one with.
        synchronized (server) {
            for (BackendServer.Campus k : server.brands.get(1).campuses) {
                k.campus_contact = "";
            }
            server.brandFollows.get(1).add(2);
        }
        login();
        MyCollectionActivity a = collection();
        rowView(list(a, false), 0).findViewById(R.id.mfzx_view).performClick();
        assertDial(nextStarted(), "02880000001");
        ListView brands = list(a, true);
        assertEquals("星光音乐", rowText(brands, 0, R.id.brand_name_textview));
        rowView(brands, 0).findViewById(R.id.mfzx_view).performClick();
        // With no campus number, the brand row's phone button starts no dial intent.
        assertNull(nextStarted());
        rowView(brands, 1).findViewById(R.id.mfzx_view).performClick();
        assertDial(nextStarted(), "02880000003");

        // 优惠券详情的适用课程行:品牌 4 的优惠券列表 → 205(品牌全部课程)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class);
        // The agency 4 coupon list holds one coupon, 205, which applies to all of that brand's
        // courses.
        intent.putExtra("agencyId", "4");
        CouponListActivity coupons = launchPage(CouponListActivity.class, intent);
        ListView couponList = (ListView) coupons.findViewById(R.id.list_view);
        waitFor(() -> rowCount(couponList) == 1);
        clickRow(couponList, 0);
        Intent toDetail = nextStarted();
        assertEquals("205", ((CouponVO) toDetail.getSerializableExtra("couponDetail")).getId());
        CouponDetailActivity detail = launch(CouponDetailActivity.class, toDetail);
        // The detail page puts its course list as the first child of course_content_view; row 1 is
        // the swimming class, and its phone button dials that course's number.
        ListView courseList = (ListView) ((ViewGroup) detail.findViewById(R.id.course_content_view)).getChildAt(0);
        waitFor(() -> rowCount(courseList) == 2);
        View courseRow = rowView(courseList, 1);
        assertTrue(texts(courseRow).contains("暑期游泳班"));
        courseRow.findViewById(R.id.mfzx_view).performClick();
        assertDial(nextStarted(), "02880000005");
    }
}
