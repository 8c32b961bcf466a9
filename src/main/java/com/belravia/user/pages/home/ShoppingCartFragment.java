/*
 * Shows the shopping cart as a list of organizations, each with a nested list of cart courses, and
 * lets the user tick single courses or whole organizations and then buy, follow or delete the
 * ticked ones. loadData fetches the cart through BuyServer; when the cart comes back empty, the
 * fragment switches to an empty view and fills a course list from AllInterfaceServer instead. The
 * check flags live on the SCOrgInfo and ShoppingCartVO objects held by the inner adapter. Each
 * selection change is followed by selectedItemInfo, which redraws the price bar, and by
 * setAllSelected, which syncs the two select-all images. initUI must run before loadData or any
 * click, because both use the views it binds.
 */
package com.belravia.user.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.pages.RootFragment;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.adapters.BuyCurriculumAdapter;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.me.order.BeSureOrderActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartFragment extends RootFragment {

    /**
     * The hosting activity, cast in initUI. It supplies loading indicators, toasts and drawables,
     * and it starts the detail and order screens.
     */
    private BaseActivity baseActivity;

    /**
     * Assigned only through newInstance and owned by the host. deleteOrBuy switches its text, and
     * the adapter's notifyDataSetChanged shows it only while the cart has at least one
     * organization.
     */
    public TextView editView;

    private ListView shoppingcarts;

    private SCOrgListAdapter scorgListAdapter;

    private View buyButtomView;

    private View deleteButtomView;

    private TextView totalPriceView; //总体报价

    private TextView pricesInfoView; //价格信息

    private ImageView buyImageView;

    private ImageView favDeleteImageView;

    /**
     * Starts true. While it is true, organization rows show their check box and getSelectedPrices
     * counts only ticked courses; when it is false, every course is counted and the row boxes are
     * hidden.
     */
    private boolean isEditShoppingCartFalg = true; //是否处于编辑购物车状态

    private ListView hotClassListView;

    private View noticesView;

    private CurriculumAdapter curriculumAdapter; //热门课程

    private View empContentView;

    private View contentView;
    private TextView toBuyView; //去购买

    /**
     * Cleared after the first cart response, whether it succeeded or failed. Later reloads
     * therefore run without the loading indicator.
     */
    private boolean isFirst = true; //是否第一次加载，代表显示加载圈

    /**
     * The edit label is handed over by direct field assignment, and the arguments bundle is left
     * empty.
     */
    public final static ShoppingCartFragment newInstance(TextView edit) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        fragment.editView = edit;
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewDidLoad() {

    }

    @Override
    protected int getContentViewResource() {
        return R.layout.fragment_home_shopping_cart;
    }

    /**
     * Binds every view once. It also wires the select-all images and the bottom-bar buttons to the
     * shared onClickListener.
     */
    @Override
    protected void initUI() {
        baseActivity = (BaseActivity) getActivity();
        noticesView = find(R.id.content_view, null);
        empContentView = find(R.id.emp_sc_content_view, null);
        contentView = find(R.id.sc_content_view, null);
        shoppingcarts = (ListView) find(R.id.shopping_cart_list_view, null);
        scorgListAdapter = new SCOrgListAdapter(baseActivity, null);
        shoppingcarts.setAdapter(scorgListAdapter);

        buyButtomView = find(R.id.buy_content_view, null);
        deleteButtomView = find(R.id.delete_content_view, null);
        totalPriceView = (TextView) find(R.id.totle_price_view, null);
        pricesInfoView = (TextView) find(R.id.price_info_view, null);
        buyImageView = (ImageView) find(R.id.choice_buy_image, onClickListener);
        favDeleteImageView = (ImageView) find(R.id.choice_all_delete_image, onClickListener);

        hotClassListView = (ListView) find(R.id.tjbk_list_view, null);
        curriculumAdapter = new CurriculumAdapter(baseActivity, null);
        curriculumAdapter.setShowDurLineView(true);
        curriculumAdapter.setShowTopDurLineView(false);
        hotClassListView.setAdapter(curriculumAdapter);
        // Because a header view is added below, positions include it. getItemAtPosition returns
        // null for a header added without data, so the null check ignores taps on the header.
        hotClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurriculumVO curriculumVO = (CurriculumVO) parent.getItemAtPosition(position);

                if (curriculumVO != null) {
                    CurriculumDetailActivity.toCurriculumDetailActivity(baseActivity, curriculumVO);
                }
            }
        });
        hotClassListView.addHeaderView(LayoutInflater.from(baseActivity).inflate(R.layout.fragment_home_shopping_cart_emp_header, null));

        toBuyView = (TextView) find(R.id.to_buy_view, onClickListener);
        find(R.id.close_content_view, onClickListener);
        find(R.id.to_gz_view, onClickListener);
        find(R.id.to_delete_view, onClickListener);

    }

    /**
     * One listener serves the notice close button, the buy, follow and delete buttons, and both
     * select-all images, and it dispatches on the view id. Each select-all image stores its state
     * in its tag: null means unticked and an empty string means ticked.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close_content_view) {
                noticesView.setVisibility(View.GONE);
            } else if (v.getId() == R.id.to_buy_view) { //去购买
                // getSelectedSCOrgInfo returns null when no course is ticked, and that null is
                // what leads to the toast below.
                SCOrgInfo.SCOrgInfoList datas = scorgListAdapter.getSelectedSCOrgInfo();
                if (datas != null) {
                    Intent intent = new Intent(baseActivity, BeSureOrderActivity.class);
                    intent.putExtra("datas", datas);
                    startActivity(intent);
                } else {
                    baseActivity.toastMessage("请选择下单商品!");
                }
            } else if (v.getId() == R.id.to_gz_view) { //关注商品
                // Organizations whose own flag is set contribute their agency id.
                // getSelectedClassIds skips those organizations, so each ticked course is sent
                // once, either through its organization or through its cart id. When both strings
                // are empty this branch does nothing and shows no toast.
                String agenceids = scorgListAdapter.getOrgIds();
                String classids = scorgListAdapter.getSelectedClassIds();
                // The two id strings are joined with no separator. The result only serves as an
                // emptiness test; favItems sends both lists.
                String ids = agenceids + classids;
                if (ids.length() > 0) {
                    favItems(agenceids, classids);
                }
            } else if (v.getId() == R.id.to_delete_view) { //删除商品
                String agenceids = scorgListAdapter.getOrgIds();
                String classids = scorgListAdapter.getSelectedClassIds();
                String ids = agenceids + classids;
                // The same id pair is used as for following, but an empty selection shows a toast
                // here instead of being silently ignored.
                if (ids.length() <= 0) {
                    baseActivity.toastMessage("请选择删除商品!");
                } else {
                    removeOrder(agenceids, classids);
                }
            } else if (v.getId() == R.id.choice_buy_image) {
                // Toggle traced: a null tag becomes "" with the ticked image, and the call below
                // then receives true. A second tap restores null, and the call receives false.
                if (buyImageView.getTag() == null) {
                    buyImageView.setTag("");
                    buyImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                } else {
                    buyImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                    buyImageView.setTag(null);
                }
                resetSelected(buyImageView.getTag() == null ? false : true);
            } else if (v.getId() == R.id.choice_all_delete_image) {
                if (favDeleteImageView.getTag() == null) {
                    favDeleteImageView.setTag("");
                    favDeleteImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                } else {
                    favDeleteImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                    favDeleteImageView.setTag(null);
                }
                resetSelected(favDeleteImageView.getTag() == null ? false : true);
            }
        }
    };

    /**
     * Sets the flag on every organization and on every course under it, so getOrgIds,
     * getSelectedClassIds and the row check boxes agree after a select-all. The adapter redraw
     * comes first, and then the totals are recomputed. With an empty cart only the totals are
     * refreshed, to zero.
     */
    private void resetSelected(boolean selected) {
        List<SCOrgInfo> scorgInfos = scorgListAdapter.getScOrgInfos();
        for (SCOrgInfo sco : scorgInfos) {
            sco.setCheckFlag(selected);
            List<SCOrgInfo.ShoppingCartVO> courseList = sco.getCourseList();
            if (courseList != null) {
                for (SCOrgInfo.ShoppingCartVO scvo: courseList) {
                    scvo.setCheckFlag(selected);
                }
            }
        }
        scorgListAdapter.notifyDataSetChanged();
        selectedItemInfo();
    }

    /**
     * Each call resets the bottom bar to buy mode and shows the notice again, even if the user
     * closed it earlier.
     */
    public void loadData() {
        if (isFirst) {
            baseActivity.showLoadingView();
        }
        deleteOrBuy(false);
        noticesView.setVisibility(View.VISIBLE);
        new BuyServer().getSCOrgInfos(new HttpCallBack<List<SCOrgInfo>>() {
            @Override
            public void onSuccess(List<SCOrgInfo> data) {
                if (isFirst) {
                    baseActivity.hindLoadingView();
                    isFirst = false;
                }
                // A null or empty cart goes to loadHotClass. That method, not this branch,
                // switches on the empty view.
                if (data != null && data.size() > 0) {
                    editView.setVisibility(View.VISIBLE);
                    empContentView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    scorgListAdapter.refresh(data);
                    selectedItemInfo();
                } else {
                    editView.setVisibility(View.GONE);
                    loadHotClass();
                }

                // Both select-all images are reset to unticked after every successful load,
                // whatever flags the fetched data carries.
                buyImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                favDeleteImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                buyImageView.setTag(null);
                favDeleteImageView.setTag(null);
            }

            @Override
            public void onFail(String msg) {
                if (isFirst) {
                    baseActivity.hindLoadingView();
                    isFirst = false;
                }
            }
        });
    }

    /**
     * Passes 1 to getCourses. Both outcomes switch to the empty view. On failure the course list
     * keeps whatever it showed before.
     */
    private void loadHotClass() {
        new AllInterfaceServer().getCourses(1, new HttpCallBack<CurriculumVO.CoursesInfo>() {
            @Override
            public void onSuccess(CurriculumVO.CoursesInfo data) {
                baseActivity.hindLoadingView();
                empContentView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                if (data != null) {
                    // A null response leaves the previous course list in place.
                    curriculumAdapter.refresh(data.getData());
                }
            }

            @Override
            public void onFail(String msg) {
                empContentView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * In delete mode the delete bar is shown and the label is set to the buy string; in buy mode
     * the reverse happens. The label therefore always names the other mode. The adapter redraw
     * re-runs getView for every row.
     */
    public void deleteOrBuy(boolean delete) {
        if (delete) {
            buyButtomView.setVisibility(View.GONE);
            deleteButtomView.setVisibility(View.VISIBLE);
            editView.setText(getResString(R.string.fragment_home_shopping_cart_buy));
        } else {
            buyButtomView.setVisibility(View.VISIBLE);
            deleteButtomView.setVisibility(View.GONE);
            editView.setText(getResString(R.string.fragment_home_shopping_cart_delete));
        }
        scorgListAdapter.notifyDataSetChanged();
    }

    /**
     * 删除购物车中的商品
     */
    private void removeOrder(String agencyid, String courseId) {
        // Passes the cart ids first and the agency ids second, which is the reverse of this
        // method's parameter order.
        baseActivity.showLoadingView();
        new BuyServer().removeCarts(courseId, agencyid, new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                baseActivity.hindLoadingView();
                // After the server confirms, the local list is pruned with moveFromMM instead of
                // being fetched again. Pruning runs before selectedItemInfo so the totals leave
                // out the removed courses.
                scorgListAdapter.moveFromMM();
                selectedItemInfo();
                // setAllSelected treats an empty list as all selected, so when everything was
                // removed both images show ticked.
                scorgListAdapter.setAllSelected();
                if (scorgListAdapter.getCount() <= 0) {
                    empContentView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    loadHotClass();
                }
            }

            @Override
            public void onFail(String msg) {
                baseActivity.hindLoadingView();
            }
        });
    }

    /**
     * 关注商品
     */
    private void favItems(String agencyid, String courseId) {
        // Neither outcome changes the cart or any check flag; only the loading indicator is
        // hidden.
        baseActivity.showLoadingView();
        // 机构 Id 关注该机构的全部课程，购物车 Id 关注单门课程
        String ids = TextUtils.filterSplite(agencyid + "," + courseId);
        // The two lists are joined with a comma before filterSplite, so an empty side leaves a
        // stray comma in the raw join. For example, "" + "," + "7,9" gives ",7,9".
        new BuyServer().addAttention(ids, new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                baseActivity.hindLoadingView();
            }

            @Override
            public void onFail(String msg) {
                baseActivity.hindLoadingView();
            }
        });
    }

    /**
     * Price bar refresh. yh is fixed at 0, so the total equals the sum of the counted prices.
     * Example: two counted courses priced 99.5 and 100 give datas {2, 199.5}, a total of "¥" plus
     * the formatted 199.5, and a buy button whose label ends in " (2)".
     */
    private void selectedItemInfo() {
        double[] datas = scorgListAdapter.getSelectedPrices();
        double yh = 0;
        double aprice = (datas[1]);
        double tprice = aprice - yh;
        totalPriceView.setText("¥" + TextUtils.changeString2(tprice));
        String pricesinfo = String.format(getResString(R.string.fragment_home_shopping_cart_price_info), TextUtils.changeString2(aprice), TextUtils.changeString2(yh));
        pricesInfoView.setText(pricesinfo);
        // The count is held as a double, so it is cast to int to drop the ".0" from the button
        // text.
        String toBuyText = getResString(R.string.fragment_home_shopping_cart_to_buy) + " (" +  (int) datas[0] + ")";
        toBuyView.setText(toBuyText);
    }

    /**
     * Outer list adapter with one row per organization. Its notifyDataSetChanged override also
     * updates editView's visibility, so every refresh, prune or select-all keeps the edit label in
     * step with whether the cart has organizations.
     */
    class SCOrgListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private BaseActivity baseActivity;
        private List<SCOrgInfo> scOrgInfos;

        public SCOrgListAdapter(BaseActivity baseActivity, List<SCOrgInfo> scOrgInfos) {
            this.layoutInflater = LayoutInflater.from(baseActivity);
            this.baseActivity = baseActivity;
            // A null list becomes an empty one, so getCount and the selection loops never meet
            // null. refresh applies the same rule.
            this.scOrgInfos = scOrgInfos == null? new ArrayList<>() : scOrgInfos;
        }

        public void refresh(List<SCOrgInfo> scOrgInfos) {
            this.scOrgInfos = scOrgInfos == null?  new ArrayList<>() : scOrgInfos;
            notifyDataSetChanged();
        }

        public List<SCOrgInfo> getScOrgInfos() {
            return this.scOrgInfos;
        }

        @Override
        public int getCount() {
            return scOrgInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return scOrgInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (this.scOrgInfos != null && this.scOrgInfos.size() > 0) {
                editView.setVisibility(View.VISIBLE);
            } else {
                editView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds an order payload from course flags alone; the organization flag is not consulted.
         * Each organization with at least one ticked course is copied through sco.copy with only
         * those courses. Organizations with none are dropped. The method returns null, not an
         * empty wrapper, when nothing is ticked.
         */
        public SCOrgInfo.SCOrgInfoList getSelectedSCOrgInfo() {
            List<SCOrgInfo> selected = new ArrayList<SCOrgInfo>();
            List<SCOrgInfo> scorgInfos = getScOrgInfos();
            for (SCOrgInfo sco : scorgInfos) {
                List<SCOrgInfo.ShoppingCartVO> nscvos = new ArrayList<>();
                List<SCOrgInfo.ShoppingCartVO> scvos = sco.getCourseList();
                if (scvos != null) {
                    for (SCOrgInfo.ShoppingCartVO scvo: scvos) {
                        if (scvo.isCheckFlag()) {
                            nscvos.add(scvo);
                        }
                    }
                }

                if (nscvos.size() > 0) {
                    selected.add(sco.copy(nscvos, sco.getOrderStudent()));
                }
            }

            SCOrgInfo.SCOrgInfoList datas = new SCOrgInfo.SCOrgInfoList();
            if (selected.size() > 0) {
                datas.setScOrgInfos(selected);
            } else {
                datas = null;
            }

            return datas;
        }

        /**
         * Joins the agency ids of organizations whose own flag is set, separated by commas.
         * Example: with organizations 3 and 5 flagged it returns "3,5"; with none flagged it
         * returns an empty string.
         */
        public String getOrgIds() {
            StringBuffer stringBuffer = new StringBuffer("") ;
            List<SCOrgInfo> scorgInfos = getScOrgInfos();
            for (SCOrgInfo sco: scorgInfos) {
                if (sco.isCheckFlag()) {
                    if (stringBuffer.toString().length() <= 0) {
                        stringBuffer.append(sco.getAgency_id());
                    } else {
                        stringBuffer.append(",").append(sco.getAgency_id());
                    }
                }
            }

            return stringBuffer.toString();
        }

        /**
         * 获取选中商品的数量和报价
         */
        public double[] getSelectedPrices() {
            double[] datas = new double[2];
            double count = 0;
            double aprices = 0;

            List<SCOrgInfo> scorgInfos = getScOrgInfos();
            for (SCOrgInfo sco: scorgInfos) {
                List<SCOrgInfo.ShoppingCartVO> courseList = sco.getCourseList();
                if (courseList != null) {
                    for (SCOrgInfo.ShoppingCartVO scvo : courseList) {
                        if (isEditShoppingCartFalg) { //购物车编辑状态
                            if (scvo.isCheckFlag()) {
                                aprices += Double.valueOf(scvo.getCourse_price());
                                count += 1;
                            }
                        } else {
                            aprices += Double.valueOf(scvo.getCourse_price());
                            count += 1;
                        }
                    }
                }
            }

            datas[0] = count;
            datas[1] = aprices;

            return datas;
        }

        /**
         * 获取选中的课程Id串
         */
        public String getSelectedClassIds() {
            StringBuffer stringBuffer = new StringBuffer("");
            List<SCOrgInfo> scorgInfos = getScOrgInfos();
            for (SCOrgInfo sco: scorgInfos) {
                if (!sco.isCheckFlag()) { //机构Id已经被用了
                    List<SCOrgInfo.ShoppingCartVO> courseList = sco.getCourseList();
                    if (courseList != null) {
                        for (SCOrgInfo.ShoppingCartVO scvo : courseList) {
                            if (scvo.isCheckFlag()) {
                                if (stringBuffer.toString().length() <= 0) {
                                    stringBuffer.append(scvo.getCart_id());
                                } else {
                                    stringBuffer.append(",").append(scvo.getCart_id());
                                }
                            }
                        }
                    }
                }
            }

            return stringBuffer.toString();
        }

        /**
         * 检查是否所有选项都是选中状态
         */
        public void setAllSelected () {
            boolean selected = true;
            List<SCOrgInfo> scorgInfos = getScOrgInfos();
            for (SCOrgInfo sco: scorgInfos) {
                if (!sco.isCheckFlag()) {
                    selected = false;
                    break;
                }
            }

            if (selected) {
                buyImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                favDeleteImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                buyImageView.setTag("");
                favDeleteImageView.setTag("");
            } else {
                buyImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                favDeleteImageView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                buyImageView.setTag(null);
                favDeleteImageView.setTag(null);
            }
        }

        /**
         * 移除选中商品
         */
        private void moveFromMM() {
            List<SCOrgInfo> scorgInfos = new ArrayList<>();
            for (SCOrgInfo sco: scOrgInfos) {
                if (!sco.isCheckFlag()) { //机构Id已经被用了
                    List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs = new ArrayList<>();
                    List<SCOrgInfo.ShoppingCartVO> courseList = sco.getCourseList();
                    if (courseList != null) {
                        for (SCOrgInfo.ShoppingCartVO scvo : courseList) {
                            if (!scvo.isCheckFlag()) {
                                shoppingCartVOs.add(scvo.copyShoppingCartVO());
                            }
                        }
                    }

                    if (shoppingCartVOs.size() > 0) {
                        scorgInfos.add(sco.copySCOrgInfo(shoppingCartVOs));
                    }
                }
            }

            this.scOrgInfos = scorgInfos;
            notifyDataSetChanged();
        }

        /**
         * Sets the flag on every course in the list. A null list is ignored.
         */
        private void resetShoppingCartVO(List<SCOrgInfo.ShoppingCartVO> ssvos, boolean flag) {
            if (ssvos != null) {
                for (SCOrgInfo.ShoppingCartVO scvo: ssvos) {
                    scvo.setCheckFlag(flag);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.fragment_home_shopping_cart_org_item, null);
                viewHolder.topView = convertView.findViewById(R.id.top_item_view);
                viewHolder.choiceView = (ImageView) convertView.findViewById(R.id.choice_image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.org_name_view);
                viewHolder.scheduleListView = (ListView) convertView.findViewById(R.id.shopping_cart_list_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // These finals are captured by the listeners below. Because recycled rows get fresh
            // listeners on each bind, the listeners always act on the organization at this
            // position.
            final SCOrgInfo scOrgInfo = scOrgInfos.get(position);
            final ImageView choiceView = viewHolder.choiceView;
            viewHolder.nameView.setText(TextUtils.getText(scOrgInfo.getAgency_name()));
            final BuyCurriculumAdapter adapter = new BuyCurriculumAdapter(baseActivity, null, isEditShoppingCartFalg);
            if (scOrgInfo.getCourseList() != null && (scOrgInfo.getCourseList() == null || scOrgInfo.getCourseList().size() > 0)) {
                adapter.setShoppingCartVOs(scOrgInfo.getCourseList());
                viewHolder.scheduleListView.setVisibility(View.VISIBLE);
                // A ticked course sets the organization flag only once every course under it is
                // ticked. An unticked course clears the flag if it was set. In both cases the
                // totals and the select-all images are then refreshed.
                adapter.setCheckListener(new BuyCurriculumAdapter.CheckListener() {
                    @Override
                    public void selectedInfo(boolean isselected) {
                        //判断当前机构下是否全部被选中
                        if (isselected) {
                            boolean isallselected = true;
                            for (SCOrgInfo.ShoppingCartVO shopping : scOrgInfo.getCourseList()) {
                                if (!shopping.isCheckFlag()) {
                                    isallselected = false;
                                    break;
                                }
                            }

                            if (isallselected) {
                                scOrgInfo.setCheckFlag(true);
                                choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                            }
                        } else { //不选择
                            if (scOrgInfo.isCheckFlag()) {
                                scOrgInfo.setCheckFlag(false);
                                choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                            }
                        }
                        selectedItemInfo();

                        //检查所有选项
                        setAllSelected();
                    }
                });
                // Gives the nested list a fixed height of 113 dp per course row. For example,
                // three courses get the pixel value of 339 dp.
                viewHolder.scheduleListView.getLayoutParams().height = DensityUtil.dip2px(baseActivity, 113) * adapter.getScheduleVOs().size();
            } else {
                viewHolder.scheduleListView.setVisibility(View.GONE);
            }
            viewHolder.scheduleListView.setAdapter(adapter);

            if (isEditShoppingCartFalg) { //编辑购物车
                viewHolder.choiceView.setVisibility(View.VISIBLE);
                if (scOrgInfo.isCheckFlag()) { //选中
                    choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                } else {
                    choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                }
                // The course flags and the icon are switched first, based on the old organization
                // flag, and the flag itself is inverted afterwards. Then the inner adapter redraws
                // the course boxes, and the totals and select-all images are recomputed.
                viewHolder.choiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!scOrgInfo.isCheckFlag()) {
                            resetShoppingCartVO(scOrgInfo.getCourseList(), true);
                            choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_2));
                        } else {
                            resetShoppingCartVO(scOrgInfo.getCourseList(), false);
                            choiceView.setImageDrawable(baseActivity.getSysDrawable(R.mipmap.choice_1));
                        }

                        scOrgInfo.setCheckFlag(scOrgInfo.isCheckFlag()? false : true);
                        adapter.notifyDataSetChanged();
                        selectedItemInfo();

                        //检查所有选项
                        setAllSelected();
                    }
                });
            } else { //否则不展示勾选框
                viewHolder.choiceView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row views so a recycled convertView skips findViewById.
         */
        class ViewHolder {
            View topView;
            ImageView choiceView;
            TextView nameView;
            ListView scheduleListView;
        }
    }

}
