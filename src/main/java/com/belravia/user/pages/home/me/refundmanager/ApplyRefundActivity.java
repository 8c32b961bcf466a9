/*
 * Collects a refund request for one purchased course: it shows the course and its prices, a
 * required reason picked from a bottom sheet, an optional description and attached pictures. When
 * a refundOrderDetail extra is passed, the form starts filled with that earlier reason,
 * description and images. commitAction first uploads any new pictures through
 * QNFileUpAndDownManager and joins the returned values into a comma list. commintToServer then
 * merges that list with the old pictures and posts everything through BuyServer. On success the
 * result is RESULT_OK and a dialog leads to RefundApplyDetailActivity.
 */
package com.belravia.user.pages.home.me.refundmanager;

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
import com.belravia.baselibs.https.QNFileUpAndDownManager;
import com.belravia.baselibs.pages.picselected.BaseUploadEditPicsActivity;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.baselibs.vo.FileVO;
import com.belravia.baselibs.vo.ReasonVO;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.refund.RefundItemVO;
import com.belravia.user.storage.vo.refund.RefundOrderDetail;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.belravia.user.views.InputItemView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 申请退款
 */

public class ApplyRefundActivity extends BaseUploadEditPicsActivity {
    private SCOrgInfo.ShoppingCartVO scheduleVO;
    private String agencyname, agencyorder_id;

    private TextView orgnameview;
    private ImageView classlogoview;
    private TextView classnameview;
    private TextView tkpriceview;
    private TextView pricedesview;

    private InputItemView reasonView, desView;
    private RefundOrderDetail refundOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        agencyname = getIntent().getStringExtra("agencyname");
        agencyorder_id = getIntent().getStringExtra("agencyorder_id");
        // initUI reads scheduleVO without a null check, so callers must pass this extra for the
        // page to open.
        scheduleVO = (SCOrgInfo.ShoppingCartVO) getIntent().getSerializableExtra("scheduleVO");
        refundOrderDetail = (RefundOrderDetail) getIntent().getSerializableExtra("refundOrderDetail");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        initUI();
        loadDatas();
        if (refundOrderDetail != null) {
            reasonView.setValue(refundOrderDetail.getRefund_reason());
            desView.setValue(refundOrderDetail.getRefund_content());
            // The base picture editor receives the earlier images here; passing null for both
            // starts it with no pictures.
            createView(refundOrderDetail.getImgs(), refundOrderDetail.getImgList());
        } else {
            createView(null, null);
        }
    }

    @Override
    protected int getGridViewContentId() {
        return R.id.campus_contents_pics;
    }

    @Override
    protected int isUseMultiple() {
        return 6;
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private void initUI() {
        orgnameview = findViewById(R.id.org_image);
        classlogoview = findViewById(R.id.class_logo_image);
        classnameview = findViewById(R.id.name_view);
        tkpriceview = findViewById(R.id.tk_price_view);
        pricedesview = findViewById(R.id.price_des_view);

        reasonView = (InputItemView) findViewById(R.id.refund_reson_view);
        desView = (InputItemView) findViewById(R.id.refund_des_view);
        // The reason field is marked required and filled only through the selection sheet. The
        // description is an optional typed field.
        reasonView.addItemView(this,
                InputItemView.INPUTTYPE.SELECTED_TEXT_VIEW, true,
                getResString(R.string.activity_me_refund_apply_reason),
                null,
                100);
        desView.addItemView(this,
                InputItemView.INPUTTYPE.SELECTED_ENTER_VIEW, false,
                getResString(R.string.activity_me_refund_apply_des),
                null,
                200);
        // Only the reason field gets the listener that opens the bottom sheet.
        reasonView.setSelectedListener(selectedListener);

        orgnameview.setText(agencyname);
        BaseApplication.application.getDisplayImageOptions(scheduleVO.getCourse_img(), classlogoview);
        classnameview.setText(scheduleVO.getCourse_name());
        tkpriceview.setText("￥" + scheduleVO.getPay_price());
        pricedesview.setText("订单金额：¥" + scheduleVO.getOld_price() + "，优惠：¥" + scheduleVO.getCoupon_price() + "，实际支付：¥" + scheduleVO.getPay_price());
    }

    private void loadDatas() {

    }

    private InputItemView.SelectedListener selectedListener = new InputItemView.SelectedListener() {
        @Override
        public void callBack(int index) {
            // The callback passes a view id, which is compared with the reason field's id.
            if (index == R.id.refund_reson_view) {
                ButtomFromView.newInstance(getButtomView(), ApplyRefundActivity.this).showView();
            }
        }
    };

    /**
     * Builds a fresh sheet on every open, with five fixed reasons and the first one preselected.
     * If the reason field already holds text, the selection is reset to the entry whose name
     * matches exactly. Text that matches no entry leaves none selected.
     */
    private View getButtomView() {
        final View view = LayoutInflater.from(ApplyRefundActivity.this).inflate(R.layout.view_refund_reason_buttom, null);
        List<ReasonVO> reasonVOList = new ArrayList<>();
        reasonVOList.add(new ReasonVO("商家名额已满，无法分配班课", true, 0));
        reasonVOList.add(new ReasonVO("不想买了，无理由退款", false, 0));
        reasonVOList.add(new ReasonVO("试听过了，无法达到预期", false, 0));
        reasonVOList.add(new ReasonVO("服务态度和服务质量有问题", false, 0));
        reasonVOList.add(new ReasonVO("其它原因", false, 1));
        String selected = reasonView.getValue();
        if (!TextUtils.isNull(selected)) {
            for (ReasonVO reasonVO : reasonVOList) {
                if (reasonVO.getName().equals(selected)) {
                    reasonVO.setSelected(true);
                } else {
                    reasonVO.setSelected(false);
                }
            }
        }
        ListView listView = view.findViewById(R.id.selected_item_listview);
        final ReasonAdapter reasonAdapter = new ReasonAdapter(this, reasonVOList, listView);
        listView.setAdapter(reasonAdapter);
        view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is cast to the ButtomFromView that is showing this view, which both
                // close and submit use to dismiss it.
                ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                buttomFromView.hideView();
            }
        });
        reasonAdapter.setCallBack(new ReasonAdapter.CallBack() {
            @Override
            public void callBack(String other) {
            }
        });
        view.findViewById(R.id.submmit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the adapter's chosen reason into the field; commitAction later checks
                // this value.
                String reaon = reasonAdapter.getReason();
                reasonView.setValue(reaon);
                ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                buttomFromView.hideView();
            }
        });
        return view;
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_refund_apply_title);
    }

    /**
     * 提交退款申请
     *
     * @param view
     */
    public void commitAction(View view) {
        // Nothing happens without scheduleVO; an empty reason only shows a toast. The values are
        // captured as finals so the asynchronous upload callback can use them.
        if (scheduleVO != null) {
            final String refund_reason = reasonView.getValue();
            if (TextUtils.isNull(refund_reason)) {
                toastMessage(getResString(R.string.activity_me_refund_apply_reason_toast));
            } else {
                final String ordercourse_id = scheduleVO.getOrdercouse_id();
                final String course_id = scheduleVO.getCourse_id();
                final String agencyorderid = agencyorder_id;
                final String refund_money = scheduleVO.getPay_price();
                // Starts empty and is filled only by the upload callback, so a request without new
                // pictures sends an empty string.
                final StringBuffer imgs = new StringBuffer("");
                final String refund_content = desView.getValue();
                final String orderid = scheduleVO.getId();
                showLoadingView();


                List<FileVO> files = getFiles();
                // getFiles holds only newly picked pictures; with none, the request is sent at
                // once with no upload.
                if (files.size() > 0) {
                    QNFileUpAndDownManager qnFileUpAndDownManager = new QNFileUpAndDownManager();
                    qnFileUpAndDownManager.init();
                    qnFileUpAndDownManager.upfiles(files, new QNFileUpAndDownManager.FileCallBack() {
                        @Override
                        public void callback(boolean uploadtag, LinkedHashMap<String, String> uploadfiles) {
                            if (uploadtag) {
                                if (uploadfiles.size() > 0) {
                                    // The LinkedHashMap keeps upload order. For example, uploads
                                    // returning a and b build "a,b": a comma is added before each
                                    // value except the first.
                                    for (Map.Entry<String, String> entry : uploadfiles.entrySet()) {
                                        if (imgs.toString().length() > 0) {
                                            imgs.append(",").append(entry.getValue());
                                        } else {
                                            imgs.append(entry.getValue());
                                        }
                                    }
                                }
                                commintToServer(orderid, ordercourse_id, course_id, agencyorderid, refund_money, imgs.toString(), refund_reason, refund_content);
                            } else {
                                hindLoadingView();
                                toastMessage("图片上传失败");
                            }
                        }
                    });
                } else {
                    commintToServer(orderid, ordercourse_id, course_id, agencyorderid, refund_money, imgs.toString(), refund_reason, refund_content);
                }
            }
        }
    }


    /**
     * The old pictures from getoldPics go first, then the new upload list is appended. The
     * combined text passes through TextUtils.filterSplite before sending.
     */
    private void commintToServer(String orderId, String ordercourse_id,
                                 String course_id, String agencyorder_id, String refund_money, String imgs,
                                 String refund_reason, String refund_content) {
        StringBuffer stringBuffer = getoldPics();
        stringBuffer.append(imgs);
        String photos = TextUtils.filterSplite(stringBuffer.toString());
        new BuyServer().addRefundOrder(orderId, ordercourse_id, course_id, agencyorder_id, refund_money, photos, refund_reason, refund_content, new HttpCallBack<Object>() {
            @Override
            public void onSuccess(final Object data) {
                hindLoadingView();
                // The result is set before the dialog appears, so the caller receives RESULT_OK
                // once this page finishes.
                setResult(RESULT_OK, new Intent());
                final MaterialDialog mMaterialDialog = new MaterialDialog(ApplyRefundActivity.this);
                mMaterialDialog.setTitle("操作成功");
                mMaterialDialog.setMessage("您的退款申请已经提交成功，请等待机构退款审核！");
                mMaterialDialog.setPositiveButton(getResources().getString(R.string.default_exit_window_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        Intent intent = new Intent(ApplyRefundActivity.this, RefundApplyDetailActivity.class);
                        RefundItemVO refundItemVO = new RefundItemVO();
                        refundItemVO.setAgency_name(agencyname);
                        // The server response, turned into a string, becomes the refund id that
                        // the detail page opens.
                        refundItemVO.setId(String.valueOf(data));
                        intent.putExtra("refundItemVO", refundItemVO);
                        startActivity(intent);
                        finish();
                    }
                });
                mMaterialDialog.show();
            }

            @Override
            public void onFail(String msg) {
                // On failure the server message is shown and the page stays open with the form
                // unchanged.
                hindLoadingView();
                toastMessage(msg);
            }
        });
    }
}
