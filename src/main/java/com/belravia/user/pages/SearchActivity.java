/*
 * Shows an ExtendMenuView filled from a fixed, in-memory region tree and toasts the name of
 * whichever item is selected. initUI gives the view a data source whose getMenuVOs builds twelve
 * top-level entries: the three builder methods called in order four times over. The data source
 * also reports listViewNum 3 and index 0. Each builder returns a three-level MenuVO tree of a
 * province, its cities and their district lists. The view also receives 400 dp converted to
 * pixels.
 */
package com.belravia.user.pages;

import android.os.Bundle;

import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.views.ExtendMenuView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initUI();
    }

    private ExtendMenuView extendMenuView;

    private void initUI() {
        extendMenuView = (ExtendMenuView) findViewById(R.id.extend_menu_view);
        // getMenuVOs builds fresh trees on each call, so entries with equal names are separate
        // objects, and nothing is cached between calls.
        extendMenuView.setDataSources(this, new ExtendMenuView.DataSources() {
            @Override
            public List<MenuVO> getMenuVOs() {
                List<MenuVO> menuVOs = new ArrayList<MenuVO>();
                menuVOs.add(getMenuVO0());
                menuVOs.add(getMenuVO1());
                menuVOs.add(getMenuVO2());
                menuVOs.add(getMenuVO0());
                menuVOs.add(getMenuVO1());
                menuVOs.add(getMenuVO2());
                menuVOs.add(getMenuVO0());
                menuVOs.add(getMenuVO1());
                menuVOs.add(getMenuVO2());
                menuVOs.add(getMenuVO0());
                menuVOs.add(getMenuVO1());
                menuVOs.add(getMenuVO2());
                return menuVOs;
            }

            @Override
            public int listViewNum() {
                // Three is also the depth of each builder's tree: province, city and district.
                return 3;
            }

            @Override
            public void selectedItem(MenuVO menuVO) {  SearchActivity.this.toastMessage(menuVO.getName());
            }

            @Override
            public int getIndex() {
                return 0;
            }
        }, DensityUtil.dip2px(this, 400));
    }

    /**
     * Each city points at one of two district lists. The first and third cities share one list
     * object and the second and fourth share the other, so a change to either list shows under
     * both of its cities. Districts pass null as children. Ids are not unique even within one
     * tree: both district lists use 1111 to 1113, and the code strings repeat across all three
     * builders.
     */
    private MenuVO getMenuVO0() {
        List<MenuVO> ch2menuVOs = new ArrayList<MenuVO>();
        ch2menuVOs.add(new MenuVO(1111, "金牛区", "10111", null));
        ch2menuVOs.add(new MenuVO(1112, "高新区", "10112", null));
        ch2menuVOs.add(new MenuVO(1113, "武侯区", "10113", null));

        List<MenuVO> ch21menuVOs = new ArrayList<MenuVO>();
        ch21menuVOs.add(new MenuVO(1111, "三台县", "10111", null));
        ch21menuVOs.add(new MenuVO(1112, "江油县", "10112", null));
        ch21menuVOs.add(new MenuVO(1113, "涪城区", "10113", null));

        List<MenuVO> ch1menuVOs = new ArrayList<MenuVO>();
        ch1menuVOs.add(new MenuVO(111, "武汉市", "1011", ch2menuVOs));
        ch1menuVOs.add(new MenuVO(112, "绵阳市", "1012", ch21menuVOs));
        ch1menuVOs.add(new MenuVO(113, "德阳市", "1013", ch2menuVOs));
        ch1menuVOs.add(new MenuVO(114, "广元市", "1014", ch21menuVOs));

        return new MenuVO(1, "湖北省", "101", ch1menuVOs);
    }

    /**
     * Same shape and codes as getMenuVO0, with ids starting with 2 instead of 1.
     */
    private MenuVO getMenuVO1() {
        List<MenuVO> ch2menuVOs = new ArrayList<MenuVO>();
        ch2menuVOs.add(new MenuVO(2111, "金牛区", "10111", null));
        ch2menuVOs.add(new MenuVO(2112, "高新区", "10112", null));
        ch2menuVOs.add(new MenuVO(2113, "武侯区", "10113", null));

        List<MenuVO> ch21menuVOs = new ArrayList<MenuVO>();
        ch21menuVOs.add(new MenuVO(2111, "三台县", "10111", null));
        ch21menuVOs.add(new MenuVO(2112, "江油县", "10112", null));
        ch21menuVOs.add(new MenuVO(2113, "涪城区", "10113", null));

        List<MenuVO> ch1menuVOs = new ArrayList<MenuVO>();
        ch1menuVOs.add(new MenuVO(211, "成都市", "1011", ch2menuVOs));
        ch1menuVOs.add(new MenuVO(212, "绵阳市", "1012", ch21menuVOs));
        ch1menuVOs.add(new MenuVO(213, "德阳市", "1013", ch2menuVOs));
        ch1menuVOs.add(new MenuVO(214, "广元市", "1014", ch21menuVOs));

        return new MenuVO(2, "四川省", "101", ch1menuVOs);
    }

    /**
     * Has three cities instead of four. The third city again reuses the first district list.
     */
    private MenuVO getMenuVO2() {
        List<MenuVO> ch2menuVOs = new ArrayList<MenuVO>();
        ch2menuVOs.add(new MenuVO(3111, "金牛区", "10111", null));
        ch2menuVOs.add(new MenuVO(3112, "高新区", "10112", null));
        ch2menuVOs.add(new MenuVO(3113, "武侯区", "10113", null));

        List<MenuVO> ch21menuVOs = new ArrayList<MenuVO>();
        ch21menuVOs.add(new MenuVO(3111, "三台县", "10111", null));
        ch21menuVOs.add(new MenuVO(3112, "江油县", "10112", null));
        ch21menuVOs.add(new MenuVO(3113, "涪城区", "10113", null));

        List<MenuVO> ch1menuVOs = new ArrayList<MenuVO>();
        ch1menuVOs.add(new MenuVO(311, "长沙市", "1011", ch2menuVOs));
        ch1menuVOs.add(new MenuVO(312, "衡阳市", "1012", ch21menuVOs));
        ch1menuVOs.add(new MenuVO(313, "常德市", "1013", ch2menuVOs));

        return new MenuVO(3, "湖南省", "101", ch1menuVOs);
    }
}
