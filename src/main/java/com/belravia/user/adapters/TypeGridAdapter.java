/*
 * Splits one list of types into pages: an adapter instance serves only page mIndex, holding
 * mPargerSize items, so position 0 maps to list index mIndex * mPargerSize. Each item shows the
 * type name and an icon loaded from its URL, except a type with code -100, which shows the local
 * all_type image.
 */
package com.belravia.user.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.user.app.UserApplication;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import java.util.List;

public class TypeGridAdapter extends BaseAdapter {
	private List<TypeVO> lists;
	private Context context;
	private int mIndex;
	private int mPargerSize;

	public TypeGridAdapter(Context context, List<TypeVO> lists, int mIndex, int mPargerSize) {
		this.context = context;
		this.lists = lists;
		this.mIndex = mIndex;
		this.mPargerSize = mPargerSize;
	}

	@Override
	public int getCount() {
		// Full page unless this is the last one, which gets the remainder: with 10 types and page
		// size 8, page 0 holds 8 and page 1 holds 10 - 8 = 2.
		return lists.size() > (mIndex + 1) * mPargerSize ? mPargerSize : lists.size() - mIndex * mPargerSize;
	}

	@Override
	public TypeVO getItem(int position) {
		return lists.get(mIndex * mPargerSize + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index in the whole list, so ids differ across pages.
		return mIndex * mPargerSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.view_type_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.type_name_view);
			holder.iv_nul = (ImageView) convertView.findViewById(R.id.type_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TypeVO typeVO = lists.get(position + mIndex * mPargerSize);
		holder.tv_name.setText(typeVO.getName());
		// Code -100 takes a bundled drawable instead of loading an icon URL.
		if (typeVO.getCode() == -100) {
			holder.iv_nul.setImageDrawable(context.getResources().getDrawable(R.mipmap.all_type));
		} else {
			UserApplication.application.getDisplayImageOptions(typeVO.getIco_url(), holder.iv_nul);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private ImageView iv_nul;
	}
}
