/*
 * Shows brands as grid items with name and logo, reusing item views through a ViewHolder; refresh
 * swaps in a new list, turning null into an empty one, and redraws.
 */
package com.belravia.user.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.user.app.UserApplication;
import com.belravia.user.storage.vo.BrandVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class TJBrandAdapter extends BaseAdapter {
	private List<BrandVO> lists;
	private Context context;

	public TJBrandAdapter(Context context, List<BrandVO> lists) {
		this.context = context;
		this.lists = lists == null ? new ArrayList<BrandVO>() : lists;
	}

	public void refresh(List<BrandVO> lists) {
		this.lists = lists == null ? new ArrayList<BrandVO>() : lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the grid at twelve items: 20 brands give 12, 5 brands give 5; getItem itself has no
		// cap.
		if (lists.size() <= 12) {
			return lists.size();
		}

		return 12;
	}

	@Override
	public BrandVO getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.view_tj_brand_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.type_name_view);
			holder.iv_nul = (ImageView) convertView.findViewById(R.id.type_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BrandVO brandVO = lists.get(position);
		holder.tv_name.setText(brandVO.getBrand_name());
		// The logo is loaded into the item's ImageView through the application's image helper on
		// every bind, so a reused item gets the new brand's logo.
		UserApplication.application.getDisplayImageOptions(brandVO.getBrand_logo(), holder.iv_nul);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private ImageView iv_nul;
	}
}
