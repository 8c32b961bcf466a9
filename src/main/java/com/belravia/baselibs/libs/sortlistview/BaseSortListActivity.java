/*
 * An abstract screen that shows area names grouped by first letter, with search, a side letter
 * index and an optional current-location row. onCreate reads the SortVO and the action name;
 * initDatas then builds and sorts allDatas, and initUI wires up the list, search and index.
 * showDatas is the filtered view that SortAdapter draws. Choosing a row or the location row calls
 * selected, which returns the choice and closes the screen. getFirstLetter derives each group
 * letter from GB2312 codes.
 */
package com.belravia.baselibs.libs.sortlistview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.R;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.vo.AreaCode;
import com.belravia.baselibs.vo.SortVO;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 按首字母分组的选择列表。参数："datas"（SortVO：列表与标题），"actionname"（选中后返回的界面action）。
 * 选中后以actionname启动（带回已有的界面，其onNewIntent收到），附带Serializable的"sortModel"，并关闭本界面
 */
public abstract class BaseSortListActivity extends BaseActivity {
    /**
     * GB2312一级汉字按拼音排列，各首字母的起始区位码
     */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Holds 23 letters, with no I, U or V. Letter i covers codes from SEC_POS[i] up to SEC_POS[i +
     * 1], so SEC_POS needs one more entry than this string has letters.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private SortVO sortVO;
    private String actionName;
    /**
     * 全部数据（已排序）与当前显示的数据
     */
    private final List<SortModel> allDatas = new ArrayList<>();
    /**
     * showDatas is what the adapter and the side index read; filter rebuilds it from allDatas.
     */
    private final List<SortModel> showDatas = new ArrayList<>();
    private SortAdapter adapter;
    private ListView listView;
    private TextView locationView;
    private TextView dialogView;
    /**
     * 当前定位
     */
    private SortModel locationModel;

    /**
     * 列表所在的界面
     */
    protected abstract Context getSortListActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 标题在super.onCreate中读取，先取参数
        sortVO = (SortVO) getIntent().getSerializableExtra("datas");
        actionName = getIntent().getStringExtra("actionname");
        super.onCreate(savedInstanceState);
        // initDatas must run before initUI, because initLetters builds the index from allDatas.
        setContentView(R.layout.baseviews_sort_list);
        initDatas();
        initUI();
    }

    @Override
    protected String titleMessage() {
        return sortVO == null ? "" : sortVO.getTitleName();
    }

    private void initDatas() {
        if (sortVO != null && sortVO.getAreaCodes() != null) {
            for (AreaCode areaCode : sortVO.getAreaCodes()) {
                // A null name is treated as empty, which puts it under #.
                String name = areaCode.getName() == null ? "" : areaCode.getName();
                allDatas.add(new SortModel(name, areaCode.getAdcode(), getFirstLetter(name)));
            }
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(allDatas, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel o1, SortModel o2) {
                // Different groups are ordered by letter with # last; within a group, the
                // Chinese-locale collator orders the names.
                if (!o1.getSortLetters().equals(o2.getSortLetters())) {
                    if ("#".equals(o1.getSortLetters())) {
                        return 1;
                    }
                    if ("#".equals(o2.getSortLetters())) {
                        return -1;
                    }
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                }
                return collator.compare(o1.getName(), o2.getName());
            }
        });
        showDatas.addAll(allDatas);
    }

    private void initUI() {
        listView = (ListView) findViewById(R.id.baseviews_sort_list);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads showDatas through the adapter, so the clicked item
                // matches the filtered list.
                selected((SortModel) parent.getItemAtPosition(position));
            }
        });

        locationView = (TextView) findViewById(R.id.baseviews_sort_location);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getMyLocaltion supplies a location, taps on the location row do nothing.
                if (locationModel != null) {
                    selected(locationModel);
                }
            }
        });
        dialogView = (TextView) findViewById(R.id.baseviews_sort_dialog);

        EditText searchView = (EditText) findViewById(R.id.baseviews_sort_search);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        initLetters();
    }

    /**
     * 右侧字母索引：按住滑动定位到该字母的第一项
     */
    private void initLetters() {
        final LinearLayout lettersView = (LinearLayout) findViewById(R.id.baseviews_sort_letters);
        final List<String> letters = new ArrayList<>();
        // Letters are collected in sorted order without duplicates, so the index mirrors the
        // groups in the full list.
        for (SortModel sortModel : allDatas) {
            if (!letters.contains(sortModel.getSortLetters())) {
                letters.add(sortModel.getSortLetters());
            }
        }
        for (String letter : letters) {
            TextView textView = new TextView(getSortListActivity());
            textView.setText(letter);
            textView.setTextSize(11);
            textView.setTextColor(0xFF666666);
            textView.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 splits the column height equally among the letters.
            lettersView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        lettersView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no data there is no index, so touches are left to other handlers.
                if (letters.isEmpty()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dialogView.setVisibility(View.GONE);
                    return true;
                }
                int height = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
                // Maps the touch height to a letter. With 460 px of content, 23 letters and a
                // touch 100 px below the top padding, 100 * 23 / 460 = 5, which is the sixth
                // letter.
                int index = height <= 0 ? 0 : (int) ((event.getY() - v.getPaddingTop()) * letters.size() / height);
                // Clamps touches above or below the column to the first or last letter.
                index = Math.max(0, Math.min(letters.size() - 1, index));
                String letter = letters.get(index);
                dialogView.setText(letter);
                dialogView.setVisibility(View.VISIBLE);
                // Jumps to the first shown item with that letter; if filtering removed the group,
                // the list stays where it is.
                for (int i = 0; i < showDatas.size(); i++) {
                    if (showDatas.get(i).getSortLetters().equals(letter)) {
                        listView.setSelection(i);
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * 按名称或首字母过滤
     */
    private void filter(String key) {
        showDatas.clear();
        // An empty key restores the full sorted list.
        if (key.length() == 0) {
            showDatas.addAll(allDatas);
        } else {
            for (SortModel sortModel : allDatas) {
                // A name matches by plain substring test; a single character also matches its
                // group letter in any case, so "b" lists every B item.
                if (sortModel.getName().contains(key)
                        || (key.length() == 1 && sortModel.getSortLetters().equalsIgnoreCase(key))) {
                    showDatas.add(sortModel);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示当前定位（省+市），点击即选中
     *
     * @param address 定位地址
     * @param adcode  行政区划代码
     */
    public void getMyLocaltion(String address, Integer adcode) {
        if (address == null) {
            return;
        }
        // The location gets its own letter like any other entry, and a null adcode is stored as
        // null.
        locationModel = new SortModel(address, adcode == null ? null : String.valueOf(adcode), getFirstLetter(address));
        locationView.setText("当前定位：" + address);
        locationView.setVisibility(View.VISIBLE);
    }

    /**
     * 选中后以actionname返回（已有界面走onNewIntent），并关闭本界面
     */
    private void selected(SortModel sortModel) {
        if (sortModel == null) {
            return;
        }
        // Without an action name nothing is returned and the screen just closes.
        if (actionName != null) {
            Intent intent = new Intent(actionName);
            // setPackage restricts the target to this app's own activities.
            intent.setPackage(getPackageName());
            // CLEAR_TOP with SINGLE_TOP brings an existing target back to the front, finishes the
            // activities above it and delivers the intent to its onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("sortModel", sortModel);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有对应的界面时只关闭
            }
        }
        finish();
    }

    /**
     * 名称的首字母：英文字母取大写，GB2312一级汉字按拼音取首字母，其它为#
     */
    static String getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        // Only ASCII letters are upper-cased directly; digits and other symbols go on to the
        // GB2312 lookup and end up as #.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            // Single-byte results skip the lookup and give #; these include characters that GB2312
            // cannot encode, since they are replaced by one byte.
            if (bytes.length == 2) {
                // Subtracting 160 from each byte gives the region and position. Bytes 0xB0 0xA1
                // give 16 * 100 + 1 = 1601, which is inside the first range, so the letter is A.
                // Codes below 1601, or at or above the last entry, fall in no range and give #.
                int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (Exception e) {
            // 不支持GB2312时归入#
        }
        return "#";
    }

    /**
     * Adapter over showDatas that recycles convertView, since its rows hold no state of their own.
     */
    private class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return showDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getSortListActivity()).inflate(R.layout.baseviews_item_sort, parent, false);
            }
            SortModel sortModel = showDatas.get(position);
            TextView catalogView = (TextView) convertView.findViewById(R.id.baseviews_sort_catalog);
            // 每组第一项显示字母
            if (position == 0 || !showDatas.get(position - 1).getSortLetters().equals(sortModel.getSortLetters())) {
                catalogView.setText(sortModel.getSortLetters());
                catalogView.setVisibility(View.VISIBLE);
            } else {
                catalogView.setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.baseviews_sort_name)).setText(sortModel.getName());
            return convertView;
        }
    }
}
