/*
 * A single-choice reason list for a ListView. Each row is inflated once and kept; clicking a row's
 * head selects that reason alone and refreshes the list. A type-1 reason shows a text box, and its
 * text is kept in one shared field. getReason reads back the selection and that text, and the
 * optional CallBack hears every edit.
 */
package com.belravia.baselibs.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belravia.baselibs.R;
import com.belravia.baselibs.vo.ReasonVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 原因单选列表：点击一行即选中该行（只选一个），type为1的原因选中后可填写其它原因
 */
public class ReasonAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReasonVO> datas;
    private final ListView listView;
    /**
     * 各行视图（原因很少，固定不复用，保证输入框内容与焦点不丢失）
     */
    private final View[] rows;
    /**
     * 其它原因的输入内容
     */
    private String other = "";
    private CallBack callBack;

    /**
     * 其它原因输入回调
     */
    public interface CallBack {
        void callBack(String other);
    }

    public ReasonAdapter(Context context, List<ReasonVO> datas, ListView listView) {
        this.context = context;
        // A null list becomes an empty one, so getCount is 0 and getReason returns "".
        this.datas = datas == null ? new ArrayList<ReasonVO>() : datas;
        this.listView = listView;
        this.rows = new View[this.datas.size()];
        // 只保留第一个选中项
        boolean found = false;
        // Keeps only the first selected reason: flags [false, true, true] become [false, true,
        // false].
        for (ReasonVO reasonVO : this.datas) {
            if (reasonVO.isSelected()) {
                reasonVO.setSelected(!found);
                found = true;
            }
        }
        if (listView != null) {
            // Lets focusable children such as the other-reason EditText take focus inside list
            // rows.
            listView.setItemsCanFocus(true);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 选中的原因；type为1且填写了内容时返回填写的内容；没有选中时返回""
     */
    public String getReason() {
        for (ReasonVO reasonVO : datas) {
            if (reasonVO.isSelected()) {
                // Typed text is used only when it is not blank: "  late " gives "late", while "
                // " falls back to the reason's name.
                if (reasonVO.getType() == 1 && other.trim().length() > 0) {
                    return other.trim();
                }
                return reasonVO.getName();
            }
        }
        return "";
    }

    /**
     * 选中第position项，其它项取消选中
     */
    private void setSelected(int position) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelected(i == position);
        }
        // The refresh calls getView again, which rebinds the radio button and the input box
        // visibility on the cached rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each position reuses its own cached row, so the EditText's text
        // and listeners stay with that row.
        View row = rows[position];
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.baseviews_item_reason, parent, false);
            row.findViewById(R.id.baseviews_reason_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the position captured when the row was built, which stays correct
                    // because each cached row belongs to one position.
                    setSelected(position);
                }
            });
            EditText otherView = (EditText) row.findViewById(R.id.baseviews_reason_other);
            otherView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every row writes the same field, so the latest edit in any row's box is what
                    // getReason returns.
                    other = s.toString();
                    if (callBack != null) {
                        callBack.callBack(other);
                    }
                }
            });
            rows[position] = row;
        }
        ReasonVO reasonVO = datas.get(position);
        ((TextView) row.findViewById(R.id.baseviews_reason_name)).setText(reasonVO.getName());
        ((RadioButton) row.findViewById(R.id.baseviews_reason_check)).setChecked(reasonVO.isSelected());
        // Only a selected type-1 reason shows the box; when the box is hidden its text remains in
        // other.
        row.findViewById(R.id.baseviews_reason_other).setVisibility(
                reasonVO.isSelected() && reasonVO.getType() == 1 ? View.VISIBLE : View.GONE);
        return row;
    }
}
