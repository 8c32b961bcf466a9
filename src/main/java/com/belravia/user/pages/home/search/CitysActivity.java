/*
 * Shows the city sort-list screen provided by BaseSortListActivity under a custom 70dp header, and
 * runs AMap location updates in the background while the screen is open. The location client is
 * created and started in onCreate, and it is released in onDestroy. With continuous mode and a
 * 2000 ms interval, onLocationChanged can fire repeatedly. Each successful fix passes the
 * province-plus-city text and the numeric adcode to getMyLocaltion.
 */
package com.belravia.user.pages.home.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belravia.baselibs.R;
import com.belravia.baselibs.libs.sortlistview.BaseSortListActivity;
import com.belravia.baselibs.utils.DensityUtil;

public class CitysActivity extends BaseSortListActivity implements AMapLocationListener {


    /**
     * Created in startListenerLocaltion during onCreate and released in onDestroy. onDestroy
     * dereferences it without a check, so it must be set before the activity can be destroyed.
     */
    private AMapLocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location starts before the header views are styled. Fixes arrive later through
        // onLocationChanged on this activity.
        startListenerLocaltion();
        // These lookups run after super.onCreate, so the views they find must already be in place
        // once the base class has finished.
        View view=findViewById(R.id.search_context_view);
        // The header is 70dp high with 20dp of top padding. dip2px turns these into pixels for the
        // current screen density.
        view.getLayoutParams().height=DensityUtil.dip2px(this,70);
        view.setPadding(0,DensityUtil.dip2px(this,20),0,0);
        view.setVisibility(View.VISIBLE);
        view.setBackground(getSysDrawable(com.dradeno.user.R.mipmap.home_top_bg));
        findViewById(com.dradeno.user.R.id.cannel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitysActivity.this.finish();
            }
        });
    }

    @Override
    protected Context getSortListActivity() {
        return this;
    }

    /**
     * setOnceLocation(false) combined with setInterval(2000) asks for a new fix about every two
     * seconds, each with address fields, until mLocationClient.onDestroy runs. Mock locations are
     * refused.
     */
    private void startListenerLocaltion() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位返回用户地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code LOCATION_SUCCESS counts as a usable fix; other codes are dropped silently.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                try {
                    // Integer.valueOf throws NumberFormatException on an empty or non-numeric
                    // adcode. The empty catch then drops that fix, and getMyLocaltion is not
                    // called. For example, "110101" becomes 110101.
                    Integer adcode = Integer.valueOf(aMapLocation.getAdCode());
                    // Province and city are joined with no separator between them.
                    String address = aMapLocation.getProvince() + aMapLocation.getCity();
                    getMyLocaltion(address, adcode);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class is torn down first, then the location client is released. This stops the
        // repeating callbacks into this activity.
        mLocationClient.onDestroy();
    }
    @Override
    protected boolean isHideActionBar() {
        return true;
    }

}
