/*
 * Shows one course's detail page in a web view and sends its buttons' actions to the inherited
 * helpers. toCurriculumDetailActivity puts the CurriculumVO in the intent, and onCreate reads it
 * back into curriculumVO. Every action and override then uses that object: getLoadUrl builds the
 * page URL from it, and the share, call, favourite, cart and sign-up handlers take their ids,
 * names and photos from it.
 */
package com.belravia.user.pages.home.curriculum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.app.UserApplication;
import com.belravia.user.storage.vo.CurriculumVO;
import com.dradeno.user.R;

import java.util.List;

public class CurriculumDetailActivity extends BaseCurriculumBrandDetailActivity{

	private final String MY_ACTION = "com.belravia.user.pages.home.curriculum.CurriculumDetailActivity";
	private CurriculumVO curriculumVO;
	private static CurriculumVO curriculumVOOther;
	public static void toCurriculumDetailActivity(Context context,CurriculumVO curriculumVO){
		// Kept in a static field as well as the intent extra; the share click reads the photos of
		// this page's own course from the extra. It is cleared in onDestroy.
		curriculumVOOther = curriculumVO;
		Intent intent = new Intent(context,CurriculumDetailActivity.class);
		intent.putExtra("curriculumVO", curriculumVO);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the course is already set if the base onCreate
		// reaches any of the overridden hooks.
		this.curriculumVO = (CurriculumVO)getIntent().getSerializableExtra("curriculumVO");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum_detail);
		initUI();
		loadData();
	}

	private void loadData() {
		
	}

	private void initUI() {
		createActivity(R.id.base_webview);
	}

	
	@Override
	protected void setRightView(LinearLayout rightContentView) {
		// 20dp is converted once to pixels and used both as the square icon size and as the left
		// and right padding.
		int width = DensityUtil.dip2px(this, 20);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.mipmap.nav_share);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
	    rightContentView.setBackgroundDrawable(getSysDrawable(R.drawable.view_selected_state));
		rightContentView.setClickable(true);
		rightContentView.setPadding(width, 0, width, 0);
		rightContentView.addView(imageView,lp);
		rightContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays empty when there is no course or it has no photos, so the share gets an
				// empty image URL.
				String firsturl = "";
				if(curriculumVO!=null){
					List<String> photos = curriculumVO.getCourse_photo();
					if(photos!=null&&photos.size()>0){
						// A fixed query suffix is appended to the first photo's URL for the share
						// thumbnail.
						firsturl = photos.get(0)+"?imageView2/2/w/50";
					}
				}
				UserApplication.showShare(curriculumVO.getCourse_name(), curriculumVO.getBrand_name(), curriculumVO.getCourse_url(), firsturl);
			}
		});
	}


	
	@Override
	protected Drawable getPageBackgroudDrawable() {
		return getSysDrawable(R.color.theme_transparent_style);
	}

	@Override
	protected String getLoadUrl() {
		if(curriculumVO!=null){
			// When TextUtils.isNull reports no token, the course URL is used as it is. Otherwise
			// "&token=" and the token are appended: ".../c?id=5" with token "abc" becomes
			// ".../c?id=5&token=abc".
			return TextUtils.isNull(BaseHttp.token)?curriculumVO.getCourse_url():(curriculumVO.getCourse_url()+"&token="+BaseHttp.token);
		}
		// Without a course, the base class's URL is used.
		return super.getLoadUrl();
	}
	
	@Override
	protected String titleMessage() {
		return getResString(R.string.activity_brand_detail_title);
	}
	
	public void toChatAction(View v){
	}
	
	public void toBrandAction(View v){
		// The numeric agency id is passed as a string, together with the brand URL, to the
		// inherited two-argument overload.
		toBrandAction(String.valueOf(curriculumVO.getAgency_id()),curriculumVO.getBrand_url());
	}
	
	public void callPhoneAction(View v){
		if(curriculumVO!=null){
			String phone = curriculumVO.getContact();
			callTelPhone(phone);
		}
	}
	
	public void careFavAction(View v){
		if(curriculumVO!=null){
			careFavAction(String.valueOf(curriculumVO.getCourse_id()));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static course reference once the page is destroyed.
		curriculumVOOther = null;
	}
	
	public void addShoppingCartAction(View v){
		if(curriculumVO!=null){
			addShoppingCartAction(String.valueOf(curriculumVO.getCourse_id()),String.valueOf(curriculumVO.getAgency_id()));
		}
	}
	
	public void saveSignUpAction(View v){
		if(curriculumVO!=null){
			
			// Uses the first photo unchanged as the logo, with no thumbnail suffix, and an empty
			// string when there are no photos.
			List<String> photos = curriculumVO.getCourse_photo();
			String logo ="";
			if(photos!=null&&photos.size()>0){
				logo = photos.get(0);
			}
			saveSignUpAction(String.valueOf(curriculumVO.getAgency_id()),curriculumVO.getBrand_name(),String.valueOf(curriculumVO.getCourse_id()),curriculumVO.getCourse_name(),String.valueOf(curriculumVO.getOprice()),logo);
			
		}
	}
	
	public void toShoppingCartAction(View v){
		toShoppingCartAction();
	}
	
	
	@Override
	protected String getReturnAction() {
		// Identifies this page by its fully qualified class name.
		return MY_ACTION;
	}

}
