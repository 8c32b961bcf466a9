package com.belravia.baselibs.views;

import com.belravia.baselibs.vo.TypeVO;

/**
 * 底部单选视图，只提供选择结果的回调接口
 */
public class SelectedButtomView {
    /**
     * 选择结果回调
     */
    public interface SelectedButtomViewListener {
        /**
         * @param isTrue 是否选中
         * @param typevo 选中项
         */
        void callBack(boolean isTrue, TypeVO typevo);
    }
}
