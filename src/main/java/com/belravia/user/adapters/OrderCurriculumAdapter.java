/*
 * Lists the courses of one order as rows showing image, name and price, each with a refund button.
 * The order id and agency name given to the constructor are shared by every row and sent, together
 * with the tapped row's course object, to ApplyRefundActivity. That activity is started for result
 * with request code 1001 on the hosting BaseActivity, so the outcome arrives in that activity's
 * onActivityResult. refresh replaces the list and redraws, while setShoppingCartVOs only replaces
 * it.
 */
package com.belravia.user.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.user.pages.home.me.refundmanager.ApplyRefundActivity;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 订单课程列表
 */
public class OrderCurriculumAdapter extends BaseAdapter {

    private List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs;
    private LayoutInflater layoutInflater;
    private BaseActivity baseActivity;
    /**
     * Order-level values shared by every row; they are only read when a refund button is tapped.
     */
    private String agencyorder_id;
    private String agencyname;

    public void refresh(List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs) {
        this.shoppingCartVOs = shoppingCartVOs == null ? new ArrayList<SCOrgInfo.ShoppingCartVO>() : shoppingCartVOs;
        notifyDataSetChanged();
    }

    public void setShoppingCartVOs(List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs) {
        this.shoppingCartVOs = shoppingCartVOs;
    }

    /**
     * Returns the list as held; it is null only if setShoppingCartVOs was given null.
     */
    public List<SCOrgInfo.ShoppingCartVO> getScheduleVOs() {
        return shoppingCartVOs;
    }

    /**
     * The inflater is built from the activity, and a null list becomes an empty one so getCount
     * works on first layout.
     */
    public OrderCurriculumAdapter(BaseActivity baseActivity, List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs, String agencyorder_id, String agencyname) {
        layoutInflater = LayoutInflater.from(baseActivity);
        this.baseActivity = baseActivity;
        this.agencyorder_id = agencyorder_id;
        this.agencyname = agencyname;
        this.shoppingCartVOs = shoppingCartVOs == null ? new ArrayList<SCOrgInfo.ShoppingCartVO>() : shoppingCartVOs;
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
            convertView = layoutInflater.inflate(R.layout.activity_order_class_item, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.class_logo_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            viewHolder.sfTypeView = (TextView) convertView.findViewById(R.id.fy_type_view);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.price_view);
            viewHolder.numView = (TextView) convertView.findViewById(R.id.price_view);
            viewHolder.applyview = (TextView) convertView.findViewById(R.id.applay_refund_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener captures this row's course; the listener is replaced on each
        // bind, so a recycled row refunds the course it now shows.
        final SCOrgInfo.ShoppingCartVO scheduleVO = shoppingCartVOs.get(position);
        BaseApplication.application.getDisplayImageOptions(scheduleVO.getCourse_img(), viewHolder.logoView);

        viewHolder.nameView.setText(scheduleVO.getCourse_name());
        viewHolder.priceView.setText(scheduleVO.getCourse_price());

        viewHolder.applyview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, ApplyRefundActivity.class);
                intent.putExtra("agencyname", OrderCurriculumAdapter.this.agencyname);
                intent.putExtra("agencyorder_id", OrderCurriculumAdapter.this.agencyorder_id);
                // putExtra with an object compiles only if ShoppingCartVO is Serializable or
                // Parcelable, and the receiver reads it back under the key "scheduleVO".
                intent.putExtra("scheduleVO", scheduleVO);
                // The host activity tells this result apart from others by request code 1001.
                baseActivity.startActivityForResult(intent, 1001);
            }
        });
        return convertView;
    }


    class ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView sfTypeView;
        TextView priceView;
        TextView numView;
        TextView applyview;
    }
}
