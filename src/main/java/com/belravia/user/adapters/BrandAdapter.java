/*
 * Binds a list of BrandVO records to rows inflated from one item layout, reusing each row through
 * a ViewHolder kept in its tag. Each bind fills the logo, name, counts, intro, campus and
 * distance, and wires a contact button that opens the dialer. The row position and two flags
 * decide which divider lines show. An optional ManagerFavListener decides whether the favourite
 * icon is visible and receives the brand when it is tapped.
 */
package com.belravia.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.app.UserApplication;
import com.belravia.user.storage.vo.BrandVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter {
    private BaseActivity baseActivity;
    private List<BrandVO> brandVOs;
    private LayoutInflater layoutInflater;
    private ManagerFavListener managerFavListener;
    private boolean isShowDurLineView = true;
    private boolean isShowTopDurLineView = false;
    public boolean isShowTopDurLineView() {
        return isShowTopDurLineView;
    }
    /**
     * Sets both divider flags together: turning the top line on turns the bottom line off, and
     * turning it off turns the bottom line on. Call setShowDurLineView afterwards to show both
     * lines.
     */
    public void setShowTopDurLineView(boolean showTopDurLineView) {
        isShowDurLineView=!showTopDurLineView;
        isShowTopDurLineView = showTopDurLineView;
    }

    public boolean isShowDurLineView() {
        return isShowDurLineView;
    }

    public void setShowDurLineView(boolean showDurLineView) {
        isShowDurLineView = showDurLineView;
    }

    public List<BrandVO> getBrandVOs() {
        return brandVOs;
    }

    /**
     * Stores the list as given, without refresh's null-to-empty replacement and without notifying
     * the list view.
     */
    public void setBrandVOs(List<BrandVO> brandVOs) {
        this.brandVOs = brandVOs;
    }
    public void refresh(List<BrandVO> brandVOs){
        this.brandVOs = brandVOs==null?new ArrayList<BrandVO>():brandVOs;
        this.notifyDataSetChanged();
    }

    /**
     * The context must be a BaseActivity because it is cast here. It later supplies strings and
     * animations and starts the dialer, and any other Context throws ClassCastException.
     */
    public BrandAdapter(Context context, List<BrandVO> brandVOs) {
        this.brandVOs = brandVOs == null ? new ArrayList<BrandVO>() : brandVOs;
        this.layoutInflater = LayoutInflater.from(context);
        this.baseActivity = (BaseActivity) context;
    }
    /**
     * Without this listener, getView leaves the favourite icon as the layout defines it.
     */
    public BrandAdapter(Context context, List<BrandVO> brandVOs,ManagerFavListener managerFavListener) {
        this.brandVOs = brandVOs == null ? new ArrayList<BrandVO>() : brandVOs;
        this.layoutInflater = LayoutInflater.from(context);
        this.baseActivity = (BaseActivity) context;
        this.managerFavListener=managerFavListener;
    }
    @Override
    public int getCount() {
        return brandVOs.size();
    }

    @Override
    public Object getItem(int i) {
        return brandVOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.view_brand_item, null);
            viewHolder.brandImage = (ImageView) view.findViewById(R.id.brand_logo_imageView);
            viewHolder.nameview = (TextView) view.findViewById(R.id.brand_name_textview);
            viewHolder.desView = (TextView) view.findViewById(R.id.des_view);
            viewHolder.ppmydView = (TextView) view.findViewById(R.id.ppmyd_view);
            viewHolder.campusnameview = (TextView) view.findViewById(R.id.campus_name_view);
            viewHolder.disView = (TextView) view.findViewById(R.id.dis_view);
            viewHolder.favImageView  = (ImageView) view.findViewById(R.id.fav_image_view);
            viewHolder.durView  = view.findViewById(R.id.line_dur_view);
            viewHolder.topLineView  = view.findViewById(R.id.line_top_dur_view);
            viewHolder.brandDesView  = (TextView) view.findViewById(R.id.brand_des_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final BrandVO brandVO = brandVOs.get(i);
        viewHolder.topLineView.setVisibility(isShowTopDurLineView?View.VISIBLE:View.GONE);
        // Listeners are set again on every bind because a recycled row still holds the one for the
        // brand it showed before. The empty listener in the else branch replaces that old one
        // while the icon is hidden.
        if(managerFavListener!=null){
            boolean isEnable = managerFavListener.isVisable();
            viewHolder.favImageView.setVisibility(isEnable?View.VISIBLE:View.GONE);
            if(isEnable){
                viewHolder.favImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        managerFavListener.callBack(brandVO);
                    }
                });
            }
            else{
                viewHolder.favImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }
        // A fixed query suffix is appended to the logo URL before it is passed to the
        // application's image loader.
        UserApplication.application.getDisplayImageOptions(brandVO.getBrand_logo()+"?imageView2/2/w/100", viewHolder.brandImage);
        viewHolder.nameview.setText(brandVO.getBrand_name());
        // The resource format string is filled with the campus count first and the course count
        // second.
        viewHolder.desView.setText(String.format(baseActivity.getResString(R.string.view_adapter_brand_item_des),brandVO.getCampus_count(),brandVO.getCourse_count()));
        viewHolder.brandDesView.setText(com.belravia.baselibs.utils.TextUtils.getText(brandVO.getIntro()));
        viewHolder.campusnameview.setText(brandVO.getCampus_name());
        viewHolder.disView.setText(String.format(baseActivity.getResString(R.string.view_adapter_dis_des),brandVO.getDist()));
        // With five brands, positions 0 to 3 show the bottom divider and position 4 hides it.
        if(isShowDurLineView && i!=brandVOs.size()-1){
            viewHolder.durView.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.durView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.mfzx_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact number is read at click time, and nothing happens when
                // TextUtils.isNotNull rejects it. ACTION_DIAL only opens the dialer with the
                // number filled in.
                String phone = brandVO.getCampus_contact();
                if(com.belravia.baselibs.utils.TextUtils.isNotNull(phone)){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    baseActivity.startActivity(intent);
                }
            }
        });
        // A row animates only when its position is higher than the last one bound. After binding
        // rows 3 and 4, row 4 animates, and binding row 2 next does not. Because lastIndex starts
        // at 0, the first bind of position 0 does not animate.
        if (lastIndex < i) {
            Animation scaleAnimation = AnimationUtils.loadAnimation(baseActivity, com.belravia.baselibs.R.anim.list_anim);
            view.startAnimation(scaleAnimation);
        }
        lastIndex = i;
        return view;
    }
    private int lastIndex = 0;
    class ViewHolder {
        ImageView brandImage;
        ImageView favImageView;
        TextView nameview;
        TextView desView;
        TextView ppmydView;
        TextView campusnameview;
        TextView disView;
        TextView brandDesView;
        View durView;
        View topLineView;
    }

    /**
     * The adapter uses this interface raw and passes the tapped BrandVO to callBack. isVisable is
     * asked again on every bind.
     */
    public interface ManagerFavListener<T> {

        boolean isVisable();

        void callBack(T bu);
    }
}
