/*
 * Builds the user-center header: name and avatar, an unread-message dot, a network ping badge, and
 * gift and website entries that open pages through the action launcher. The constructor loads the
 * user at once and starts a silent revalidation. The revalidation and the unread-status check both
 * call pgController.increment() from their callbacks, so setPgController must be called before
 * those callbacks arrive. The view registers as the float ball's ping listener when built and on
 * attach, and clears that on detach. The hosting context must be a FragmentActivity, since
 * getActivity casts it.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.GameAssistConfig;
import cn.m4399.operate.GameStatusChecker;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.ProgressController;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ServerTimeInfo;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.control.accountcenter.UserValidator;
import cn.m4399.operate.ui.fragment.ActionLauncher;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.widget.ball.AssistView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.ui.widget.InquiryBar;

/**
 * 顶部用户信息
 */
public class HeadInfoView extends RelativeLayout implements
        View.OnClickListener, AssistView.PingListener {

    private View rootView;
    private TextView nameView;
    private ImageView avatarView;
    private TextView siteView;
    private RelativeLayout avatarContainer;
    private LinearLayout msgView;
    private LinearLayout giftView;
    private View lineOne;
    private View lineTwo;
    private ImageView msgDot;
    private LinearLayout clientQqView;
    private LinearLayout pingView;
    private TextView pingValueView;
    /**
     * Source of the unread-message flag shown by msgDot.
     */
    private GameStatusChecker pingMonitor;
    private ProgressController pgController;
    /**
     * Bound to the current user's uid and token plus the game key in refreshUser.
     */
    private InquiryBar inquiryBar = null;
    private UserInfo user;
    /**
     * Website action from the config, passed as the package name when the site entry is clicked.
     */
    private String siteUrl;
    /**
     * Set from the config's gift wap value and passed as the URL when the gift entry is clicked.
     */
    private String avatarUrl;
    /**
     * Gift action from the config, passed as the package name when the gift entry is clicked.
     */
    private String giftUrl;

    public HeadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        bindListeners();

        // refreshUser runs before revalidateUser; both need the views found in initView, and their
        // callbacks need pgController already set by the caller.
        refreshUser();
        revalidateUser();
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_index_base_info"),
                this);
        ImageView vip = rootView
                .findViewById(ResourceUtils.getViewId("index_vip_arrow"));
        nameView = rootView
                .findViewById(ResourceUtils.getViewId("index_user_name"));
        avatarView = rootView
                .findViewById(ResourceUtils.getViewId("index_user_avater"));
        msgView = rootView
                .findViewById(ResourceUtils.getViewId("index_msg_view"));
        giftView = rootView
                .findViewById(ResourceUtils.getViewId("index_gift"));
        clientQqView = rootView
                .findViewById(ResourceUtils.getViewId("index_client_qq"));
        TextView tv_server_cs = rootView
                .findViewById(ResourceUtils.getViewId("customer_service"));

        ImageView customerServiceImg = findViewById(ResourceUtils.getViewId("customerServiceImg"));
        siteView = rootView
                .findViewById(ResourceUtils.getViewId("index_site"));
        lineOne = rootView
                .findViewById(ResourceUtils.getViewId("index_line_one"));
        lineTwo = rootView
                .findViewById(ResourceUtils.getViewId("index_line_two"));
        avatarContainer = rootView
                .findViewById(ResourceUtils.getViewId("index_head_avater_view"));
        msgDot = rootView
                .findViewById(ResourceUtils.getViewId("index_msg_dot"));
        pingView = rootView
                .findViewById(ResourceUtils.getViewId("ping_view"));
        // Ping badge visibility is fixed here from game info; onPing still updates its text and
        // background while it is hidden.
        pingView.setVisibility(
                SdkContext.getInstance().getGameInfo().isPingVisible() ? VISIBLE : GONE);
        pingValueView = rootView
                .findViewById(ResourceUtils.getViewId("ping_value_tv"));
        pingMonitor = new GameStatusChecker();
        inquiryBar = rootView.findViewById(ResourceUtils.getViewId("inquiry_bar"));
        inquiryBar.setTextSize(12);

        // Registers as ping listener right away, in addition to the registration in
        // onAttachedToWindow.
        SdkContext.getInstance().getFloatBall().setPingListener(this);
    }

    private void bindListeners() {
        clientQqView.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);
        msgView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        siteView.setOnClickListener(this);
    }

    /**
     * Silent revalidation with the flag set to true; the progress controller is advanced on both
     * outcomes, except that a validated result arriving after the activity has finished is
     * ignored.
     */
    private void revalidateUser() {
        new UserValidator().validateSilently(getActivity(), true, new UserValidator.ValidateListener() {

            @Override
            public void validated(User user) {
                if (isActivityFinished()) {
                    return;
                }
                pgController.increment();
                Logger.debug("reValidateUser finished");
            }

            @Override
            public void invalidated(int error, String data, String msg) {
                pgController.increment();
            }
        });
    }

    private boolean isActivityFinished() {
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.debug("IndexFragment's activity is finished!");
            return true;
        }
        return false;
    }

    /**
     * Assumes the view's context is a FragmentActivity; any other context makes this cast throw
     * ClassCastException.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) getContext();
    }

    /**
     * 设置进度条控制器
     */
    public void setPgController(ProgressController controller) {
        pgController = controller;
    }

    /**
     * 刷新用户信息面板
     */
    public void refreshUser() {
        // Reads the current user from the SDK on each call, so calling this again after the user
        // changes refreshes the panel.
        user = SdkContext.getInstance().getUserInfo();
        inquiryBar.bind(
                user.getUid(), user.getToken(), SdkContext.getInstance().getGameInfo().getGameKey());

        // Async unread check; the dot uses INVISIBLE rather than GONE, so it keeps its layout
        // space.
        pingMonitor.requestStatusLocal(new GameStatusChecker.ResultCallback() {
            @Override
            public void onResult(boolean hasUnRead, ServerTimeInfo serverTime) {
                if (isActivityFinished()) {
                    return;
                }
                pgController.increment();
                if (hasUnRead) {
                    msgDot.setVisibility(VISIBLE);
                } else {
                    msgDot.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Nickname wins over account name, and if both are empty the previous text stays. Names
        // longer than 13 characters are cut: a 20-character nickname shows its first 14 characters
        // followed by ...
        String nickName = user.getNick();
        String userName = user.getName();
        if (!ParseUtils.isEmpty(nickName)) {
            nameView.setText(nickName.length() > 13 ? (nickName.substring(0, 14) + "...") : nickName);
        } else if (!ParseUtils.isEmpty(userName)) {
            nameView.setText(userName.length() > 13 ? (userName.substring(0, 14) + "...") : userName);
        }

        // A corner radius of 360 px rounds avatars up to 720 px across into a circle; an empty or
        // failing URL shows the default avatar, and results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360)) //圆角
                .showImageForEmptyUri(ResourceUtils.getDrawableId("m4399_ope_avatar_default"))
                .showImageOnFail(ResourceUtils.getDrawableId("m4399_ope_avatar_default"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, options);
    }

    /**
     * 动态更新礼包，网址
     *
     * @param detail 游戏详情页面数据模型
     */
    public void updateGiftAndSite(GameAssistConfig detail) {
        // When both gift and website actions are empty, only the first divider is hidden; stored
        // URLs and entry visibilities from an earlier call stay as they were.
        if (TextUtils.isEmpty(detail.getGiftAction()) && TextUtils.isEmpty(detail.getWebsiteAction())) {
            lineOne.setVisibility(GONE);
        } else {
            siteUrl = detail.getWebsiteAction();
            giftUrl = detail.getGiftAction();
            avatarUrl = detail.getGiftWap();
            lineOne.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(detail.getGiftAction())) {
                giftView.setVisibility(GONE);
            } else {
                giftView.setVisibility(VISIBLE);
            }
            // The second divider follows the site entry, appearing and disappearing with it.
            if (TextUtils.isEmpty(detail.getWebsiteAction())) {
                siteView.setVisibility(GONE);
                lineTwo.setVisibility(GONE);
            } else {
                siteView.setVisibility(VISIBLE);
                lineTwo.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkContext.getInstance().getFloatBall().setPingListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the listener before detaching stops the float ball from updating a view that is
        // off screen.
        SdkContext.getInstance().getFloatBall().setPingListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Colour bands are chosen by upper bounds checked in order. With a fluent limit of 100 and a
     * normal limit of 200, a delay of 80 is green, 150 orange, 250 red, and 0 or below gray with
     * no number. The orange band is reachable only when the fluent limit is below the normal
     * limit.
     */
    @Override
    public void onPing(int delay) {
        if (pingValueView == null || pingView == null) {
            return;
        }
        if (delay <= 0) {
            pingValueView
                    .setText(ResourceUtils.getString("m4399_ope_ping_no_value"));
            pingView.setBackgroundResource(
                    ResourceUtils.getDrawableId("m4399_ope_ping_gray_bg"));
        } else if (delay < SdkContext.getInstance().getGameInfo().getPingFluentLimit()) {
            pingValueView.setText(
                    String.format(ResourceUtils.getString("m4399_ope_ping_fluent"), delay));
            pingView.setBackgroundResource(
                    ResourceUtils.getDrawableId("m4399_ope_ping_green_bg"));
        } else if (delay < SdkContext.getInstance().getGameInfo().getPingNormalLimit()) {
            pingValueView.setText(
                    String.format(ResourceUtils.getString("m4399_ope_ping_normal"), delay));
            pingView.setBackgroundResource(
                    ResourceUtils.getDrawableId("m4399_ope_ping_orange_bg"));
        } else {
            pingValueView.setText(
                    String.format(ResourceUtils.getString("m4399_ope_ping_unsmooth"), delay));
            pingView.setBackgroundResource(
                    ResourceUtils.getDrawableId("m4399_ope_ping_red_bg"));
        }
    }

    @Override
    public void onClick(View v) {
        // Entries are told apart by resource id; ActivityGuard checks end the personal-center and
        // message actions early, while the other entries are not guarded.
        int v_id = v.getId();
        if (v_id == ResourceUtils.getViewId("index_client_qq")) {//客户端
            AccountCenterLauncher
                    .startSecurityCenter(getActivity());

        } else if (v_id == ResourceUtils.getViewId("index_head_avater_view")) {//头像，姓名
            // Tracking happens before the guard, so the click is counted even when navigation is
            // blocked.
            ActionTracker.track(6);
            if (ActivityGuard.isBlocked(getActivity())) {
                return;
            }
            //到个人中心
            Fragment fragment = new PersonalSettingFragment();
            AccountCenterNavigator.addFragment(getActivity(), fragment);
        } else if (v_id == ResourceUtils.getViewId("index_msg_view")) {// 消息中心
            if (ActivityGuard.isBlocked(getActivity())) {
                return;
            }
            // The dot is hidden as soon as the entry is tapped, before the link request returns.
            msgDot.setVisibility(View.INVISIBLE);
            // Requests a link for the message center and opens the inject value from the callback
            // as the launcher URL, with page type 9.
            AccountCenterNavigator.requestLink(getActivity(), ApiUrls.MSG_CENTER_URL,
                    ApiUrls.MSG_CENTER_KEY, new AccountCenterNavigator.ResultCallback() {

                        @Override
                        public void onResult(String inject, String gameCircleData) {
                            new ActionLauncher.Builder(getActivity())
                                    .setPageType(9)
                                    .setUrl(inject)
                                    .setTitle(ResourceUtils.getString("m4399_ope_usercenter_information_center"))
                                    .build();
                        }

                    });
        } else if (v_id == ResourceUtils.getViewId("index_gift")) {//礼包

            // The gift action goes in as the package name and the gift wap value as the URL; both
            // stay null until updateGiftAndSite stores non-empty config.
            new ActionLauncher.Builder(getActivity())
                    .setPageType(10)
                    .setPackageName(giftUrl)
                    .setUrl(avatarUrl)
                    .setTitle(ResourceUtils.getString("m4399_ope_index_gift"))
                    .setGameId(ResourceUtils.getDrawableId("m4399_ope_dialog_img_gift_bag"))
                    .setInstallHint(ResourceUtils.getString("m4399_ope_pop_gift_bag_msg"))
                    .build();
        } else if (v_id == ResourceUtils.getViewId("index_site")) {//网站
            // The site entry passes only a package name, with no URL.
            new ActionLauncher.Builder(getActivity())
                    .setPageType(11)
                    .setPackageName(siteUrl)
                    .setTitle(ResourceUtils.getString("m4399_ope_index_website"))
                    .setGameId(ResourceUtils.getDrawableId("m4399_ope_dialog_img_website"))
                    .setInstallHint(ResourceUtils.getString("m4399_ope_pop_website_msg"))
                    .build();
        }
    }
}
