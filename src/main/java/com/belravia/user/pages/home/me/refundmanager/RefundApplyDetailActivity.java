/*
 * Shows the detail of one refund application. onCreate takes the RefundItemVO handed over by the
 * list screen, builds the views, then asks BuyServer for the full RefundOrderDetail. On success,
 * resetUI fills the header, the step grid (ProgressAdapter), the processing log (LogAdapter) and
 * the picture area, and only then is the content container revealed. The close, cancel and reapply
 * handlers act only once that detail has been stored. Close and cancel finish with RESULT_OK, and
 * reapply opens ApplyRefundActivity for result and passes its RESULT_OK on, so the calling list
 * screen reloads in each case.
 */
package com.belravia.user.pages.home.me.refundmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.picselected.BaseUploadEditPicsActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.DashedLine;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.refund.RefundItemVO;
import com.belravia.user.storage.vo.refund.RefundOrderDetail;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请退款流程查看
 */
public class RefundApplyDetailActivity extends BaseUploadEditPicsActivity {

    private TextView orgnameview;
    private TextView stateview;
    private TextView priceview;
    private TextView refundnuview;
    private TextView applytiemview;
    private GridView gridView;
    private ListView logListView;
    private ProgressAdapter progressAdapter;
    private LogAdapter logAdapter;
    private TextView refundpriceview;
    private TextView reasonview;
    private TextView refunddesview;
    private TextView closeview;
    private TextView resetTextview;
    private TextView cannelTextView;
    private View cannelView;
    private View rfundcontextview;
    private ImageView stateimageview;

    /**
     * Set only by a successful load in resetUI; while it is null, the three action handlers do
     * nothing.
     */
    private RefundOrderDetail refundOrderDetail;
    /**
     * Row picked on the list screen; its id is the key for loading, closing and cancelling, and it
     * is also shown as the refund number.
     */
    private RefundItemVO refundItemVO;


    /**
     * Request code for the reapply screen started in resetRefundAction; onActivityResult reacts
     * only to this code.
     */
    private int REFRESH_FLAG = 1001;
    /**
     * Picture count reported through isUseMultiple; it stays 0 until resetUI finds an image list
     * in the loaded detail.
     */
    private int picNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set if the base class calls an
        // overridden method during its own onCreate. The extra must be present, because initUI
        // reads the agency name from it.
        refundItemVO = (RefundItemVO) getIntent().getSerializableExtra("refundItemVO");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_apply_detail);

        initUI();
        loadDatas();
    }

    @Override
    protected int isUseMultiple() {
        // Tells the inherited picture handling how many images this refund carries, which is 0
        // before the detail arrives.
        return picNum;
    }

    @Override
    protected boolean isDelete() {
        // Returns false to the inherited picture handling, so the images shown here are not
        // offered for removal.
        return false;
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_refund_detail_title);
    }


    private void initUI(){
        // The whole content area stays hidden until loadDatas succeeds, so a failed load leaves
        // only the toast and an empty screen.
        rfundcontextview = findViewById(R.id.activity_refund_apply_detail);
        rfundcontextview.setVisibility(View.GONE);

        orgnameview = (TextView)findViewById(R.id.org_view);
        stateimageview = (ImageView)findViewById(R.id.state_image_view);
        stateview = (TextView)findViewById(R.id.order_state_view);
        priceview = (TextView)findViewById(R.id.order_prices_view);
        refundnuview = (TextView)findViewById(R.id.order_no_view);
        applytiemview = (TextView)findViewById(R.id.order_time_view);
        gridView = (GridView)findViewById(R.id.progress_grid_view);
        // Both adapters start from null, which they turn into empty lists; the real data arrives
        // through refresh in resetUI.
        progressAdapter = new ProgressAdapter(this,null);
        gridView.setAdapter(progressAdapter);
        logListView = (ListView)findViewById(R.id.log_list_view);
        logAdapter = new LogAdapter(this,null);
        logListView.setAdapter(logAdapter);

        refundpriceview = (TextView)findViewById(R.id.refund_prices_view);
        reasonview = (TextView)findViewById(R.id.refund_reason_view);
        refunddesview = (TextView)findViewById(R.id.refund_content_view);
        cannelView = findViewById(R.id.cannel_refund_content_view);
        closeview = (TextView)findViewById(R.id.close_textview);
        cannelTextView = (TextView)findViewById(R.id.cannel_textview);
        resetTextview = (TextView)findViewById(R.id.reset_textview);

        // The agency name comes from the passed list item, so it is shown before the network reply
        // arrives.
        orgnameview.setText(refundItemVO.getAgency_name());
    }

    private void loadDatas(){
        showLoadingView();
        new BuyServer().getRefundOrderDetail(refundItemVO.getId(), new HttpCallBack<RefundOrderDetail>() {
            @Override
            public void onSuccess(RefundOrderDetail refundOrderDetail) {
                hindLoadingView();
                // Views are bound first and the container is shown afterwards, so the screen never
                // appears with unfilled fields.
                resetUI(refundOrderDetail);
                rfundcontextview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                // On failure the content stays hidden and only the server message is shown.
                toastMessage(msg);
            }
        });
    }

    /**
     * With null data nothing is bound, but the caller still reveals the container with its layout
     * defaults.
     */
    private void resetUI(RefundOrderDetail data){
        if(data!=null){
        refundOrderDetail = data;

                // Statuses 7, 5 and 3 get the fail icon and 10 gets the success icon; every other
                // value falls through to the waiting branch.
                if(refundOrderDetail.getStatus()==7){
                    stateimageview.setImageDrawable(getSysDrawable(R.mipmap.icon_fail));
                }else if(refundOrderDetail.getStatus()==10){
                    stateimageview.setImageDrawable(getSysDrawable(R.mipmap.icon_success));
                }else if(refundOrderDetail.getStatus()==5){
                    stateimageview.setImageDrawable(getSysDrawable(R.mipmap.icon_fail));
                }else if(refundOrderDetail.getStatus()==3){//可以关闭或重新申请
                    stateimageview.setImageDrawable(getSysDrawable(R.mipmap.icon_fail));

                    // Status 3 shows the close button and the action bar, but hides the cancel
                    // text.
                    closeview.setVisibility(View.VISIBLE);
                    cannelView.setVisibility(View.VISIBLE);
                    cannelTextView.setVisibility(View.GONE);
                }else{
                    // An unlisted status such as 4 also exposes the cancel action and hides
                    // reapply, while 6, 8 or 9 leave the action views as the layout defines them.
                    stateimageview.setImageDrawable(getSysDrawable(R.mipmap.icon_wait));
                    if(refundOrderDetail.getStatus()<6){//仍可撤销
                        cannelView.setVisibility(View.VISIBLE);
                        cannelTextView.setVisibility(View.VISIBLE);
                        resetTextview.setVisibility(View.GONE);
                    }
                }

            stateview.setText(refundOrderDetail.getTitle());
            priceview.setText("￥"+refundOrderDetail.getRefund_money());

            // The refund number comes from the list item's id, not from the loaded detail.
            refundnuview.setText("退款编号："+refundItemVO.getId());
            applytiemview.setText("申请时间："+refundOrderDetail.getApply_time());

            // Either list may be null; each adapter substitutes an empty list and resizes its
            // view.
            progressAdapter.refresh(refundOrderDetail.getPlanList());
            logAdapter.refresh(refundOrderDetail.getLogList());

            if(refundOrderDetail.getImgList()!=null){
                // picNum is updated before createView so the inherited picture code already sees
                // the new count when it builds the images.
                picNum = refundOrderDetail.getImgList().size();
                createView(refundOrderDetail.getImgs(),refundOrderDetail.getImgList());
            }

            refundpriceview.setText("退款金额：￥"+refundOrderDetail.getRefund_money());
            reasonview.setText("退款原因："+refundOrderDetail.getRefund_reason());
            refunddesview.setText(TextUtils.getText(refundOrderDetail.getRefund_content()));

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the reapply screen counts; any other request code, or backing out
        // of reapply, leaves this screen open.
        if(resultCode==RESULT_OK&&requestCode==REFRESH_FLAG){
            // RESULT_OK is what the list screen checks to reload.
            setResult(RESULT_OK,new Intent());
            finish();
        }
    }

    /**
     * 关闭退款申请
     * @param view
     */
    public void closeRefundAction(View view) {
        // Needs the loaded detail, so tapping before the load completes does nothing. A failure
        // only hides the spinner, with no message, and the screen stays open for another try.
        if(refundOrderDetail!=null){
            showLoadingView();
            new BuyServer().closeRefundOrder(refundItemVO.getId(), new HttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    hindLoadingView();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    hindLoadingView();
                }
            });
        }
    }

    /**
     * 重新申请退款
     * @param view
     */
    public void resetRefundAction(View view) {
        if(refundOrderDetail!=null) {
            // Prefills the apply screen from the loaded detail: agency name, agency order id, a
            // cart-style course record and the whole detail object.
            Intent intent = new Intent(RefundApplyDetailActivity.this,ApplyRefundActivity.class);
            intent.putExtra("agencyname",refundOrderDetail.getAgency_name());
            intent.putExtra("agencyorder_id",refundOrderDetail.getAgencyorder_id());
            //和购物车公用课表信息
            SCOrgInfo.ShoppingCartVO scheduleVO = new SCOrgInfo.ShoppingCartVO();
            scheduleVO.setOrdercouse_id(refundOrderDetail.getOrdercourse_id());
            scheduleVO.setCourse_id(refundOrderDetail.getCourse_id());
            scheduleVO.setCourse_name(refundOrderDetail.getCourse_name());
            scheduleVO.setCourse_img(refundOrderDetail.getCourse_img());
            scheduleVO.setOld_price(refundOrderDetail.getOld_price());
            scheduleVO.setPay_price(refundOrderDetail.getPay_price());
            scheduleVO.setCoupon_price(refundOrderDetail.getCoupon_price());
            // The course record takes the detail's own id, not the refund item's id.
            scheduleVO.setId(refundOrderDetail.getId());
            intent.putExtra("scheduleVO",scheduleVO);
            intent.putExtra("refundOrderDetail",refundOrderDetail);
            startActivityForResult(intent, REFRESH_FLAG);
        }
    }

    /**
     * Sends both the refund id and the detail's order-course id. Success closes with RESULT_OK, as
     * closeRefundAction does, and failure only hides the spinner.
     */
    public void cannelRefundAction(View view) {
        if(refundOrderDetail!=null){
            showLoadingView();
            new BuyServer().cancleRefundOrder(refundItemVO.getId(), refundOrderDetail.getOrdercourse_id(), new HttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    hindLoadingView();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    hindLoadingView();
                }
            });
        }
    }

    @Override
    protected int getGridViewContentId() {
        // Names the container in this layout that the inherited picture handling fills with the
        // refund images.
        return R.id.campus_contents_pics;
    }

    /**
     * Lays the refund steps out in a single grid row, widening the grid past the screen when there
     * are more than four steps, and colours the dashed connectors of steps whose status is
     * non-zero.
     */
    class ProgressAdapter extends BaseAdapter {

        private List<RefundOrderDetail.PlanVo> planVos;
        /**
         * A quarter of the display width in pixels, so four steps exactly fill the screen; it is
         * read once, when initUI builds the adapter.
         */
        private int itemwidth = getWindowManager().getDefaultDisplay().getWidth()/4;
        private LayoutInflater layoutInflater;

        public ProgressAdapter(Context context, List<RefundOrderDetail.PlanVo> planVos) {
            this.planVos = planVos==null?new ArrayList<RefundOrderDetail.PlanVo>():planVos;
            layoutInflater = LayoutInflater.from(context);
        }

        public void refresh(List<RefundOrderDetail.PlanVo> planVos) {
            // A null list becomes empty, so the width stays at four cells and no cells are drawn.
            if(planVos==null){
                planVos = new ArrayList<>();
            }

            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            // The width is max(4, count) cells. For example, 3 steps give 4 × itemwidth, the full
            // screen width, while 6 steps give 6 × itemwidth, one and a half screens.
            layoutParams.width = ((planVos.size()<4?4:planVos.size())*itemwidth);
            if(planVos.size()>0&&planVos.size()<4){
                this.planVos = planVos;
            }else{
                this.planVos = planVos;
            }
            // The column count follows the same rule, keeping every step in one row with at least
            // four slots.
            if(this.planVos.size()<4){
                gridView.setNumColumns(4);
            }else{
                gridView.setNumColumns(this.planVos.size());
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return planVos.size();
        }

        @Override
        public Object getItem(int position) {
            return planVos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Right connector of the previously bound cell, used to colour the line that leads into
         * the current step. This relies on cells being bound in increasing position order, and the
         * value survives across refreshes.
         */
        private DashedLine lastRightview;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_refund_apply_detail_progress_item,null);

                viewHolder.progresIndexview = (TextView)convertView.findViewById(R.id.index1_view);
                viewHolder.statenameview = (TextView)convertView.findViewById(R.id.progress1_view);
                viewHolder.dataview = (TextView)convertView.findViewById(R.id.data1_view);
                viewHolder.teimview = (TextView)convertView.findViewById(R.id.time1_view);
                viewHolder.leftview = (DashedLine)convertView.findViewById(R.id.line_left_view);
                viewHolder.rightview = (DashedLine)convertView.findViewById(R.id.line_right_view);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            RefundOrderDetail.PlanVo planVo = planVos.get(position);
            viewHolder.progresIndexview.setText(String.valueOf(position+1));
            viewHolder.statenameview.setText(planVo.getStatus_name());
            viewHolder.statenameview.setTextColor(getSysColor(R.color.theme_main_background_color));

            // The first step has no incoming line and the last has no outgoing one. They are made
            // invisible rather than gone, so every cell keeps the same layout.
            if(position==0){
                viewHolder.leftview.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.leftview.setVisibility(View.VISIBLE);
            }

            if(position==planVos.size()-1){
                viewHolder.rightview.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.rightview.setVisibility(View.VISIBLE);
            }

            // Both lines are reset to grey first, because a recycled cell may still carry the
            // highlight from an earlier position.
            viewHolder.leftview.setLineColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.rightview.setLineColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            // A step with a non-zero status highlights its own incoming line and the previous
            // cell's outgoing line. The last step also recolours its own outgoing line, which
            // stays invisible.
            if(planVo.getStatus()!=0&&position!=planVos.size()-1){//不是最后一个
                viewHolder.leftview.setLineColor(getSysColor(R.color.theme_main_background_color));
                if(lastRightview!=null){
                    lastRightview.setLineColor(getSysColor(R.color.theme_main_background_color));
                }
            }

            if(planVo.getStatus()!=0&&position==planVos.size()-1){//是最后一个
                viewHolder.leftview.setLineColor(getSysColor(R.color.theme_main_background_color));
                viewHolder.rightview.setLineColor(getSysColor(R.color.theme_main_background_color));
                if(lastRightview!=null){
                    lastRightview.setLineColor(getSysColor(R.color.theme_main_background_color));
                }
            }

            String time = planVo.getPlan_time();

            // An empty time blanks the date and time and greys both the step name and its index
            // badge.
            if(TextUtils.isNull(time)){
                viewHolder.dataview.setText("");
                viewHolder.teimview.setText("");
                viewHolder.statenameview.setTextColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
                viewHolder.progresIndexview.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.corner_index_unselected_view));
            }else if (time.length()>10){
                viewHolder.dataview.setText(time.substring(0,10));
                viewHolder.teimview.setText(time.substring(11,time.length()));

            }else{
                // Values of ten characters or fewer are not shown at all.
                viewHolder.dataview.setText("");
                viewHolder.teimview.setText("");
            }

            // Remembered so the next position can colour this cell's outgoing line.
            lastRightview = viewHolder.rightview;

            return convertView;
        }

        class ViewHolder{
            TextView progresIndexview;
            TextView statenameview;
            TextView dataview;
            TextView teimview;
            DashedLine leftview;
            DashedLine rightview;
        }
    }

    /**
     * Lists the processing log entries, highlights the first one and sizes the ListView so that
     * every row is shown.
     */
    class LogAdapter extends BaseAdapter{

        private Context context;
        private List<RefundOrderDetail.LogVo> logList;
        private LayoutInflater layoutInflater;

        public LogAdapter(Context context, List<RefundOrderDetail.LogVo> logList) {
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.logList = logList==null?new ArrayList<RefundOrderDetail.LogVo>():logList;
        }

        public void refresh(List<RefundOrderDetail.LogVo> logList) {
            this.logList = logList==null?new ArrayList<RefundOrderDetail.LogVo>():logList;

            ViewGroup.LayoutParams layoutParams = logListView.getLayoutParams();
            // The height is a fixed 61dp per row, so the whole log fits without inner scrolling.
            // For example, 3 entries give 183dp converted to pixels, and an empty log collapses to
            // 0.
            layoutParams.height = DensityUtil.dip2px(context,61)* this.logList.size();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public Object getItem(int i) {
            return logList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if(view==null){
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.activity_refund_apply_detail_log_item,null);
                viewHolder.titleview = (TextView)view.findViewById(R.id.title_view);
                viewHolder.timeview = (TextView)view.findViewById(R.id.time_view);
                viewHolder.plantview = (TextView)view.findViewById(R.id.plant_view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }
            RefundOrderDetail.LogVo logVo = logList.get(i);
            viewHolder.titleview.setText(logVo.getDeal_content());
            viewHolder.timeview.setText(logVo.getDeal_time());
            viewHolder.plantview.setText(logVo.getDeal_username());

            // Position 0 takes the theme colour and every other entry the default text colour.
            // Both branches set a colour, so recycled rows never keep a stale one.
            if(i==0){
                viewHolder.titleview.setTextColor(getSysColor(R.color.theme_main_background_color));
            }else{
                viewHolder.titleview.setTextColor(getSysColor(R.color.default_first_text_color));
            }

            return view;
        }

        class ViewHolder{
            TextView titleview;
            TextView timeview;
            TextView plantview;
        }
    }

}
