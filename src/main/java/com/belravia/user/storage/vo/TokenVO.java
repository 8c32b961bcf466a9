package com.belravia.user.storage.vo;

/**
 * 上传token（调用处不读取内容）
 */
public class TokenVO {
}
