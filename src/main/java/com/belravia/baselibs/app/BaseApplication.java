/*
 * An Application base that tracks live activities through lifecycle callbacks registered in
 * onCreate. Created activities join a list in creation order, created or resumed ones become
 * currentActivity, and destroyed ones leave the list. The find and finish helpers all read that
 * list, so they see only activities created after onCreate ran.
 */
package com.belravia.baselibs.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Application：保存全局实例、当前界面以及存活界面列表
 */
public class BaseApplication extends Application {
    /**
     * 全局实例，onCreate后可用
     */
    public static BaseApplication application;

    /**
     * 当前在前台（最近创建或恢复）的界面
     */
    public Activity currentActivity;

    /**
     * 存活的界面，按创建顺序排列
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * 图片加载状态回调 state：1开始，2失败，3完成，4取消
     */
    public interface MyImageLoadingListener {
        void complateState(int state, Bitmap bitmap);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The contains check keeps each activity in the list at most once.
                if (!activities.contains(activity)) {
                    activities.add(activity);
                }
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (currentActivity == activity) {
                    // If the current activity is destroyed, the most recently created survivor
                    // takes its place, or null when none remain.
                    currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }
        });
    }

    /**
     * 返回该类的存活实例（最近创建的），没有则返回null
     */
    public <T extends Activity> T getActivity(Class<T> cls) {
        // Searches newest first, so with two live instances of the class the later one is
        // returned; finishing activities are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (cls.isInstance(activity) && !activity.isFinishing()) {
                return cls.cast(activity);
            }
        }
        return null;
    }

    /**
     * 关闭除指定类以外的所有界面（包括调用者自己）
     */
    public void clearActivityExcepted(Class<?> cls) {
        // Loops over a copy so that removals from the list cannot disturb the iteration;
        // isInstance also spares subclasses of cls.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!cls.isInstance(activity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 清空界面栈直到指定类名的界面（该界面保留）
     */
    public void toTaskActivity(String className) {
        // Walks from newest to oldest and finishes each activity until the first whose fully
        // qualified class name matches. With [Main, A, B] and Main's name, B and A finish; with no
        // match, every activity is finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                break;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：关闭所有界面
     */
    public void exitsSystem() {
        // Activities that are already finishing are left alone.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 服务器拒绝token时由网络层调用，子类处理重新登录
     */
    public void relogin() {
    }

    /**
     * 加载网络图片到ImageView，由子类实现具体的图片加载
     */
    public void getDisplayImageOptions(String url, ImageView imageView) {
    }
}
