/*
 * A base fragment that inflates its layout only once and keeps it in rootView, so later
 * onCreateView calls return the same view and its state instead of rebuilding it. On the first
 * inflation it makes sure a view with id R.id.container exists at or below the root, then runs
 * initUI followed by onViewDidLoad once per fragment instance. find looks up views in rootView and
 * can attach a click listener such as this fragment.
 */
package com.belravia.baselibs.pages;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belravia.baselibs.R;

/**
 * 基础Fragment：加载getContentViewResource()的布局，首次创建视图时调用initUI()和onViewDidLoad()。
 * 视图在多次切换之间保留
 */
public abstract class RootFragment extends Fragment implements View.OnClickListener {
    /**
     * 根视图
     */
    protected View rootView;

    /**
     * 布局资源
     */
    protected abstract int getContentViewResource();

    /**
     * 初始化界面，此时根视图已创建且已关联界面
     */
    protected abstract void initUI();

    /**
     * initUI之后调用
     */
    protected abstract void onViewDidLoad();

    @Override
    public abstract void onClick(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView already exists it is only detached from its old parent, because adding a
        // view that still has a parent throws. initUI and onViewDidLoad are not repeated.
        if (rootView == null) {
            // attach is false because the fragment manager adds the returned view itself;
            // container still supplies suitable layout params.
            View view = inflater.inflate(getContentViewResource(), container, false);
            if (view.findViewById(R.id.container) == null) {
                // 布局中没有container时包一层，保证find(R.id.container)可用
                FrameLayout frame = new FrameLayout(getActivity());
                frame.setId(R.id.container);
                // The wrapper takes over the inflated view's layout params, so it is sized as the
                // layout requested, and the inner view fills it.
                frame.setLayoutParams(view.getLayoutParams());
                frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view = frame;
            }
            rootView = view;
            initUI();
            onViewDidLoad();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * 刷新页面，默认不处理（可能在initUI之前调用）
     */
    public void refreshFragment() {
    }

    /**
     * 在根视图中查找控件，listener不为null时设置点击事件
     */
    protected View find(int id, View.OnClickListener listener) {
        // Usable only after onCreateView has set rootView. It returns null if the id is not found,
        // and a null listener leaves any existing listener unchanged.
        View view = rootView.findViewById(id);
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }
}
