/*
 * Sets up app-wide libraries at start-up and keeps one shared AMapLocation in a static field that
 * the rest of the app reads through getaMapLocation. onCreate initialises things in this order:
 * sharing, the image loader, the LitePal database, AMap location updates, Fresco and the WeChat
 * API. Each location fix arrives in onLocationChanged and is merged into the shared location by
 * setaMapLocation. setaAddressInfo lets a picked city overwrite the address and ad code, and
 * getaMapLocation and setDefaultLocation fill in a fixed default when nothing is stored yet. The
 * class also wraps image display helpers, a share dialog and the relogin flow that sends the user
 * to the login page.
 */
package com.belravia.user.app;

import android.content.Intent;
import android.location.Location;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.libs.utils.AuthImageDownloader;
import com.belravia.user.libs.utils.DisplayImageOptionsUtils;
import com.belravia.user.libs.utils.ShareManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.me.LoginKJActivity;
import com.dradeno.user.Constants;

import java.io.File;

import org.litepal.LitePal;

public class UserApplication extends BaseApplication implements AMapLocationListener {

    private AMapLocationClient mLocationClient;
    /**
     * Shared by every static accessor below. It is null until a usable fix arrives, a city is
     * picked, or one of the default methods runs.
     */
    private static AMapLocation aMapLocation;
    private static final String DEFAULT_ADDRESS = "成都市";
    private static final double DEFAULT_LAT = 30.670000076293945;
    private static final double DEFAULT_LNG = 104.05999755859375;
    //定义默认 也就是成都市下边
    private static final String DEFAULT_ADCODE = "510100";

    /**
     * Builds the default location only when none exists, so it never overwrites a real fix or a
     * picked city. The effect is the same as calling getaMapLocation and ignoring the result.
     */
    public static void setDefaultLocation() {
        if (aMapLocation == null) {
            aMapLocation = new AMapLocation(new Location(DEFAULT_ADDRESS));
            aMapLocation.setAddress(DEFAULT_ADDRESS);
            aMapLocation.setLatitude(DEFAULT_LAT);
            aMapLocation.setLongitude(DEFAULT_LNG);
            aMapLocation.setAdCode(DEFAULT_ADCODE);
        }
    }

    /**
     * Never returns null: the first access lazily builds the default location, and later calls
     * return that same instance. A caller that changes the returned object therefore changes the
     * shared state.
     */
    public static AMapLocation getaMapLocation() {
        if (aMapLocation == null) {
            aMapLocation = new AMapLocation(new Location(DEFAULT_ADDRESS));
            aMapLocation.setAddress(DEFAULT_ADDRESS);
            aMapLocation.setLatitude(DEFAULT_LAT);
            aMapLocation.setLongitude(DEFAULT_LNG);
            aMapLocation.setAdCode(DEFAULT_ADCODE);
        }
        return aMapLocation;
    }

    /**
     * Acts only when the fix is non-null and TextUtils.isNotNull holds for its ad code. If a
     * location already exists, only latitude and longitude are replaced, so a city chosen through
     * setaAddressInfo keeps its address and ad code.
     */
    public static void setaMapLocation(AMapLocation coordinate) {
        if (coordinate != null && TextUtils.isNotNull(coordinate.getAdCode())) {
            if (aMapLocation != null) {
                aMapLocation.setLatitude(coordinate.getLatitude());
                aMapLocation.setLongitude(coordinate.getLongitude());
            } else {
                // The first fix is stored as the very same object, then its ad code is cut to city
                // level. A code of exactly six characters keeps its first four plus "00", so
                // "510104" becomes "510100"; other lengths stay unchanged. The address becomes the
                // city name rather than the street address.
                aMapLocation = coordinate;
                String adcode = coordinate.getAdCode();
                if (TextUtils.isNotNull(adcode) && adcode.length() == 6) {
                    adcode = adcode.substring(0, 4) + "00";
                }
                aMapLocation.setAdCode(adcode);
                aMapLocation.setAddress(coordinate.getCity());
            }
        }
    }

    /**
     * sortModel must be non-null. With no stored location it builds one at the default
     * coordinates, so picking a city never moves latitude or longitude. Either way the address
     * becomes the model's name, and the ad code becomes getCode as a decimal string, replacing
     * what a fix set.
     */
    public static void setaAddressInfo(SortModel sortModel) {
        if (aMapLocation != null) {
            aMapLocation.setAddress(sortModel.getName());
        } else {
            aMapLocation = new AMapLocation(new Location(sortModel.getName()));
            aMapLocation.setLatitude(DEFAULT_LAT);
            aMapLocation.setLongitude(DEFAULT_LNG);
            aMapLocation.setAddress(sortModel.getName());
        }
        aMapLocation.setAdCode(String.valueOf(sortModel.getCode()));
    }

    public void onCreate() {
        super.onCreate();

       ShareSDK.initSDK(this);

        // Must run before any helper below calls ImageLoader.getInstance(), because the loader
        // refuses to display images until init has been given a configuration.
        loadImageLoadConfig();
        //初始化 数据库
        LitePal.initialize(this);
        // initialize has to come before getDatabase. getDatabase opens the database now, creating
        // it if needed, instead of on the first query.
        LitePal.getDatabase();

        //定位设置
        startListenerLocaltion();

        Fresco.initialize(getApplicationContext());

        //注册微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        // Registers Constants.APP_ID with WeChat; the API handle stays local and is not kept.
        api.registerApp(Constants.APP_ID);
    }

    /**
     * Starts repeating AMap updates with this Application as the listener. It uses high accuracy
     * with address lookup, takes a new fix every 20000 ms (20 s) because onceLocation is false,
     * and refuses mock locations.
     */
    private void startListenerLocaltion() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式

        mLocationOption.setNeedAddress(true);//设置是否返回地址信息（默认返回地址信息）

        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);

        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);

        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);

        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(20000);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation coordinate) {
        // Fixes with no ad code are dropped, so the shared location keeps its previous value.
        if (coordinate != null && TextUtils.isNotNull(coordinate.getAdCode())) {
            setaMapLocation(coordinate);
        }
    }


    /**
     * Builds the global ImageLoader configuration. It sets an LRU memory cache of 20 * 1024 * 1024
     * = 20971520 bytes and five loader threads at priority NORM_PRIORITY - 2 = 3. Disk files get
     * MD5 names in an unlimited cache under Constant.PIC_CACHE_PATH, the newest requests are
     * served first (LIFO), and AuthImageDownloader receives the values 5000 and 30000.
     */
    private void loadImageLoadConfig() {
        File picCachePath = new File(Constant.PIC_CACHE_PATH);
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(400, 300)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(picCachePath))
                .imageDownloader(new AuthImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(loaderConfiguration);
    }


    /**
     * Each image wrapper makes a new DisplayImageOptionsUtils, which has no fields, and passes its
     * arguments on unchanged.
     */
    public void getDisplayImageOptions(String url, ImageView mImageView) {
        new DisplayImageOptionsUtils().getDisplayImageOptions(url, mImageView);
    }

    public void getDisplayImageOptionsWithDefaultImage(String url, ImageView mImageView, int defaultImage, MyImageLoadingListener listener) {

        new DisplayImageOptionsUtils().getDisplayImageOptionsWithDefaultImage(url, mImageView, defaultImage, listener);
    }

    public void getDisplayImageOptionsSize(int widht, int height, String url, ImageView mImageView) {
        new DisplayImageOptionsUtils().getDisplayImageOptionsSize(widht, height, url, mImageView);
    }

    public void getDisplayImageOptionsBack(String url, ImageView mImageView, MyImageLoadingListener listener) {
        new DisplayImageOptionsUtils().getDisplayImageOptionsBack(url, mImageView, listener);
    }

    /**
     * Casts application.currentActivity to BaseActivity, so call it only while the foreground
     * activity is a BaseActivity.
     */
    public static void showShare(String title, String content, String titleUrl, String imageUrl) {
        new ShareManager().show((BaseActivity) application.currentActivity, title, content, titleUrl, imageUrl);
    }

    @Override
    public void relogin() {
        // Does nothing unless the current activity is a UserBaseActivity.
        if (currentActivity instanceof UserBaseActivity) {
            BaseHttp.token = null;
            LoginKJActivity loginKJActivity = application.getActivity(LoginKJActivity.class);
            // If a login page already exists, it is shown with an explicit intent. Otherwise an
            // implicit intent with the page's action string and FLAG_ACTIVITY_CLEAR_TOP is started
            // from the current activity.
            if (loginKJActivity != null) {
                //acti 存在
                application.currentActivity.startActivity(new Intent(this, LoginKJActivity.class));
            } else {
                //acti 不存在 那就从新启动
                Intent intent = new Intent("com.belravia.user.pages.home.me.LoginKJActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                application.currentActivity.startActivity(intent);
            }
        }
    }

}
