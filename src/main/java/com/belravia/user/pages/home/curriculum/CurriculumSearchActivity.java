/*
 * Searches courses and shows them in a paged pull-to-refresh list, filtered by area, category and
 * sort order. The first filter values come from the intent. A pick from the SelectedManager menus,
 * or a pull-to-refresh, restarts at page 1, and load-more asks for the next page. All of these go
 * through loadCourseData. refreshFlag, current_page and isLoadOver are shared between the
 * listeners and the response callback, and they decide whether a response replaces the list, is
 * appended to it, or closes paging. The category tree is fetched once, and the category passed in
 * the intent is marked selected in it.
 */
package com.belravia.user.pages.home.curriculum;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.bases.SelectedManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.CurriculumTypeVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.views.ExtendMenuView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class CurriculumSearchActivity extends UserBaseActivity {

	private PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView;
	private CurriculumAdapter curriculumAdapter;
	private SelectedManager selectedManager;
	private String adCode;
	/**
	 * Sort code sent with every request, set from the sort menu's codes "dist" or "hit".
	 */
	private String sortby="dist";
	/**
	 * Set once the last page has arrived, and then load-more only stops the footer.
	 */
	private boolean isLoadOver = false;
	/**
	 * True means the next response replaces the list, false means it is appended.
	 */
	private boolean refreshFlag = true;
	/**
	 * Limits the full-page loading view to the first request.
	 */
	private boolean isFirst = true;
	private int current_page = 1;
	private MenuVO myMenuVO;
	private List<MenuVO> curriculumTypeVOs = new ArrayList<MenuVO>();
	private String  word,numDes,titlename;
	/**
	 * Number of characters coloured in the count text, starting at index 2.
	 */
	private int num;
	private TextView numDesView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.numDes = getIntent().getStringExtra("num_des");
		this.num = getIntent().getIntExtra("num",0);
		this.myMenuVO=(MenuVO)getIntent().getSerializableExtra("menuVO");
		this.titlename = getIntent().getStringExtra("titlechange");
		this.word = getIntent().getStringExtra("word");
		this.adCode = getIntent().getStringExtra("adCode");
		isFirst = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum_search);
		initUI();
		loadData();
	}
	
	/**
	 * Hides all three tab indicators and then shows the one for index 1 (area), 2 (type) or 3
	 * (sort). Any other value, such as -1, leaves them all hidden.
	 */
	private void selectedIndex(int index){
		find(R.id.area_selected_view,null).setVisibility(View.GONE);
		find(R.id.type_selected_view,null).setVisibility(View.GONE);
		find(R.id.sort_selected_view,null).setVisibility(View.GONE);
		if(index==1){
			find(R.id.area_selected_view,null).setVisibility(View.VISIBLE);
		}else if(index==2){
			find(R.id.type_selected_view,null).setVisibility(View.VISIBLE);
		}else if(index==3){
			find(R.id.sort_selected_view,null).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Drawable getPageBackgroudDrawable() {
		return getSysDrawable(R.color.default_line_color);
	}

	

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.area_view){
				selectedManager.selectedArea(callInterface,1);
				selectedIndex(1);
			}else if(v.getId()==R.id.type_view){
				// The type menu opens only after the category tree has loaded, but its indicator
				// is shown either way.
				if(curriculumTypeVOs.size()>0){
					selectedManager.selectedTypes(callInterface,2,curriculumTypeVOs);
				}
				selectedIndex(2);
			}else if(v.getId()==R.id.sort_view){
				List<MenuVO> typeVOs = new ArrayList<MenuVO>();
				typeVOs.add(new MenuVO("按距离排序","dist"));
				typeVOs.add(new MenuVO("按人气排序","hit"));
				selectedManager.selectedSorts(callInterface,3,typeVOs);
				selectedIndex(3);
			}
		}
	};


	/**
	 * action is the index given when the menu was opened: 1 sets the area code, 2 the category and
	 * 3 the sort code. Every pick closes the indicators and reloads from page 1 as a refresh.
	 */
	private SelectedManager.CallInterface callInterface = new SelectedManager.CallInterface() {
		@Override
		public void selectedItem(MenuVO menuVO ,int action) {
			if(action==1){
				((TextView)CurriculumSearchActivity.this.find(R.id.area_view_des,null)).setText(menuVO.getName());
				adCode = menuVO.getCode();
			}else if(action==2){
				((TextView)CurriculumSearchActivity.this.find(R.id.type_view_des,null)).setText(menuVO.getName());
				myMenuVO=menuVO;
			}else if(action==3){
				((TextView)CurriculumSearchActivity.this.find(R.id.sort_view_des,null)).setText(menuVO.getName());
				sortby=menuVO.getCode();
			}
			selectedIndex(-1);
			isLoadOver = false;
			refreshFlag = true;
			current_page = 1;
			loadCourseData();
		}
	};
	
	
	private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
        public void onRefresh() {
            refreshFlag = true;
            current_page = 1;
            isLoadOver=false;
			loadCourseData();
        }

        public void onLoadMore() {
        	// With no pages left, the footer is only stopped and no request is sent.
        	if(isLoadOver){
        		pullToRefreshSwipeMenuListView.stopLoadMore();
        	}else{
        		refreshFlag = false;
    			current_page++;
    			loadCourseData();
        	}
        } 
    };
    
	private void initUI() {
		pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView)findViewById(R.id.bk_listview);
		// Starts with a null list and is filled by the first response.
		curriculumAdapter = new CurriculumAdapter(this, null);
		curriculumAdapter.setShowDurLineView(false);
		curriculumAdapter.setShowTopDurLineView(true);
		pullToRefreshSwipeMenuListView.setAdapter(curriculumAdapter);
		pullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CurriculumVO curriculumVO = (CurriculumVO)parent.getItemAtPosition(position);
				if(curriculumVO!=null){
					CurriculumDetailActivity.toCurriculumDetailActivity(CurriculumSearchActivity.this, curriculumVO);
				}
			}
		});
		pullToRefreshSwipeMenuListView.setPullRefreshEnable(true);
		pullToRefreshSwipeMenuListView.setPullLoadEnable(true);
		pullToRefreshSwipeMenuListView.setXListViewListener(ixListViewListener);
		selectedManager = new SelectedManager() {
			@Override
			protected ExtendMenuView createExtendMenuView() {
				return find(R.id.selected_view, null);
			}
		};
		selectedManager.initLoadView(this);
		find(R.id.area_view,onClickListener);
		find(R.id.type_view,onClickListener);
		find(R.id.sort_view,onClickListener);
		// Pre-selects the category from the intent in menu slot 2.
		selectedManager.setSelectedType(myMenuVO, 2);
		numDesView = (TextView)findViewById(R.id.num_des_view);
		// The count line shows only when the intent supplies its text, and it is coloured right
		// away.
		if(numDes!=null){
			numDesView.setVisibility(View.VISIBLE);
			numDesView.setText(numDes);
			setDurColor(numDesView,2,num);
		}
	}
	private  void setDurColor(TextView textView,int start,int len){
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_main_background_color));
		// Colours characters start through start+len-1. With start 2 and len 3, characters 2 to 4 are
		// coloured. The text must be at least start+len long, or setSpan throws.
		builder.setSpan(redSpan, start, start+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}
	
	@Override
	protected String titleMessage() {
		// A title from the intent takes precedence over the default string.
		return TextUtils.isNotNull(titlename)?titlename:getResString(R.string.activity_home_curriculum_search_title);
	}
	
	private void loadData() {
		// The course list and the category tree are requested independently. Selection marks are
		// applied only after the tree arrives.
		loadCourseData();
		new AllInterfaceServer().getCurriculumTypeVOs(new HttpCallBack<List<CurriculumTypeVO>>() {
			@Override
			public void onSuccess(List<CurriculumTypeVO> datas) {
				if(datas!=null){
					curriculumTypeVOs = changeCurriculumTypeVOToMenuVO(datas);
					resetSelected(curriculumTypeVOs);
				}
			}
			@Override
			public void onFail(String msg) {
			}
		});
	}

	/**
	 * Matches the preset category code only against third-level nodes and marks the whole path.
	 * For a leaf under A > B, it marks A, B and the leaf. It stops at the first match, and a code
	 * matching a first- or second-level node marks nothing.
	 */
	private void resetSelected(List<MenuVO> datas){
		if(myMenuVO==null||datas==null){
			return;
		}
		for(MenuVO curriculumTypeVO1:datas){
			List<MenuVO> datachilds1 = curriculumTypeVO1.getChilds();
			if(datachilds1!=null){
				for(MenuVO curriculumTypeVO2:datachilds1){
					List<MenuVO> datachilds2 = curriculumTypeVO2.getChilds();
					if(datachilds2!=null){
						for(MenuVO curriculumTypeVO3:datachilds2){
							if(myMenuVO.getCode().equals(curriculumTypeVO3.getCode())){
								curriculumTypeVO1.setSelected(true);
								curriculumTypeVO2.setSelected(true);
								curriculumTypeVO3.setSelected(true);
								return;
							}
						}
					}
				}
			}
		}
	}
	
	private void loadCourseData(){
		if(isFirst){
			showLoadingView();
		}
		// With no category selected, cate is sent as null.
		String cate=null;
		if(myMenuVO!=null) {
			cate = myMenuVO.getCode();
		}
		// The location's area code is read only while adCode is null. Stored in the field, it then
		// serves later pages and refreshes.
		if(adCode==null){
			adCode = UserApplication.getaMapLocation().getAdCode();
		}
		new AllInterfaceServer().getSearchCourses(cate,word,adCode,sortby,current_page,new HttpCallBack<CurriculumVO.CoursesInfo>() {
			@Override
			public void onSuccess(CurriculumVO.CoursesInfo data) {
				if(numDes!=null&&data!=null){
					String space =  " ";
					StringBuffer numdes = new StringBuffer("");
					// Rewrites only text of exactly five space-separated tokens, replacing the
					// fourth with the total. "a b c 12 d" with total 30 becomes "a b c 30 d". The
					// colour is then applied again to the new text.
					String[] numdess = numDesView.getText().toString().split(space);
					if(numdess.length==5){
						numdes.append(numdess[0]+space+numdess[1]+space+numdess[2]+space+data.getTotal()+space+numdess[4]);
						numDesView.setText(numdes.toString());
						setDurColor(numDesView,2,num);
					}
				}

				// The first response, success or failure, hides the loading view for good.
				if(isFirst){
					hindLoadingView();
					isFirst = false;
				}
				if(data!=null){
					if(refreshFlag){
						curriculumAdapter.refresh(data.getData());
						pullToRefreshSwipeMenuListView.stopRefresh();
						// A refresh that already returns the last page marks the footer as
						// finished (STATE_NOMORE).
						if(data.getLast_page()==data.getCurrent_page()){
							pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
						}
					}else{
						// A page below the last one is appended and paging stays open. For
						// example, with last_page 3, a response to page 2 is appended.
						if(data.getLast_page()>current_page){
							List<CurriculumVO> curriculumVOs = curriculumAdapter.getCurriculumVOs();
							curriculumVOs.addAll(data.getData());
							curriculumAdapter.refresh(curriculumVOs);
						}else if(data.getLast_page()==data.getCurrent_page()){
							List<CurriculumVO> curriculumVOs = curriculumAdapter.getCurriculumVOs();
							curriculumVOs.addAll(data.getData());
							curriculumAdapter.refresh(curriculumVOs);
							pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
							isLoadOver=true;
						}else{
							isLoadOver=true;
						}
						pullToRefreshSwipeMenuListView.stopLoadMore();
					}
				}else{
					// A null body only stops whichever indicator this request started.
					if(refreshFlag){
						pullToRefreshSwipeMenuListView.stopRefresh();
					}else{
						pullToRefreshSwipeMenuListView.stopLoadMore();
					}
				}
			}

			@Override
			public void onFail(String msg) {
				if(isFirst){
					hindLoadingView();
					isFirst = false;
				}
				if(refreshFlag){
					pullToRefreshSwipeMenuListView.stopRefresh();
				}else{
					pullToRefreshSwipeMenuListView.stopLoadMore();
				}
			}
		});
	}
	
	/**
	 * Copies each node's name and code, recursing into its sons. childs is set only when sons is
	 * non-empty, so leaves keep MenuVO's default.
	 */
	private List<MenuVO> changeCurriculumTypeVOToMenuVO(List<CurriculumTypeVO> data){
		List<MenuVO> menuVOList = new ArrayList<MenuVO>();
		for(CurriculumTypeVO curriculumTypeVO:data){
			MenuVO menuVO = new MenuVO();
			menuVO.setName(curriculumTypeVO.getName());
			menuVO.setCode(curriculumTypeVO.getCode());
			List<CurriculumTypeVO> childs = curriculumTypeVO.getSons();
			if(childs!=null&&childs.size()>0){
				menuVO.setChilds(changeCurriculumTypeVOToMenuVO(childs));
			}
			menuVOList.add(menuVO);
		}
		return menuVOList;
	}

}
