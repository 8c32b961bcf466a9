/*
 * Groups one agency's cart or order course lines with that agency's id and name, money values,
 * order and refund fields, and the student on the order. The lines are nested ShoppingCartVO items
 * in courseList. getcount and allPrices derive their results from that list. Two copy methods
 * build a new instance around a list the caller supplies instead of the current one. SCOrgInfoList
 * wraps several instances as one Serializable object. Some getters replace null with a default,
 * and getStatusNmae maps order_status to the same ten Chinese labels used for refund entries.
 */
package com.belravia.user.storage.vo.shoppingcart;

import com.belravia.user.storage.vo.StudentVO;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车机构信息实体类
 *
 */

public class SCOrgInfo implements Serializable {
    private String agency_id;//机构id
    private String agency_name;//机构名
    private boolean checkFlag;//是否选中状态 默认false
    private List<ShoppingCartVO> courseList;//商品信息
    private int invoice;//是否选择发票，1 选择，2无选择
    private String order_desc;//排序，以逗号分隔
    private String order_id;
    /**
     * Kept as text and returned as set. allPrices does not use it; that method computes its own
     * sum from the lines.
     */
    private String agency_money;//价格
    private Integer order_status;
    /**
     * May be null internally. Only the getter turns null into 0.
     */
    private Integer refund_type;
    private String agencyorder_id;
    /**
     * Primitive field, so it reads 0 until set.
     */
    private int state;
    private String coupon_money;

    ////优惠价格
    public String getCoupon_money() {
        // A null value comes back as the text 0.00, so callers get a string whenever nothing was
        // set. Any value that was set, even an empty one, is returned unchanged.
        return coupon_money==null ? "0.00" : coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    //生成副本
    public SCOrgInfo copySCOrgInfo(List<ShoppingCartVO> shoppingCartVOs){
        SCOrgInfo scOrgInfo = new SCOrgInfo();
        scOrgInfo.checkFlag = this.checkFlag;
        scOrgInfo.agency_id = this.agency_id;
        scOrgInfo.agency_name = this.agency_name;
        // Copies the raw field, so a null refund type stays null in the copy and still reads as 0
        // through its getter.
        scOrgInfo.refund_type = this.refund_type;
        scOrgInfo.coupon_money = this.coupon_money;
        scOrgInfo.agency_money = this.agency_money;
        scOrgInfo.courseList = shoppingCartVOs;
        return scOrgInfo;
    }

    public Integer getRefund_type() {
        // An unset refund type is reported as 0, so callers that unbox the result do not get a
        // NullPointerException.
        return refund_type == null ? 0 : refund_type;
    }

    public void setRefund_type(Integer refund_type) {
        this.refund_type = refund_type;
    }

    public StudentVO getOrderStudent() {
        return orderStudent;
    }

    public void setOrderStudent(StudentVO orderStudent) {
        this.orderStudent = orderStudent;
    }

    /**
     * Declared after its accessors. Among the methods here, only the setter and copy assign it.
     */
    private StudentVO orderStudent;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAgency_money() {
        return agency_money;
    }

    public void setAgency_money(String agency_money) {
        this.agency_money = agency_money;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    /**
     * Same chain as for refund entries, applied to order_status. Null, and any value outside 1 to
     * 10, gives 暂无; for example, 4 gives 平台审核通过.
     */
    public String getStatusNmae(){
        String statusName = "";
        if(order_status == null){
            statusName = "暂无";
        }else if(order_status == 1){
            statusName = "待审核";
        }else if(order_status == 2){
            statusName = "商家审核通过";
        }else if(order_status == 3){
            statusName = "商家审核拒绝";
        }else if(order_status == 4){
            statusName = "平台审核通过";
        }else if(order_status == 5){
            statusName = "平台拒接";
        }else if(order_status == 6){
            statusName = "已退款";
        }else if(order_status == 7){
            statusName = "已取消";
        }else if(order_status == 8){
            statusName = "用户确认关闭";
        }else if(order_status == 9){
            statusName = "系统关闭";
        }else if(order_status == 10){
            statusName = "完成";
        }else{
            statusName = "暂无";
        }
        return statusName;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public String getAgencyorder_id() {
        return agencyorder_id;
    }

    public void setAgencyorder_id(String agencyorder_id) {
        this.agencyorder_id = agencyorder_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public void setOrder_desc(String order_desc) {
        this.order_desc = order_desc;
    }

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }


    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public List<ShoppingCartVO> getCourseList() {
        return courseList;
    }

    //获取课程数目
    public int getcount(){
        // A missing list counts as zero lines, the same as an empty one.
        return courseList == null ? 0 : courseList.size();
    }
    //获取总价格
    public double allPrices(){
        double prices = 0;
        if(courseList != null){
            for(ShoppingCartVO shoppingCartVO : courseList){
                prices+=Double.valueOf(shoppingCartVO.getCourse_price());
            }
        }
        return prices;
    }

    public void setCourseList(List<ShoppingCartVO> courseList) {
        this.courseList = courseList;
    }

    //生成副本
    public SCOrgInfo copy(List<ShoppingCartVO> shoppingCartVOs, StudentVO studentVO){
        SCOrgInfo scOrgInfo = new SCOrgInfo();
        scOrgInfo.agency_id = this.agency_id;
        scOrgInfo.agency_name = this.agency_name;
        scOrgInfo.courseList = shoppingCartVOs;
        scOrgInfo.orderStudent = studentVO;

        return scOrgInfo;
    }

    public static class SCOrgInfoList implements Serializable{
        /**
         * No default list: the getter returns null until the setter runs.
         */
        private List<SCOrgInfo> scOrgInfos;

        public List<SCOrgInfo> getScOrgInfos() {
            return scOrgInfos;
        }

        public void setScOrgInfos(List<SCOrgInfo> scOrgInfos) {
            this.scOrgInfos = scOrgInfos;
        }
    }

    /**
     * One course line in an agency group. All prices are held as strings.
     */
    public static class ShoppingCartVO implements Serializable{
        /**
         * Copies all eleven fields into a new line. Every field is a String or a boolean, so later
         * changes to either object do not show in the other.
         */
        public ShoppingCartVO copyShoppingCartVO(){
            ShoppingCartVO shoppingCartVO = new ShoppingCartVO();
            shoppingCartVO.id = this.id;
            shoppingCartVO.cart_id = this.cart_id;
            shoppingCartVO.course_id = this.course_id;
            shoppingCartVO.course_name = this.course_name;
            shoppingCartVO.course_img = this.course_img;
            shoppingCartVO.course_price = this.course_price;
            shoppingCartVO.checkFlag = this.checkFlag;
            shoppingCartVO.ordercouse_id = this.ordercouse_id;
            shoppingCartVO.pay_price = this.pay_price;//折扣
            shoppingCartVO.old_price = this.old_price;//原价
            shoppingCartVO.coupon_price = this.coupon_price;//获得礼金

            return shoppingCartVO;
        }
        private String pay_price;//折扣
        private String old_price;//原价
        private String coupon_price;//获得礼金

        /**
         * Copied by copyShoppingCartVO but not read by any other method here.
         */
        private String ordercouse_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String id;
        public String getOrdercouse_id() {
            return ordercouse_id;
        }

        public void setOrdercouse_id(String ordercouse_id) {
            this.ordercouse_id = ordercouse_id;
        }
        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }
        public String getOld_price() {
            return old_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }
        public String getCoupon_price() {
            return coupon_price;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        private boolean checkFlag;//是否选中状态 默认false
        private String cart_id;
        private String course_id;
        private String course_name;
        private String course_img;
        /**
         * The only price allPrices adds up, so it must hold text that Double.valueOf can parse.
         */
        private String course_price;


        public boolean isCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        public String getCart_id() {
            return cart_id;
        }

        public void setCart_id(String cart_id) {
            this.cart_id = cart_id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getCourse_img() {
            return course_img;
        }

        public void setCourse_img(String course_img) {
            this.course_img = course_img;
        }

        public String getCourse_price() {
            return course_price;
        }

        public void setCourse_price(String course_price) {
            this.course_price = course_price;
        }
    }

}
