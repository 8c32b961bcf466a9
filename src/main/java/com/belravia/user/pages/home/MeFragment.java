/*
 * Shows the user's profile tab: either a login prompt, or the cached user's avatar, nickname and
 * phone along with a message entry and an awaiting-payment badge. initUI binds the entries to one
 * click listener, marks the views ready and calls refreshFragment, which reads the cached user
 * and, when one is present, requests order counts from BuyServer. Most entries go through
 * context.showLogin with a DoListener that starts the target screen; the login entry's listener
 * refreshes the profile instead. refreshFragment does nothing until initUI has set isLoad.
 */
package com.belravia.user.pages.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.RootFragment;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.me.MyCollectionActivity;
import com.belravia.user.pages.home.me.SettingActivity;
import com.belravia.user.pages.home.me.UserInfoActivity;
import com.belravia.user.pages.home.me.coupon.MyCouponActivity;
import com.belravia.user.pages.home.me.order.OrderListActivity;
import com.belravia.user.pages.home.me.refundmanager.RefundMainActivity;
import com.belravia.user.pages.home.me.signup.SignUpMainActivity;
import com.belravia.user.pages.home.me.usermanager.StudentManagerActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.vo.UserInfoVO;
import com.belravia.user.storage.vo.order.OrderCount;
import com.belravia.user.views.ImageViewPlus;
import com.dradeno.user.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends RootFragment {
    /**
     * Passed to every showLogin call along with the action to run.
     */
    private final String MY_ACTION = "com.belravia.user.pages.home.HomeActivity";
    /**
     * Host activity, cast in initUI; the fragment must be hosted by a UserBaseActivity, or the
     * cast throws ClassCastException.
     */
    private UserBaseActivity context;
    private View messageListView;
    /**
     * Guards refreshFragment so that it never touches the views before initUI has found them.
     */
    private boolean isLoad = false;
    private ImageViewPlus headerView;
    private TextView nickView;//昵称
    private TextView phoneView;//电话
    private View userLoginView;//登录view
    private View userInfoView;//个人信息
    private TextView payOrderCountView;
    private TextView messageToastView;

    @Override
    protected int getContentViewResource() {
        return R.layout.fragment_home_me;
    }

    @Override
    protected void initUI() {
        context = (UserBaseActivity) getActivity();
        //消息
        messageListView = find(R.id.message_list_view, onClickListener);
        //我的报名
        find(R.id.me_wdbm_view, onClickListener);
        //我的报课
        find(R.id.me_wdbk_view, onClickListener);
        //小贤加盟
        find(R.id.me_xxjh_view, onClickListener);
        //我的钱包
        find(R.id.me_wdqb_view, onClickListener);
        //成员学员
        find(R.id.me_cyxy_view, onClickListener);
        //我的关注
        find(R.id.me_wdgz_view, onClickListener);
        //客服服务
        find(R.id.me_kffw_view, onClickListener);
        //设置
        find(R.id.me_sz_view, onClickListener);
        //账户昵称
        find(R.id.user_nickname_view, onClickListener);
        //账号
        find(R.id.user_phone_view, onClickListener);

        // The badge and toast views take no click listener.
        payOrderCountView = (TextView) find(R.id.pay_order_count_view, null);
        messageToastView = (TextView) find(R.id.message_toast_view, null);
        //我的订单
        find(R.id.pay_order_view, onClickListener);
        find(R.id.doing_order_view, onClickListener);
        find(R.id.cannel_order_view, onClickListener);
        find(R.id.refund_view, onClickListener);
        find(R.id.all_order_view, onClickListener);
        //头像
        headerView = (ImageViewPlus) find(R.id.user_header_view, onClickListener);
        //昵称
        nickView = (TextView) find(R.id.user_nickname_view, null);
        //电话
        phoneView = (TextView) find(R.id.user_phone_view, null);
        //登录view
        userLoginView = find(R.id.user_login_view, onClickListener);
        //个人信息
        userInfoView = find(R.id.user_infor_view, null);
        // Set before refreshFragment so that the first refresh fills the views.
        isLoad = true;
        refreshFragment();
    }

    @Override
    protected void onViewDidLoad() {

    }

    @Override
    public void onClick(View v) {

    }

    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch is by view id; the messages entry opens without a login check, and
            // refreshFragment shows it only while a user is cached.
            if (v.getId() == R.id.message_list_view) {//消息
                //会话列表
                Map<String, Boolean> map = new HashMap<>();
                //设置私聊会话支持聚合显示
                map.put(Conversation.ConversationType.PRIVATE.getName(), true);
                //设置群组会话非聚合显示
                map.put(Conversation.ConversationType.GROUP.getName(), false);
                //设置系统会话非聚合显示
                map.put(Conversation.ConversationType.SYSTEM.getName(), false);
                //设置公共号会话非聚合显示
                map.put(Conversation.ConversationType.PUSH_SERVICE.getName(), false);
                //启动会话列表界面
                RongIM.getInstance().startConversationList(context, map);
            } else if (v.getId() == R.id.me_wdbm_view) {//我的报名

                // Each gated entry wraps its screen launch in a DoListener handed to showLogin,
                // which decides when doSomething runs.
                context.showLogin(new UserBaseActivity.DoListener() {
                    @Override
                    public void doSomething() {
                        Intent intent = new Intent(getActivity(), SignUpMainActivity.class);
                        startActivity(intent);
                    }
                }, MY_ACTION);
            } else if (v.getId() == R.id.me_wdbk_view) {//我的报课
            } else if (v.getId() == R.id.me_xxjh_view) {//小贤加盟
            } else if (v.getId() == R.id.me_wdqb_view) {//我的钱包
                // Wallet and settings start their screens directly, with no showLogin gate.
                Intent intent = new Intent(getActivity(), MyCouponActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.me_cyxy_view) {//学员管理

                context.showLogin(new UserBaseActivity.DoListener() {
                    @Override
                    public void doSomething() {
                        Intent intent = new Intent(getActivity(), StudentManagerActivity.class);
                        startActivity(intent);
                    }
                }, MY_ACTION);

            } else if (v.getId() == R.id.me_wdgz_view) {//我的关注

                context.showLogin(new UserBaseActivity.DoListener() {
                    @Override
                    public void doSomething() {
                        Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                        startActivity(intent);
                    }
                }, MY_ACTION);


            } else if (v.getId() == R.id.me_kffw_view) {//咨询服务
            } else if (v.getId() == R.id.me_sz_view) {//设置模块

                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.user_login_view) {
                // The login entry's listener refreshes the profile views rather than opening a
                // screen.
                context.showLogin(doListener, MY_ACTION);
            } else if (v.getId() == R.id.user_header_view || v.getId() == R.id.user_nickname_view
                    || v.getId() == R.id.user_phone_view) {//头像
                context.showLogin(new UserBaseActivity.DoListener() {
                    @Override
                    public void doSomething() {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                    }
                }, MY_ACTION);

            } else if (v.getId() == R.id.pay_order_view) {//待付款
                // Each order entry maps to a state value passed to OrderListActivity; refunds open
                // their own screen instead of a state.
                toOrderList(0);
            } else if (v.getId() == R.id.doing_order_view) {//待上课
                toOrderList(1);
            } else if (v.getId() == R.id.cannel_order_view) {//已取消
                toOrderList(3);
            } else if (v.getId() == R.id.all_order_view) {//全部
                toOrderList(-1);
            } else if (v.getId() == R.id.refund_view) {//退款
                toRefundManager();
            }
        }
    };

    //去退款管理
    private void toRefundManager() {
        context.showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                Intent intent = new Intent(getActivity(), RefundMainActivity.class);
                startActivity(intent);
            }
        }, MY_ACTION);
    }

    //去订单列表
    private void toOrderList(final int state) {
        // state is final so that the anonymous listener can capture it and put it into the intent
        // as "state" when doSomething runs.
        context.showLogin(new UserBaseActivity.DoListener() {
            @Override
            public void doSomething() {
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                intent.putExtra("state", state);
                startActivity(intent);
            }
        }, MY_ACTION);
    }

    /**
     * Kept as a field so that the login entry reuses one listener.
     */
    private UserBaseActivity.DoListener doListener = new UserBaseActivity.DoListener() {
        @Override
        public void doSomething() {
            resetData();
        }
    };

    /**
     * The profile is shown only if the cache holds a user; otherwise the login view stays.
     */
    private void resetData() {//登录成功获取用户信息
        // Unlike refreshFragment, this leaves the badge's visibility to loadOrderCount and hides
        // nothing when the cache is empty.
        UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
        if (userInfoVO != null) {
            userInfoView.setVisibility(View.VISIBLE);
            userLoginView.setVisibility(View.GONE);
            UserApplication.application.getDisplayImageOptions(userInfoVO.getAvatar_url(), headerView);
            nickView.setText(userInfoVO.getNickname());
            phoneView.setText(TextUtils.hidePhone(userInfoVO.getPhone()));
            messageListView.setVisibility(View.VISIBLE);
            loadOrderCount();
        }
    }

    private void loadOrderCount() {
        new BuyServer().getOrderCount(new HttpCallBack<OrderCount>() {
            @Override
            public void onSuccess(OrderCount data) {
                if (data != null) {
                    // Only the awaiting-payment count is shown, and the badge is hidden at zero. A
                    // null reply leaves the badge unchanged; a failure hides it.
                    int count = data.getWait();
                    payOrderCountView.setText(String.valueOf(count));
                    if (count > 0) {
                        payOrderCountView.setVisibility(View.VISIBLE);
                    } else {
                        payOrderCountView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                payOrderCountView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refreshFragment() {
        // When called before initUI, this does nothing.
        if (isLoad) {
            UserInfoVO userInfoVO = MMCacheUtils.getUserInfoVO();
            // Logged out: the profile, messages and badge are hidden, and the default head image
            // replaces any previous avatar.
            if (userInfoVO == null) {
                userInfoView.setVisibility(View.GONE);
                userLoginView.setVisibility(View.VISIBLE);
                headerView.setImageDrawable(context.getSysDrawable(R.mipmap.head));
                messageListView.setVisibility(View.GONE);
                payOrderCountView.setVisibility(View.GONE);
            } else {
                userInfoView.setVisibility(View.VISIBLE);
                userLoginView.setVisibility(View.GONE);
                UserApplication.application.getDisplayImageOptions(userInfoVO.getAvatar_url(), headerView);
                nickView.setText(userInfoVO.getNickname());
                phoneView.setText(TextUtils.hidePhone(userInfoVO.getPhone()));
                messageListView.setVisibility(View.VISIBLE);
                // The badge is shown first, then loadOrderCount hides it if the count is zero or
                // the request fails.
                payOrderCountView.setVisibility(View.VISIBLE);
                loadOrderCount();
            }
        }
    }
}
