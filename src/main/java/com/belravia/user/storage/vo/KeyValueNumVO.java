package com.belravia.user.storage.vo;

/**
 * 搜索统计结果（只判断是否为空，不读取内容）
 */
public class KeyValueNumVO {
}
