/*
 * Drives an ExtendMenuView dropdown for filter choices. initLoadView stores the page, takes the
 * view from the subclass's createExtendMenuView, and starts an asynchronous request for the area
 * list, converted to MenuVO items. selectedArea, selectedTypes and selectedSorts wrap a list, a
 * column count and a caller index in a DataSources and hand it to the view with a 400dp height.
 * When an item is picked, the selection is forwarded to the given CallInterface together with that
 * index.
 */
package com.belravia.user.pages.bases;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.CityVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.views.ExtendMenuView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectedManager {
    private BaseActivity context;
    private ExtendMenuView extendMenuView;
    /**
     * Starts empty and is replaced when the area request succeeds.
     */
    private List<MenuVO> menuAreaVOs=new ArrayList<MenuVO>();

    public void initLoadView(BaseActivity context) {
        this.context = context;
        extendMenuView = createExtendMenuView();
        AllInterfaceServer allInterfaceServer=new AllInterfaceServer();
        // The request is asynchronous, so selectedArea shows an empty menu until onSuccess runs.
        // On failure or a null result, the previous list stays.
        allInterfaceServer.getAreaLists(new HttpCallBack<List<CityVO>>() {

            @Override
            public void onSuccess(List<CityVO> ot) {
                if(ot!=null){
                    menuAreaVOs=changeCityVOToMenuVO(ot);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
        // Multi-selection is turned off, so the menu works in single-pick mode.
        extendMenuView.setMultFlag(false);
    }
    public abstract interface CallInterface {
        /**
         * 具体业务回调，需要继承
         * @param menuVO
         * @param index
         */
        void selectedItem(final MenuVO menuVO, int index);
    }

    /**
     * 需要子类实现回调
     * @param menuVO
     * @param index
     */
    public void setSelectedType(final MenuVO menuVO, int index) {
    }


    /**
     * 变更类型
     *
     * @param data
     */
    private List<MenuVO> changeCityVOToMenuVO(List<CityVO> data) {
        List<MenuVO> menuVOList = new ArrayList<MenuVO>();
        MenuVO menuVO;
        for (CityVO cityVO : data) {
            menuVO = new MenuVO();
            menuVO.setName(cityVO.getName());
            // The numeric adcode becomes the item's string code, for example 110000 becomes
            // "110000".
            menuVO.setCode(String.valueOf(cityVO.getAdcode()));
            menuVOList.add(menuVO);
        }
        return menuVOList;
    }


    /**
     * 地区选择
     *
     * @param index
     */
    public void selectedArea(CallInterface callInterface,int index) {
        // Areas are shown in one column. The list reference is taken at call time, so a list that
        // arrives later only shows on the next call.
        this.extendMenuView.setDataSources(context, new MyExtendMenuViewDataSources(index, menuAreaVOs,1,callInterface),
                DensityUtil.dip2px(context, 400));
    }

    /**
     * 多类型选择
     *
     * @param index
     * @param typeVOs
     */
    public void selectedTypes(CallInterface callInterface,int index, List<MenuVO> typeVOs) {
        // A null list becomes an empty one, so the menu opens with no items instead of a null
        // source. Types are laid out in three columns.
        typeVOs = typeVOs == null ? new ArrayList<MenuVO>() : typeVOs;
        this.extendMenuView.setDataSources(context, new MyExtendMenuViewDataSources(index, typeVOs,3,callInterface),
                DensityUtil.dip2px(context, 400));
    }

    /**
     * 排序
     *
     * @param index
     * @param typeVOs
     */
    public void selectedSorts(CallInterface callInterface,int index, List<MenuVO> typeVOs) {
        typeVOs = typeVOs == null ? new ArrayList<MenuVO>() : typeVOs;
        // Sorts use one column, like areas.
        this.extendMenuView.setDataSources(context, new MyExtendMenuViewDataSources(index, typeVOs,1,callInterface),
                DensityUtil.dip2px(context, 400));
    }

    /**
     * 创建menu内容
     *
     * @return
     */
    protected abstract ExtendMenuView createExtendMenuView();

    private class MyExtendMenuViewDataSources implements ExtendMenuView.DataSources {
        private int index;
        private List<MenuVO> menuVOS;
        private int colNum;
        private CallInterface callInterface;

        public MyExtendMenuViewDataSources(int index, List<MenuVO> menuVOS, int colNum,CallInterface callInterface) {
            this.index = index;
            this.menuVOS = menuVOS;
            this.colNum = colNum;
            this.callInterface=callInterface;
        }

        @Override
        public List<MenuVO> getMenuVOs() {
            return menuVOS;
        }

        @Override
        public int listViewNum() {
            return colNum;
        }

        @Override
        public void selectedItem(MenuVO menuVO) {
            // With no callInterface, the pick is ignored.
            if(callInterface!=null){
                callInterface.selectedItem(menuVO,index);
            }
        }

        @Override
        public int getIndex() {
            return index;
        }
    }
}
