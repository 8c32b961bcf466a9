/*
 * Lets the user view and edit their profile. On creation it shows the cached avatar, nickname and
 * gender, then fetches the full profile from the server to fill name, phone, email and region.
 * Picking a picture uploads it and stores the returned key in avatar. Picking a region opens
 * SortListActivity, and the choice comes back through onNewIntent into sortModel and allName. The
 * save button in the title bar sends every field in one update call, then writes the new nickname,
 * avatar and gender into the local cache and closes the screen.
 */
package com.belravia.user.pages.home.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.https.QNFileUpAndDownManager;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.SelectedButtomView;
import com.belravia.baselibs.vo.FileVO;
import com.belravia.baselibs.vo.SortVO;
import com.belravia.baselibs.vo.TypeVO;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.bases.PicActivity;
import com.belravia.user.pages.bases.SortListActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.LocalDataServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.caches.UserInfoCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.belravia.user.views.InputItemView;
import com.dradeno.user.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UserInfoActivity extends PicActivity {

    /**
     * Selected gender as a label plus a code. It is null until set from the cache or the picker,
     * and while null, save sends an empty gender string.
     */
    private TypeVO gender;
    /**
     * Profile from the last successful fetch. Its region codes and name are sent back unchanged
     * when no new region has been picked.
     */
    private UserInfoVO.NewUserInfo newUserInfo;
    /**
     * Storage key of the avatar, not a URL. It starts as the cached key and is replaced only after
     * a successful upload.
     */
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // initUI must run before the fetch, because the fetch callback writes into the views it
        // looks up.
        initUI();
        loadUserInfo();
    }

    private void loadUserInfo(){
        showLoadingView();
        AllInterfaceServer server = new AllInterfaceServer();
        server.getUserInfo(new HttpCallBack<UserInfoVO.NewUserInfo>() {
            @Override
            public void onSuccess(UserInfoVO.NewUserInfo data) {
                hindLoadingView();
                // A null body leaves only the cached header fields filled.
                if (data != null){
                    newUserInfo = data;
                    nameview.setValue(data.getName());
                    phoneview.setValue(data.getPhone());
                    emailview.setValue(data.getEmail());
                    addressview.setValue(data.getAreas_name());
                    // The region name is also written straight into the value text view, the same
                    // view that onNewIntent updates after a pick.
                    addressview.getValueView(TextView.class).setText(data.getAreas_name());
                }
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    private InputItemView nameview;
    private InputItemView phoneview;
    private InputItemView emailview;
    private InputItemView addressview;
    private ImageView headerview;
    private EditText nickNameView;
    private TextView genderView;

    private void initUI(){
        nameview = findViewById(R.id.name_view);
        phoneview = findViewById(R.id.phone_view);
        emailview = findViewById(R.id.email_view);
        addressview = findViewById(R.id.city_view);

        nameview.addItemView(this, InputItemView.INPUTTYPE.EDITE_VIEW,
                false,getResString(R.string.activity_home_me_item_sz_userinfo_name),
                getResString(R.string.activity_home_me_item_sz_userinfo_name_hint),10);

        phoneview.addItemView(this, InputItemView.INPUTTYPE.EDITE_VIEW,
                false,getResString(R.string.activity_home_me_item_sz_userinfo_tel),
                getResString(R.string.activity_home_me_item_sz_userinfo_tel_hint),12);

        emailview.addItemView(this, InputItemView.INPUTTYPE.EDITE_VIEW,
                false,getResString(R.string.activity_home_me_item_sz_userinfo_email),
                getResString(R.string.activity_home_me_item_sz_userinfo_email_hint),30);

        addressview.addItemView(this, InputItemView.INPUTTYPE.SELECTED_TEXT_VIEW, false,
                getResString(R.string.activity_home_me_item_sz_userinfo_city), null,30);

        headerview = findViewById(R.id.user_header_view);
        nickNameView = findViewById(R.id.nick_name_view);
        genderView = findViewById(R.id.gender_view);

        headerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicDialog(true);
            }
        });


        // Avatar, nickname and gender come from the local cache rather than the fetch, so they
        // appear before the network answers.
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();

        if (userInfoVO != null){

            avatar = userInfoVO.getAvatar();
            UserApplication.application.getDisplayImageOptions(
                    userInfoVO.getAvatar_url(),headerview);
            nickNameView.setText(userInfoVO.getNickname());

            // Only codes 1 and 0 map to a gender. Any other value, or null, leaves gender unset
            // and the label blank.
            if (userInfoVO.getSex() != null){
                if (1 == userInfoVO.getSex()){
                    gender = new TypeVO("男",1);
                    genderView.setText(gender.getName());
                }else if(userInfoVO.getSex() == 0){
                    gender = new TypeVO("女",0);
                    genderView.setText(gender.getName());
                }
            }

        }

        nickNameView.clearFocus();
        setEditTextSelection(nickNameView);

        // The index passed by the row is ignored, so any tap opens the region list.
        addressview.setSelectedListener(new InputItemView.SelectedListener() {
            @Override
            public void callBack(int index) {
                showProviceAction();
            }
        });

    }

    @Override
    protected void setRightView(LinearLayout rightContentView) {
        TextView rightview = new TextView(this);
        rightview.setGravity(Gravity.CENTER);
        rightview.setText(getResources().getString(R.string.app_user_sys_save));
        rightview.setTextSize(15);
        rightview.setTextColor(getResources().getColor(R.color.white));

        // The listener is set on the whole container, so a tap anywhere in it saves, not only on
        // the label.
        rightContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserInfo();
            }
        });

        rightContentView.addView(rightview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_home_me_item_sz_userinfo_title);
    }

    /**
     * Builds a fresh list on each call, with the same labels and codes as the cache mapping in
     * initUI.
     */
    private ArrayList<TypeVO> getGenders(){
        ArrayList<TypeVO> datas = new ArrayList<>();
        datas.add(new TypeVO("男",1));
        datas.add(new TypeVO("女",0));
        return datas;
    }

    public void selectedGenderAction(View view){
        closeKeyboard();
        ArrayList<TypeVO> datas = getGenders();

        String gendername = "";
        if (gender != null)gendername = gender.getName();

        // Passes the current label, or an empty string when none is set. The choice is applied
        // only when isTrue, so a dismissed sheet keeps the old gender.
        showOptionWithName(gendername, datas, new SelectedButtomView.SelectedButtomViewListener() {
            @Override
            public void callBack(boolean isTrue, TypeVO typevo) {
                if (isTrue){
                    gender = typevo;
                    if (gender != null)genderView.setText(gender.getName());
                }
            }
        });

    }

    /**
     * Called with the picked image after showPicDialog. The preview changes at once, but avatar
     * changes only if the upload succeeds, so after a failed upload a save still sends the old
     * key.
     */
    @Override
    protected void resetBitmap(Bitmap bitmap) {
        if (bitmap != null){
            headerview.setImageBitmap(bitmap);

            List<FileVO> files = new ArrayList<>();
            files.add(new FileVO(bitmap,"user_header"));
            showLoadingView();
            QNFileUpAndDownManager qnFileUpAndDownManager = new QNFileUpAndDownManager();
            qnFileUpAndDownManager.init();
            qnFileUpAndDownManager.upfiles(files, new QNFileUpAndDownManager.FileCallBack() {
                @Override
                public void callback(boolean uploadtag, LinkedHashMap<String, String> uploadfiles) {
                    if (uploadtag){
                        // The result map is keyed by the same name given to the FileVO above.
                        avatar = uploadfiles.get("user_header");
                    }
                    hindLoadingView();
                }
            });
        }
    }

    private void showProviceAction(){
        showLoadingView();
        //获取地区数据
        LocalDataServer localDataServer = new LocalDataServer();
        // Reads area codes from the bundled areas.json. The pick is not handled here; it comes
        // back through onNewIntent.
        localDataServer.getAreaCodes("areas.json", this, new LocalDataServer.ReturnCallBack<LocalDataServer.RetrunData>() {
            @Override
            public void callBack(LocalDataServer.RetrunData object) {
                hindLoadingView();
                if (object != null){
                    Intent intent=new Intent(UserInfoActivity.this,SortListActivity.class);
                    // Names this activity as the target that receives the chosen region.
                    intent.putExtra("actionname","com.belravia.user.pages.home.me.UserInfoActivity");
                    SortVO sortVO = new SortVO();
                    sortVO.setAreaCodes(object.getAreaCodeList());
                    sortVO.setTitleName("选择地区");
                    intent.putExtra("datas",sortVO);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Full display name of the picked region. It is set only together with sortModel in
     * onNewIntent.
     */
    private String allName="";
    private SortModel sortModel;
    private void setUserInfo(){

        String nickname = nickNameView.getText().toString();
        String genderkey = "";
        if (gender != null)genderkey = String.valueOf(gender.getCode());
        // Kept as a copy because genderkey is reassigned, and the callback can only capture an
        // effectively final local.
        String genderk = genderkey;
        if (TextUtils.isNull(avatar))avatar = "";

        String username = nameview.getValue();
        String phone = phoneview.getValue();
        String email = emailview.getValue();

        String address = "";
        String adcode_province = "";
        String adcode_city = "";
        String adcode_area = "";

        // Derives the upper levels from a six-digit area code. For example, 110105 gives province
        // 110000, city 110100 and area 110105.
        if(sortModel != null){
            String code = String.valueOf(sortModel.getCode());
            adcode_province = code.substring(0,2)+"0000";
            adcode_city = code.substring(0,4)+"00";
            adcode_area = code;
            address = allName;
        }else if(newUserInfo != null){
            adcode_province = newUserInfo.getAdcode_province();
            adcode_city = newUserInfo.getAdcode_city();
            adcode_area = newUserInfo.getAdcode_area();
            address = newUserInfo.getAreas_name();
        }

        showLoadingView();
        AllInterfaceServer server = new AllInterfaceServer();
        server.updateUserInfo(username, phone, email, address, adcode_province,
                adcode_city, adcode_area, avatar, nickname, genderk, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hindLoadingView();
                        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
                        userInfoVO.setNickname(nickname);
                        userInfoVO.setAvatar(avatar);
                        // The cached URL is rebuilt from the domain and the key rather than taken
                        // from the server reply.
                        userInfoVO.setAvatar_url(BaseHttp.getDomain()+File.separator+avatar);
                        try {
                            // With no gender chosen, genderk is empty, so Integer.valueOf throws
                            // and the cached sex stays as it was.
                            userInfoVO.setSex(Integer.valueOf(genderk));
                        }catch (Exception e){

                        }
                        UserInfoCacheUtils.saveData(new Gson().toJson(userInfoVO));
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        hindLoadingView();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwritten on every new intent, so an intent without sortModel drops an earlier pick,
        // and save then falls back to newUserInfo.
        sortModel = (SortModel) intent.getSerializableExtra("sortModel");

        if (sortModel != null){
            String allname = intent.getStringExtra("allname");
            // The label and allName change only when both extras are present; otherwise allName
            // keeps its previous value.
            if (allname != null){
                allName = allname;
                addressview.getValueView(TextView.class).setText(allname);
            }
        }
    }
}
