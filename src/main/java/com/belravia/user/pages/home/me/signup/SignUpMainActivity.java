/*
 * Shows the signed-in user's sign-up orders as a tabbed, paged list and lets them view, cancel,
 * delete or open the course for each order. initUI links a title grid and a ViewPager so that
 * choosing a tab or swiping a page keeps the two in step. resetUI then builds one page per type
 * entry. Each page is a pull-to-refresh list whose PageManager fetches pages from
 * BuyServer.getOrderAheadList into a SignUpAdapter. Each row offers actions based on its order
 * status. Detail screens are opened for a result, and a RESULT_OK return makes onActivityResult
 * refresh the current page.
 */
package com.belravia.user.pages.home.me.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.adapter.ReasonAdapter;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.baselibs.vo.ReasonVO;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.adapters.PageViewAdapter;
import com.belravia.user.libs.utils.PageManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.storage.vo.order.SignUpVO;
import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SignUpMainActivity extends UserBaseActivity {
    /**
     * Request code used when the detail screen is opened from a row; onActivityResult refreshes
     * only when a result comes back with this code.
     */
    private final int REFRESH_TAG = 1001;
    private GridView titleView;
    private ViewPager viewpager;
    /**
     * Holds one page view per tab, in the same order as the title grid and the ViewPager, so a
     * pager position can be used directly as an index here.
     */
    private List<MyPullToRefreshSwipeMenuListView> myPullToRefreshSwipeMenuListViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up the grid and pager in it.
        setContentView(R.layout.activity_sign_up_main);
        initUI();
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_signup_main_title);
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        titleView = find(R.id.title_grideview, null);
        viewpager = find(R.id.viewpager, null);
        // Tapping a tab moves the pager, and the page listener below moves the highlight when the
        // user swipes, so both inputs end at the same selection.
        titleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check skips highlighting when no adapter has been set on the grid and
                // only moves the pager.
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter();
                if (titleAdapter != null) {
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
                viewpager.setCurrentItem(position);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TitleAdapter adapter = (TitleAdapter) titleView.getAdapter();
                if (adapter != null) {
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Listeners are registered first; resetUI then sets the adapters they read.
        resetUI();

    }

    /**
     * Builds the tab list, with one entry named "全部" and code 0 here, and creates one page for
     * each entry. With one entry the grid gets 1 column and the pager gets 1 page at position 0.
     */
    private void resetUI() {

        List<TypeVO> data = new ArrayList<>();
        data.add(new TypeVO("全部", 0));

        titleView.setVisibility(View.GONE);
        // One column per entry keeps all tabs in a single row.
        titleView.setNumColumns(data.size());
        TitleAdapter titleAdapter = new TitleAdapter(this, data);
        titleView.setAdapter(titleAdapter);
        for (TypeVO typeVO : data) {
            // Each page keeps its own TypeVO, so its server calls send that entry's code.
            MyBrandPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = new MyBrandPullToRefreshSwipeMenuListView(this, typeVO);
            myPullToRefreshSwipeMenuListViews.add(myPullToRefreshSwipeMenuListView);
            myPullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
        // The pager adapter gets the same list, so pager position i shows element i of
        // myPullToRefreshSwipeMenuListViews.
        PageViewAdapter brandViewPagerAdapter = new PageViewAdapter(myPullToRefreshSwipeMenuListViews);
        viewpager.setAdapter(brandViewPagerAdapter);

    }


    /**
     * A list page tied to one type entry, whose PageManager pages SignUpVO results into a
     * SignUpAdapter. getPageManager exposes the manager so the activity can refresh the page from
     * outside.
     */
    public class MyBrandPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {
        private PageManager pageManager = new PageManager<SignUpVO>();

        public MyBrandPullToRefreshSwipeMenuListView(Context context, final TypeVO typeVO) {
            super(context);
            setDivider(null);
            // Links this activity, this list view and a new SignUpAdapter through the manager; the
            // CallServer callback is the manager's only way to fetch data.
            pageManager.createPageManager(SignUpMainActivity.this, this, new SignUpAdapter(SignUpMainActivity.this), new PageManager.CallServer() {
                @Override
                public void getDatas(int pageIndex, final HttpCallBack callback) {
                    // Passes the requested page index and this page's type code to the server and
                    // relays success or failure unchanged to the manager's callback.
                    new BuyServer().getOrderAheadList(pageIndex, typeVO.getCode(), new HttpCallBack<BasePage<SignUpVO>>() {
                        @Override
                        public void onSuccess(BasePage<SignUpVO> data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onFail(String msg) {
                            callback.onFail(msg);
                        }
                    });
                }
            });
        }

        public PageManager getPageManager() {
            return pageManager;
        }

        /**
         * Loading starts through this hook rather than in the constructor.
         */
        @Override
        public void firstLoad() {
            pageManager.loadData();
        }
    }

    /**
     * Reacts only to a RESULT_OK return for REFRESH_TAG, that is, from the detail screen opened by
     * a row's first button. It then refreshes just the page currently shown; for example, with the
     * pager on item 0 it refreshes list entry 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REFRESH_TAG) {
            int index = viewpager.getCurrentItem();
            // The cast holds because resetUI adds only MyBrandPullToRefreshSwipeMenuListView
            // instances to this list.
            MyBrandPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = (MyBrandPullToRefreshSwipeMenuListView) myPullToRefreshSwipeMenuListViews.get(index);
            if (myPullToRefreshSwipeMenuListView != null) {
                myPullToRefreshSwipeMenuListView.getPageManager().refresh();
            }

        }
    }

    /**
     * Renders the tab titles and highlights the entry at selectedIndex.
     */
    public class TitleAdapter extends BaseAdapter {
        private List<TypeVO> data;
        /**
         * Starts at 0 to match the pager, which opens on its first page.
         */
        private int selectedIndex = 0;
        private LayoutInflater layoutInflater;

        public TitleAdapter(Context context, List<TypeVO> data) {
            this.layoutInflater = LayoutInflater.from(context);
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.data = data == null ? new ArrayList<TypeVO>() : data;
        }

        /**
         * Only records the index; callers must call notifyDataSetChanged for the highlight to
         * redraw.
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
            // Inflates and caches child lookups only for new views; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.view_brand_list_title, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                viewHolder.buttomLine = convertView.findViewById(R.id.b_line_view);
                viewHolder.sLine = convertView.findViewById(R.id.h_line_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TypeVO typeVO = data.get(position);
            viewHolder.nameView.setText(typeVO.getName());
            // Both branches set background and text colour, because a recycled view may still
            // carry the other style.
            if (selectedIndex == position) {
                viewHolder.nameView.setBackground(getSysDrawable(R.drawable.corner_brand_item_selected_view_bg));
                viewHolder.nameView.setTextColor(Color.WHITE);
            } else {
                viewHolder.nameView.setBackground(getSysDrawable(R.drawable.corner_brand_item_unselected_view_bg));
                viewHolder.nameView.setTextColor(getResources().getColor(com.belravia.baselibs.R.color.default_second_text_color));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            View buttomLine;
            View sLine;
        }
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    /**
     * Binds one sign-up order per row; the label, button texts, button visibility and click
     * actions all depend on the order status.
     */
    class SignUpAdapter extends PageAdapter<SignUpVO> {

        public SignUpAdapter(UserBaseActivity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_sign_up_main_item, null);
                viewHolder.realnameview = (ImageView) convertView.findViewById(R.id.realname_image_view);
                viewHolder.agencynameview = (TextView) convertView.findViewById(R.id.org_name_view);
                viewHolder.stateview = (TextView) convertView.findViewById(R.id.state_view);
                viewHolder.classimageview = (ImageView) convertView.findViewById(R.id.class_logo_image);
                viewHolder.classnameview = (TextView) convertView.findViewById(R.id.name_view);
                viewHolder.pricesview = (TextView) convertView.findViewById(R.id.price_view);
                viewHolder.stdnameview = (TextView) convertView.findViewById(R.id.stu_name_view);
                viewHolder.stdphoneview = (TextView) convertView.findViewById(R.id.stu_phone_view);
                viewHolder.itemview1 = (TextView) convertView.findViewById(R.id.managet_item1_view);
                viewHolder.itemview2 = (TextView) convertView.findViewById(R.id.managet_item2_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // datas and layoutInflater come from PageAdapter; datas is the list the page manager
            // fills.
            final SignUpVO signUpVO = datas.get(position);
            viewHolder.agencynameview.setText(signUpVO.getAgency_name());

            BaseApplication.application.getDisplayImageOptions(signUpVO.getCourse_img(), viewHolder.classimageview);
            viewHolder.classnameview.setText(signUpVO.getCourse_name());

            viewHolder.pricesview.setText(signUpVO.getCourse_money());

            viewHolder.stdnameview.setText(signUpVO.getStudent_name());
            viewHolder.stdphoneview.setText(signUpVO.getStudent_phone());


            // For a status other than 1, 2 or 3, no branch runs and the state label is set to an
            // empty string.
            String statemsg = "";
            // Captured as final so the click handlers act on the status this row had when it was
            // bound.
            final int state = signUpVO.getOrder_status();
            // Status 1 shows details and cancel, status 2 shows details and enter course, and
            // status 3 shows only delete. Each branch sets both buttons' visibility, so a recycled
            // row never keeps a button from its previous item.
            if (state == 1) {
                statemsg = "等待审核";
                viewHolder.itemview1.setText("查看详情");
                viewHolder.itemview2.setText("取消报名");
                viewHolder.itemview1.setVisibility(View.VISIBLE);
                viewHolder.itemview2.setVisibility(View.VISIBLE);
                viewHolder.stateview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
            } else if (state == 2) {
                statemsg = "审核通过";
                viewHolder.itemview1.setText("查看详情");
                viewHolder.itemview2.setText("进入班课");
                viewHolder.itemview1.setVisibility(View.VISIBLE);
                viewHolder.itemview2.setVisibility(View.VISIBLE);
                viewHolder.stateview.setTextColor(getSysColor(R.color.theme_main_background_color));
            } else if (state == 3) {
                statemsg = "已取消";
                viewHolder.itemview1.setText("删除");
                viewHolder.itemview1.setVisibility(View.VISIBLE);
                viewHolder.itemview2.setVisibility(View.GONE);
                viewHolder.stateview.setTextColor(getSysColor(com.belravia.baselibs.R.color.default_second_text_color));
            }
            viewHolder.stateview.setText(statemsg);

            // Listeners are set again on every bind, so a recycled row acts on its current order
            // rather than an earlier one.
            viewHolder.itemview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen for a result with REFRESH_TAG, so a RESULT_OK return
                    // reloads the current page.
                    if (state == 1 || state == 2) {
                        Intent intent = new Intent(SignUpMainActivity.this, SignUpDetailActivity.class);
                        intent.putExtra("signUpVO", signUpVO);
                        SignUpMainActivity.this.startActivityForResult(intent, REFRESH_TAG);
                    } else if (state == 3) {
                        // Asks for confirmation first. On confirm it sends the order id with no
                        // reason and status value 4. On success the row is removed locally; on
                        // failure only the loading view is hidden and the row stays.
                        showDeleteDialog(SignUpMainActivity.this, new DeleteCallBackInterface() {
                            @Override
                            public void delete() {
                                showLoadingView();
                                new BuyServer().updateOrderAhead(signUpVO.getId(), null, 4, new HttpCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        hindLoadingView();
                                        // List.remove(Object) matches by equals, and the adapter
                                        // then redraws without another server call.
                                        datas.remove(signUpVO);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        hindLoadingView();
                                    }
                                });
                            }
                        });

                    }


                }
            });

            viewHolder.itemview2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == 1) {
                        // Opens the cancel sheet built by getButtomView for this order.
                        ButtomFromView.newInstance(getButtomView(signUpVO), SignUpMainActivity.this).showView();
                    } else if (state == 2) {
                        // Builds a CurriculumVO holding only the course id and URL from the order,
                        // which is what is handed to the course detail screen.
                        CurriculumVO curriculumVO = new CurriculumVO();
                        curriculumVO.setCourse_id(signUpVO.getCourse_id());
                        curriculumVO.setCourse_url(signUpVO.getCourse_url());
                        CurriculumDetailActivity.toCurriculumDetailActivity(SignUpMainActivity.this, curriculumVO);
                    } else if (state == 3) {

                    }
                }
            });

            return convertView;
        }

        /**
         * 取消报名View的处理
         */
        private View getButtomView(final SignUpVO signUpVO) {

            final View view = LayoutInflater.from(SignUpMainActivity.this).inflate(R.layout.view_unpass_reson_buttom, null);
            List<ReasonVO> reasonVOs = new ArrayList<>();
            reasonVOs.add(new ReasonVO("开课时间太久", true, 0));
            reasonVOs.add(new ReasonVO("班课位置太远不适合", false, 0));
            reasonVOs.add(new ReasonVO("更换其他班课", false, 0));
            reasonVOs.add(new ReasonVO("操作有误，学员信息不正确", false, 0));
            reasonVOs.add(new ReasonVO("其它原因", false, 0));
            ListView listView = (ListView) view.findViewById(R.id.selected_item_listview);
            final ReasonAdapter reasonAdapter = new ReasonAdapter(SignUpMainActivity.this, reasonVOs, listView);
            listView.setAdapter(reasonAdapter);
            TextView titleview = (TextView) view.findViewById(R.id.title_view);
            TextView desview = (TextView) view.findViewById(R.id.des_view);
            titleview.setText("取消报名");
            desview.setText("请选择取消报名原因，报名一旦取消不可恢复！");

            View closeView = view.findViewById(R.id.close_view);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                    buttomFromView.hideView();
                }
            });

            //提交
            view.findViewById(R.id.submmit_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits only when the adapter returns a reason that TextUtils.isNull does
                    // not reject; otherwise the tap does nothing.
                    String reaon = reasonAdapter.getReason();
                    if (!TextUtils.isNull(reaon)) {
                        showLoadingView();
                        // Sends status value 3 with the reason. On success the sheet is hidden,
                        // the local order is set to status 3 and a redraw rebinds the row with the
                        // state-3 layout, showing only delete. On failure the sheet stays open.
                        new BuyServer().updateOrderAhead(signUpVO.getId(), reaon, 3, new HttpCallBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                hindLoadingView();
                                ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                                buttomFromView.hideView();
                                signUpVO.setOrder_status(3);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String msg) {
                                hindLoadingView();
                            }
                        });
                    }
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so rebinding a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            ImageView realnameview;
            TextView agencynameview;
            TextView stateview;
            ImageView classimageview;
            TextView classnameview;
            TextView pricesview;
            TextView stdnameview;
            TextView stdphoneview;
            TextView itemview1;
            TextView itemview2;
        }

    }


}
