/*
 * Shows one sign-up record, received as a serializable "signUpVO" extra, and gives it a single
 * action button whose label, style and click behaviour follow the order status. Status 1 (awaiting
 * review) opens a bottom sheet built by getButtomView for choosing a cancel reason, then sends
 * updateOrderAhead with code 3. Status 3 (cancelled) asks for confirmation through
 * showDeleteDialog and sends code 4. Status 2 (approved) opens the course detail page. After a
 * successful update the activity sets RESULT_OK and finishes.
 */
package com.belravia.user.pages.home.me.signup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.adapter.ReasonAdapter;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.baselibs.vo.ReasonVO;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.order.SignUpVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  报名详情
 */
public class SignUpDetailActivity extends UserBaseActivity {
    /**
     * Record shown on this page; it is filled once in onCreate and read by initUI, the click
     * handlers and toClassDetailAction. It is null when the extra is missing.
     */
    private SignUpVO signUpVO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the extra is absent this stays null, and initUI then leaves every view at its layout
        // defaults with no click listener on the button.
        signUpVO = (SignUpVO) getIntent().getSerializableExtra("signUpVO");
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_sign_up_detail);
        initUI();
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private void initUI(){
        ImageView stateImageView = (ImageView) findViewById(R.id.order_state_image_view);
        TextView stateNameView = (TextView) findViewById(R.id.order_state_view);
        TextView orderTimeView = (TextView) findViewById(R.id.order_date_view);
        ImageView realNameImageView = (ImageView) findViewById(R.id.realname_image);
        TextView orgNameView = (TextView) findViewById(R.id.org_name_view);
        ImageView classImageView = (ImageView) findViewById(R.id.class_logo_image);
        TextView classNameView = (TextView) findViewById(R.id.name_view);
        TextView priceView = (TextView) findViewById(R.id.price_view);
        TextView numView = (TextView) findViewById(R.id.order_num_view);
        TextView timeView = (TextView) findViewById(R.id.order_time_view);
        TextView qksmDesView = (TextView) findViewById(R.id.qksm_des_view);
        TextView bzDesView = (TextView) findViewById(R.id.bz_des_view);

        TextView clickView = (TextView) findViewById(R.id.managet_item2_view);
        if(signUpVO != null){
            // Kept final so the button's listener uses the status as it was when the page was
            // built. Any value other than 1, 2 or 3 leaves stateMsg empty and the button with its
            // layout defaults, and a click then does nothing.
            final int state = signUpVO.getOrder_status();
            String stateMsg = "";
            // Each branch sets the status icon, the button text, and a matching background and
            // text colour together. States 1 and 3 share the secondary look, and state 2 uses the
            // theme colour.
            if(state == 1){
                stateMsg = "等待审核";
                stateImageView.setImageDrawable(getSysDrawable(R.mipmap.order_icon_wait));
                clickView.setText("取消报名");
                clickView.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.textview_un_null_selector));
                clickView.setTextColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            }else if(state == 2){
                stateMsg = "审核通过";
                stateImageView.setImageDrawable(getSysDrawable(R.mipmap.order_icon_complete));
                clickView.setText("进入班课");
                clickView.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.textview_null_selector));
                clickView.setTextColor(getSysColor(R.color.theme_main_background_color));
            }else if(state == 3){
                stateMsg = "已取消";
                stateImageView.setImageDrawable(getSysDrawable(R.mipmap.order_icon_cancel));
                clickView.setText("删除");
                clickView.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.textview_un_null_selector));
                clickView.setTextColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            }
            stateNameView.setText(stateMsg);
            orderTimeView.setText(signUpVO.getCreate_time());
            orgNameView.setText(signUpVO.getAgency_name());
            numView.setText("报名编号: "+ signUpVO.getId());
            // Loads the course image from its URL into classImageView through the application's
            // shared image helper.
            BaseApplication.application.getDisplayImageOptions(signUpVO.getCourse_img(),classImageView);
            classNameView.setText(signUpVO.getCourse_name());
            priceView.setText(signUpVO.getCourse_money());
            timeView.setText("报名时间: "+ signUpVO.getCreate_time());
            qksmDesView.setText(TextUtils.getText(signUpVO.getDeclares()));
            bzDesView.setText(TextUtils.getText(signUpVO.getContent()));
            // A single listener branches on the captured state. For example, with state 2 a tap
            // goes straight to toClassDetailAction, and no server call is made.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(state == 1){
                        // The sheet content comes from getButtomView, and the ButtomFromView
                        // instance displays it.
                        ButtomFromView.newInstance(getButtomView(signUpVO),SignUpDetailActivity.this).showView();
                    }else if(state == 2){
                            toClassDetailAction(v);
                    }else if(state == 3){
                        showDeleteDialog(SignUpDetailActivity.this, new DeleteCallBackInterface() {
                            @Override
                            public void delete() {
                                showLoadingView();
                                // Deletion reuses the same order-update call as cancelling, with
                                // no reason and status code 4 instead of 3.
                                new BuyServer().updateOrderAhead(signUpVO.getId(), null, 4, new HttpCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // The loading view is hidden on both success and failure.
                                        // Only success closes the page with RESULT_OK; on failure
                                        // the page stays open.
                                        hindLoadingView();
                                        setResult(RESULT_OK,new Intent());
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        hindLoadingView();
                                    }
                                });
                            }
                        });
                    }
                }
            });

        }
    }


    /**
     * Builds the cancel-reason sheet: five fixed reasons in a ListView, with the first one
     * preselected. Both buttons get the ButtomFromView from the view's tag, so they work only once
     * the sheet showing this view has stored itself there.
     */
    private View getButtomView(final SignUpVO signUpVO){
        final  View view = LayoutInflater.from(this).inflate(R.layout.view_unpass_reson_buttom,null);
        List<ReasonVO> reasonVOs = new ArrayList<>();
        reasonVOs.add(new ReasonVO("开课时间太久",true,0));
        reasonVOs.add(new ReasonVO("班课位置太远不适合",false,0));
        reasonVOs.add(new ReasonVO("更换其他班课",false,0));
        reasonVOs.add(new ReasonVO("操作有误，学员信息不正确",false,0));
        reasonVOs.add(new ReasonVO("其它原因",false,0));

        ListView listView = (ListView) view.findViewById(R.id.selected_item_listview);
        // The adapter also receives the ListView, and getReason later returns the reason that is
        // currently selected from it.
        final ReasonAdapter reasonAdapter = new ReasonAdapter(this,reasonVOs,listView);
        listView.setAdapter(reasonAdapter);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        TextView desView = (TextView) view.findViewById(R.id.des_view);
        titleView.setText("取消报名");
        desView.setText("请选择取消报名原因，报名一旦取消不可恢复！");

        view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                buttomFromView.hideView();
            }
        });

        view.findViewById(R.id.submmit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no reason is selected (a null or empty result), the submit tap is ignored and
                // no request is sent.
                String reason = reasonAdapter.getReason();
                if(!TextUtils.isNull(reason)){
                    showLoadingView();
                    // Code 3 matches the status this page shows as cancelled. On success the sheet
                    // is hidden before the activity finishes.
                    new BuyServer().updateOrderAhead(signUpVO.getId(), reason, 3, new HttpCallBack<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            hindLoadingView();
                            ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                            buttomFromView.hideView();
                            setResult(RESULT_OK,new Intent());
                            finish();
                        }
                        @Override
                        public void onFail(String msg) {
                            hindLoadingView();
                        }
                    });
                }
            }
        });
        return  view;
    }


    @Override
    protected String titleMessage() {
        // The page title comes from a string resource rather than from the record.
        return getResString(R.string.activity_me_signup_main_detail_title);
    }

    /**
     * Public, with a View parameter, so it can serve as a click action; here it is called from the
     * state-2 branch of the button's listener.
     */
    public void toClassDetailAction(View view) {
        // The course id and page URL are copied into a new CurriculumVO, as in SignUpMainActivity.
        CurriculumVO curriculumVO = new CurriculumVO();
        curriculumVO.setCourse_id(signUpVO.getCourse_id());
        curriculumVO.setCourse_url(signUpVO.getCourse_url());
        CurriculumDetailActivity.toCurriculumDetailActivity(SignUpDetailActivity.this,curriculumVO);
    }
}
