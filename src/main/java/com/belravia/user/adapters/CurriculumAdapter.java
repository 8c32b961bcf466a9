/*
 * Binds a list of course records to list rows, inflating one row layout per course and reusing it
 * through a ViewHolder kept in the view's tag. getView fills each row with the course name, first
 * teacher, hit count, current and struck-through old price, distance, start date, first photo,
 * campus and brand, and wires a dial action on the course contact. An optional favourite listener
 * decides whether the favourite icon shows and receives its clicks. Two flags switch the divider
 * views, and lastIndex makes rows animate only while positions increase. refresh and reset replace
 * the list and redraw; setCurriculumVOs only replaces it.
 */
package com.belravia.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.TeacherVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class CurriculumAdapter extends BaseAdapter {
	private List<CurriculumVO> curriculumVOs;
	private LayoutInflater layoutInflater;
	private BaseActivity baseActivity;
	/**
	 * Null when the two-argument constructor is used; getView then leaves the favourite icon's
	 * visibility and click handler as the layout or a previous bind set them.
	 */
	private BrandAdapter.ManagerFavListener managerFavListener;

	/**
	 * Applies to every row alike: true shows the top divider, false hides it.
	 */
	private boolean isShowTopDurLineView = true;

	/**
	 * Even when true, the bottom divider is hidden on the last row.
	 */
	private boolean isShowDurLineView = true;
	/**
	 * Position bound by the previous getView call; a row animates only when its position is
	 * greater, e.g. binding 6 after 5 animates, binding 4 after 6 does not.
	 */
	private int lastIndex = 0;

	/**
	 * The context is cast to BaseActivity, so passing any other Context throws ClassCastException;
	 * a null list is replaced by an empty one so getCount never sees null.
	 */
	public CurriculumAdapter(Context context, List<CurriculumVO> curriculumVOs) {
		layoutInflater = LayoutInflater.from(context);
		this.curriculumVOs = curriculumVOs == null ? new ArrayList<CurriculumVO>() : curriculumVOs;
		baseActivity = (BaseActivity) context;
	}

	public CurriculumAdapter(Context context, List<CurriculumVO> curriculumVOs, BrandAdapter.ManagerFavListener managerFavListener) {
		layoutInflater = LayoutInflater.from(context);
		this.curriculumVOs = curriculumVOs == null ? new ArrayList<CurriculumVO>() : curriculumVOs;
		baseActivity = (BaseActivity) context;
		this.managerFavListener = managerFavListener;
	}

	public boolean isShowDurLineView() {
		return isShowDurLineView;
	}

	public void setShowDurLineView(boolean showDurLineView) {
		isShowDurLineView = showDurLineView;
	}

	public boolean isShowTopDurLineView() {
		return isShowTopDurLineView;
	}

	public void setShowTopDurLineView(boolean showTopDurLineView) {
		isShowTopDurLineView = showTopDurLineView;
	}

	/**
	 * Does not call notifyDataSetChanged and keeps the argument as given; refresh() can be called
	 * afterwards to redraw.
	 */
	public void setCurriculumVOs(List<CurriculumVO> curriculumVOs) {
		this.curriculumVOs = curriculumVOs;
	}

	public void refresh(List<CurriculumVO> curriculumVOs) {
		this.curriculumVOs = curriculumVOs == null ? new ArrayList<CurriculumVO>() : curriculumVOs;
		notifyDataSetChanged();
	}

	/**
	 * Swaps a null list for an empty one so callers can always add to the returned list.
	 */
	public List<CurriculumVO> getCurriculumVOs() {
		if (curriculumVOs == null) {
			curriculumVOs = new ArrayList<CurriculumVO>();
		}
		return curriculumVOs;
	}

	/**
	 * Redraws without replacing the list, for use after the caller changed items in place.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void reset(List<CurriculumVO> curriculumVOs) {
		this.curriculumVOs = curriculumVOs == null ? new ArrayList<CurriculumVO>() : curriculumVOs;
		refresh();
	}

	@Override
	public int getCount() {
		return curriculumVOs.size();
	}

	@Override
	public Object getItem(int position) {
		return curriculumVOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated without a parent and the holder is stored as the tag, so a recycled
		// view skips all findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.view_curriculum_item, null);
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.bk_logo_imageView);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.xq_name_textview);
			viewHolder.teacherView = (TextView) convertView.findViewById(R.id.teacher_view);
			viewHolder.bknumView = (TextView) convertView.findViewById(R.id.bm_num_view);
			viewHolder.yxrqView = (TextView) convertView.findViewById(R.id.curriculum_time_view);
			viewHolder.pricesView = (TextView) convertView.findViewById(R.id.prices_view);
			viewHolder.oldPricesView = (TextView) convertView.findViewById(R.id.price_old_view);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.dis_view);

			viewHolder.brandNameView = (TextView) convertView.findViewById(R.id.brand_name_view);
			viewHolder.xqNameView = (TextView) convertView.findViewById(R.id.brand_campus_view);
			viewHolder.favImageView = (ImageView) convertView.findViewById(R.id.fav_image_view);
			viewHolder.durView = convertView.findViewById(R.id.line_dur_view);

			viewHolder.topView = convertView.findViewById(R.id.line_top_dur_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CurriculumVO curriculumVO = curriculumVOs.get(position);

		// Set on every bind, since the flag lives on the TextView's Paint and the old price must
		// always show struck through.
		viewHolder.oldPricesView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.oldPricesView.setText("¥ " + curriculumVO.getOprice());

		// When the icon is disabled, an empty listener replaces any earlier one, so a reused row
		// cannot call back with the course it showed before.
		if (managerFavListener != null) {
			boolean isEnable = managerFavListener.isVisable();
			viewHolder.favImageView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
			if (isEnable) {
				viewHolder.favImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						managerFavListener.callBack(curriculumVO);
					}
				});
			} else {
				viewHolder.favImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
		viewHolder.nameView.setText(curriculumVO.getCourse_name());
		// The label starts with a resource prefix; only the first teacher's name is appended, and
		// "暂无" when the list is null or empty.
		StringBuffer teachername = new StringBuffer(baseActivity.getResString(R.string.view_adapter_curriculum_item_teacher));
		List<TeacherVO> teacherVOs = curriculumVO.getTeachers();
		if (teacherVOs != null && teacherVOs.size() > 0) {
			teachername.append(teacherVOs.get(0).getName());
		} else {
			teachername.append("暂无");
		}
		viewHolder.teacherView.setText(teachername.toString());

		StringBuffer bknum = new StringBuffer(baseActivity.getResString(R.string.view_adapter_curriculum_item_person_num));
		bknum.append(curriculumVO.getHits());
		viewHolder.bknumView.setText(bknum.toString());

		viewHolder.pricesView.setText(curriculumVO.getCourse_amount());

		// The resource string is a format pattern into which the course distance is inserted.
		viewHolder.distanceView.setText(String.format(baseActivity.getResString(R.string.view_adapter_bk_dis_des), curriculumVO.getDist()));

		StringBuffer startvalue = new StringBuffer(baseActivity.getResString(R.string.view_adapter_curriculum_item_begin_start_time));
		// The start date is appended when TextUtils.isNotNull returns true, and "暂无" otherwise.
		if (TextUtils.isNotNull(curriculumVO.getStart_date())) {
			viewHolder.yxrqView.setText(startvalue.append(curriculumVO.getStart_date()).toString());
		} else {
			viewHolder.yxrqView.setText(startvalue.append("暂无").toString());
		}

		// The listener is set on every bind so the tap dials this row's contact; ACTION_DIAL only
		// opens the dialer with the number filled in, and NEW_TASK is set on the intent.
		convertView.findViewById(R.id.mfzx_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + curriculumVO.getContact()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				baseActivity.startActivity(intent);
			}
		});

		List<String> images = curriculumVO.getCourse_photo();
		// Only the first photo is used. With no photos the default image is shown, so a recycled
		// row does not keep the previous course's photo.
		if (images != null && images.size() > 0) {
			UserApplication.application.getDisplayImageOptions(images.get(0) + "?imageView2/2/w/200", viewHolder.imageview);
		} else {
			UserApplication.application.getDisplayImageOptions(null, viewHolder.imageview);
		}
		viewHolder.xqNameView.setText(TextUtils.getText(curriculumVO.getCampus_name()));
		// When the brand name is null per TextUtils.isNull, the certificate name is shown instead.
		String aname = curriculumVO.getBrand_name();
		if (TextUtils.isNull(aname)) {
			aname = TextUtils.getText(curriculumVO.getCert_name());
		}
		viewHolder.brandNameView.setText(aname);
		if (isShowTopDurLineView) {
			viewHolder.topView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.topView.setVisibility(View.GONE);
		}

		// Example with three courses: positions 0 and 1 show the divider, position 2 hides it.
		if (isShowDurLineView && position != curriculumVOs.size() - 1) {
			viewHolder.durView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.durView.setVisibility(View.GONE);
		}
		//出场动画...
        if (lastIndex < position) {
            // The animation resource comes from the base library's R class, not this module's.
            Animation scaleAnimation = AnimationUtils.loadAnimation(baseActivity, com.belravia.baselibs.R.anim.list_anim);
            convertView.startAnimation(scaleAnimation);
        }
        // Updated on every bind, so scrolling back lowers it and no animation runs until positions
        // rise again.
        lastIndex = position;
		return convertView;
	}

	/**
	 * Caches the row's child views; filled once when the row is inflated.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView nameView;
		TextView teacherView;
		TextView bknumView;
		TextView yxrqView;
		TextView pricesView;
		TextView oldPricesView;
		TextView brandNameView;
		TextView xqNameView;

		TextView distanceView;
		ImageView favImageView;

		View durView;
		View topView;
	}
}
