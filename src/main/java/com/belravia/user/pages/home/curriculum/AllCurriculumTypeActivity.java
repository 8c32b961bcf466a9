/*
 * Shows a two-pane browser of curriculum types fetched from AllInterfaceServer. The left list
 * holds the top-level types and the right list shows the sons of the selected one. Each son is a
 * header followed by its own children, laid out two per row as tappable labels. Tapping a left row
 * records the selection, gives the right list a new adapter and redraws the left rows so only the
 * selection is highlighted. Tapping a child label briefly highlights it and opens
 * CurriculumSearchActivity with that type's name and code. The search icon in the action bar opens
 * SearchMainActivity.
 */
package com.belravia.user.pages.home.curriculum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.search.SearchMainActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.CurriculumTypeVO;
import com.belravia.user.storage.vo.MenuVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class AllCurriculumTypeActivity extends UserBaseActivity {
    private ListView firstListView;
    private ListView contentListView;
    /**
     * Pixel width given to each child label in the right pane. It stays 0 until initUI computes
     * it, and every label built by sethalfView reads it.
     */
    private int viewWith = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_curriculum_type);
        initUI();
        // initUI must run before loadData, because the server callback needs both list views and
        // every label needs viewWith.
        loadData();
    }

    @Override
    protected RightResourceInterface rightResource() {
        return new RightResourceInterface() {
            @Override
            public String viewTitle() {
                return null;
            }

            @Override
            public Drawable viewIcon() {
                // Besides returning the search icon, this configures the right action bar slot as
                // a side effect: a selectable background, clickable, visible, and 20dp of
                // horizontal padding.
                View contentview = actionBar.getCustomView().findViewById(R.id.action_bar_content_default_right);
                contentview.setBackgroundDrawable(getSysDrawable(R.drawable.view_selected_state));
                contentview.setClickable(true);
                View rightview = actionBar.getCustomView().findViewById(R.id.action_bar_default_right);
                rightview.setVisibility(View.VISIBLE);
                int lr = DensityUtil.dip2px(AllCurriculumTypeActivity.this, 20);
                contentview.setPadding(lr, 0, lr, 0);
                return BitmapUtils.getDrawable(AllCurriculumTypeActivity.this, R.mipmap.nav_search);
            }
        };
    }

    @Override
    protected void rightClieck() {
        super.rightClieck();
        Intent intent = new Intent(this, SearchMainActivity.class);
        startActivity(intent);
    }

    private void initUI() {
        Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Takes 150dp out of the visible window width and halves the rest, so two labels fit on a
        // row. For example, with a 1080px frame and 150dp converting to 450px, each label gets
        // (1080 - 450) / 2 = 315px.
        viewWith = (rectangle.width() - DensityUtil.dip2px(this, 150)) / 2;
        firstListView = (ListView) findViewById(R.id.first_content_view);
        contentListView = (ListView) findViewById(R.id.content_view);
    }

    private void loadData() {
        new AllInterfaceServer().getCurriculumTypeVOs(new HttpCallBack<List<CurriculumTypeVO>>() {
            @Override
            public void onSuccess(List<CurriculumTypeVO> datas) {
                // A null or empty result leaves both lists without adapters. Otherwise the right
                // pane starts on the sons of the first type, which matches selectedIndex starting
                // at 0.
                if (datas != null && datas.size() > 0) {
                    firstListView.setAdapter(new FirstTypeAdapter(datas, AllCurriculumTypeActivity.this));
                    contentListView.setAdapter(new ContentTypeAdapter(datas.get(0).getSons(), AllCurriculumTypeActivity.this));
                }
            }

            @Override
            public void onFail(String msg) {
                toastMessage(msg);
            }
        });
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_curriculum_all_type_bk);
    }

    class FirstTypeAdapter extends BaseAdapter {
        private List<CurriculumTypeVO> curriculumTypeVOs;
        private LayoutInflater layoutInflater;
        /**
         * Position of the highlighted left row. It starts at 0 to match the first type's sons that
         * loadData shows initially.
         */
        private int selectedIndex = 0;
        private BaseActivity baseActivity;

        public FirstTypeAdapter(List<CurriculumTypeVO> curriculumTypeVOs, BaseActivity context) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            if (curriculumTypeVOs == null) {
                curriculumTypeVOs = new ArrayList<>();
            }
            baseActivity = context;
            this.curriculumTypeVOs = curriculumTypeVOs;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return curriculumTypeVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return curriculumTypeVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = layoutInflater.inflate(R.layout.activity_all_curriculum_type_item, null);
                viewHodler.titleView = (TextView) convertView.findViewById(R.id.type_name_view);
                viewHodler.bgView = convertView.findViewById(R.id.type_line_view);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            final CurriculumTypeVO curriculumTypeVO = curriculumTypeVOs.get(position);
            viewHodler.titleView.setText(curriculumTypeVO.getName());
            final View lineview = viewHodler.bgView;
            final TextView titleview = viewHodler.titleView;
            viewHodler.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the selection, gives the right list a fresh adapter built from this
                    // type's sons, then notifies the list so every visible row is rebound and only
                    // the new selection keeps the highlight.
                    selectedIndex = position;
                    contentListView.setAdapter(new ContentTypeAdapter(curriculumTypeVO.getSons(), AllCurriculumTypeActivity.this));
                    notifyDataSetChanged();
                }
            });
            // Both branches set all three properties, because a recycled row may still carry the
            // other state's colours.
            if (position == selectedIndex) {
                lineview.setBackground(baseActivity.getSysDrawable(R.color.theme_main_background_color));
                titleview.setTextColor(baseActivity.getSysColor(R.color.theme_main_background_color));
                titleview.setBackground(baseActivity.getSysDrawable(R.color.white));
            } else {
                lineview.setBackground(baseActivity.getSysDrawable(R.color.theme_transparent_style));
                titleview.setTextColor(baseActivity.getSysColor(R.color.default_first_text_color));
                titleview.setBackground(baseActivity.getSysDrawable(R.color.theme_transparent_style));
            }
            return convertView;
        }

        class ViewHodler {
            TextView titleView;
            View bgView;
        }

    }

    class ContentTypeAdapter extends BaseAdapter {
        private List<CurriculumTypeVO> curriculumTypeVOs;
        private LayoutInflater layoutInflater;
        private BaseActivity context;
        /**
         * Created with the adapter, so the delayed colour reset in sethalfView is posted back to
         * the thread that built it.
         */
        private Handler handler = new Handler();

        public ContentTypeAdapter(List<CurriculumTypeVO> curriculumTypeVOs, BaseActivity context) {
            if (curriculumTypeVOs == null) {
                curriculumTypeVOs = new ArrayList<>();
            }
            this.context = context;
            this.curriculumTypeVOs = curriculumTypeVOs;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return curriculumTypeVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return curriculumTypeVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null) {
                viewHodler = new ViewHodler();
                convertView = layoutInflater.inflate(R.layout.activity_all_curriculum_type_child_item, null);
                viewHodler.titleView = (TextView) convertView.findViewById(R.id.type_name_view);
                viewHodler.bgView = convertView.findViewById(R.id.type_line_view);
                viewHodler.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_content_view);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            final CurriculumTypeVO curriculumTypeVO = curriculumTypeVOs.get(position);
            viewHodler.titleView.setText(curriculumTypeVO.getName());
            // Recycled rows still hold labels from their previous binding, so these are cleared
            // before the child rows are rebuilt.
            viewHodler.linearLayout.removeAllViews();
            List<CurriculumTypeVO> childs = curriculumTypeVO.getSons();
            if (childs != null && childs.size() > 0) {
                LinearLayout itemview = null;
                for (int i = 0; i < childs.size(); i++) {
                    final CurriculumTypeVO curriculumTypeVO1 = childs.get(i);
                    // two child types per row
                    if (i % 2 == 0) {
                        // An even index starts a new horizontal row with a 15dp bottom margin, and
                        // an odd index is added to that same row. For example, 5 children give
                        // rows [0,1], [2,3] and [4].
                        itemview = new LinearLayout(context);
                        itemview.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 15));
                        viewHodler.linearLayout.addView(itemview, layoutParams);
                    }
                    if (itemview != null)
                        sethalfView(itemview, curriculumTypeVO1);
                }
            }
            viewHodler.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        class ViewHodler {
            TextView titleView;
            View bgView;
            LinearLayout linearLayout;
        }

        /**
         * Adds one fixed-width label of viewWith pixels to the given row, and wires its tap to
         * open a search filtered by this child type.
         */
        private void sethalfView(LinearLayout itemview, final CurriculumTypeVO curriculumTypeVO1) {

            final TextView textView = new SelectedView(context);
            textView.setText(curriculumTypeVO1.getName());
            textView.setTextSize(13f);
            // Text size, an em limit and 10dp of right padding keep a long name from running into
            // the neighbouring label.
            textView.setMaxEms(7);
            textView.setPadding(0, 0, DensityUtil.dip2px(context, 10), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams layoutParamst = new LinearLayout.LayoutParams(viewWith, ViewGroup.LayoutParams.MATCH_PARENT);
            itemview.addView(textView, layoutParamst);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight colour is applied at once and reset 500ms later by the
                    // handler. The activity is started straight away without waiting for the
                    // reset.
                    textView.setTextColor(context.getSysColor(R.color.theme_main_background_color));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textView.setTextColor(context.getSysColor(R.color.default_first_text_color));
                        }
                    }, 500);
                    Intent intent = new Intent(AllCurriculumTypeActivity.this, CurriculumSearchActivity.class);
                    // Only the name and code are copied from the type into the MenuVO, which is
                    // passed under the "menuVO" extra.
                    MenuVO menuVO = new MenuVO();
                    menuVO.setName(curriculumTypeVO1.getName());
                    menuVO.setCode(curriculumTypeVO1.getCode());
                    intent.putExtra("menuVO", menuVO);
                    startActivity(intent);
                }
            });

        }

        /**
         * A plain TextView subclass that adds nothing beyond its constructor.
         */
        class SelectedView extends TextView {
            public SelectedView(Context context) {
                super(context);
            }
        }
    }

}
