/*
 * Draws a cascading drop-down menu over a dimmed backdrop. A DataSources callback supplies the
 * data, and the menu shows up to three data-filled lists side by side. setDataSources clears the
 * view and rebuilds it through initUI. initUI creates one MyListView per column, chains each
 * column to the next, and fills the first three columns from getData using the MenuVO isSelected
 * flags. Clicking an item records it in selectedMenu under a tab-and-level key and marks it in its
 * MenuAdapter. The click then either loads the next column through loadNext or, for a leaf in
 * single-select mode, reports the item to DataSources.selectedItem and hides the menu.
 */
package com.belravia.user.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.user.storage.vo.MenuVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendMenuView extends FrameLayout {
    /**
     * The value -100 means "not set"; initUI then falls back to Gravity.CENTER_VERTICAL for item
     * text.
     */
    private int textGravity = -100;
    private Context context;
    private LinearLayout linearLayout;
    private DataSources dataSources;
    /**
     * When true, clicking a leaf keeps the menu open, and getView shows a check mark on selected
     * leaves instead of the item being reported.
     */
    private boolean isMultFlag=false;
    /**
     * 隔离符号
     */
    private String separator="-";
    /**
     * Holds the last clicked item per column, keyed "<DataSources.getIndex()>-<column level>",
     * e.g. "2-1" for the first column of tab 2. loadNext reads this map to restore the columns to
     * the right of a click.
     */
    private Map<String, MenuVO> selectedMenu = new HashMap<>();

    public ExtendMenuView(Context context) {
        super(context);

    }

    public ExtendMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultFlag(boolean multFlag) {
        this.isMultFlag = multFlag;
    }

    /**
     * Nothing shows until this is called: it makes the view visible, drops the previous content
     * and rebuilds every column. A one-column menu shrinks to fit its items at 43dp each. For
     * example, if 43dp converts to 86px, 5 items need 430px, so a maxHeight of 800 becomes 430
     * while a maxHeight of 300 stays 300.
     */
    public void setDataSources(Context context, DataSources dataSources, int maxHeight) {
        setVisibility(View.VISIBLE);
        this.removeAllViews();
        this.dataSources = dataSources;
        if (dataSources != null) {
            if (dataSources.listViewNum() == 1) {
                int allsize = (dataSources.getMenuVOs().size()) * DensityUtil.dip2px(context, 43);
                if (maxHeight >= allsize) {
                    maxHeight = allsize;
                }
            }
        }
        initUI(context, maxHeight);

    }

    private void initUI(Context context, int maxHeight) {

        this.context = context;
        LinearLayout bgLinearLayout = new LinearLayout(context);
        bgLinearLayout.setBackgroundColor(Color.BLACK);
        bgLinearLayout.setAlpha(0.3f);
        // The full-size translucent black layer is added first, so the white panel added next sits
        // on top of it. Tapping the part of this layer left uncovered hides the whole menu.
        this.addView(bgLinearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bgLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtendMenuView.this.setVisibility(View.GONE);
            }
        });
        linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        // The panel is only maxHeight tall, leaving the dimmed layer visible below it.
        this.addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, maxHeight));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (dataSources != null) {
            int listviewnum = dataSources.listViewNum();

            List<MenuVO> menus = dataSources.getMenuVOs();
            if (menus != null) {
                // Every column gets weight 1 and zero width, so the weightSum set in getData and
                // in the click handler decides how much of the row each column takes.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                MyListView oldListView = null;
                int gravity = Gravity.CENTER_VERTICAL;
                if (textGravity != -100) {
                    gravity = textGravity;
                }
                FrameLayout.LayoutParams linelayoutParams = new LayoutParams(DensityUtil.dip2px(context, 1), LayoutParams.MATCH_PARENT);
                // Columns are built in order, so level 1's getData call, which may mark the first
                // top item selected, runs before levels 2 and 3 look for selected items.
                for (int i = 0; i < listviewnum; i++) {
                    MyListView listView = new MyListView(this.context);
                    listView.setVerticalScrollBarEnabled(false);
                    // Levels are 1-based; getData, the click handler and the selectedMenu keys all
                    // use this number.
                    listView.setIndex(i + 1);
                    int tabindex = dataSources.getIndex();
                    String posindex = tabindex + separator + i;
                    String selkey = tabindex + separator + listView.getIndex();
                    if (i == 0) {
                        listView.setAdapter(new MenuAdapter(listView.getIndex(), this.context, getData(menus, 1), gravity, true));
                    } else if (i == 1) {
                        listView.setAdapter(new MenuAdapter(listView.getIndex(), this.context, getData(menus, 2), gravity, true));
                    } else if (i == 2) {
                        listView.setAdapter(new MenuAdapter(listView.getIndex(), this.context, getData(menus, 3), gravity, false));
                    } else {
                        // Columns after the third start with an empty adapter and only receive
                        // data through loadNext.
                        listView.setAdapter(new MenuAdapter(listView.getIndex(), this.context, null, gravity, false));
                    }
                    // Links the previous column to this one, so a click can refresh the columns to
                    // its right.
                    if (oldListView != null) {
                        oldListView.setNextListView(listView);
                    }
                    oldListView = listView;

                    linearLayout.addView(listView, layoutParams);
                    listView.create();

                    // A 1dp line goes between columns but not after the last one.
                    if (i != listviewnum - 1) {
                        //设置分割线
                        View lineview = new View(context);
                        lineview.setBackgroundColor(getResources().getColor(R.color.default_line_color));
                        linearLayout.addView(lineview, linelayoutParams);

                    }

                }

            }
        }
    }

    /**
     * Picks the list for column level 1, 2 or 3 from the isSelected flags. Level 1 always gets the
     * whole list and marks its first item selected. Level 2 gets the child list that holds a
     * selected child of the selected top item. Level 3 gets that selected child's children. When
     * no match is found, levels 2 and 3 get null (an empty column) and level 1 the list passed in.
     */
    private List<MenuVO> getData(List<MenuVO> menuVOs, int index) {
        boolean found = false;
        if (menuVOs != null) {
            B:
            for (MenuVO menuVO : menuVOs) {
                if (menuVO.isSelected()) {
                    if (index == 1) {
                        // Returns as soon as any top item is selected, so in that case the
                        // first-item marking and weightSum(2) below are skipped.
                        return menuVOs;
                    } else if (index == 2) {
                        List<MenuVO> childMenuVOs = menuVO.getChilds();
                        if (childMenuVOs != null) {
                            for (MenuVO childMenuVO : childMenuVOs) {
                                if (childMenuVO.isSelected()) {
                                    menuVOs = childMenuVOs;
                                    found = true;
                                    // The labelled break leaves both loops once a selected child
                                    // is found.
                                    break B;
                                }
                            }
                        }
                    } else if (index == 3) {
                        List<MenuVO> childMenuVOs = menuVO.getChilds();
                        if (childMenuVOs != null) {
                            for (MenuVO childMenuVO : childMenuVOs) {
                                if (childMenuVO.isSelected()) {
                                    // A selected second-level item means a third column will show,
                                    // so the row is split into three weights.
                                    linearLayout.setWeightSum(3);
                                    menuVOs = childMenuVO.getChilds();
                                    found = true;
                                    break B;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (index != 1 && !found) {
            // 没有选中的上级时下级列为空,不显示一级的列表
            return null;
        }
        // This point is reached for level 1 only when no top item is selected: the first item
        // becomes the default and the row is set for two columns.
        if (index == 1) {
            menuVOs.get(0).setSelected(true);
            linearLayout.setWeightSum(2);
        }
        return menuVOs;
    }

    /**
     * 返回已选菜单的子项，没有已选菜单时返回传入的列表
     */
    private List<MenuVO> initData(int tabindex, String key, String postion, List<MenuVO> menuVOs) {
        MenuVO menuVO = selectedMenu.get(key);
        if (menuVO != null) {
            return menuVO.getChilds();
        } else {
            return menuVOs;
        }
    }

    /**
     * Fills nextListView with the children of the item just clicked at level index, then keeps
     * moving right while a stored selection has children. The clicked item was saved under this
     * level's key before the call, so the first lookup returns it. For the next column, the
     * selection stored for index + 1 replaces the default first child. Example: clicking "A" in
     * column 1 with "B" stored for level 2 shows A's children in column 2, then B's children in
     * column 3 if B has any.
     */
    private void loadNext(MyListView nextListView, MenuVO menuvo, int index) {
        MenuVO mySelectedMenu = selectedMenu.get(dataSources.getIndex() + separator + index);
        if (mySelectedMenu != null) {
            menuvo = mySelectedMenu;
        }
        if (nextListView != null) {

            MenuAdapter menuadapter = (MenuAdapter) nextListView.getAdapter();
            List<MenuVO> menuVOs = menuvo.getChilds();
            MenuVO menuVO = menuVOs.get(0);
            MenuVO myLastSelectedMenu = selectedMenu.get(dataSources.getIndex() + separator + (index + 1));
            if (myLastSelectedMenu != null) {
                menuVO = myLastSelectedMenu;
            }
            menuadapter.refresh(menuVOs);

            // Recursion stops at a leaf or when there is no column further right.
            if (menuVO.getChilds() != null && menuVO.getChilds().size() > 0) {
                loadNext(nextListView.getNextListView(), menuVO, index + 1);
            }

        }
    }


    /**
     * A ListView that knows its 1-based column level and the column to its right, forming a singly
     * linked chain across the row.
     */
    class MyListView extends ListView {
        private MyListView nextListView;
        private int index;
        private boolean isSelected = false;

        public MyListView(Context context) {
            super(context);
        }

        public MyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Overrides View selection with a plain flag and does not call super, so the View's own
         * selected state is left unchanged.
         */
        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public MyListView getNextListView() {
            return nextListView;
        }

        public void setNextListView(MyListView nextListView) {
            this.nextListView = nextListView;
        }

        public void create() {
            initUI();

        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private void initUI() {
            this.setDivider(null);
            this.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyListView.this.setSelected(true);
                    // A level-1 click collapses the row to two columns by hiding the third; a
                    // level-2 click shows the third column again and widens the row to three
                    // weights.
                    if (index == 1) {
                        MyListView myListView = getNextListView();
                        if (myListView != null) {
                            MyListView mySecondListView = myListView.getNextListView();
                            if (mySecondListView != null) {
                                linearLayout.setWeightSum(2);
                                mySecondListView.setVisibility(View.GONE);
                            }
                        }
                    } else if (index == 2) {
                        MyListView myListView = getNextListView();
                        if (myListView != null) {
                            linearLayout.setWeightSum(3);
                            myListView.setVisibility(View.VISIBLE);
                        }
                    }
                    MenuAdapter mylistadpter = (MenuAdapter) MyListView.this.getAdapter();
                    MenuVO menuvo = (MenuVO) mylistadpter.getItem(position);
                    //设置点击状态
                    mylistadpter.selectedIndex(position);
                    for (int i = index + 1; i <= dataSources.listViewNum(); i++) {
                    }
                    //保存数据
                    selectedMenu.put(dataSources.getIndex() + separator + index, menuvo);
                    // An item with children feeds the next column; otherwise the item is a leaf,
                    // or the last column was clicked.
                    if ( nextListView != null && menuvo!=null && menuvo.getChilds() != null && menuvo.getChilds().size() > 0) {
                        loadNext(getNextListView(), menuvo, index);
                    } else {
                        // In single-select mode a leaf ends the choice: it is reported and the
                        // menu hides. In multi-select mode the menu stays open and only the
                        // highlight changes.
                        if (!isMultFlag) {
                            if (dataSources != null) {
                                dataSources.selectedItem(menuvo);
                            }
                            ExtendMenuView.this.setVisibility(View.GONE);
                        }

                    }
                    // Redraws this column so the new highlight and check mark appear.
                    mylistadpter.notifyDataSetChanged();
                }
            });
        }

    }


    /**
     * Adapter for one column. It holds the same MenuVO objects as the tree, so setting isSelected
     * here changes what getData and the other columns see.
     */
    class MenuAdapter extends BaseAdapter {
        private List<MenuVO> menuVOs;
        private LayoutInflater layoutInflater;
        private int gravity;
        private int index;


        public MenuAdapter(int index, Context context, List<MenuVO> menuVOs, int gravity, boolean isselected) {

            this.refresh(menuVOs);
            this.layoutInflater = LayoutInflater.from(context);
            this.gravity = gravity;
            this.index = index;

        }

        public void refresh(List<MenuVO> menuVOs) {
            // A null list becomes an empty one, so getCount and getItem never see null.
            this.menuVOs = menuVOs == null ? new ArrayList<MenuVO>() : menuVOs;
            notifyDataSetChanged();
        }

        /**
         * 设置选中的Item
         */
        public void selectedIndex(int index) {
            if (menuVOs != null) {
                // The argument is a position in this column. For example, clicking position 2
                // unselects every other item in the column and clears any selected descendants of
                // item 2.
                for (int i = 0; i < menuVOs.size(); i++) {
                    MenuVO menuVO = menuVOs.get(i);
                    if (i == index) {
                        menuVO.setSelected(true);
                        resetMenuView(menuVO.getChilds());
                    } else {
                        menuVO.setSelected(false);
                    }
                }
            }
        }

        /**
         * 将所有的选择全部清空显示
         */
        private List<MenuVO> resetMenuView(List<MenuVO> menuVOs) {
            // Walks only the selected branches, depth first, clearing the deepest flags before
            // their parents.
            if (menuVOs != null) {
                for (MenuVO menuVO : menuVOs) {
                    if (menuVO.isSelected()) {
                        List<MenuVO> menuVOsc = menuVO.getChilds();
                        if (menuVOsc != null && menuVOsc.size() > 0) {
                            resetMenuView(menuVOsc);
                        }
                        menuVO.setSelected(false);
                    }
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return menuVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return menuVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the inflated row and its ViewHolder when the list recycles a view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = this.layoutInflater.inflate(R.layout.view_extend_menu_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name_view);
                viewHolder.lineView = convertView.findViewById(R.id.item_line_view);
                viewHolder.checkImageView = (ImageView) convertView.findViewById(R.id.check_image_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MenuVO menuVO = menuVOs.get(position);
            viewHolder.nameView.setText(menuVO.getName());
            viewHolder.nameView.setGravity(gravity);
            // Selected items use the theme colour; all others use the secondary text colour.
            if (menuVO.isSelected()) {
                viewHolder.nameView.setTextColor(ExtendMenuView.this.getResources().getColor(R.color.theme_main_background_color));
            } else {
                viewHolder.nameView.setTextColor(ExtendMenuView.this.getResources().getColor(com.belravia.baselibs.R.color.default_second_text_color));
            }
            viewHolder.checkImageView.setVisibility(View.GONE);
            // The check mark appears only in multi-select mode, on a selected item with no
            // children. It is hidden first so a recycled row never keeps an old mark.
            if ((menuVO.getChilds() == null || (menuVO.getChilds() != null && menuVO.getChilds().size() <= 0)) && isMultFlag) {
                if (menuVO.isSelected()) {
                    viewHolder.checkImageView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            View lineView;
            ImageView checkImageView;
        }
    }

    /**
     * Supplied by the host. listViewNum sets the column count, and getIndex prefixes every
     * selectedMenu key so different tabs keep separate selections. getMenuVOs gives the top-level
     * list, and selectedItem receives the clicked leaf in single-select mode.
     */
    public interface DataSources {
        int listViewNum();

        int getIndex();

        List<MenuVO> getMenuVOs();

        void selectedItem(MenuVO menuVO);
    }

}
