// 替代 Universal Image Loader（应用使用的改版）的 core.assist.FailReason：图片加载失败的原因。
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    public enum FailType {
        /**
         * NETWORK_DENIED is missing, though Universal Image Loader's FailType has it.
         */
        IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
