/*
 * Holds the image address of one advertisement. The no-argument constructor leaves it null.
 */
package com.belravia.user.storage.vo;

/**
 * 广告信息
 */
public class ADVo {
    private String address;//图片地址

    public ADVo() {
    }

    public ADVo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
