/*
 * Holds one refund entry for display: agency and course name, course image, price, id, a numeric
 * status and the handling note. It also turns the status into a Chinese label. Every field is
 * stored and returned unchanged; only getStatusNmae derives a value.
 */
package com.belravia.user.storage.vo.refund;

import java.io.Serializable;

/**
 * 退款订单信息相关实体类
 *
 */

public class RefundItemVO implements Serializable{
    private String agency_name;
    private String course_name;//还款课程名
    private String course_img;//还款课程名图片
    /**
     * Stored as given. No method here reads or checks it.
     */
    private Integer audition;
    private Double price;
    private String id;
    private Integer status;//: 1待审核 2商家审核通过 3商家审核拒绝 4平台审核通过 5平台拒接 6已退款 7已取消 8用户确认关闭 9系统关闭 10完成
    private String deal_content;

    //处理意见
    public String getDeal_content() {
        return deal_content;
    }

    public void setDeal_content(String deal_content) {
        this.deal_content = deal_content;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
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

    public Integer getAudition() {
        return audition;
    }

    public void setAudition(Integer audition) {
        this.audition = audition;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * The null test comes first, so the later comparisons unbox status only when it is set and a
     * null status gives 暂无 instead of a NullPointerException. Each code from 1 to 10 maps to its
     * own label. For example, status 6 gives 已退款, while status 0 or 11 falls through to the last
     * branch and also gives 暂无.
     */
    public String getStatusNmae(){
        // The empty string is always replaced by one of the branches below, so it is never
        // returned.
        String statusName = "";
        if(status == null){
            statusName = "暂无";
        }else if(status == 1){
            statusName = "待审核";
        }else if(status == 2){
            statusName = "商家审核通过";
        }else if(status == 3){
            statusName = "商家审核拒绝";
        }else if(status == 4){
            statusName = "平台审核通过";
        }else if(status == 5){
            statusName = "平台拒接";
        }else if(status == 6){
            statusName = "已退款";
        }else if(status == 7){
            statusName = "已取消";
        }else if(status == 8){
            statusName = "用户确认关闭";
        }else if(status == 9){
            statusName = "系统关闭";
        }else if(status == 10){
            statusName = "完成";
        }else{
            statusName = "暂无";
        }
        return statusName;
    }
}
