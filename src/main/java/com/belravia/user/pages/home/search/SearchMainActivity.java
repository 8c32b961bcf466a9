/*
 * Search landing screen that shows two sets of keyword chips and a summary panel for the current
 * keyword. The history chips come from SearchKeyDao and are reloaded on every resume, while the
 * hot chips are fetched once from getGJZInfos. The optional "name" extra sets both keyWord and the
 * panel on the first display, and later text arrives through callBack. The category and brand rows
 * open SearchInfoActivity with type 1 or 2 and then record keyWord in history through
 * addSearchHistory. Tapping any chip opens the same activity with that chip's SearchKey.
 */
package com.belravia.user.pages.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.bases.SearchHeaderActivity;
import com.belravia.user.pages.home.SearchInfoActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.database.dao.SearchKeyDao;
import com.belravia.user.storage.database.dao.impl.SearchKeyDaoImpl;
import com.belravia.user.storage.database.model.SearchKey;
import com.belravia.user.storage.vo.KeyValueNumVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMainActivity extends SearchHeaderActivity {

    /**
     * Current search text. It starts as the "name" extra and is replaced only by non-empty
     * callBack values. showbkAction, showBrandAction and addSearchHistory all read it.
     */
    private String keyWord;

    private LinearLayout lsssView;

    private LinearLayout rmssView;

    private SearchKeyDao searchKeyDao;

    private FrameLayout resultview;

    private TextView bkinfoview;

    private TextView brandinfoview;

    /**
     * The "name" extra. onResume sets it to null, so it only affects the screen up to the first
     * resume.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are read from the intent before super.onCreate, so they already hold the
        // extra while the base class initialises.
        name = getIntent().getStringExtra("name");
        keyWord = name;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        searchKeyDao = new SearchKeyDaoImpl();
        initUI();
    }

    private void initUI() {
        rmssView = (LinearLayout) findViewById(R.id.rmss_context_view);
        lsssView = (LinearLayout) findViewById(R.id.lsss_context_view);
        resultview = (FrameLayout) findViewById(R.id.search_result_list_view);
        bkinfoview = (TextView) findViewById(R.id.bk_info_view);
        brandinfoview = (TextView) findViewById(R.id.brand_info_view);
        // Clearing history removes the history chips only when the DAO reports success. A failed
        // delete leaves the list on screen unchanged.
        find(R.id.delete_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isdelete = searchKeyDao.deleteSearchKey();
                if (isdelete) {
                    lsssView.removeAllViews();
                }
            }
        });
        // name may be null here when the screen is opened without the extra.
        initSearch(name);
        if (name != null) {
            setListStyle(name);
        }
        // Hot keywords are requested only here, while history is reloaded in every onResume.
        getZMTJ();
    }

    @Override
    protected String setSearchHint() {
        return getResString(R.string.activity_search_main_title);
    }

    @Override
    public void callBack(String value) {
        super.callBack(value);
        // A true isNotNull is treated as a usable keyword here. Otherwise the summary panel is
        // hidden.
        if (TextUtils.isNotNull(value)) {
            keyWord = value;
            setListStyle(value);
        } else {
            resultview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The summary shown for a "name" extra survives the first resume; later resumes hide it.
        if (name == null) {
            resultview.setVisibility(View.GONE);
        }
        name = null;
        // Reloading on each resume makes entries saved by addSearchHistory before leaving appear
        // as chips on return.
        loadData(lsssView, searchKeyDao.getSearchKeyWithUserIdInLastSearch());
    }

    private void getZMTJ() {
        new AllInterfaceServer().getGJZInfos(new HttpCallBack<String[]>() {
            @Override
            public void onSuccess(String[] data) {
                // Each hot keyword becomes a SearchKey that carries only a name. onFail leaves the
                // hot section as it was.
                List<SearchKey> searchKeys = new ArrayList<>();
                for (String rmtj : data) {
                    SearchKey searchKey = new SearchKey();
                    searchKey.setName(rmtj);
                    searchKeys.add(searchKey);
                }
                loadData(rmssView, searchKeys);
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Rebuilds the container as rows of chips. A new row starts for the first item, or when the
     * summed TextUtils.getLength of the names from the row's first item through the current one
     * exceeds 20. With lengths 8, 8 and 6 the sums are 8, 16 and 22, so the third chip opens row
     * two and doneIndex becomes 2. A name longer than 20 always sits alone in its row. An empty
     * list leaves the container empty.
     */
    private void loadData(LinearLayout linearLayout, List<SearchKey> searchKeys) {
        linearLayout.removeAllViews();
        LinearLayout linearLayoutc = null;
        // Every row matches the parent width, is 34dp high, and has a 10dp bottom margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 34));
        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10));
        int doneIndex = 0;
        int dmaxlength = 0;
        int maxLength = 20;
        int lr = DensityUtil.dip2px(this, 13);
        int rmargin = DensityUtil.dip2px(this, 10);
        for (int i = 0; i < searchKeys.size(); i++) {
            SearchKey searchKey = searchKeys.get(i);
            dmaxlength = 0;
            // The sum is recomputed from doneIndex for each item, so it always covers only the
            // current row including this item.
            for (int index = doneIndex; index <= i; index++) {
                dmaxlength += TextUtils.getLength(searchKeys.get(index).getName());
            }
            if (dmaxlength > maxLength || linearLayoutc == null) {
                linearLayoutc = new LinearLayout(this);
                linearLayoutc.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(linearLayoutc, layoutParams);
                doneIndex = i;
            }
            if (linearLayoutc != null) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams layoutParamscc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Only chips after the first in a row get a 10dp left gap.
                if (linearLayoutc.getChildCount() != 0) {
                    layoutParamscc.setMargins(rmargin, 0, 0, 0);
                }
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(lr, 0, lr, 0);
                textView.setTextSize(13);
                textView.setMaxEms(10);
                textView.setLines(1);
                textView.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_first_text_color));
                textView.setBackground(getSysDrawable(R.drawable.corner_item_search_bg));
                // The whole SearchKey travels with the chip, so a history chip reopens with its
                // stored type while a hot chip carries just the name.
                textView.setTag(searchKey);
                String name = searchKey.getName();
                // A name longer than 20 by getLength is shown as its first 17 characters followed
                // by "...". The tag and the intent still carry the full name.
                if (TextUtils.getLength(name) > maxLength) {
                    name = name.substring(0, 17) + "...";
                }
                textView.setText(name);
                linearLayoutc.addView(textView, layoutParamscc);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchMainActivity.this, SearchInfoActivity.class);
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the text from its plain string, which drops any earlier spans, then colours the
     * characters from start up to start + length (end exclusive). setSpan throws
     * IndexOutOfBoundsException if that end is past the text length.
     */
    private void setDurColor(TextView textView, int start, int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.theme_main_background_color));
        builder.setSpan(redSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Shows the panel and fills both rows from the format strings with value, then requests
     * statistics. The non-null case of loadInfo replaces this text.
     */
    private void setListStyle(String value) {
        resultview.setVisibility(View.VISIBLE);
        String infobk = getResString(R.string.activity_home_first_page_search_class_info);
        String infobrand = getResString(R.string.activity_home_first_page_search_brand_info);
        bkinfoview.setText(String.format(infobk, value));
        brandinfoview.setText(String.format(infobrand, value));
        // Colours from index 2 over value.length() + 2 characters. For value "abc" that covers
        // indices 2 through 6.
        setDurColor(bkinfoview, 2, value.length() + 2);
        setDurColor(brandinfoview, 2, value.length() + 2);
        loadInfo(value);
    }

    /**
     * value is captured by the callback, and only a non-null result re-renders the rows. That
     * re-render colours from index 3 over value.length() characters, so "abc" covers indices 3
     * through 5. On failure the text set by setListStyle stays.
     */
    private void loadInfo(String value) {
        new AllInterfaceServer().getStatistics(value, new HttpCallBack<KeyValueNumVO>() {
            @Override
            public void onSuccess(KeyValueNumVO data) {
                if (data != null) {
                    String infobk = getResString(R.string.activity_home_first_page_search_class_info);
                    String infobrand = getResString(R.string.activity_home_first_page_search_brand_info);
                    bkinfoview.setText(String.format(infobk, value));
                    brandinfoview.setText(String.format(infobrand, value));
                    setDurColor(bkinfoview, 3, value.length());
                    setDurColor(brandinfoview, 3, value.length());
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * A public View-argument method of this form matches the signature of an XML onClick handler.
     * A null or empty keyWord is sent as "" with type 1, but it is not added to history.
     */
    public void showbkAction(View view) {
        String nkeyWord = keyWord;
        if (TextUtils.isNull(nkeyWord)) {
            nkeyWord = "";
        }
        SearchKey searchKey = new SearchKey();
        searchKey.setName(nkeyWord);
        searchKey.setType(1);
        Intent intent = new Intent(this, SearchInfoActivity.class);
        intent.putExtra("searchKey", searchKey);
        startActivity(intent);
        addSearchHistory(1);
    }

    /**
     * Saves keyWord with the given type only when isNull is false and the keyword is not all
     * whitespace. For example, "  " is skipped while " art " is stored as typed.
     */
    private void addSearchHistory(int type) {
        if (!TextUtils.isNull(keyWord)) {
            if (keyWord == null || !keyWord.trim().isEmpty()) {
                SearchKey searchKey = new SearchKey();
                searchKey.setName(keyWord);
                searchKey.setType(type);
                searchKeyDao.addSearchKey(searchKey);
            }
        }
    }

    /**
     * Same flow as showbkAction, but with type 2 for the brand row.
     */
    public void showBrandAction(View view) {
        String nkeyWord = keyWord;
        if (TextUtils.isNull(nkeyWord)) {
            nkeyWord = "";
        }
        SearchKey searchKey = new SearchKey();
        searchKey.setName(nkeyWord);
        searchKey.setType(2);
        Intent intent = new Intent(this, SearchInfoActivity.class);
        intent.putExtra("searchKey", searchKey);
        startActivity(intent);
        addSearchHistory(2);
    }


}
