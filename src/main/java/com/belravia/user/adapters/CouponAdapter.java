/*
 * Renders coupon rows on top of PageAdapter, which supplies the data list, the inflater and the
 * activity. The state passed at construction sets the display mode for the whole list. States 1
 * and 4 draw active coupons colored by coupon type, and state 4 also turns each row into a
 * single-choice picker. States 2, 3 and 5 draw greyed rows, and states 2 and 3 add the coupon_used
 * or coupon_over image. The amount line depends on coupon_type: a reduction with a minimum order
 * price, or a discount. The selection lives in each CouponVO's selected flag, which
 * setSelectedCouponVO sets and getSelectedCouponVO reads back.
 */
package com.belravia.user.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.dradeno.user.R;

public class CouponAdapter extends PageAdapter<CouponVO> {
    /**
     * Display mode read on every bind. States 1 and 4 are active, 4 also allows selection, and 2,
     * 3 and 5 are greyed.
     */
    private int state = 1;

    /**
     * When true, the bottom view appears under the last row only.
     */
    private boolean isShowButtom = false;

    public boolean isShowButtom() {
        return isShowButtom;
    }

    public void setShowButtom(boolean showButtom) {
        isShowButtom = showButtom;
    }

    /**
     * Returns the first coupon whose selected flag is set. Returns null when no flag is set or
     * there is no data.
     */
    public CouponVO getSelectedCouponVO() {
        if (datas != null) {
            for (CouponVO couponVO : datas) {
                if (couponVO.isSelectedFlag()) {
                    return couponVO;
                }
            }
        }
        return null;
    }

    /**
     * Marks each coupon whose log_id equals the given one as selected and clears all the others,
     * so an earlier choice is dropped. The argument must be non-null, and so must each log_id in
     * the list, because equals is called on them. The rows are not redrawn here.
     */
    public void setSelectedCouponVO(CouponVO selectedCouponVO) {
        if (datas != null) {
            for (CouponVO couponVO : datas) {
                if (couponVO.getLog_id().equals(selectedCouponVO.getLog_id())) {
                    couponVO.setSelectedFlag(true);
                } else {
                    couponVO.setSelectedFlag(false);
                }
            }
        }
    }

    /**
     * The context must be a UserBaseActivity, because each row uses its drawable, color and string
     * helpers.
     */
    public CouponAdapter(UserBaseActivity context, int state) {
        super(context);
        this.state = state;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.view_coupon_list_item, null);
            viewHolder.topView = view.findViewById(R.id.item_top_view);
            viewHolder.tag1view = (TextView) view.findViewById(R.id.tag1_title_view);
            viewHolder.pricesview = (TextView) view.findViewById(R.id.coupon_title_view);
            viewHolder.tag2view = (TextView) view.findViewById(R.id.tag2_title_view);
            viewHolder.coupontitleview = (TextView) view.findViewById(R.id.coupon_name_view);
            viewHolder.couponnameview = (TextView) view.findViewById(R.id.coupon_des_view);
            viewHolder.couponttypeview = (TextView) view.findViewById(R.id.state_name_view);
            viewHolder.stateimageview = (ImageView) view.findViewById(R.id.tag_state_imageview);
            viewHolder.selectedview = (ImageView) view.findViewById(R.id.selected_imageview);
            viewHolder.usecouponview = (TextView) view.findViewById(R.id.use_view);
            viewHolder.timeview = (TextView) view.findViewById(R.id.time_view);
            viewHolder.stateouponview = (TextView) view.findViewById(R.id.state_view);
            viewHolder.buttomview = view.findViewById(R.id.buttom_item_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final CouponVO couponVO = datas.get(position);
        // Type 1 coupons get the state1 background and the small background color. Other types get
        // the state2 background and the unauto color. The use button is shown in both cases until
        // state 4 overrides it below.
        if (state == 1 || state == 4) {
            if (couponVO.getType() == 1) {
                viewHolder.topView.setBackground(context.getSysDrawable(R.drawable.corner_coupon_state1));
                viewHolder.coupontitleview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.couponnameview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.stateouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.pricesview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.tag1view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.tag2view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.usecouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.usecouponview.setBackground(context.getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_view));
            } else {
                viewHolder.topView.setBackground(context.getSysDrawable(R.drawable.corner_coupon_state2));
                viewHolder.coupontitleview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.couponnameview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.stateouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.pricesview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.tag1view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.tag2view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.usecouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.usecouponview.setBackground(context.getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_lower_view));
            }
            viewHolder.stateimageview.setVisibility(View.GONE);
            viewHolder.selectedview.setVisibility(View.GONE);
            viewHolder.usecouponview.setVisibility(View.VISIBLE);
            // Selection mode hides the use button and shows the choice icon instead. The icon
            // shows choice_2 when the coupon is selected and choice_1 otherwise.
            if (state == 4) {
                viewHolder.usecouponview.setVisibility(View.GONE);
                viewHolder.selectedview.setVisibility(View.VISIBLE);
                final ImageView selectedview = viewHolder.selectedview;
                if (couponVO.isSelectedFlag()) {
                    selectedview.setImageDrawable(context.getSysDrawable(R.mipmap.choice_2));
                } else {
                    selectedview.setImageDrawable(context.getSysDrawable(R.mipmap.choice_1));
                }
                viewHolder.selectedview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting a coupon clears all the others, and notifyDataSetChanged
                        // redraws every row so the earlier choice goes back to choice_1. Tapping a
                        // coupon that is already selected keeps it selected.
                        setSelectedCouponVO(couponVO);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // Greyed rows use the second text color and hide both the use button and the choice
            // icon.
            viewHolder.topView.setBackground(context.getSysDrawable(R.drawable.corner_coupon_state3));
            viewHolder.coupontitleview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.couponnameview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.stateouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.pricesview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.tag1view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.tag2view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            viewHolder.selectedview.setVisibility(View.GONE);
            viewHolder.usecouponview.setVisibility(View.GONE);
            // The state picks the stamp: state 2 shows coupon_used, state 3 shows coupon_over, and
            // state 5 hides the stamp.
            if (state == 2) {
                viewHolder.stateimageview.setVisibility(View.VISIBLE);
                viewHolder.stateimageview.setImageDrawable(context.getSysDrawable(R.mipmap.coupon_used));
            } else if (state == 3) {
                viewHolder.stateimageview.setVisibility(View.VISIBLE);
                viewHolder.stateimageview.setImageDrawable(context.getSysDrawable(R.mipmap.coupon_over));
            } else if (state == 5) {
                viewHolder.stateimageview.setVisibility(View.GONE);
            }
        }
        // For coupon_type 1, the reduce value becomes the amount, and the second line places
        // order_price inside a fixed condition text. With order_price 100, that line is built
        // around 100. Other types show the discount string with the second tag. Their second line
        // is set INVISIBLE, so it keeps its space in the layout.
        if (couponVO.getCoupon_type() == 1) {
            viewHolder.pricesview.setText(String.valueOf(couponVO.getReduce()));
            viewHolder.tag1view.setVisibility(View.VISIBLE);
            viewHolder.tag2view.setVisibility(View.GONE);
            viewHolder.couponnameview.setVisibility(View.VISIBLE);
            viewHolder.couponnameview.setText("满" + couponVO.getOrder_price() + "可用");
        } else {
            viewHolder.pricesview.setText(couponVO.getDiscount());
            viewHolder.tag1view.setVisibility(View.INVISIBLE);
            viewHolder.tag2view.setVisibility(View.VISIBLE);
            viewHolder.couponnameview.setVisibility(View.INVISIBLE);
            viewHolder.couponnameview.setText("优惠");
        }
        viewHolder.coupontitleview.setText(TextUtils.getText(couponVO.getCert_name()));
        viewHolder.timeview.setText("有效期 " + couponVO.getEffect_start() + " 至 " + couponVO.getEffect_end());
        // getType is tested here as it is for the colors above, choosing between the brand and
        // class string resources.
        if (couponVO.getType() == 1) {
            viewHolder.stateouponview.setText(context.getResString(R.string.activity_me_my_coupon_brand));
            viewHolder.couponttypeview.setText(context.getResString(R.string.activity_me_my_coupon_brand_des));
        } else {
            viewHolder.stateouponview.setText(context.getResString(R.string.activity_me_my_coupon_class));
            viewHolder.couponttypeview.setText(context.getResString(R.string.activity_me_my_coupon_class_des));
        }
        // With ten coupons and isShowButtom set, only position 9 shows the bottom view.
        if (isShowButtom) {
            if (position == datas.size() - 1) {
                viewHolder.buttomview.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttomview.setVisibility(View.GONE);
            }
        } else {
            viewHolder.buttomview.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        View topView;
        TextView tag1view;
        TextView pricesview;
        TextView tag2view;
        TextView coupontitleview;
        TextView couponttypeview;
        TextView couponnameview;
        TextView timeview;
        TextView stateouponview;
        TextView usecouponview;
        ImageView stateimageview;
        ImageView selectedview;
        View buttomview;
    }

}
