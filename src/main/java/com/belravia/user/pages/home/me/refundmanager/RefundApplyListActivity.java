/*
 * Shows a paged, searchable list of the user's refund applications. The paging base class drives
 * loadData, which fetches one page from BuyServer with the current searchkey and hands the result
 * or failure to the base callback. searchkey follows every edit of the search box, but the list
 * reloads only on the keyboard's Done action or when a later load runs. Tapping a row opens
 * RefundApplyDetailActivity for result, and a RESULT_OK reply reloads the list.
 */
package com.belravia.user.pages.home.me.refundmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.pages.bases.BaseUserPageActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.refund.RefundItemVO;
import com.dradeno.user.R;

/**
 * 申请退款列表
 */
public class RefundApplyListActivity extends BaseUserPageActivity<RefundItemVO> {

    /**
     * Request code for the detail screen; a RESULT_OK reply carrying this code triggers refresh.
     */
    private final int REFRESH_TAG = 1001;

    private EditText searchView;

    /**
     * Current search text, mirrored on every edit; it reaches the server only when loadData next
     * runs.
     */
    private String searchkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_apply_list);

    }


    @Override
    protected void initUI() {
        super.initUI();

        searchView = (EditText)findViewById(R.id.search_value_view);
        // Clearing also empties searchkey through the text watcher, but the list does not reload
        // until the next load.
        findViewById(R.id.clear_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setText("");
            }
        });
        search();
        PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) findViewById(getListPageId());
        // Each row opens the detail screen for result, passing the tapped RefundItemVO.
        pullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                RefundItemVO refundItemVO = (RefundItemVO)adapterView.getItemAtPosition(i);
                Intent intent = new Intent(RefundApplyListActivity.this, RefundApplyDetailActivity.class);
                intent.putExtra("refundItemVO",refundItemVO);
                startActivityForResult(intent,REFRESH_TAG);
            }
        });
    }

    private void search(){
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only Done hides the keyboard and reloads with the typed key; returning true
                // consumes it. Other actions return false and get the default handling.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    searchkey = searchView.getText().toString();

                    refresh();
                    flag = true;
                }
                return flag;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchkey = searchView.getText().toString();
            }
        });
    }

    @Override
    protected void loadData(int pageIndex, final HttpCallBack callback) {
        // Only the first page shows the loading view, so paging further does not cover the screen.
        if(pageManager.isFirst){
            showLoadingView();
        }
        // searchkey is null before any typing and is passed to BuyServer unchanged. Results and
        // failures go straight to the base class callback.
        new BuyServer().getRefundPayList(searchkey, pageIndex, new HttpCallBack<BasePage<RefundItemVO>>() {
            @Override
            public void onSuccess(BasePage<RefundItemVO> refundItemVOBasePage) {
                callback.onSuccess(refundItemVOBasePage);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires when the detail screen closed, cancelled or passed on a reapply with RESULT_OK.
        if(resultCode == Activity.RESULT_OK&&requestCode == REFRESH_TAG){
            refresh();
        }
    }

    @Override
    protected PageAdapter getPageAdapter() {
        // Supplies the row adapter that the paging base class fills with each loaded page.
        return new RefundOrderListAdapter(this);
    }

    @Override
    protected BaseActivity.RightResourceInterface rightResource() {
        // Returns no title and no icon for the header's right-hand resource.
        return new BaseActivity.RightResourceInterface() {
            @Override
            public String viewTitle() {
                return null;
            }

            @Override
            public Drawable viewIcon() {
                return null;
            }
        };
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_refund_list_title);
    }

    public class RefundOrderListAdapter extends PageAdapter<RefundItemVO> {

        public RefundOrderListAdapter(UserBaseActivity context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewholder;
            if(view == null){
                viewholder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.activity_refund_apply_list_item, null);
                viewholder.orgnameview = (TextView)view.findViewById(R.id.org_name_view);
                viewholder.statenameview = (TextView)view.findViewById(R.id.state_name_view);
                viewholder.curimageview = (ImageView)view.findViewById(R.id.class_logo_image);
                viewholder.curnameview = (TextView)view.findViewById(R.id.name_view);
                viewholder.curtypeview = (TextView)view.findViewById(R.id.fy_type_view);
                viewholder.orderidview = (TextView) view.findViewById(R.id.order_id_view);
                viewholder.desview = (TextView) view.findViewById(R.id.des_view);
                viewholder.buttomLineView = view.findViewById(R.id.buttom_line_view);
                view.setTag(viewholder);
            }else{
                viewholder = (ViewHolder) view.getTag();
            }

            // datas and layoutInflater are inherited from PageAdapter.
            RefundItemVO refundItemVO = datas.get(i);
            viewholder.orgnameview.setText(refundItemVO.getAgency_name());
            viewholder.orderidview.setText("单号 "+refundItemVO.getId());
            BaseApplication.application.getDisplayImageOptions(refundItemVO.getCourse_img(),viewholder.curimageview);
            viewholder.curnameview.setText(refundItemVO.getCourse_name());
            viewholder.desview.setText(refundItemVO.getDeal_content());

            // The status text always uses the same colour, whatever the refund status.
            viewholder.statenameview.setTextColor(RefundApplyListActivity.this.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            viewholder.statenameview.setText(refundItemVO.getStatusNmae());


            // The last row hides its bottom divider, and the others show it again because views
            // are recycled.
            if(i ==datas.size()-1){
                viewholder.buttomLineView.setVisibility(View.GONE);
            }else{
                viewholder.buttomLineView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        class  ViewHolder{
            TextView orgnameview;
            TextView statenameview;
            ImageView curimageview;
            TextView curnameview;
            TextView curtypeview;
            TextView orderidview;
            TextView desview;
            View buttomLineView;
        }
    }

}
