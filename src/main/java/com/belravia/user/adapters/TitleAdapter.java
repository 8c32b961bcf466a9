/*
 * Draws a row of titles as "name(count)", colouring the selected one with the theme colour and its
 * underline, others with the default text colour and a transparent underline. Counts change two
 * ways: refresh writes the count into the TypeVO and redraws all rows, while setNum writes text
 * straight into the TextView last bound for that position without touching the data. After setNum,
 * the next redraw shows the TypeVO count again. setSelectedItem only stores the index, so a redraw
 * such as refresh is needed to move the highlight.
 */
package com.belravia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 切换显示的列表
 */
public class TitleAdapter extends BaseAdapter {
    /**
     * A null list from the constructor becomes empty, so getCount and getView never see null.
     */
    private List<TypeVO> data; //小类
    private LayoutInflater layoutInflater;
    private UserBaseActivity context;
    /**
     * Position drawn as selected; 0 means the first title is highlighted before any call.
     */
    private int selectedIndex = 0;
    /**
     * Filled in getView, keyed by position as a string. Each row's title is kept only under the
     * last position it showed, and positions never drawn are absent.
     */
    private Map<String, TextView> titleview = new HashMap<String, TextView>();


    public TitleAdapter(UserBaseActivity context, List<TypeVO> data) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data == null ? new ArrayList<TypeVO>() : data;
    }

    /**
     * An index past the end changes no data but still redraws.
     */
    public void refresh(int index, int num) {
        if (data.size() > index) {
            TypeVO typeVO = data.get(index);
            typeVO.setCount(num);
        }
        notifyDataSetChanged();
    }

    public void setNum(int index, int num) {
        // Does nothing unless a TextView is currently stored for that position, i.e. the row has
        // been drawn.
        TextView view = titleview.get(String.valueOf(index));
        if (view != null) {
            TypeVO typeVO = data.get(index);
            view.setText(typeVO.getName() + "(" + num + ")");
        }
    }


    /**
     * Stores the index without notifying the list.
     */
    public void setSelectedItem(int postion) {
        this.selectedIndex = postion;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
            convertView = layoutInflater.inflate(R.layout.view_list_line_title, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            viewHolder.buttomLine = convertView.findViewById(R.id.b_line_view);
            viewHolder.sLine = convertView.findViewById(R.id.h_line_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TypeVO typeVO = data.get(position);
        viewHolder.nameView.setText(typeVO.getName() + "(" + typeVO.getCount() + ")");
        // 复用的行先去掉它原来位置的记录,免得写到别的项上
        titleview.values().remove(viewHolder.nameView);
        titleview.put(String.valueOf(position), viewHolder.nameView);
        // Only the position equal to selectedIndex gets the theme colour for both text and
        // underline.
        if (selectedIndex == position) {
            viewHolder.nameView.setTextColor(context.getSysColor(R.color.theme_main_background_color));
            viewHolder.buttomLine.setBackgroundColor(context.getSysColor(R.color.theme_main_background_color));
        } else {
            viewHolder.nameView.setTextColor(context.getSysColor(R.color.default_first_text_color));
            viewHolder.buttomLine.setBackgroundColor(context.getSysColor(R.color.theme_transparent_style));
        }
        return convertView;
    }


    class ViewHolder {
        TextView nameView;
        View buttomLine;
        View sLine;
    }

}
