/*
 * Shows shopping-cart course rows from SCOrgInfo.ShoppingCartVO items, reusing each row through a
 * ViewHolder kept in its tag. Constructor flags decide whether the check icon and the count view
 * are shown and which color resource tints the price and its title. Tapping the check icon flips
 * the item's check flag in place, swaps the icon and reports the new state to an optional
 * CheckListener. The caller reads the selection back from the same list objects.
 */
package com.belravia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class BuyCurriculumAdapter extends BaseAdapter {
    private boolean isShowChoise = true;
    private boolean isshowcount = true;
    /**
     * Color resource id for the price texts. The value -1 means none was given, and the theme
     * color is used instead.
     */
    private int color=-1;
    private List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs;
    private LayoutInflater layoutInflater;
    private BaseActivity baseActivity;
    private CheckListener checkListener;

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public BuyCurriculumAdapter(BaseActivity baseActivity, List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs) {
        layoutInflater = LayoutInflater.from(baseActivity);
        this.baseActivity = baseActivity;
        this.shoppingCartVOs = shoppingCartVOs == null ? new ArrayList<SCOrgInfo.ShoppingCartVO>() : shoppingCartVOs;
    }

    /**
     * Both longer constructors chain to the first one, so a null list becomes an empty list before
     * their flags are applied.
     */
    public BuyCurriculumAdapter(BaseActivity baseActivity, List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs, boolean isShowChoise) {
        this(baseActivity, shoppingCartVOs);
        this.isShowChoise = isShowChoise;
    }

    public BuyCurriculumAdapter(BaseActivity baseActivity, List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs, boolean isShowChoise,boolean isshowcount,int color) {
        this(baseActivity, shoppingCartVOs);
        this.isShowChoise = isShowChoise;
        this.isshowcount = isshowcount;
        this.color = color;
    }

    public void refresh(List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs) {
        this.shoppingCartVOs = shoppingCartVOs == null ? new ArrayList<SCOrgInfo.ShoppingCartVO>() : shoppingCartVOs;
        this.notifyDataSetChanged();
    }

    /**
     * Stores the list as given, without the null replacement or notification that refresh
     * performs.
     */
    public void setShoppingCartVOs(List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs) {
        this.shoppingCartVOs = shoppingCartVOs;
    }

    /**
     * Returns the cart list itself, including any check flags changed by taps.
     */
    public List<SCOrgInfo.ShoppingCartVO> getScheduleVOs() {
        return shoppingCartVOs;
    }


    @Override
    public int getCount() {
        return shoppingCartVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingCartVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.fragment_home_shopping_cart_org_class_item, null);
            viewHolder.choiceView = (ImageView) convertView.findViewById(R.id.choice_image);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.class_logo_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            viewHolder.sfTypeView = (TextView) convertView.findViewById(R.id.fy_type_view);
            viewHolder.pricetitleview = (TextView) convertView.findViewById(R.id.price_title_view);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.price_view);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.num_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SCOrgInfo.ShoppingCartVO scheduleVO = shoppingCartVOs.get(position);
        // When the icon is hidden, no new click listener is attached.
        if (!isShowChoise) {
            viewHolder.choiceView.setVisibility(View.GONE);
        } else {
            viewHolder.choiceView.setVisibility(View.VISIBLE);
            // Copied to a final local so that the click listener changes the icon of this row.
            final ImageView choiceView = viewHolder.choiceView;
            if (scheduleVO.isCheckFlag()) {
                choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
            } else {
                choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
            }
            choiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is chosen from the flag before it flips, and the listener receives
                    // the flipped value. Tapping an unchecked item shows choice_2, sets the flag
                    // to true and calls selectedInfo(true).
                    if (!scheduleVO.isCheckFlag()) {
                        choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                    } else {
                        choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                    }
                    scheduleVO.setCheckFlag(!scheduleVO.isCheckFlag());
                    if(checkListener!=null)
                        checkListener.selectedInfo(scheduleVO.isCheckFlag());
                }
            });
        }
        if (isshowcount)
            viewHolder.numView.setVisibility(View.VISIBLE);
        else
            viewHolder.numView.setVisibility(View.GONE);
        // getSysColor takes a color resource id: either the one given to the constructor or the
        // theme's small background color.
        if (color!=-1){
            viewHolder.priceView.setTextColor(baseActivity.getSysColor(color));
            viewHolder.pricetitleview.setTextColor(baseActivity.getSysColor(color));
        }else{
            viewHolder.priceView.setTextColor(baseActivity.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            viewHolder.pricetitleview.setTextColor(baseActivity.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
        }
        BaseApplication.application.getDisplayImageOptions(scheduleVO.getCourse_img(), viewHolder.logoView);
        viewHolder.nameView.setText(scheduleVO.getCourse_name());
        viewHolder.priceView.setText(scheduleVO.getCourse_price());
        return convertView;
    }

    class ViewHolder {
        ImageView choiceView;
        ImageView logoView;
        TextView nameView;
        TextView sfTypeView;
        TextView pricetitleview;
        TextView priceView;
        TextView numView;
    }
    /**
     * Called after each tap with the new check state of the tapped item; the call does not say
     * which item changed.
     */
    public interface CheckListener{
        void selectedInfo(boolean isChecked);
    }
}
