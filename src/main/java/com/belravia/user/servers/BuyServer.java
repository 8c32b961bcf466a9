/*
 * Wraps the order, cart, student, payment, refund and coupon endpoints as one method each. Every
 * method fills a map of form fields, joins Constant.BASE_URL_NEW to a relative path, and hands
 * both to the inherited doTastWithUrl together with a first argument of 0 or 1 and the caller's
 * typed callback. Methods that act for the signed-in user read the cached UserInfoVO from
 * MMCacheUtils on each call and add its id as user_id only when a user is cached, so with no
 * cached user the request still goes out without that field. No state is kept between calls, and
 * addOrder alone nests its fields inside one Gson-built JSON string.
 */
package com.belravia.user.servers;

import com.google.gson.Gson;
import com.belravia.baselibs.commons.Constant;
import com.belravia.baselibs.https.BaseHttp;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.baselibs.vo.WXPayVO;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.StudentVO;
import com.belravia.user.storage.vo.UserInfoVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.coupon.OrderSelectedCouponVO;
import com.belravia.user.storage.vo.order.OrderCount;
import com.belravia.user.storage.vo.order.OrderVO;
import com.belravia.user.storage.vo.order.SignUpVO;
import com.belravia.user.storage.vo.refund.RefundItemVO;
import com.belravia.user.storage.vo.refund.RefundOrderDetail;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own and uses BaseHttp only through doTastWithUrl, so each method's
 * request depends only on its arguments and the cached user.
 */
public class BuyServer extends BaseHttp {

    /**
     * 购物车列表
     *
     * @param callBack
     */
    public void getSCOrgInfos(final HttpCallBack<List<SCOrgInfo>> callBack) {
        // Sends only user_id and passes 0 as the first argument to doTastWithUrl, while the
        // cart-changing calls below pass 1.
        String serverrul = "c1/order/getCartsList";
        Map<String, String> params = new HashMap<>();
        // The user is re-read from the cache on every call, so a change of signed-in user shows in
        // the next request; when getUserInfoVO returns null the map stays empty.
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 添加购物车
     *
     * @param courseId
     * @param agencyid
     * @param callBack
     */
    public void addCarts(String courseId, String agencyid, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/addCarts";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        // Both ids go out unchanged; a null argument is stored as a null map value, since HashMap
        // accepts null values.
        params.put("course_id", courseId);
        params.put("agency_id", agencyid);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 删除购物车
     *
     * @param courseId
     * @param agencyid
     * @param callBack
     */
    public void removeCarts(String courseId, String agencyid, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/removeCarts";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        // The first argument is sent under the cart_id key, not course_id as in addCarts, so
        // whatever value the caller passes is what the server receives as the cart id.
        params.put("cart_id", courseId);
        params.put("agency_id", agencyid);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 添加关注
     *
     * @param courseId
     * @param callBack
     */
    public void addAttention(String courseId, final HttpCallBack<Object> callBack) {
        // Has the same user_id plus course_id shape as addCarts but without agency_id.
        String serverrul = "c1/order/addAttention";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        params.put("course_id", courseId);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 所有学生列表
     *
     * @param callBack
     */
    public void getStudentList(final HttpCallBack<List<StudentVO>> callBack) {
        String serverrul = "c1/order/getStudentList";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 添加学生
     *
     * @param studentName
     * @param phone
     * @param callBack
     */
    public void addStudent(String studentName, String phone, int defaults, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/addStudent";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        params.put("student_name", studentName);
        params.put("phone", phone);
        // The int flag becomes its decimal string, for example 1 becomes "1"; its range is not
        // checked here.
        params.put("defaults", String.valueOf(defaults));
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 修改学生
     *
     * @param studentName
     * @param phone
     * @param callBack
     */
    public void updateStudent(String id, String studentName, String phone, int defaults, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/updateStudent";
        Map<String, String> params = new HashMap<>();
        // id names the student record to change; the rest of the map matches addStudent, so the
        // two requests differ only by this key and the endpoint.
        params.put("id", id);
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        params.put("student_name", studentName);
        params.put("phone", phone);
        params.put("defaults", String.valueOf(defaults));
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 删除学生
     *
     * @param student_id
     * @param callBack
     */
    public void deleteStudent(String student_id, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/deleteStudent";
        Map<String, String> params = new HashMap<>();
        // Only the record id is sent, with no user_id, so nothing about the cached user goes with
        // this request.
        params.put("id", student_id);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 得到默认学生
     *
     * @param callBack
     */
    public void getDefaultStudent(final HttpCallBack<StudentVO> callBack) {
        // Unlike getStudentList, the reply here is a single StudentVO, and the request is keyed
        // only by user_id.
        String serverrul = "c1/order/findDefalutsStudent";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 支付宝下单
     *
     * @param money
     * @param callBack
     */
    public void alipay(int flag, String orderId, String agencyorder_id, String money, final HttpCallBack<String> callBack) {
        String serverrul = "c1/pay/alipay";
        Map<String, String> params = new HashMap<>();
        // money is forwarded as the caller's string with no parsing or rounding, so its format is
        // whatever the caller built; flag is the int turned into text.
        params.put("money", money);
        params.put("order_id", orderId);
        params.put("flag", String.valueOf(flag));
        params.put("agencyorder_id", agencyorder_id);
        // source is fixed to "android" for every order payment made here, and the callback expects
        // a String, unlike wxpay's WXPayVO.
        params.put("source", "android");
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 微信下单
     *
     * @param money
     * @param callBack
     */
    public void wxpay(int flag, String orderId, String agencyorder_id, String money, final HttpCallBack<WXPayVO> callBack) {
        // Builds exactly the same five fields as alipay; only the path and the callback type
        // differ, so a field change has to be made in both methods.
        String serverrul = "c1/pay/wxpay";
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        params.put("order_id", orderId);
        params.put("flag", String.valueOf(flag));
        params.put("agencyorder_id", agencyorder_id);
        params.put("source", "android");
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 下单
     *
     * @param money
     * @param callBack
     */
    public void addOrder(String student_id, String student_name, String money, List orderlist, final HttpCallBack<OrderVO> callBack) {
        String serverrul = "c1/order/addOrder";
        // Two maps are needed. params holds mixed values, including the orderlist List, and is
        // turned into JSON, while paramsall is the Map<String, String> that doTastWithUrl takes
        // and carries that JSON under the single key param.
        Map<String, String> paramsall = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
            // If getName returns null, Gson's default settings drop user_name from the JSON
            // instead of writing null.
            params.put("user_name", userInfoVO.getName());
        }
        params.put("student_id", student_id);
        params.put("student_name", student_name);
        params.put("money", money);
        // orderlist is a raw List, so Gson serialises its elements by their runtime types, and the
        // result is a JSON array nested inside the param string.
        params.put("orderlist", orderlist);
        // For example, student_id "7", money "99.00" and an empty orderlist give a param value
        // like {"student_id":"7","money":"99.00","orderlist":[]} plus the user fields; because
        // params is a HashMap, the key order in the JSON is not fixed.
        paramsall.put("param", new Gson().toJson(params));
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, paramsall, callBack);
    }

    /**
     * 请求下单机构
     *
     * @param agencyorder_id
     * @param callBack
     */
    public void findAgencyOrderDetail(String agencyorder_id, final HttpCallBack<OrderVO> callBack) {
        String serverrul = "c1/order/findAgencyOrderDetail";
        Map<String, String> params = new HashMap<>();
        // Looks up one agency order by agencyorder_id alone; the reply is typed as OrderVO, the
        // same type that addOrder's callback receives.
        params.put("agencyorder_id", agencyorder_id);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }


    /**
     * 请求待支付列表
     *
     * @param searchkey
     * @param pageIndex
     * @param order_status
     * @param callBack
     */
    public void getwaitPayList(String searchkey, int pageIndex, String order_status, final HttpCallBack<BasePage<SCOrgInfo>> callBack) {
        String serverrul = "c1/order/getwaitPayList";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        // The string "-1" means no status filter, so order_status is left out; any other value,
        // null included, is stored as given.
        if (!"-1".equals(order_status)) {
            params.put("order_status", order_status);
        }
        // pageIndex is sent as text with no bound check, and a null searchkey is stored as a null
        // keywords value.
        params.put("page", String.valueOf(pageIndex));
        params.put("keywords", searchkey);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 修改订单状态
     *
     * @param agencyorder_id
     * @param order_status
     * @param callBack
     */
    public void updateAgencyOrderStatus(String agencyorder_id, String reason, int order_status, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/updateAgencyOrderStatus";
        Map<String, String> params = new HashMap<>();
        params.put("agencyorder_id", agencyorder_id);
        // The int status becomes text, for example 3 becomes "3"; the reason goes under
        // cancle_reason, the same key updateOrderAhead uses, and nothing stops it from being null.
        params.put("order_status", String.valueOf(order_status));
        params.put("cancle_reason", reason);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 得到订单数
     *
     * @param callBack
     */
    public void getOrderCount(final HttpCallBack<OrderCount> callBack) {
        // Only user_id is sent, with no page or status filter, and the reply comes back as one
        // OrderCount.
        String serverrul = "c1/order/getOrderCount";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 预报名
     *
     * @param courseid
     * @param studentid
     * @param declare
     * @param callBack
     */
    public void addOrderAhead(String courseid, String studentid, String declare, String content, String agencuid, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/addOrderAhead";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        params.put("course_id", courseid);
        params.put("student_id", studentid);
        // declare is sent under the plural key declares and agencuid under agency_id, while the
        // other arguments go under their snake-case names.
        params.put("declares", declare);
        params.put("content", content);
        params.put("agency_id", agencuid);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /***
     * 预报名记录
     * @param pageindex //页码
     * @param callBack
     */
    public void getOrderAheadList(int pageindex, int state, final HttpCallBack<BasePage<SignUpVO>> callBack) {
        String serverrul = "c1/order/getOrderAheadList";
        Map<String, String> params = new HashMap<>();
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            params.put("user_id", String.valueOf(userInfoVO.getId()));
        }
        params.put("page", String.valueOf(pageindex));
        // A state of 0 drops the order_status filter, so page 1 with state 0 sends only user_id
        // and page=1; any nonzero value, negative included, is sent as given.
        if (state != 0) {
            params.put("order_status", String.valueOf(state));
        }
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }


    /**
     * 修改预报名状态
     *
     * @param id        预报名id
     * @param reason    取消原因
     * @param status    状态
     * @param callBack
     */
    public void updateOrderAhead(String id, String reason, int status, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/updateOrderAhead";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Works like updateAgencyOrderStatus but names the record by id instead of agencyorder_id,
        // and adds no user_id.
        params.put("order_status", String.valueOf(status));
        params.put("cancle_reason", reason);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /***
     * 退款订单列表
     * @param pageIndex //页码
     * @param callBack
     */
    public void getWaitRefundList(String keywords, int pageIndex, final HttpCallBack<BasePage<SCOrgInfo>> callBack) {
        // Unlike getwaitPayList, this adds no user_id and no status filter, sending only page and
        // keywords.
        String serverrul = "c1/order/getWaitRefundList";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("keywords", keywords);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 退费订单详情
     *
     * @param orderId
     * @param callBack
     */
    public void geRefundDetail(String orderId, final HttpCallBack<BasePage<SCOrgInfo>> callBack) {
        // Uses the same getWaitRefundList path as the method above, but sends only an orderId key
        // and no page; its callback expects the same BasePage of SCOrgInfo.
        String serverrul = "c1/order/getWaitRefundList";
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /***
     * 退款记录列表
     * @param id
     * @param callBack
     */
    public void getRefundPayList(String id, int pageIndex, final HttpCallBack<BasePage<RefundItemVO>> callBack) {
        // The request goes to getRefundOrderList, filtered by id and paged by pageIndex, both sent
        // as text.
        String serverrul = "c1/order/getRefundOrderList";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("id", id);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 申请退费
     *
     * @param orderId          订单id
     * @param ordercourse_id   订单课程id
     * @param course_id        课程id
     * @param agencyorder_id   机构订单id
     * @param refund_money     退款金额
     * @param imgs             退款图片
     * @param refund_reason    退款原因
     * @param refund_content   退款说明
     * @param callBack
     */
    public void addRefundOrder(String orderId, String ordercourse_id, String course_id, String agencyorder_id
            , String refund_money, String imgs, String refund_reason, String refund_content, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/addRefundOrder";
        Map<String, String> params = new HashMap<>();
        // orderId is sent under the plain id key while the other ids keep their own names; all
        // eight values are strings passed through untouched, so refund_money and imgs arrive in
        // whatever format the caller built.
        params.put("id", orderId);
        params.put("ordercourse_id", ordercourse_id);
        params.put("course_id", course_id);
        params.put("agencyorder_id", agencyorder_id);
        params.put("refund_money", refund_money);
        params.put("imgs", imgs);
        params.put("refund_reason", refund_reason);
        params.put("refund_content", refund_content);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 退费订单详情
     * @param id
     * @param callBack
     */
    public void getRefundOrderDetail(String id, final HttpCallBack<RefundOrderDetail> callBack) {
        String serverrul = "c1/order/getRefundOrderDetail";
        Map<String, String> params = new HashMap<>();
        // Unlike geRefundDetail, this uses its own endpoint and returns a single RefundOrderDetail
        // keyed by id.
        params.put("id", id);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 取消退费申请
     * @param id
     * @param ordercourse_id
     * @param callBack
     */
    public void cancleRefundOrder(String id, String ordercourse_id, final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/cancleRefundOrder";
        Map<String, String> params = new HashMap<>();
        // Needs both the refund id and ordercourse_id, whereas closeRefundOrder below sends the id
        // alone.
        params.put("id", id);
        params.put("ordercourse_id", ordercourse_id);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 关闭退费订单
     * @param id
     * @param callBack
     */
    public void closeRefundOrder(String id , final HttpCallBack<Object> callBack) {
        String serverrul = "c1/order/closeRefundOrder";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 优惠券类型数量
     * @param callBack
     */
    public void getCouponCount(final HttpCallBack<CouponVO.CouponCount> callBack) {
        String serverrul = "c1/coupon/getCouponCount";
        // The map stays empty; neither this method nor any other coupon call in this class adds
        // user_id.
        Map<String, String> params = new HashMap<>();
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 优惠券列表
     * @param pageIndex
     * @param callBack
     */
    public void getMyCoupons(int pageIndex,int type,final HttpCallBack<BasePage< CouponVO>> callBack) {
        String serverrul = "c1/coupon/getMyCouponList";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        // type is always sent, including 0, unlike the state filter in getOrderAheadList, which
        // drops 0.
        params.put("type", String.valueOf(type));
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 删除优惠券
     * @param id 优惠券id
     * @param callBack
     */
    public void deleteCoupon(String id,final HttpCallBack<Object> callBack) {
        String serverrul = "c1/coupon/deleteCoupon";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Passes 0 as the first argument, while the cart and student removals pass 1.
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 下单可用优惠券列表
     * @param param
     * @param callBack
     */
    public void getUseCouponList(final String param,final HttpCallBack<OrderSelectedCouponVO> callBack) {
        String serverrul = "c1/order/getUseCouponList";
        Map<String, String> params = new HashMap<>();
        // param is a string the caller has already built, sent unchanged under the param key (the
        // same key addOrder uses for its JSON); this method does no serialising itself.
        params.put("param", param);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 查找规则内课程
     * @param pageIndex
     * @param ids
     * @param agency_id
     * @param callBack
     */
    public void getCourseList(int pageIndex ,String ids,String agency_id,final HttpCallBack<BasePage<CurriculumVO.CurriculumInfo>> callBack) {
        String serverrul = "c1/coupon/getCourseList";
        Map<String, String> params = new HashMap<>();
        // ids is a single string sent as course_ids, so any joining of several ids is left to the
        // caller.
        params.put("course_ids", ids);
        params.put("agency_id", agency_id);
        params.put("page", String.valueOf(pageIndex));
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 机构优惠券列表
     * @param pageIndex
     * @param agency_id
     * @param callBack
     */
    public void getCouponList(int pageIndex ,String agency_id,final HttpCallBack<BasePage<CouponVO>> callBack) {
        String serverrul = "c1/coupon/getCouponList";
        Map<String, String> params = new HashMap<>();
        params.put("agency_id", agency_id);
        params.put("page", String.valueOf(pageIndex));
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     *  判断优惠券是否可以领取
     * @param id 优惠券id
     * @param callBack
     */
    public void checkCoupons(String id,final HttpCallBack<CouponVO.CouponVOPayState> callBack) {
        String serverrul = "c1/coupon/checkCoupons";
        Map<String, String> params = new HashMap<>();
        // Sends only the coupon id, and the reply is typed as CouponVO.CouponVOPayState;
        // buyCouponFree below calls a separate path with the same single id.
        params.put("id", id);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 领取免费优惠券
     * @param id 优惠券id
     * @param callBack
     */
    public void buyCouponFree(String id,final HttpCallBack<Object> callBack) {
        String serverrul = "c1/coupon/buyCouponFree";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        doTastWithUrl(1, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 购买优惠券（支付宝）
     * @param id 优惠券id
     * @param callBack
     */
    public void alipayCoupon(String id,final HttpCallBack<String> callBack) {
        // Coupon payments send just the coupon id, with none of the money, flag or source fields
        // that alipay sends, and the reply is a String like alipay's.
        String serverrul = "c1/pay/alipay_coupon";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }

    /**
     * 购买优惠券(微信)
     * @param id
     * @param callBack
     */
    public void wxpayCoupon(String id,final HttpCallBack<WXPayVO> callBack) {
        // Has the same single-id shape as alipayCoupon and differs only in path and in the WXPayVO
        // reply type.
        String serverrul = "c1/pay/wxpay_coupon";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        doTastWithUrl(0, Constant.BASE_URL_NEW + serverrul, params, callBack);
    }
}
