/*
 * Shows a paged list of orders filtered by the integer status passed in the "state" extra, and
 * lets the user act on each order from its row. The filter is read when the activity is created.
 * It sets the page title and the search bar, which is shown only for -1, and it goes out with
 * every page request through BuyServer.getwaitPayList. Each row's own order_status, not the page
 * filter, decides its label and its two buttons: cancel with a reason, pay, request a refund, or
 * delete. Cancel and delete update the server and then drop the row from the loaded data locally.
 * The detail and single-course refund screens are started with REFRESH_TAG, so a RESULT_OK return
 * reloads the whole list.
 */
package com.belravia.user.pages.home.me.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.adapter.ReasonAdapter;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.baselibs.views.DispatchListView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.baselibs.vo.ReasonVO;
import com.belravia.user.adapters.BuyCurriculumAdapter;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.pages.bases.BaseUserPageActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.me.refundmanager.ApplyRefundActivity;
import com.belravia.user.pages.home.me.refundmanager.RefundMainActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the base page activity with its request (loadData), its row adapter, title and
 * background; pageManager, refresh and the datas list the adapter reads come from the base
 * classes.
 */
public class OrderListActivity extends BaseUserPageActivity<SCOrgInfo> {

    /**
     * Container of the search bar; it is made visible only when the page shows all orders (state
     * -1) and is hidden otherwise.
     */
    private View searchContextView;

    private EditText searchView;

    /**
     * Keyword from the search box, stored only when the user presses the IME Done action; it stays
     * null until then and is sent as is with every page request, so later pages keep the same
     * search.
     */
    private String searchkey;

    /**
     * Order status filter from the launching intent, 0 when the extra is missing. titleMessage
     * maps 0 unpaid, 1 in progress, 2 completed, 3 cancelled, 4 deleted and -1 all orders, and
     * only -1 shows the search bar. Inside the row adapter a local variable with the same name
     * hides this field.
     */
    private int state;

    /**
     * Request code for screens whose RESULT_OK return should reload the list: the order detail
     * page and the single-course refund form.
     */
    private final int REFRESH_TAG = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the extra before super.onCreate means state already holds the filter if the base
        // class calls initUI or titleMessage during its own setup.
        state = getIntent().getIntExtra("state", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
    }

    @Override
    protected void initUI() {
        super.initUI();

        searchContextView = findViewById(R.id.search_content_view);
        searchView = (EditText) findViewById(R.id.search_value_view);
        // For all orders the list gets a negative top padding of 10 dp and the search bar is shown
        // and wired; every other filter hides the bar and sets no search handling.
        if (state == -1) {
            findViewById(R.id.list_view).setPadding(0, DensityUtil.dip2px(this, -10), 0, 0);
            searchContextView.setVisibility(View.VISIBLE);
            // Clearing only empties the text field; the list keeps its old results and searchkey
            // keeps the old value until the next Done action.
            findViewById(R.id.clear_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setText("");
                }
            });
            search();
        } else {
            searchContextView.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the search box so that only the IME Done action runs a search; every other editor
     * action returns false and keeps its default handling.
     */
    private void search() {
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    // Hide the keyboard first, then capture the text so the next loadData call
                    // sends it, and call refresh.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    searchkey = searchView.getText().toString();
                    refresh();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void loadData(final int pageIndex, final HttpCallBack callback) {
        // The full loading view is shown only while pageManager reports the first page.
        if (pageManager.isFirst) {
            showLoadingView();
        }
        // The filter goes out as its decimal string, for example "-1" for all orders, and the
        // result or failure message is passed unchanged to the base class callback.
        new BuyServer().getwaitPayList(searchkey, pageIndex,
                String.valueOf(state), new HttpCallBack<BasePage<SCOrgInfo>>() {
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
        // Only a RESULT_OK return from a REFRESH_TAG launch reloads. The payment and refund
        // overview screens are started without a result, so returning from them leaves the list as
        // it was.
        if (RESULT_OK == resultCode) {
            if (requestCode == REFRESH_TAG) {
                refresh();
            }
        }
    }

    @Override
    protected PageAdapter getPageAdapter() {
        return new SCOrgListAdapter(this);
    }

    @Override
    protected String titleMessage() {
        // Any state without a mapping here keeps the base title; status 5 appears on rows but has
        // no page title.
        String title = super.titleMessage();
        if (state == 0)
            title = "待付款订单";
        else if (state == 1)
            title = "进行中订单";
        else if (state == 2)
            title = "已完成订单";
        else if (state == 3)
            title = "已取消订单";
        else if (state == 4)
            title = "已删除";
        else if (state == -1)
            title = "全部订单";
        return title;
    }

    @Override
    protected RightResourceInterface rightResource() {
        // Returns null for both the title and the icon of the right-side title resource.
        return new RightResourceInterface() {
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
    protected Drawable getPageBackgroudDrawable() {
        // A color resource id is passed to getSysDrawable and used as the page background.
        return this.getSysDrawable(R.color.default_line_color);
    }

    /**
     * 订单条目
     */
    class SCOrgListAdapter extends PageAdapter<SCOrgInfo> {

        public SCOrgListAdapter(UserBaseActivity context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: each row's views are looked up once after inflation and reused
            // through the tag, so every value and listener below is set again on each bind of a
            // recycled row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so the root element's layout attributes from the item
                // layout are not applied.
                convertView = layoutInflater.inflate(R.layout.activity_order_list_item, null);

                viewHolder.topView = convertView.findViewById(R.id.top_item_view);
                viewHolder.smView = (ImageView) convertView.findViewById(R.id.choice_image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.org_name_view);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.state_name_view);
                viewHolder.scheduleListView = (DispatchListView) convertView
                        .findViewById(R.id.shopping_cart_list_view);
                viewHolder.itemDesView = (TextView) convertView.findViewById(R.id.item_des_view);
                viewHolder.item1View = (TextView) convertView.findViewById(R.id.managet_item1_view);
                viewHolder.item2View = (TextView) convertView.findViewById(R.id.managet_item2_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Captured by the click listeners created below; those listeners are replaced on every
            // bind, so a recycled view always acts on the order it currently shows.
            final SCOrgInfo scOrgInfo = this.datas.get(position);

            // A new course adapter is made on every bind and set on the nested list even when that
            // list is hidden.
            BuyCurriculumAdapter shoopingCartAdapter = new BuyCurriculumAdapter(OrderListActivity.this, null, false, true,
                    com.belravia.baselibs.R.color.default_second_text_color);

            // A null or empty course list hides the nested list. Otherwise its height is fixed at
            // 113 dp per course, so three courses give three times the pixel value of 113 dp.
            if (scOrgInfo.getCourseList() == null) {
                viewHolder.scheduleListView.setVisibility(View.GONE);
            } else if (scOrgInfo.getCourseList() != null && scOrgInfo.getCourseList().size() <= 0) {
                viewHolder.scheduleListView.setVisibility(View.GONE);
            } else {
                shoopingCartAdapter.setShoppingCartVOs(scOrgInfo.getCourseList());
                viewHolder.scheduleListView.setVisibility(View.VISIBLE);
                viewHolder.scheduleListView.getLayoutParams().height = DensityUtil
                        .dip2px(OrderListActivity.this, 113) * shoopingCartAdapter.getScheduleVOs().size();// 设置高度
            }

            viewHolder.scheduleListView.setAdapter(shoopingCartAdapter);

            // Price text comes from coupon_money; the same conversion is repeated for the payMoney
            // extra sent to the payment screen.
            String price = com.belravia.baselibs.utils.TextUtils.changeString2(Double.valueOf(scOrgInfo.getCoupon_money()));

            String itemdes = String.format(getResString(R.string.activity_me_order_be_sure_item_des),
                    scOrgInfo.getcount(), price);

            viewHolder.itemDesView.setText(itemdes);

            // The colored span covers the last price.length()+1 characters, which are the price
            // plus one character after it; this matches the format string only if it ends with the
            // price and one more character. Example: price "12.50" gives a 6-character span that
            // starts 6 characters before the end.
            int textlength = price.length() + 1;
            setTextViewDurColor(viewHolder.itemDesView, itemdes.length() - textlength, textlength,
                    com.belravia.baselibs.R.color.theme_small_background_color);

            viewHolder.nameView.setText(scOrgInfo.getAgency_name());

            String statename = "";

            // Per-row order status, shadowing the activity's filter field; the listeners below
            // test this value. Labels are: 2 completed, 0 awaiting payment, 1 in progress, 3
            // cancelled, 5 refunded.
            int state = scOrgInfo.getOrder_status();
            if (state == 2) {
                statename = "已完成";
                viewHolder.item1View.setText("查看评价");
                viewHolder.item1View.setVisibility(View.VISIBLE);
                viewHolder.item2View.setVisibility(View.GONE);
                viewHolder.stateView.setTextColor(getSysColor(R.color.theme_main_background_color));
            } else if (state == 0) {
                statename = "等待付款";
                viewHolder.item1View.setText("取消订单");
                viewHolder.item2View.setText("去支付");
                viewHolder.item1View.setVisibility(View.VISIBLE);
                viewHolder.item2View.setVisibility(View.VISIBLE);
                viewHolder.stateView
                        .setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            } else if (state == 1) {
                statename = "进行中";
                viewHolder.item1View.setText("申请退款");
                viewHolder.item2View.setText("我要评价");
                viewHolder.item1View.setVisibility(View.VISIBLE);
                viewHolder.item2View.setVisibility(View.VISIBLE);
                viewHolder.stateView
                        .setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            } else if (state == 3) {
                statename = "已取消";
                viewHolder.item1View.setText("删除");
                viewHolder.item1View.setVisibility(View.VISIBLE);
                viewHolder.item2View.setVisibility(View.GONE);
                viewHolder.stateView
                        .setTextColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            } else if (state == 5) {
                statename = "已退款";
                viewHolder.item1View.setText("查看评价");
                viewHolder.item1View.setVisibility(View.VISIBLE);
                viewHolder.item2View.setVisibility(View.GONE);
                viewHolder.stateView.setTextColor(getSysColor(R.color.theme_main_background_color));
            }
            viewHolder.stateView.setText(statename);

            // Overrides the visibility chosen above: the first button shows for every status
            // except an in-progress order whose refund_type is 0.
            viewHolder.item1View.setVisibility(View.VISIBLE);
            if (scOrgInfo.getRefund_type() == 0 && state == 1) {
                viewHolder.item1View.setVisibility(View.GONE);
            }

            // First button: status 0 opens the cancel-reason sheet, 1 requests a refund, and 3
            // deletes; 2 and any other status do nothing on click.
            viewHolder.item1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == 0) {//取消订单
                        ButtomFromView.newInstance(getButtomView(scOrgInfo), OrderListActivity.this)
                                .showView();
                    } else if (state == 1) {
                        // Exactly one course goes straight to the refund form and refreshes on
                        // RESULT_OK; any other count, zero or no course list included, opens the
                        // refund overview, which returns no result.
                        if (scOrgInfo.getcount() == 1) {//申请退款
                            Intent intent = new Intent(OrderListActivity.this, ApplyRefundActivity.class);
                            intent.putExtra("agencyname", scOrgInfo.getAgency_name());
                            intent.putExtra("agencyorder_id", scOrgInfo.getAgencyorder_id());
                            intent.putExtra("scheduleVO", scOrgInfo.getCourseList().get(0));
                            OrderListActivity.this.startActivityForResult(intent, REFRESH_TAG);
                        } else {
                            Intent intent = new Intent(OrderListActivity.this, RefundMainActivity.class);
                            intent.putExtra("aoid", scOrgInfo.getAgencyorder_id());
                            OrderListActivity.this.startActivity(intent);
                        }
                    } else if (state == 2) {//评价
                    } else if (state == 3) {//删除订单
                        // Deletion sets status 4 with no reason. On success the row is removed
                        // from the loaded data and the list is redrawn without a reload; on
                        // failure the message is shown and the row stays.
                        showDeleteDialog(OrderListActivity.this, new DeleteCallBackInterface() {
                            @Override
                            public void delete() {
                                // 删除逻辑
                                showLoadingView();
                                // 状态(订单):( 0:待付款 1:进行中 2:已完成 3:已取消 4:删除)
                                new BuyServer().updateAgencyOrderStatus(scOrgInfo.getAgencyorder_id(), null, 4,
                                        new HttpCallBack<Object>() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                hindLoadingView();
                                                datas.remove(scOrgInfo);
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                                hindLoadingView();
                                                toastMessage(msg);
                                            }
                                        });
                            }
                        });
                    }
                }
            });
            // The second button acts only for unpaid orders. It opens the payment screen with
            // fixed flags 1 and 2, the formatted amount and both order ids, and starts it without
            // a result, so paying does not refresh this list.
            viewHolder.item2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == 0) {//去支付
                        //进入支付页面
                        Intent intent = new Intent(OrderListActivity.this, PayOrderActivity.class);
                        intent.putExtra("toTargetFlag", 1);
                        intent.putExtra("payFlag", 2);
                        intent.putExtra("payMoney", com.belravia.baselibs.utils.TextUtils.changeString2(Double.valueOf(scOrgInfo
                                .getCoupon_money()).doubleValue()));
                        intent.putExtra("orderid", scOrgInfo.getOrder_id());
                        intent.putExtra("agencyorderId", scOrgInfo.getAgencyorder_id());
                        OrderListActivity.this.startActivity(intent);
                    } else if (state == 1) {//我要评价
                    } else if (state == 2) {
                    } else if (state == 3) {
                    }
                }
            });
            // Tapping elsewhere on the row opens the order detail with the whole order object and
            // reloads the list if it returns RESULT_OK.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("scOrgInfo", scOrgInfo);
                    OrderListActivity.this.startActivityForResult(intent, REFRESH_TAG);
                }
            });
            return convertView;
        }

        /**
         * Builds the cancel-order bottom sheet for one order, offering five fixed reasons with the
         * first preselected. The close and submit handlers cast the view's tag to ButtomFromView
         * at click time, so they depend on that tag holding the sheet that shows this view.
         */
        private View getButtomView(final SCOrgInfo scOrgInfo) {
            final View view = LayoutInflater.from(OrderListActivity.this).inflate(
                    R.layout.view_unpass_reson_buttom, null);
            List<ReasonVO> reasonVOs = new ArrayList<>();
            reasonVOs.add(new ReasonVO("不想买了", true, 0));
            reasonVOs.add(new ReasonVO("已与机构沟通好线下现金支付", false, 0));
            reasonVOs.add(new ReasonVO("更换其他班课", false, 0));
            reasonVOs.add(new ReasonVO("操作有误，学员信息不正确", false, 0));
            reasonVOs.add(new ReasonVO("其它原因", false, 0));
            TextView titleview = (TextView) view.findViewById(R.id.title_view);
            TextView desview = (TextView) view.findViewById(R.id.des_view);
            titleview.setText("取消订单");
            desview.setText("请选择取消订单原因，订单一旦取消不可恢复！");

            view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                    buttomFromView.hideView();
                }
            });
            ListView listView = (ListView) view.findViewById(R.id.selected_item_listview);
            final ReasonAdapter reasonAdapter = new ReasonAdapter(OrderListActivity.this, reasonVOs, listView);
            listView.setAdapter(reasonAdapter);
            view.findViewById(R.id.submmit_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When TextUtils.isNull reports no reason, submit returns without a request or
                    // a message; otherwise the order is set to status 3 with the chosen reason.
                    String reaon = reasonAdapter.getReason();
                    if (com.belravia.baselibs.utils.TextUtils.isNull(reaon)) {
                        return;
                    }
                    showLoadingView();
                    //取消原因 状态3(已取消) 订单id
                    new BuyServer().updateAgencyOrderStatus(scOrgInfo.getAgencyorder_id(), reaon, 3,
                            new HttpCallBack<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    // On success the sheet closes and the cancelled row leaves the
                                    // loaded list; on failure the sheet stays open and the message
                                    // is shown as a toast.
                                    hindLoadingView();
                                    ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                                    buttomFromView.hideView();
                                    datas.remove(scOrgInfo);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(String msg) {
                                    hindLoadingView();
                                    toastMessage(msg);
                                }
                            });
                }
            });
            return view;
        }

        /**
         * Caches one row's views between binds; it is stored as the row view's tag.
         */
        class ViewHolder {
            View topView;
            ImageView smView;
            TextView nameView;
            TextView stateView;
            DispatchListView scheduleListView;

            TextView itemDesView;

            TextView item1View;
            TextView item2View;
        }
    }

}
