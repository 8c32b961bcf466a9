// 替代 Universal Image Loader（应用使用的改版）的 core.assist.QueueProcessingType：加载任务的排队顺序。
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO, LIFO
}
