/*
 * Hosts the main screen, which has five bottom-bar tabs, each backed by one fragment that is
 * created once in initUI and swapped into the content container. Taps arrive through
 * changeContentViewAction, which maps a view id to a tab index and calls the guarded
 * changeFragment. That method restyles the title bar and the bar's icons and labels, then hands
 * off to the two-argument changeFragment, which runs the transaction and records selectedIndex.
 * Lifecycle callbacks read selectedIndex to decide which fragment to forward to. The cart tab goes
 * through showLogin and changes only inside its callback, and Back asks for confirmation before
 * exiting.
 */
package com.belravia.user.pages;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.BrandListFragment;
import com.belravia.user.pages.home.CommunicateFragment;
import com.belravia.user.pages.home.FirstPageFragment;
import com.belravia.user.pages.home.MeFragment;
import com.belravia.user.pages.home.ShoppingCartFragment;
import com.belravia.user.pages.home.search.SearchMainActivity;
import com.dradeno.user.R;

import me.drakeet.materialdialog.MaterialDialog;

public class HomeActivity extends UserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initUI looks views up by id, so it must run after setContentView has inflated the
        // layout, or every lookup would return null.
        initUI();
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private TextView titleView;
    private TextView editView; // 购物车编辑按钮

    private FirstPageFragment fristPageFragment; // 首页
    private BrandListFragment brandListFragment; // 品牌浏览
    private CommunicateFragment communicateFragment; // 联络
    private ShoppingCartFragment shoppingCartFragment; // 购物车
    private MeFragment meFragment; // 我的

    private LinearLayout contentView;
    //Bottom start
    private ImageView gztImageView;  // 首页
    private ImageView llImageView;    // 品牌浏览
    private ImageView jxImageView; // 联络
    private ImageView gwcImageView;  //  购物车
    private ImageView yyImageView;   //  我的

    private TextView gztTextView;   // 首页
    private TextView llTextView;   // 品牌浏览
    private TextView jxTextView;  // 联络
    private TextView gwcTextView;  // 购物车
    private TextView yyTextView;   // 我的
    //Bottom end;

    private View titleContextView;
    private View brandSearchView;

    /**
     * Shown tab: 0 before the first switch, then 1 home, 2 brand browsing, 3 contact, 4 the
     * login-gated cart, 5 me, in the order of the bottom bar. onResume, onNewIntent and
     * onWindowFocusChanged forward only to the fragment of the matching index.
     */
    private int selectedIndex;

    /**
     * Passed to showLogin together with the cart callback whenever the cart tab is requested.
     */
    private final String MY_ACTION = "com.belravia.user.pages.home.HomeActivity";
    private boolean isCFRefresh = false;

    private void initUI() {
        titleContextView = findViewById(R.id.title_context_view);
        titleView = (TextView) findViewById(R.id.title_view);
        contentView = (LinearLayout) findViewById(R.id.home_activity_content);
        //Bottom start
        gztImageView = (ImageView) findViewById(R.id.home_nav_gzt_imageview);
        llImageView = (ImageView) findViewById(R.id.home_nav_ll_imageview);
        jxImageView = (ImageView) findViewById(R.id.home_nav_jx_imageview);
        gwcImageView = (ImageView) findViewById(R.id.home_nav_gwc_imageview);
        yyImageView = (ImageView) findViewById(R.id.home_nav_yy_imageview);

        gztTextView = (TextView) findViewById(R.id.home_nav_gzt_textview);
        llTextView = (TextView) findViewById(R.id.home_nav_ll_textview);
        jxTextView = (TextView) findViewById(R.id.home_nav_jx_textview);
        gwcTextView = (TextView) findViewById(R.id.home_nav_gwc_textview);
        yyTextView = (TextView) findViewById(R.id.home_nav_yy_textview);
        //Bottom end.

        editView = find(R.id.edit_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editView.getText().toString().equals(HomeActivity.this.getResString(R.string.fragment_home_shopping_cart_delete))) {
                    editView.setText(HomeActivity.this.getResString(R.string.fragment_home_shopping_cart_buy));
                    shoppingCartFragment.deleteOrBuy(true);
                } else {
                    editView.setText(HomeActivity.this.getResString(R.string.fragment_home_shopping_cart_delete));
                    shoppingCartFragment.deleteOrBuy(false);
                }
            }
        });

        brandSearchView = findViewById(R.id.search_view);
        brandSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchMainActivity.class);
                startActivity(intent);
            }
        });

        // All five fragments are built once here and reused on every switch, so each keeps its
        // fields across tab changes. The cart fragment is given editView at creation.
        fristPageFragment = new FirstPageFragment();
        brandListFragment = new BrandListFragment();
        communicateFragment = new CommunicateFragment();
        shoppingCartFragment = ShoppingCartFragment.newInstance(editView);
        meFragment = new MeFragment();

        // Opens on the home tab. selectedIndex is still 0, so the check passes even without a
        // forced refresh, and no slide animation is set.
        changeFragment(fristPageFragment, 1, false);
    }

    /**
     * Picks the held fragment by building a throwaway instance of tclass and testing it against
     * each checked fragment type in turn; a new instance is made for each test. If instantiation
     * throws, the trace is printed and null is returned, as it is for any type outside the four
     * checked.
     */
    public <T> T getFragemnt(Class<T> tclass) {
        try {
            if (tclass.newInstance() instanceof FirstPageFragment) {
                return (T) fristPageFragment;
            } else if (tclass.newInstance() instanceof BrandListFragment) {
                return (T) brandListFragment;
            } else if (tclass.newInstance() instanceof ShoppingCartFragment) {
                return (T) shoppingCartFragment;
            } else if (tclass.newInstance() instanceof MeFragment) {
                return (T) meFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the me tab refreshes when the activity comes back to the foreground; the other tabs
        // are left as they were.
        if (selectedIndex == 5) {
            meFragment.refreshFragment();
        }
    }

    @Override
    protected boolean isLoadNewStyle() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity may carry a serializable sortModel. It
        // reaches the home fragment only while tab 1 is shown and is dropped otherwise; if the
        // extra is absent, null is passed on.
        if (selectedIndex == 1) {
            SortModel sortModel = (SortModel) intent.getSerializableExtra("sortModel");
            fristPageFragment.refreshFragmentWithAddressName(sortModel);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded only to the home fragment, and only while it is the shown
        // tab.
        if (selectedIndex == 1) {
            fristPageFragment.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Switches tabs from code by id. A bare View is built only to carry the id. isMustRefresh true
     * makes changeFragment redo the switch even when that tab is already shown.
     */
    public void changeContentViewAction(int viewid) {
        View selectedview = new View(this);
        selectedview.setId(viewid);
        changeItem(selectedview, true);
    }

    /**
     * Entry point for taps. It passes the tapped view with no forced refresh, so tapping the tab
     * already shown changes nothing.
     */
    public void changeContentViewAction(View view) {
        changeItem(view, false);
    }

    private void changeItem(View view, boolean isMustRefresh) {

        // Maps each bottom-bar item id to its fragment and tab index; any other id is ignored.
        switch (view.getId()) {
            case R.id.item_gzt:
                changeFragment(fristPageFragment, 1, isMustRefresh);
                break;
            case R.id.item_ll:
                changeFragment(brandListFragment, 2, isMustRefresh);
                break;
            case R.id.item_jx:
                changeFragment(communicateFragment, 3, isMustRefresh);
                break;
            case R.id.item_gwc:
                changeFragment(shoppingCartFragment, 4, isMustRefresh);
                break;
            case R.id.item_yy:
                changeFragment(meFragment, 5, isMustRefresh);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so the delayed reset of the debounce flag
     * runs on that same thread.
     */
    private Handler handler = new Handler();
    /**
     * Debounce flag. It stays false for 200 ms after a switch request is accepted, and
     * changeFragment ignores every request made in that time.
     */
    private boolean isCommindOver = true;

    /**
     * Restyles the bars for newSelectedIndex, then swaps the fragment. A request starts the 200 ms
     * window even when it ends up doing nothing, such as a tap on the current tab. Example: a tap
     * on tab 2 at 0 ms switches, a tap on tab 5 at 150 ms is dropped, and one at 250 ms goes
     * through. The work runs only for a different tab or a forced refresh.
     */
    private void changeFragment(final Fragment newFragment, final int newSelectedIndex, boolean isMustRefresh) {

        // 200ms 内忽略重复切换
        if (isCommindOver) {
            isCommindOver = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCommindOver = true;
                }
            }, 200);

            if (selectedIndex != newSelectedIndex || isMustRefresh) {
                // 首页
                if (newSelectedIndex == 1) {

                    brandSearchView.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                    // resetSelectedImage greys all five icons and labels, so it must come before
                    // the hover icon and colour are set. In the other order, no tab would be
                    // highlighted.
                    resetSelectedImage();
                    titleContextView.setVisibility(View.GONE);

                    gztImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_home_hover));
                    setTextColor(R.color.theme_main_background_color, gztTextView);

                    changeFragment(newSelectedIndex, newFragment);
                }
                // 品牌浏览
                else if (newSelectedIndex == 2) {
                    brandSearchView.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                    resetSelectedImage();

                    // Brand browsing is the only tab that leaves the search entry visible in the
                    // title bar.
                    brandSearchView.setVisibility(View.VISIBLE);
                    titleContextView.setVisibility(View.VISIBLE);
                    titleView.setText(getResString(R.string.activity_home_brand_title));
                    llImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_brand_hover));
                    setTextColor(R.color.theme_main_background_color, llTextView);

                    changeFragment(newSelectedIndex, newFragment);
                } else if (newSelectedIndex == 4) {
                    //购物车

                    showLogin(new DoListener() {
                        @Override
                        public void doSomething() {

                            // Checked again inside the callback because selectedIndex may have
                            // changed by the time it runs; if tab 4 is already shown, only the
                            // reload below happens.
                            if (selectedIndex != newSelectedIndex) {
                                brandSearchView.setVisibility(View.GONE);
                                editView.setVisibility(View.GONE);

                                resetSelectedImage();

                                titleContextView.setVisibility(View.VISIBLE);
                                titleView.setText(getResString(R.string.activity_home_buttom_gwc));
                                gwcImageView.setImageDrawable(BitmapUtils.getDrawable(HomeActivity.this, R.mipmap.tab_buy_hover));
                                setTextColor(R.color.theme_main_background_color, gwcTextView);
                                changeFragment(newSelectedIndex, newFragment);
                            }

                            // The cart reloads 500 ms after every callback, whether or not the tab
                            // changed, but only while the cart fragment is the one attached.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (shoppingCartFragment.isAdded()) {
                                        shoppingCartFragment.loadData();
                                    }
                                }
                            }, 500);
                        }
                    }, MY_ACTION);
                } else if (newSelectedIndex == 5) {

                    brandSearchView.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                    resetSelectedImage();
                    titleContextView.setVisibility(View.GONE);
                    titleView.setText(getResString(R.string.activity_home_me_title));
                    yyImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_my_hover));
                    setTextColor(R.color.theme_main_background_color, yyTextView);
                    changeFragment(newSelectedIndex, newFragment);
                    // The me tab is refreshed on every switch to it, as well as in onResume while
                    // it is shown.
                    meFragment.refreshFragment();
                } else if (newSelectedIndex == 3) {
                    // 联络
                    brandSearchView.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                    resetSelectedImage();
                    titleContextView.setVisibility(View.VISIBLE);
                    // The contact tab copies its title from its own bar label instead of a string
                    // resource.
                    titleView.setText(jxTextView.getText());
                    setTextColor(R.color.theme_main_background_color, jxTextView);
                    changeFragment(newSelectedIndex, newFragment);
                }
            }
        }
    }

    /**
     * Runs the fragment transaction and records the tab. The slide direction follows index order:
     * a higher index enters from the right, and a lower or equal one enters from the left. At
     * index 0, the first display, no animation is set. Example: going from 2 to 5 uses right-enter
     * and left-exit, and going from 5 to 1 uses left-enter and right-exit.
     */
    private void changeFragment(int newSelectedIndex, Fragment newFragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (selectedIndex != 0) {
            if (selectedIndex < newSelectedIndex) {
                transaction.setCustomAnimations(com.belravia.baselibs.R.anim.fragment_slide_right_enter, com.belravia.baselibs.R.anim.fragment_slide_left_exit);
            } else {
                transaction.setCustomAnimations(com.belravia.baselibs.R.anim.fragment_slide_left_enter, com.belravia.baselibs.R.anim.fragment_slide_right_exit);
            }
        }
        // Clears any views left in the container before the new fragment replaces its content. A
        // fragment that is already added keeps its view, since the replace leaves it in place.
        if (!newFragment.isAdded()) {
            contentView.removeAllViews();
        }
        transaction.replace(R.id.home_activity_content, newFragment);
        // commitAllowingStateLoss does not throw if state has already been saved, which can happen
        // when the cart callback runs late. In that case the switch can be lost if the activity is
        // later restored.
        transaction.commitAllowingStateLoss();
        // This is the only place selectedIndex changes. It is set after the direction test, so
        // that test compared against the previous tab.
        selectedIndex = newSelectedIndex;
    }

    /**
     * Puts all five bar items back to their normal icons and secondary text colour. Callers then
     * highlight the chosen tab on top of this.
     */
    private void resetSelectedImage() {
        gztImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_home));
        llImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_brand));
        jxImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_lianluo));
        gwcImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_buy));
        yyImageView.setImageDrawable(BitmapUtils.getDrawable(this, R.mipmap.tab_my));

        setTextColor(com.belravia.baselibs.R.color.default_second_text_color, gztTextView);
        setTextColor(com.belravia.baselibs.R.color.default_second_text_color, llTextView);
        setTextColor(com.belravia.baselibs.R.color.default_second_text_color, jxTextView);
        setTextColor(com.belravia.baselibs.R.color.default_second_text_color, gwcTextView);
        setTextColor(com.belravia.baselibs.R.color.default_second_text_color, yyTextView);

    }

    @Override
    protected boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is intercepted and turned into the exit dialog, and returning
        // true keeps the key from finishing the activity. Repeat events go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            showDiagout(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an exit confirmation on the given activity. The positive button dismisses the dialog
     * and calls exitsSystem on the application, and the negative button only dismisses it. The
     * dialog is final so both listeners can close the same instance.
     */
    public void showDiagout(BaseActivity context) {
        final MaterialDialog mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(context.getResources().getString(R.string.default_exit_window_title));
        mMaterialDialog.setMessage(context.getResources().getString(R.string.default_exit_window_content));
        mMaterialDialog.setPositiveButton(context.getResources().getString(R.string.default_exit_window_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                BaseApplication.application.exitsSystem();
            }
        });
        mMaterialDialog.setNegativeButton(context.getResources().getString(R.string.default_exit_window_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

}
