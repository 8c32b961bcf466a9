/*
 * Builds requests for the app's backend endpoints on top of BaseHttp and keeps no state, so
 * callers create a new instance per call. Each method builds a path and a fresh parameter map. It
 * then hands them to doTast, or to doTastWithUrl with a full BASE_URL_NEW address, along with an
 * int flag of 0 or 1 and the typed HttpCallBack that receives the result. Most calls also send
 * location headers built from the application-wide AMapLocation by getLocationHeader.
 */
package com.belravia.user.servers;

import com.amap.api.location.AMapLocation;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.app.UserApplication;
import com.belravia.user.storage.vo.ADVo;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CityVO;
import com.belravia.user.storage.vo.CurriculumTypeVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.KeyValueNumVO;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.storage.vo.UserInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllInterfaceServer extends BaseHttp {

    /**
     * Builds a new map on each call from the last location held by UserApplication. When no
     * location is stored, the map is empty and the request goes out without X-ADCODE, X-LAT or
     * X-LNG. Values are sent as strings, so latitude 39.9 becomes "39.9".
     */
    private Map<String, String> getLocationHeader() {
        Map<String, String> header = new HashMap<>();
        AMapLocation aMapLocation = UserApplication.getaMapLocation();
        if (aMapLocation != null) {
            header.put("X-ADCODE", String.valueOf(aMapLocation.getAdCode()));
            header.put("X-LAT", String.valueOf(aMapLocation.getLatitude()));
            header.put("X-LNG", String.valueOf(aMapLocation.getLongitude()));
        }
        return header;
    }

    /**
     * 获取个人信息
     *
     * @param callBack
     */
    public void getUserInfo(HttpCallBack<UserInfoVO.NewUserInfo> callBack) {
        String serverPath = "v1/custom/my/profile";
        Map<String, String> params = new HashMap<>();
        // This call and getADInfo use doTastWithUrl with a full BASE_URL_NEW address and send no
        // location headers. This path carries a "v1/" prefix.
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverPath, params, callBack);
    }

    /**
     * 获取广告信息
     *
     * @param callBack
     */
    public void getADInfo(HttpCallBack<List<ADVo>> callBack) {
        String serverPath = "advertising/findList";
        Map<String, String> params = new HashMap<>();
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverPath, params, callBack);
    }

    /**
     * 获取省市区
     *
     * @param callBack
     */
    public void getCities(HttpCallBack<List<CityVO>> callBack) {
        String serverrul = "custom/cities";
        Map<String, String> params = new HashMap<>();
        // Calls doTast without the location header map, unlike the other doTast calls here.
        doTast(0, serverrul, params, callBack);
    }

    /**
     * 获取关键字推荐词
     *
     * @param callBack
     */
    public void getGJZInfos(HttpCallBack<String[]> callBack) {
        String serverrul = "custom/keywords";
        Map<String, String> params = new HashMap<>();
        // Same path, parameters and headers as getSecondGJZInfos, so both return the same keyword
        // list.
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取大类信息
     *
     * @param callBack
     */
    public void getSeries(HttpCallBack<List<TypeVO>> callBack) {
        String serverrul = "custom/series";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取热门品牌
     *
     * @param callBack
     */
    public void getBrands(HttpCallBack<List<BrandVO>> callBack) {
        String serverrul = "custom/home/brands";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取推荐机构
     *
     * @param callBack
     */
    public void getCourses(int page, HttpCallBack<CurriculumVO.CoursesInfo> callBack) {
        String serverrul = "custom/courses";
        Map<String, String> params = new HashMap<>();
        // Page size is fixed at 10 and page is passed through as given. For example, page 3 sends
        // per_page "10" and page "3".
        params.put("per_page", String.valueOf(10));
        params.put("page", String.valueOf(page));
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取教育品牌
     *
     * @param callBack
     */
    public void getEduBrands(HttpCallBack<List<BrandVO>> callBack) {
        String serverrul = "custom/education/brands";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取关键词
     *
     * @param callBack
     */
    public void getSecondGJZInfos(HttpCallBack<String[]> callBack) {
        String serverrul = "custom/keywords";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取子分类
     *
     * @param alias
     * @param callBack
     */
    public void getSecondSeries(String alias, HttpCallBack<List<TypeVO>> callBack) {
        // alias is placed into the path as given. For example, "music" gives
        // custom/series/music/categories. getSecondBrands builds the same shape ending in /brands.
        String serverrul = "custom/series/" + alias + "/categories";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取子分类品牌
     *
     * @param alias
     * @param callBack
     */
    public void getSecondBrands(String alias, HttpCallBack<List<BrandVO>> callBack) {
        String serverrul = "custom/series/" + alias + "/brands";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取子分类课程
     *
     * @param alias
     * @param word
     * @param callBack
     */
    public void getSecondCourses(String alias, String word, HttpCallBack<CurriculumVO.CoursesInfo> callBack) {
        String serverrul = "custom/courses";
        Map<String, String> params = new HashMap<>();
        // alias and the fixed sortby "dist" narrow the same custom/courses endpoint that
        // getCourses pages through.
        params.put("alias", alias);
        params.put("sortby", "dist");
        // word is sent only when isNotNull returns true. alias and sortby are always sent.
        if (TextUtils.isNotNull(word)) {
            params.put("word", word);
        }
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 搜索品牌
     */
    public void getSearchBrands(String word, String adcode, String cate,
                                String sortby, int page, HttpCallBack<BrandVO.BrandVOInfo> callBack) {
        String serverrul = "custom/brands";
        Map<String, String> params = new HashMap<>();
        // All four filters are put in the map as given, even when null or empty. This differs from
        // getSearchCourses, which leaves empty ones out.
        params.put("word", word);
        params.put("adcode", adcode);
        params.put("cate", cate);
        params.put("sortby", sortby);
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 搜索分类品牌
     *
     * @param page
     * @param callBack
     */
    public void getSearchJDFLBrands(String alias, int page, HttpCallBack<BrandVO.BrandVOInfo> callBack) {
        String serverrul = "custom/brands";
        Map<String, String> params = new HashMap<>();
        // Same custom/brands endpoint as getSearchBrands, but filtered by alias alone and always
        // sorted by "dist".
        params.put("alias", alias);
        params.put("sortby", "dist");
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 搜索机构
     *
     * @param cate
     * @param word
     * @param adcode
     * @param sortby
     * @param page
     * @param callBack
     */
    public void getSearchCourses(String cate, String word, String adcode,
                                 String sortby, int page, HttpCallBack<CurriculumVO.CoursesInfo> callBack) {
        String serverrul = "custom/seekCourses";
        Map<String, String> params = new HashMap<>();
        // Each optional filter is omitted when isNotNull returns false. Only per_page and page
        // are always sent.
        if (TextUtils.isNotNull(word)) {
            params.put("word", word);
        }
        if (TextUtils.isNotNull(adcode)) {
            params.put("adcode", adcode);
        }
        if (TextUtils.isNotNull(cate)) {
            params.put("cate", cate);
        }
        if (TextUtils.isNotNull(sortby)) {
            params.put("sortby", sortby);
        }
        // For word "piano" with every other filter null and page 1, the map holds word, per_page
        // "10" and page "1".
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取统计字段
     *
     * @param value
     * @param callBack
     */
    public void getStatistics(String value, HttpCallBack<KeyValueNumVO> callBack) {
        String serverrul = "custom/statistics";
        Map<String, String> params = new HashMap<>();
        // The word is sent as given, with no isNotNull check.
        params.put("word", value);
        // SearchMainActivity calls this from setListStyle with the current keyword and reads only
        // whether the result is non-null.
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取课程类型
     *
     * @param callBack
     */
    public void getCurriculumTypeVOs(HttpCallBack<List<CurriculumTypeVO>> callBack) {
        String serverrul = "custom/category-options";
        Map<String, String> params = new HashMap<>();
        // getBrandTypeVOs sends the identical request to the same endpoint with the same result
        // type.
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取品牌类型
     *
     * @param callBack
     */
    public void getBrandTypeVOs(HttpCallBack<List<CurriculumTypeVO>> callBack) {
        String serverrul = "custom/category-options";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取区域
     *
     * @param callBack
     */
    public void getAreaLists(HttpCallBack<List<CityVO>> callBack) {
        String serverrul = "custom/area-options";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param type
     * @param callBack
     */
    public void getPhoneCodeWithNow(String phone, int type, HttpCallBack<Object> callBack) {
        // The path has the form custom/code/login/{type}/{phone}, and no parameters are sent.
        // getPhoneCode uses the same path without the type segment.
        String serverrul = "custom/code/login/" + type + "/" + phone;
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param callBack
     */
    public void getPhoneCode(String phone, HttpCallBack<List<Object>> callBack) {
        String serverrul = "custom/code/login/" + phone;
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 登录
     *
     * @param code
     * @param phone
     * @param callBack
     */
    public void login(String code, String phone, HttpCallBack<UserInfoVO> callBack) {
        String serverrul = "custom/login";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // The phone and code travel as parameters with flag 0. loginPT sends phone and password to
        // custom/loginAccount in the same way.
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 密码登录
     *
     * @param phone
     * @param callBack
     */
    public void loginPT(String phone, String password, HttpCallBack<UserInfoVO> callBack) {
        String serverrul = "custom/loginAccount";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 找回密码
     *
     * @param code
     * @param phone
     * @param password
     * @param callBack
     */
    public void setPassword(String code, String phone, String password,
                            HttpCallBack<UserInfoVO> callBack) {
        String serverrul = "custom/find";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("phone", phone);
        params.put("password", password);
        // Unlike the two login calls, this sends code, phone and password with flag 1.
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 退出登录
     *
     * @param callBack
     */
    public void logout(HttpCallBack<List<Object>> callBack) {
        String serverrul = "custom/logout";
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 更新个人信息
     *
     * @param username
     * @param phone
     * @param email
     * @param address
     * @param adcode_province
     * @param adcode_city
     * @param adcode_area
     * @param avatar
     * @param nickname
     * @param gender
     * @param callBack
     */
    public void updateUserInfo(String username, String phone, String email,
                               String address, String adcode_province, String adcode_city,
                               String adcode_area, String avatar, String nickname,
                               String gender, HttpCallBack<Object> callBack) {
        // Uses the same relative path as the profile read, but through doTast rather than the v1
        // full URL. Argument names map to different server keys: avatar to head, gender to sex and
        // username to name. intro is always sent as "". Every value goes in as given, including
        // null.
        String serverrul = "custom/my/profile";
        Map<String, String> params = new HashMap<>();
        params.put("head", avatar);
        params.put("nickname", nickname);
        params.put("sex", gender);
        params.put("intro", "");
        params.put("name", username);
        params.put("phone", phone);
        params.put("email", email);
        params.put("adcode_province", adcode_province);
        params.put("adcode_city", adcode_city);
        params.put("adcode_area", adcode_area);
        params.put("address", address);
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取品牌收藏
     *
     * @param callBack
     */
    public void getFavBrands(int page, HttpCallBack<BrandVO.BrandVOInfo> callBack) {
        String serverrul = "custom/my/brand-follows";
        Map<String, String> params = new HashMap<>();
        // Page size is fixed at 10, the same as getFavCurriculums.
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取课程收藏
     *
     * @param callBack
     */
    public void getFavCurriculums(int page, HttpCallBack<CurriculumVO.CoursesInfo> callBack) {
        String serverrul = "custom/my/course-follows";
        Map<String, String> params = new HashMap<>();
        params.put("per_page", "10");
        params.put("page", String.valueOf(page));
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 收藏或取消收藏课程
     *
     * @param curriculumId
     * @param callBack
     */
    public void setCourseFavState(String curriculumId, HttpCallBack<CurriculumVO.Status> callBack) {
        // The course id is the only input and sits in the path. The map is empty, so no wanted
        // state is sent; the outcome arrives as a CurriculumVO.Status.
        String serverrul = "custom/my/course/" + curriculumId + "/follow";
        Map<String, String> params = new HashMap<>();
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 收藏或取消收藏品牌
     *
     * @param brandId
     * @param callBack
     */
    public void setBrandFavState(String brandId, HttpCallBack<CurriculumVO.Status> callBack) {
        // Same shape as setCourseFavState, but for brands. The brand id goes in the path and the
        // parameter map is empty.
        String serverrul = "custom/my/brand/" + brandId + "/follow";
        Map<String, String> params = new HashMap<>();
        doTast(1, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取机构信息
     */
    public void getBrandInfo(String brandId, HttpCallBack<BrandVO.BrandNewDetail> callBack) {
        // The brand id goes into the agencies-attention path, while getCourseInfo uses
        // courses-attention with the course id. Both send no parameters beyond the location
        // headers.
        String serverrul = "custom/agencies-attention/" + brandId;
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

    /**
     * 获取课程信息
     *
     * @param cId
     * @param callBack
     */
    public void getCourseInfo(String cId, HttpCallBack<CurriculumVO> callBack) {
        String serverrul = "custom/courses-attention/" + cId;
        Map<String, String> params = new HashMap<>();
        doTast(0, serverrul, params, getLocationHeader(), callBack);
    }

}
