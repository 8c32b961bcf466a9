/*
 * Base web activity whose page calls native code through a bridge registered as "android". Each
 * bridge method moves to the UI thread with runOnUiThread and delegates to a protected action
 * method, so subclasses can change the behaviour. Most actions are handed to showLogin as a
 * DoListener, along with getReturnAction(). Results are pushed back into the page by running
 * JavaScript through webView.loadUrl, calling the page's changeStatus or changeCartNum functions.
 * The back action walks the WebView history before letting the activity finish.
 */
package com.belravia.user.pages.home.curriculum;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.BaseWebActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.me.coupon.CouponListActivity;
import com.belravia.user.pages.home.me.signup.AddSignUpActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class BaseCurriculumBrandDetailActivity extends BaseWebActivity {

    /**
     * Opens the coupon list and passes the brand id under the "agencyId" extra.
     */
    private void toCouponAction(String brandId) {
        // 跳转到优惠券
        Intent intent = new Intent(BaseCurriculumBrandDetailActivity.this, CouponListActivity.class);
        intent.putExtra("agencyId", brandId);
        startActivity(intent);
    }

    protected void careBrandAction(final String brandId) {
        // The work is wrapped in a DoListener and given to showLogin, together with the value from
        // getReturnAction.
        showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                // The loading view is shown before the request, and both callbacks hide it again.
                BaseCurriculumBrandDetailActivity.this.showLoadingView();
                new AllInterfaceServer().setBrandFavState(brandId, new HttpCallBack<CurriculumVO.Status>() {
                    @Override
                    public void onSuccess(CurriculumVO.Status data) {
                        BaseCurriculumBrandDetailActivity.this.hindLoadingView();
                        // Sends the returned status into the page by calling its changeStatus
                        // function, with the value quoted as a JavaScript string.
                        BaseCurriculumBrandDetailActivity.this.webView.loadUrl("javascript:changeStatus('" + data.getStatus() + "')");
                    }

                    @Override
                    public void onFail(String msg) {
                        BaseCurriculumBrandDetailActivity.this.hindLoadingView();
                    }
                });
            }
        }, getReturnAction());
    }

    protected void toBrandAction(String agencyid, String brandurl) {
        BrandVO brandVO = new BrandVO();
        // Integer.valueOf throws NumberFormatException if agencyid is null or not numeric.
        brandVO.setAgency_id(Integer.valueOf(agencyid));
        brandVO.setBrand_url(brandurl);
        BrandDetailActivity.toBrandDetailActivity(BaseCurriculumBrandDetailActivity.this, brandVO);
    }

    protected void callTelPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Goes through showLogin first. Subclasses can call resetCourseState directly to skip that
     * step.
     */
    protected void careFavAction(final String courseId) {
        showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                resetCourseState(courseId);
            }
        }, getReturnAction());
    }

    protected void resetCourseState(String courseId) {
        showLoadingView();
        new AllInterfaceServer().setCourseFavState(courseId, new HttpCallBack<CurriculumVO.Status>() {
            @Override
            public void onSuccess(CurriculumVO.Status data) {
                hindLoadingView();
                BaseCurriculumBrandDetailActivity.this.webView.loadUrl("javascript:changeStatus('" + data.getStatus() + "')");
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }


    protected void addShoppingCartAction(final String courseId, final String agencyId) {
        showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                showLoadingView();
                // On success this shows a toast, tells the page to change its cart number by one,
                // and, if a HomeActivity instance exists, switches it to the item_gwc tab. On
                // failure the server message is ignored and a generic toast is shown.
                new BuyServer().addCarts(courseId, agencyId, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hindLoadingView();
                        showDefaultToast(getResString(R.string.fragment_home_shopping_cart_add_toast), R.drawable.svg_success);
                        BaseCurriculumBrandDetailActivity.this.webView.loadUrl("javascript:changeCartNum('1')");
                        HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);
                        if (homeActivity != null) {
                            homeActivity.changeContentViewAction(R.id.item_gwc);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        hindLoadingView();
                        showDefaultToast(getResString(R.string.fragment_home_shopping_cart_add_fail_toast), R.drawable.svg_fail);
                    }
                });
            }
        }, getReturnAction());
    }

    /**
     * Builds a one-course SCOrgInfo from the page's string arguments, with the price kept as
     * given. It is passed to AddSignUpActivity under the "SCOrgInfo" extra.
     */
    protected void saveSignUpAction(final String agencyId, final String brandName, final String courseId, final String courseName, final String oprice, final String courseImage) {
        showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                Intent intent = new Intent(BaseCurriculumBrandDetailActivity.this, AddSignUpActivity.class);
                SCOrgInfo scOrgInfo = new SCOrgInfo();
                scOrgInfo.setAgency_name(brandName);
                scOrgInfo.setAgency_id(agencyId);
                List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs = new ArrayList<>();
                SCOrgInfo.ShoppingCartVO shoppingCartVO = new SCOrgInfo.ShoppingCartVO();
                shoppingCartVO.setCourse_name(courseName);
                shoppingCartVO.setCourse_price(oprice);
                shoppingCartVO.setCourse_id(courseId);
                shoppingCartVO.setCourse_img(courseImage);
                shoppingCartVOs.add(shoppingCartVO);
                scOrgInfo.setCourseList(shoppingCartVOs);
                intent.putExtra("SCOrgInfo", scOrgInfo);
                startActivity(intent);
            }
        }, getReturnAction());
    }

    protected void toShoppingCartAction() {
        showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                // Works only when a HomeActivity instance is found. It switches that activity's
                // tab, brings it forward with CLEAR_TOP through its action string, and finishes
                // this page. If none is found, nothing happens.
                HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);
                if (homeActivity != null) {
                    homeActivity.changeContentViewAction(R.id.item_gwc);
                    Intent intent = new Intent("com.belravia.user.pages.home.HomeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }, getReturnAction());
    }


    @Override
    protected void setWebSetting() {
        super.setWebSetting();
        // Exposes the bridge to page scripts under the name "android".
        webView.addJavascriptInterface(new JsToJava(), "android");
    }


    /**
     * Bridge methods are called from a WebView thread rather than the UI thread, so each method
     * that touches views or starts activities posts its work with runOnUiThread.
     */
    private class JsToJava {

        @android.webkit.JavascriptInterface
        public void setPageTitle(final String title) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_default_title);
                    titleView.setText(title);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public String getLocation() {
            // This default string is returned when UserApplication has no cached location;
            // otherwise the result is "longitude,latitude".
            String location = "104.4321,30.1234";
            final AMapLocation aMapLocation = UserApplication.getaMapLocation();
            if (aMapLocation != null) {
                location = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
            }
            return location;

        }

        @android.webkit.JavascriptInterface
        public void toBrand(final String agencyId, final String brandUrl) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 跳转到品牌详情
                    webView.loadUrl(brandUrl);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void callPhone(final String phone) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 拨打电话
                    callTelPhone(phone);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void toFavorite(final String courseId) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //收藏
                    careFavAction(courseId);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void addShoppingCart(final String courseId, final String agencyId) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //添加购物车
                    addShoppingCartAction(courseId, agencyId);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void saveSignUp(String agencyId, String brandName, final String courseId, String courseName, String oprice, final String courseImage) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveSignUpAction(agencyId, brandName, courseId, courseName, oprice, courseImage);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void toShoppingCart() {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toShoppingCartAction();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void careBrand(final String brandId) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    careBrandAction(brandId);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void toCoupon(final String brandId) {
            BaseCurriculumBrandDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toCouponAction(brandId);
                }
            });
        }

    }


    /**
     * Default value that every showLogin call in this class receives. Subclasses can override it
     * to supply another.
     */
    protected String getReturnAction() {
        return "";
    }

    @Override
    protected boolean callBackFinish() {
        // Returns true, letting the activity close, only when the WebView has no history.
        // Otherwise it steps back one page and returns false. For example, after opening a brand
        // page from a course page, the first back returns to the course page and the second closes
        // the activity.
        boolean isfinish = true;
        if (webView.canGoBack()) {
            webView.goBack();
            isfinish = false;
        }
        return isfinish;
    }

}
