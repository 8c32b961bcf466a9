/*
 * Shows a paged list of orders waiting for a refund, filtered by a search keyword that can be
 * prefilled from the "aoid" intent extra. The keyword lives in searchkey, which every text edit
 * updates. The list reloads only when the keyboard's done action fires or when a result of
 * RESULT_OK arrives with REFRESH_TAG. loadData asks BuyServer for one page with the current
 * keyword and hands the result to the callback it was given. Each row shows the order number, the
 * status and a nested course list whose height is set by hand. The right-hand title area opens
 * RefundApplyListActivity.
 */
package com.belravia.user.pages.home.me.refundmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.OrderCurriculumAdapter;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.pages.bases.BaseUserPageActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

/**
 * 说明: 退款管理
 * 直接取待退款列表
 */
public class RefundMainActivity extends BaseUserPageActivity<SCOrgInfo> {

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, to reload the list; it
     * is public so other screens can use the same value.
     */
    public static final int REFRESH_TAG = 1001;
    private EditText searchView;
    private String aoid;

    //搜索关键字
    private String searchkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // aoid is read before super.onCreate, and initUI uses it to prefill the search box.
        aoid=getIntent().getStringExtra("aoid");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_main);
    }

    @Override
    protected void initUI() {
        super.initUI();
        searchView=findViewById(R.id.search_value_view);
        // With an aoid, the box text and searchkey are both set, so the first page loaded is
        // already filtered by that order.
        if(!TextUtils.isNull(aoid)){
            searchView.setText(aoid);
            setEditTextSelection(searchView);
            searchkey=aoid;
        }

        findViewById(R.id.clear_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which sets searchkey to an empty
                // string, but the list does not reload until done is pressed.
                searchView.setText("");
            }
        });
        // Only attaches the keyboard and text listeners; no query runs here.
        search();
    }

    private void search(){
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                boolean handled=false;
                // Only IME_ACTION_DONE is consumed; for any other action it returns false, so the
                // default editor handling still runs.
                if(action == EditorInfo.IME_ACTION_DONE){
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) textView.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(),
                            0);
                    searchkey=searchView.getText().toString();
                    refresh();
                    handled =true;
                }
                return handled;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps searchkey equal to the box text without reloading, so any later page
                // request uses the typed text even if done was never pressed.
                searchkey=searchView.getText().toString();
            }
        });
    }


    @Override
    protected void loadData(int page, final HttpCallBack callback) {
        // The full loading view is shown only for the first page, not when later pages are
        // appended.
        if(pageManager.isFirst){
            showLoadingView();
        }

        // Both success and failure go straight to the callback passed in, with nothing changed.
        new BuyServer().getWaitRefundList(searchkey,page, new HttpCallBack<BasePage<SCOrgInfo>>() {
            @Override
            public void onSuccess(BasePage<SCOrgInfo> data) {
                callback.onSuccess(data);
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
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case REFRESH_TAG:
                    refresh();
                    break;
            }
        }
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_refund_main_title);
    }

    @Override
    protected PageAdapter getPageAdapter() {
        return new RefundSCOrgListAdapter(this);
    }

    @Override
    protected BaseActivity.RightResourceInterface rightResource() {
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
    protected void setRightView(LinearLayout rightContentView) {
        TextView rightview=new TextView(this);
        rightview.setGravity(Gravity.CENTER);
        rightview.setText(getResString(R.string.activity_me_refund_list_title));
        rightview.setTextSize(12);
        rightview.setTextColor(getSysColor(com.belravia.baselibs.R.color.bgColor_write));
        // The listener is set on the whole right container rather than on the label, so any tap in
        // that area opens the refund application list.
        rightContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RefundMainActivity.this, RefundApplyListActivity.class);
                startActivity(intent);
            }
        });
        rightContentView.addView(rightview,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 适配器
     */
    public class RefundSCOrgListAdapter extends PageAdapter<SCOrgInfo> {

        public RefundSCOrgListAdapter(UserBaseActivity context) {
            super(context);
        }
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_refund_main_item, null);
                viewholder.ordernoview = (TextView) convertView.findViewById(R.id.order_num_view);
                viewholder.stateView=convertView.findViewById(R.id.state_name_view);
                viewholder.scheduleListView=convertView.findViewById(R.id.order_list_view);
                viewholder.buttomView=convertView.findViewById(R.id.buttom_view);
                convertView.setTag(viewholder);
            }else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            SCOrgInfo scorginfo=datas.get(i);
            viewholder.ordernoview.setText("订单编号:"+scorginfo.getAgencyorder_id());

            // Status colour and text are set on every bind, because a reused row may still hold
            // another order's values.
            viewholder.stateView.setTextColor(RefundMainActivity.this.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            viewholder.stateView.setText(scorginfo.getStatusNmae());


            OrderCurriculumAdapter orderCurriculumAdapter=new OrderCurriculumAdapter(RefundMainActivity.this,
                    null,scorginfo.getAgencyorder_id(),scorginfo.getAgency_name());
            // The nested course list is shown only when the course list is non-null and has at
            // least one entry; otherwise it is hidden.
            if(scorginfo.getCourseList()!=null&&(scorginfo.getCourseList()==null||
                    scorginfo.getCourseList().size()>0)){
                orderCurriculumAdapter.setShoppingCartVOs(scorginfo.getCourseList());

                viewholder.scheduleListView.setVisibility(View.VISIBLE);
                // A ListView inside a list row does not size itself to its content, so its height
                // is fixed at 105dp per course, converted to pixels; for example, 3 courses give
                // 315dp.
                viewholder.scheduleListView.getLayoutParams().height =
                        DensityUtil.dip2px(RefundMainActivity.this,105)*orderCurriculumAdapter.getScheduleVOs().size();
            }else {
                viewholder.scheduleListView.setVisibility(View.GONE);
            }
            // The adapter is set even when the list is hidden, so a reused row never keeps the
            // previous order's courses.
            viewholder.scheduleListView.setAdapter(orderCurriculumAdapter);

            // The bottom separator is hidden only on the last row.
            if(i==datas.size()-1){
                viewholder.buttomView.setVisibility(View.GONE);
            }else {
                viewholder.buttomView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView ordernoview;//订单编号
            TextView stateView;//退款状态
            ListView scheduleListView;//列表
            View buttomView;//底部
        }
    }
}
