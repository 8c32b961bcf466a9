/*
 * Opens a web detail page for one brand. The static starter passes the brand as a serializable
 * "brandVO" extra and also keeps it in a static field, which is cleared when the activity is
 * destroyed. The brand is read from the intent before super.onCreate, so it is already set if
 * base-class setup calls any overridden hook. getLoadUrl builds the page address from the brand's
 * URL and, when a token exists, appends it.
 */
package com.belravia.user.pages.home.brands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.home.curriculum.BaseCurriculumBrandDetailActivity;
import com.belravia.user.storage.vo.BrandVO;
import com.dradeno.user.R;

public class BrandDetailActivity extends BaseCurriculumBrandDetailActivity{

    private BrandVO brandVO;
    /**
     * Static copy of the last brand passed to the starter; it is set on each launch and nulled in
     * onDestroy.
     */
    private static BrandVO brandVOOther;
    /**
     * Returned by getReturnAction as this page's action string.
     */
    private final String MY_ACTION = "com.belravia.user.pages.home.brands.BrandDetailActivity";

    public static void toBrandDetailActivity(Context context,BrandVO brandVO){
        brandVOOther = brandVO;
        Intent intent = new Intent(context, BrandDetailActivity.class);
        intent.putExtra("brandVO", brandVO);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so getLoadUrl and the other overrides see the brand from the
        // start.
        brandVO = (BrandVO) getIntent().getSerializableExtra("brandVO");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);
        initUI();
        loadData();
    }

    private void loadData() {

    }

    private void initUI() {
        createActivity(R.id.base_webview);
    }

    public void careFavAction(View view) {
        // The follow action is keyed by the brand's agency id, sent as a string.
        careBrandAction(String.valueOf(brandVO.getAgency_id()));
    }

    public void toChatAction(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        brandVOOther = null;
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_brand_info_detail_title);
    }

    @Override
    protected String getReturnAction() {
        return MY_ACTION;
    }

    @Override
    protected String getLoadUrl() {
        if (brandVO!=null){
            // The token is joined with "&", so brand_url is assumed to already carry a query; e.g.
            // "page?id=5" with token "abc" becomes "page?id=5&token=abc".
            if (TextUtils.isNull(BaseHttp.token)) return brandVO.getBrand_url();
            else return brandVO.getBrand_url()+"&token="+BaseHttp.token;
        }else
            return super.getLoadUrl();
    }
}
