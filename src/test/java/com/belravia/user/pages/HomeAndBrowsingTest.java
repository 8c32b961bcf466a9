/*
 * Robolectric tests drive the user app's launch, home screen and browsing pages against the stub
 * BackendServer that the base class holds in `server`. Each test first edits the server's maps
 * under the server's lock, where it needs different data. It then launches an activity and waits
 * for the first data to show. Last, it checks the rows read back from adapters and the intents the
 * pages start, one at a time through nextIntent. The application's static location is the one
 * state carried across tests, so it is cleared by reflection before each one. The private helpers
 * near the top reach views and private fields by id or by name, so the tests share one lookup.
 */
package com.belravia.user.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.home.BrandListFragment;
import com.belravia.user.pages.home.CommunicateFragment;
import com.belravia.user.pages.home.FirstPageFragment;
import com.belravia.user.pages.home.MeFragment;
import com.belravia.user.pages.home.SecondHomeActivity;
import com.belravia.user.pages.home.ShoppingCartFragment;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.AllCurriculumTypeActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumSearchActivity;
import com.belravia.user.pages.home.me.LoginKJActivity;
import com.belravia.user.pages.home.search.CitysActivity;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** 问题 10:启动、首页与浏览(E1, J1-J6) */
public class HomeAndBrowsingTest extends AppTestBase {

    /** 位置是应用里的静态量,每个测试从"还没有位置"开始 */
    @Before
    public void resetLocation() throws Exception {
        // The field is private and static, so reflection is the only way to clear it. Without
        // this, a fix or a picked city from one test would stay for the next, and the startup
        // test's Chengdu defaults would depend on run order.
        Field f = UserApplication.class.getDeclaredField("aMapLocation");
        f.setAccessible(true);
        f.set(null, null);
    }

    // ---------- 帮助方法 ----------

    private HomeActivity home() {
        // Returns only once the course list has at least one row, so callers can read the list
        // without racing the first request. A test whose data gives no home courses could not get
        // past this wait.
        HomeActivity home = launch(HomeActivity.class, null);
        waitFor(() -> rows(courseList(home)).size() > 0);
        return home;
    }

    private static PullToRefreshSwipeMenuListView courseList(Activity a) {
        // Takes any Activity because the second-level page is read through the same list id. The
        // cast throws if the view with that id is of another type.
        return (PullToRefreshSwipeMenuListView) a.findViewById(R.id.bk_listview);
    }

    private static Fragment shown(HomeActivity home) {
        // Tab switches change the fragment in this container, so the class of the returned
        // fragment tells which tab is showing.
        return home.getFragmentManager().findFragmentById(R.id.home_activity_content);
    }

    /** 首页广告轮播的计时线程 */
    private static Thread banner(HomeActivity home) {
        try {
            // Field.get throws IllegalArgumentException if the shown fragment is not a
            // FirstPageFragment. For that reason the thread is read while the home tab is still
            // showing. A null result means the thread has not been set yet, and callers poll for
            // that.
            Field f = FirstPageFragment.class.getDeclaredField("banner");
            f.setAccessible(true);
            return (Thread) f.get(shown(home));
        } catch (ReflectiveOperationException e) {
            // Wraps the checked reflection errors, so a missing field fails the test where it is
            // used.
            throw new AssertionError(e);
        }
    }

    private void tab(HomeActivity home, int id) {
        // 250 ms is past the 200 ms window, so two tab() calls in a row each count as a separate
        // switch.
        passTime(250);   // 切换有 200ms 防抖
        // Calls the tab handler directly with the tab's view, rather than clicking. settle()
        // afterwards lets the fragment change reach the view tree before the caller checks it.
        home.changeContentViewAction(home.findViewById(id));
        settle();
    }

    /** 首页分类格子(第一页) */
    private static GridView seriesGrid(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Only the pager's first child is read, which holds the first page of category cells. On
        // the home page with the default data that is 艺术, 语言, 体育, 全部分类.
        return (GridView) pager.getChildAt(0);
    }

    /** 再加 n 门"艺术"类课程(及各自的品牌),让列表超过一页 */
    public static void addArtCoursesAndBrands(BackendServer server, int n) {
        // Holds the server's monitor, so any code locked on the same object never sees the maps
        // half-filled.
        synchronized (server) {
            // Brand 1 and course 101 act as templates. The new entries copy their cert name, logo,
            // campuses, category and contact, so they land in the same category and places as
            // those two.
            BackendServer.Brand b1 = server.brands.get(1);
            BackendServer.Course c1 = server.courses.get(101);
            for (int i = 0; i < n; i++) {
                BackendServer.Brand b = new BackendServer.Brand();
                // Keys are 50+i and 500+i. For n=5 that gives agencies 50..54 and courses
                // 500..504. put replaces any entry that already has the same key.
                b.agency_id = 50 + i;
                b.brand_name = "加品牌" + i;
                b.cert_name = b1.cert_name;
                b.logo = b1.logo;
                b.intro = "";
                b.hits = i;
                // Copies brand 1's campuses, so each new brand has brand 1's locations.
                b.campuses.addAll(b1.campuses);
                server.brands.put(b.agency_id, b);
                BackendServer.Course c = new BackendServer.Course();
                c.course_id = 500 + i;
                c.agency_id = b.agency_id;
                c.cate = c1.cate;
                c.course_name = "加课程" + i;
                c.course_amount = "100.00";
                c.oprice = "120.00";
                c.contact = c1.contact;
                c.hits = 1;
                server.courses.put(c.course_id, c);
            }
        }
    }

    // ---------- E1 ----------

    @Test
    public void appStartsOnHomeTabWithDefaultCity() {
        // Resolves the launcher intent from the package manager, which checks that the manifest's
        // entry activity is HomeActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApplication);
        // LitePal's database must already be open before any page loads.
        assertTrue(LitePal.getDatabase().isOpen());
        HomeActivity home = home();
        assertTrue(shown(home) instanceof FirstPageFragment);
        assertTrue(shows(home, "推荐班课"));
        // 还没有定位结果:成都市 / 510100,首页的推荐品牌就是成都的
        AMapLocation loc = UserApplication.getaMapLocation();
        assertEquals("成都市", loc.getAddress());
        assertEquals("510100", loc.getAdCode());
        assertEquals("成都市", ((TextView) home.findViewById(R.id.address_view)).getText().toString());
        assertEquals(Arrays.asList("星光音乐", "童画美术", "博雅英语"), rows((GridView) home.findViewById(R.id.brand_grid_view)));
        // 城市与搜索框在状态栏之下
        int[] at = new int[2];
        // at[1] is the view's y in the window. It must be at or below the status bar height, so
        // the tinted status bar does not cover the city text.
        home.findViewById(R.id.address_view).getLocationInWindow(at);
        int statusBar = home.getTintManager().getConfig().getStatusBarHeight();
        assertTrue(statusBar > 0);
        assertTrue(at[1] >= statusBar);
    }

    /** 定位规则:第一次定位结果截到市级;之后的定位只改经纬度,选的城市保留 */
    @Test
    public void locationFixesAndPickedCity() {
        UserApplication app = (UserApplication) RuntimeEnvironment.getApplication();
        // The district code 500103 is stored as 500100, the city level. Only the last two digits
        // are replaced by zeros.
        AMapLocation fix = new AMapLocation(new Location("gps"));
        fix.setAdCode("500103");
        fix.setCity("重庆市");
        fix.setLatitude(29.55);
        fix.setLongitude(106.57);
        app.onLocationChanged(fix);
        assertEquals("500100", UserApplication.getaMapLocation().getAdCode());
        assertEquals("重庆市", UserApplication.getaMapLocation().getAddress());

        UserApplication.setaAddressInfo(new com.belravia.baselibs.libs.sortlistview.SortModel("成都市", "510100", "C"));
        // With a city picked, this fix keeps Chengdu and 510100 and only takes the new
        // coordinates. So the latitude becomes 29.60 while the code stays 510100.
        AMapLocation fix2 = new AMapLocation(new Location("gps"));
        fix2.setAdCode("500105");
        fix2.setCity("重庆市");
        fix2.setLatitude(29.60);
        fix2.setLongitude(106.50);
        app.onLocationChanged(fix2);
        assertEquals("成都市", UserApplication.getaMapLocation().getAddress());
        assertEquals("510100", UserApplication.getaMapLocation().getAdCode());
        assertEquals(29.60, UserApplication.getaMapLocation().getLatitude(), 1e-6);
        // 没有区划码的结果不算
        AMapLocation bad = new AMapLocation(new Location("gps"));
        // This fix has no area code, so its latitude of 1 is ignored and 29.60 stays.
        bad.setLatitude(1);
        app.onLocationChanged(bad);
        assertEquals(29.60, UserApplication.getaMapLocation().getLatitude(), 1e-6);
    }

    // ---------- J1 ----------

    @Test
    public void bottomTabsSwitchAndCartAsksForLogin() throws Exception {
        HomeActivity home = home();
        TextView title = (TextView) home.findViewById(R.id.title_view);
        // The banner thread is set after the fragment starts, so the test waits for it. The thread
        // is captured here because once the tab changes, banner() can no longer read it from the
        // shown fragment.
        waitFor(() -> banner(home) != null);
        Thread banner = banner(home);

        tab(home, R.id.item_ll);
        // 离开首页后轮播线程结束
        banner.join(2000);
        assertFalse(banner.isAlive());
        assertTrue(shown(home) instanceof BrandListFragment);
        assertEquals("品牌浏览", title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_view).getVisibility());
        // The theme colour on the 品牌 nav label marks it as the selected tab.
        assertEquals(home.getResources().getColor(R.color.theme_main_background_color),
                ((TextView) home.findViewById(R.id.home_nav_ll_textview)).getCurrentTextColor());

        tab(home, R.id.item_yy);
        assertTrue(shown(home) instanceof MeFragment);
        assertEquals(View.GONE, home.findViewById(R.id.search_view).getVisibility());

        // 没登录:购物车先去登录,页面不变;"联络"不用登录
        tab(home, R.id.item_gwc);
        // actionName carries the home class name to the login page.
        Intent login = nextIntent(LoginKJActivity.class);
        assertEquals("com.belravia.user.pages.home.HomeActivity", login.getStringExtra("actionName"));
        assertTrue(shown(home) instanceof MeFragment);
        tab(home, R.id.item_jx);
        // A null here means the 联络 tab started no activity at all, not even login.
        assertNull(nextStarted());
        assertTrue(shown(home) instanceof CommunicateFragment);

        // 登录后购物车直接显示
        login();
        tab(home, R.id.item_gwc);
        // Goes past the cart's half-second delayed refresh, so it runs before the asserts.
        passTime(600);
        settle();
        assertTrue(shown(home) instanceof ShoppingCartFragment);
        assertEquals("购物车", title.getText().toString());
        // 购物车显示时点联络:换成联络页和联络标题
        tab(home, R.id.item_jx);
        assertTrue(shown(home) instanceof CommunicateFragment);
        assertEquals("联络", title.getText().toString());

        tab(home, R.id.item_gzt);
        assertTrue(shown(home) instanceof FirstPageFragment);
        assertEquals(View.GONE, home.findViewById(R.id.title_context_view).getVisibility());
        // 回到首页轮播重新开始
        waitFor(() -> banner(home) != null && banner(home).isAlive());

        // 从首页到联络:半秒后的购物车刷新不能打到没显示的购物车
        tab(home, R.id.item_jx);
        // One second covers any delayed cart refresh queued by the earlier switches. The test
        // checks that this refresh neither replaces the 联络 page nor finishes the activity.
        passTime(1000);
        settle();
        assertTrue(shown(home) instanceof CommunicateFragment);
        assertFalse(home.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingAndCancelStays() {
        HomeActivity home = home();
        // true means the back key was consumed. The activity asks with a dialog instead of
        // finishing at once.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(withText(root, "确定要退出应用吗？"));
        withText(root, "取消").performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    // ---------- J2 ----------

    @Test
    public void homePageShowsCategoriesBrandsCoursesAndOpensThem() {
        synchronized (server) {
            // Course 101 (钢琴启蒙班) loses its photos, so its row must fall back to the default image.
            server.courses.get(101).photos = 0;
        }
        HomeActivity home = home();
        List<String> cells = rows(seriesGrid(home));
        assertEquals(Arrays.asList("艺术", "语言", "体育", "全部分类"), cells);
        // 成都的课(雅思冲刺班在重庆校区,不在这里)
        List<String> courses = rows(courseList(home));
        // The 7 Chengdu courses; the Chongqing-only course is left out.
        assertEquals(7, courses.size());
        assertTrue(courses.get(0), courses.get(0).contains("少儿英语启蒙"));
        // 复用第一行去显示没有图片的课:显示默认图,不留上一门课的图
        ListView lv = courseList(home);
        // Row 0 has a photo. The test waits until that photo replaces the default drawable, then
        // hands the same view to getView as the convertView for the piano row. The default image
        // must then come back, with no leftover photo.
        View row = rowView(lv, 0);
        ImageView img = row.findViewById(R.id.bk_logo_imageView);
        waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.mipmap.user_default_image);
        int piano = 0;
        while (!courses.get(piano).contains("钢琴启蒙班")) piano++;
        // The adapter's positions include the list headers, so the header count is added to the
        // row index.
        lv.getAdapter().getView(piano + lv.getHeaderViewsCount(), row, lv);
        assertEquals(R.mipmap.user_default_image, shadowOf(img.getDrawable()).getCreatedFromResId());

        clickRow(courseList(home), 0);
        Intent course = nextIntent(CurriculumDetailActivity.class);
        assertEquals("少儿英语启蒙", ((CurriculumVO) course.getSerializableExtra("curriculumVO")).getCourse_name());

        clickRow((GridView) home.findViewById(R.id.brand_grid_view), 1);
        Intent brand = nextIntent(BrandDetailActivity.class);
        assertEquals("童画美术", ((BrandVO) brand.getSerializableExtra("brandVO")).getBrand_name());

        clickRow(seriesGrid(home), 0);
        Intent second = nextIntent(SecondHomeActivity.class);
        assertEquals("art", ((TypeVO) second.getSerializableExtra("typeVO")).getAlias());

        // Index 3 is the last cell, 全部分类, which opens the full category tree instead of a
        // second-level page.
        clickRow(seriesGrid(home), 3);
        nextIntent(AllCurriculumTypeActivity.class);

        home.findViewById(R.id.search_content_view).performClick();
        nextIntent(com.belravia.user.pages.home.search.SearchMainActivity.class);
    }

    @Test
    public void homeCoursesLoadMoreAndPullDownRefresh() throws Exception {
        // 7 existing courses plus 5 added make 12. The first page shows 10 and the next page adds
        // the last 2.
        addArtCoursesAndBrands(server, 5);
        HomeActivity home = home();
        PullToRefreshSwipeMenuListView list = courseList(home);
        assertEquals(10, rows(list).size());
        // The pull-to-refresh header is rowViews(list).get(0), and it must have zero height while
        // idle.
        assertEquals(0, rowViews(list).get(0).getHeight());   // 没有下拉时,下拉刷新的表头不占位置
        list.getmFooterView().performClick();
        waitFor(() -> rows(list).size() == 12);
        // 最后一页之后不再请求
        list.getmFooterView().performClick();
        settle();
        assertEquals(12, rows(list).size());

        // 下拉刷新:从第一页重新来,品牌和分类也重新取
        synchronized (server) {
            // Removing course 101 leaves 11 courses. The refreshed first page then shows 10 rows
            // without 钢琴启蒙班, which proves the list was reloaded and not kept.
            server.courses.remove(101);
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh);
        // mListener is private in SwipeRefreshLayout. Calling its onRefresh stands in for the pull
        // gesture. setRefreshing(true) first puts the view in the state that gesture leaves, and
        // the test later checks the flag is cleared.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // 清空的旧行已通知列表(否则排版时列表行数与适配器不符)
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitFor(() -> rows(list).size() == 10);
        settle();
        assertEquals(10, rows(list).size());
        assertFalse(String.join("|", rows(list)).contains("钢琴启蒙班"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void homeWithoutCategoriesStillLoadsBrandsAndCourses() {
        synchronized (server) {
            // With no categories, the category pager is hidden, but brands and courses must still
            // load.
            server.categories.clear();
        }
        HomeActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.viewpager_content_view).getVisibility());
        assertEquals(3, rows((GridView) home.findViewById(R.id.brand_grid_view)).size());
    }

    // ---------- J3 ----------

    @Test
    public void pickACityReloadsHome() {
        // A controller is used instead of launch, so the city result can later be handed to this
        // same instance through newIntent.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        waitFor(() -> rows(courseList(home)).size() > 0);
        home.findViewById(R.id.address_view).performClick();
        settle();
        Intent pick = nextIntent(CitysActivity.class);
        // The city page gets the caller's name under the extra key actionname, while the login
        // intent used actionName.
        assertEquals("com.belravia.user.pages.home.HomeActivity", pick.getStringExtra("actionname"));

        CitysActivity citys = launch(CitysActivity.class, pick);
        ListView cityList = (ListView) citys.findViewById(R.id.baseviews_sort_list);
        List<String> names = rows(cityList);
        assertEquals(2, names.size());
        // Two cities are listed in no fixed order, so Chongqing's index is found by its name.
        int cq = names.get(0).contains("重庆市") ? 0 : 1;
        clickRow(cityList, cq);
        assertTrue(citys.isFinishing());
        Intent back = nextStarted();
        assertEquals("com.belravia.user.pages.home.HomeActivity", back.getAction());

        // Hands the result intent to the running home activity, as a reused activity would receive
        // it.
        c.newIntent(back);
        // 重庆只有博雅英语有校区;课程重新取第一页(不接在旧行后面),只有重庆校区的雅思冲刺班
        waitFor(() -> rows((GridView) home.findViewById(R.id.brand_grid_view)).equals(Arrays.asList("博雅英语")));
        settle();
        List<String> courses = rows(courseList(home));
        // One row, not 8, shows the course list was replaced by Chongqing's first page rather than
        // added to the old rows.
        assertEquals(1, courses.size());
        assertTrue(courses.get(0), courses.get(0).contains("雅思冲刺班"));
        assertEquals("重庆市", ((TextView) home.findViewById(R.id.address_view)).getText().toString());
        // The picked city is also written into the application's location, as its city-level code.
        assertEquals("500100", UserApplication.getaMapLocation().getAdCode());
    }

    // ---------- J4 ----------

    @Test
    public void secondLevelPageShowsSubCategoriesBrandsCourses() {
        HomeActivity home = home();
        clickRow(seriesGrid(home), 0);
        Intent intent = nextIntent(SecondHomeActivity.class);
        SecondHomeActivity page = launch(SecondHomeActivity.class, intent);
        // The art page has 4 courses.
        waitFor(() -> rows(courseList(page)).size() == 4);
        assertEquals(Arrays.asList("钢琴", "小提琴", "素描", "国画"), rows(seriesGrid(page)));
        assertEquals(Arrays.asList("星光音乐", "童画美术"), rows((GridView) page.findViewById(R.id.brand_grid_view)));
        assertEquals(View.GONE, page.findViewById(R.id.search_bar_view).getVisibility());

        clickRow(seriesGrid(page), 1);
        Intent list = nextIntent(CurriculumSearchActivity.class);
        // The second cell, 小提琴, opens the course list with code 112 and the title 课程列表.
        assertEquals("112", ((MenuVO) list.getSerializableExtra("menuVO")).getCode());
        assertEquals("课程列表", list.getStringExtra("titlechange"));
        clickRow(courseList(page), 0);
        nextIntent(CurriculumDetailActivity.class);
    }

    // ---------- J5 ----------

    @Test
    public void wholeCategoryTreeOpensFilteredList() {
        // Opened with no intent. The left list holds the top-level categories and the right list
        // holds the groups of the selected one, which starts as 艺术.
        AllCurriculumTypeActivity page = launch(AllCurriculumTypeActivity.class, null);
        ListView left = (ListView) page.findViewById(R.id.first_content_view);
        ListView right = (ListView) page.findViewById(R.id.content_view);
        waitFor(() -> rows(left).size() == 3);
        assertEquals(Arrays.asList("艺术", "语言", "体育"), rows(left));
        assertEquals(Arrays.asList("音乐 钢琴 小提琴", "美术 素描 国画"), rows(right));

        // 点左边"体育",右边换成它的分组;再点"篮球"打开课程列表
        View sport = left.getAdapter().getView(2, null, left);
        withText(sport, "体育").performClick();
        assertEquals(Arrays.asList("球类 篮球 足球", "水上运动 游泳"), rows(right));
        View group = right.getAdapter().getView(0, null, right);
        withText(group, "篮球").performClick();
        Intent list = nextIntent(CurriculumSearchActivity.class);
        MenuVO menuVO = (MenuVO) list.getSerializableExtra("menuVO");
        assertEquals("篮球", menuVO.getName());
        assertEquals("311", menuVO.getCode());
    }

    // ---------- J6 ----------

    @Test
    public void brandsTabPagesPerSeries() {
        // Art has 2 brands of its own plus 10 added, making 12. The first page shows 10 and page 2
        // brings the last 2.
        addArtCoursesAndBrands(server, 10);
        HomeActivity home = home();
        tab(home, R.id.item_ll);
        GridView tabs = (GridView) home.findViewById(R.id.title_grideview);
        ViewPager pager = (ViewPager) shown(home).getView().findViewById(R.id.viewpager);
        waitFor(() -> pager.getChildCount() > 0 && rows((ListView) pager.getChildAt(0)).size() > 0);
        assertEquals(Arrays.asList("艺术", "语言", "体育"), rows(tabs));
        ListView art = (ListView) pager.getChildAt(0);
        assertEquals(10, rows(art).size());
        // 加载更多失败后再加载,取的仍是第 2 页
        whileRequestsFail(() -> ((PullToRefreshSwipeMenuListView) art).getmFooterView().performClick());
        ((PullToRefreshSwipeMenuListView) art).getmFooterView().performClick();
        waitFor(() -> rows(art).size() == 12);

        // 点标签翻页,翻页也选中标签
        clickRow(tabs, 2);
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) tabs.getAdapter().getView(2, null, tabs).findViewById(R.id.name_view)).getCurrentTextColor());
        pager.setCurrentItem(1);
        settle();
        assertEquals(Color.WHITE, ((TextView) tabs.getAdapter().getView(1, null, tabs).findViewById(R.id.name_view)).getCurrentTextColor());
        ListView lang = null;
        // The pager's child order need not match page order, so the language list is found by its
        // content: a single 博雅英语 row.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i);
            if (rows(l).size() == 1 && rows(l).get(0).contains("博雅英语")) {
                lang = l;
            }
        }
        assertNotNull(lang);
        clickRow(lang, 0);
        Intent brand = nextIntent(BrandDetailActivity.class);
        assertEquals(Integer.valueOf(3), ((BrandVO) brand.getSerializableExtra("brandVO")).getAgency_id());
        // Only the brand detail was started; nothing else is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
