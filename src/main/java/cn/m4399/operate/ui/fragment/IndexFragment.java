/*
 * Builds the user center's index page: a header, a grid of feature entries, a video grid and a
 * recommended-game grid, all filled from one index request. onCreateView inflates and binds the
 * views, then loadIndexData sends the request, and its callback hands the JSON to renderData.
 * renderData fills videos and games at once but fills the entry grid only after a separate coupon
 * request answers. The button and media-grid listeners are bound at the end of renderData, so
 * their handlers can rely on userInfo being set. Failed loads swap in a NetworkFragment, which can
 * later put this same instance back.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.ActivityGuard;
import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.DataRequest;
import cn.m4399.operate.GameEntry;
import cn.m4399.operate.IndexEntry;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ProgressController;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.GameAssistConfig;
import cn.m4399.operate.VideoEntry;
import cn.m4399.operate.control.accountcenter.AccountCenterLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.screenshot.ScreenshotSaver;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.GameCircleView;
import cn.m4399.operate.ui.widget.GridView4ScrollView;
import cn.m4399.operate.ui.widget.HeadInfoView;
import cn.m4399.operate.ui.widget.IndexItemAdapter;
import cn.m4399.operate.ui.widget.VideoItemAdapter;
import cn.m4399.operate.ui.widget.GameItemAdapter;
import cn.m4399.recharge.coupon.Coupon;
import cn.m4399.recharge.coupon.NewCouponApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The User Center
 */
public class IndexFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        UserCenterActivity.LoadStateListener, UserCenterActivity.RefreshListener {
    /**
     * Public and static, so every instance and any other code share one preference key for
     * coupon-entry clicks.
     */
    public static String couponClickKey = "index_click_coupon_key";

    /**
     * Returns the cached rootView only after a successful load; otherwise it inflates a fresh
     * layout and reloads. So coming back from a NetworkFragment after a failure rebuilds the page,
     * while coming back after a good load keeps it as it was.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ActivityGuard.isActivityGone(getActivity())) {
            // With no usable activity the default Fragment view, null, is returned and none of the
            // fields below are bound.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Reuse the view once data has been loaded.
        if (rootView != null && dataLoaded) {
            return rootView;
        }

        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_fragment_personal_index"), container, false);

        entryGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_gv"));
        videoGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_video_gv"));
        gameGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_game_gv"));
        recommendReasonText = (TextView) rootView.findViewById(ResourceUtils.getId("index_recommend_reason_tv"));
        moreVideoButton = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_video"));
        moreGameButton = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_game"));
        videoContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_video_re"));
        gameContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_game_re"));
        circleView = (GameCircleView) rootView.findViewById(ResourceUtils.getId("circle_view"));

        circleView.setVisibility(View.GONE);

        // Order matters: initVisibility binds shareButton and dynamicButton, and initHeadInfo
        // creates pgController, which the load callback and bindListeners use, so both must run
        // before loadIndexData.
        initVisibility();
        initHeadInfo();
        initNavBar();
        loadIndexData();

        return rootView;
    }

    @Override
    public void onResume() {
        // Hide and display GridView ( Entries ) again.
        entryGrid.setVisibility(View.GONE);
        entryGrid.setVisibility(View.VISIBLE);

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // These listeners are attached only in bindListeners after userInfo is set, so the
        // userInfo reads below never meet an unset config.
        int id = v.getId();
        if (id == ResourceUtils.getId("index_more_video")) {
            // Open videos page
            if (!ActivityGuard.isActivityGone(getActivity())) {
                new ActionLauncher.Builder(getActivity())
                        .setPageType(18)
                        .setTitle(ResourceUtils.getString("m4399_ope_index_more_videos"))
                        .setUrl(userInfo.getVideo())
                        .build();
            }
        } else if (id == ResourceUtils.getId("index_more_game")) {
            // Open games page
            if (!ActivityGuard.isActivityGone(getActivity())) {
                new ActionLauncher.Builder(getActivity())
                        .setPageType(21)
                        .setTitle(ResourceUtils.getString("m4399_ope_index_more_games"))
                        .setUrl(userInfo.getRecommend())
                        .build();
            }
        } else if (id == ResourceUtils.getId("index_share")) {
            // Skip to share if click share-icon.
            ActionTracker.track(28);
            ScreenshotSaver.setSavedPath(null);
            // On API 21 and above nothing is shown here: a static flag on UserCenterActivity is
            // raised and the activity is finished, leaving the activity side to act on the flag.
            // Older versions open ShareDialog directly.
            if (Build.VERSION.SDK_INT >= 21) {
                UserCenterActivity.screenshotRequested = true;
                getActivity().finish();
            } else {
                ShareDialog.show2(getActivity(), true);
            }
        } else if (id == ResourceUtils.getId("index_dynamic")) {
            new ActionLauncher.Builder(getActivity())
                    .setPageType(27)
                    .setPackageName("com.m4399.gamecenter.action.ZONE_TOPIC")
                    .setGameId(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                    .setInstallHint(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                    .build();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The video and game branches index videoList and gameList, the same lists renderVideos
        // and renderGames give to the adapters, so a position maps to the item the grid shows.
        if (parent.getId() == ResourceUtils.getId("index_gv")) {
            IndexItemAdapter adapter = (IndexItemAdapter) parent.getAdapter();
            IndexEntry entry = adapter.getItem(position);
            onEntryClick(adapter, entry);
        } else if (parent.getId() == ResourceUtils.getId("index_video_gv")) {
            ActionTracker.track(17);

            String url = videoList.get(position).getUrl();
            String title = videoList.get(position).getTitle();
            Intent browser = new Intent(getActivity(), CustomWebActivity.class);
            browser.putExtra("custom.web.url", url);
            browser.putExtra("custom.web.title", title);
            startActivity(browser);
        } else if (parent.getId() == ResourceUtils.getId("index_game_gv")) {
            String url = gameList.get(position).getUrl();
            String title = gameList.get(position).getTitle();
            new ActionLauncher.Builder(getActivity())
                    .setPageType(19)
                    .setTitle(title)
                    .setUrl(url)
                    .build();
        }
    }

    /**
     * Puts a NetworkFragment into the framelayout container with the error type, the index title
     * and the container id as arguments, and passes fragment as the one to restore once the
     * network recovers. commitAllowingStateLoss lets this run from an asynchronous request
     * callback even after the activity state is saved. No back stack entry is added.
     */
    public void showNetworkError(Fragment fragment, int errorType) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        NetworkFragment networkFragment = new NetworkFragment();
        networkFragment.setNextFragment(fragment);
        Bundle bundle = new Bundle();
        bundle.putInt("error_type", errorType);
        bundle.putString("nav_title", ResourceUtils.getString("m4399_ope_index_title"));
        bundle.putInt("container_id", ResourceUtils.getId("framelayout"));
        networkFragment.setArguments(bundle);
        transaction.replace(ResourceUtils.getId("framelayout"), networkFragment);
        transaction.commitAllowingStateLoss();
    }

    // Simply pass on the load-state
    @Override
    public void onStateChanged(int newState) {
        pgController.start(newState);
    }

    @Override
    public void onLoadSuccess() {
        // Advances the same shared progress controller that the index request callback also
        // advances.
        pgController.increment();
    }

    @Override
    public void onLoadFailed() {
        pgController.finish();
    }

    @Override
    public void onRefresh() {
        // Refreshes the header user data and then reloads the whole index, which builds new video
        // and game adapters around the current lists.
        headInfoView.refreshUser();
        loadIndexData();
    }

    /**
     * Reports true when the fragment has no activity or its activity is finishing, and logs a
     * warning in that case.
     */
    private boolean isActivityGone() {
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.warn("IndexFragment's activity is finished!");
            return true;
        }
        return false;
    }

    private void loadIndexData() {
        // Adapters are attached before the network check, so the grids have adapters even when the
        // offline path returns early.
        videoAdapter = new VideoItemAdapter(getActivity(), videoList);
        videoGrid.setAdapter(videoAdapter);
        gameAdapter = new GameItemAdapter(getActivity(), gameList);
        gameGrid.setAdapter(gameAdapter);

        // With no network the request is never sent, and the error page opens with type 1, which
        // NetworkFragment shows as the no-network state.
        if (!ClipboardUtils.isNetworkAvailable(getActivity())) {
            showNetworkError(this, 1);
            return;
        }
        // Cleared before sending so that, until a successful answer arrives, a recreated view is
        // inflated and loaded again rather than reused.
        dataLoaded = false;

        DataRequest home = new DataRequest(getActivity(), new DataRequest.DataCallback() {
            @Override
            public void onResult(ApiResult result) {
                // A callback that arrives after the activity is gone does nothing, not even the
                // progress increment.
                if (isActivityGone()) {
                    return;
                }
                pgController.increment();
                // Code 0 renders the data, 5 opens error type 2 (shown as a timeout) and 2 opens
                // type 1 (no network). Any other code only advances progress and leaves the page
                // unchanged.
                if (result.getCode() == 0) {
                    dataLoaded = true;
                    renderData(DataRequest.toJson(result.getData()));
                } else if (result.getCode() == 5) {
                    showNetworkError(IndexFragment.this, 2);
                } else if (result.getCode() == 2) {
                    showNetworkError(IndexFragment.this, 1);
                }
            }
        });
        home.send(ApiUrls.INDEX_URL, home.buildParams());
    }

    private void renderData(JSONObject data) {
        // A null JSON stops here, so userInfo stays as it was and bindListeners is not reached for
        // this load.
        if (data == null) {
            return;
        }
        // Set before the coupon request, so the entry grid's click handler, attached in
        // setupEntries, finds it.
        userInfo = new GameAssistConfig(data);

        // Entries are set up once the coupon request finishes.
        NewCouponApi.requestNewCoupon(new NewCouponApi.NewCouponCallback() {
            @Override
            public void onLoaded(Coupon coupon) {
                List<IndexEntry> indexEntries = IndexEntry.parseList(data.optJSONObject("enter_config"));
                setupEntries(coupon.quota, coupon.id, indexEntries);
            }

            @Override
            public void onError() {
                List<IndexEntry> indexEntries = IndexEntry.parseList(data.optJSONObject("enter_config"));
                setupEntries(null, null, indexEntries);
            }
        });

        renderVideos(data);
        renderGames(data);

        headInfoView.updateGiftAndSite(userInfo);

        circleView.setCircleInfo(userInfo);
        circleView.updateView(data);

        bindListeners();
    }

    /**
     * The share icon and the dynamic button follow the same game setting: visible when the circle
     * feature is enabled, gone otherwise.
     */
    private void initVisibility() {
        shareButton = (ImageView) rootView.findViewById(ResourceUtils.getId("index_share"));
        shareButton.setVisibility(SdkContext.getInstance().getGameInfo().isCircleEnabled() ? View.VISIBLE : View.GONE);
        dynamicButton = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_dynamic"));
        dynamicButton.setVisibility(SdkContext.getInstance().getGameInfo().isCircleEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The entry grid's item listener is not set here; setupEntries attaches it.
     */
    private void bindListeners() {
        moreVideoButton.setOnClickListener(this);
        moreGameButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);
        dynamicButton.setOnClickListener(this);

        videoGrid.setOnItemClickListener(this);
        gameGrid.setOnItemClickListener(this);
    }

    private void renderVideos(JSONObject data) {
        JSONArray vedioData = data.optJSONArray("vedio_list");

        // parseVideos gets 2 in portrait and 4 otherwise. The result replaces both videoList and
        // the adapter's items, and the whole video section hides when the list comes back empty.
        videoList = VideoEntry.parseVideos(vedioData, isPortrait() ? 2 : 4);
        videoAdapter.setItems(videoList);

        videoContainer.setVisibility(videoList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void renderGames(JSONObject data) {
        JSONArray recommendData = data.optJSONArray("recommend_list");

        // Same pattern as renderVideos, with 4 in portrait and 10 otherwise; the game section
        // hides on an empty list.
        gameList = GameEntry.parseList(recommendData, isPortrait() ? 4 : 10);
        gameAdapter.setItems(gameList);
        String recommendReason = data.optString("recommend_reason");
        recommendReasonText.setText(recommendReason);

        gameContainer.setVisibility(gameList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setupEntries(String newCouponQuota, String newCouponId, List<IndexEntry> entries) {
        // Keys outside the five listed keep whatever icon parsing gave them. Only the coupon entry
        // receives the quota and id, which are null when the coupon request failed.
        for (IndexEntry entry : entries) {
            switch (entry.getKey()) {
                case "circle":
                    entry.setIcon("m4399_ope_game_circle");
                    break;
                case "strategy":
                    entry.setIcon("m4399_ope_strategy");
                    break;
                case "coupon":
                    entry.setIcon("m4399_ope_coupon");
                    entry.setQuota(newCouponQuota);
                    entry.setId(newCouponId);
                    break;
                case "service":
                    entry.setIcon("m4399_ope_problem");
                    break;
                case "feedback":
                    entry.setIcon("m4399_ope_complaint");
                    break;
            }
        }
        IndexItemAdapter adapter = new IndexItemAdapter(getActivity(), entries);
        entryGrid.setAdapter(adapter);

        // Portrait uses three columns; otherwise all entries sit in one row, so five entries give
        // five columns.
        entryGrid.setNumColumns(isPortrait() ? 3 : entries.size());
        entryGrid.setOnItemClickListener(this);
    }

    private boolean isPortrait() {
        // Only portrait and sensor-portrait count as portrait; any other configured orientation,
        // unspecified included, gets the landscape counts.
        return OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    private void onEntryClick(IndexItemAdapter adapter, IndexEntry entry) {
        switch (entry.getKey()) {
            case "circle":
                new ActionLauncher.Builder(getActivity())
                        .setPageType(13)
                        .setPackageName(userInfo.getGameCircleAction())
                        .setUrl(userInfo.getGameCircleWap())
                        .setTitle(ResourceUtils.getString("m4399_ope_index_game_circle"))
                        .setGameId(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                        .setInstallHint(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                        .build();
                break;
            case "strategy":
                new ActionLauncher.Builder(getActivity())
                        .setPageType(14)
                        .setPackageName(userInfo.getStrategyAction())
                        .setUrl(userInfo.getStrategyWap())
                        .setTitle(ResourceUtils.getString("m4399_ope_index_strategy"))
                        .setGameId(ResourceUtils.getDrawable("m4399_ope_dialog_raiders"))
                        .setInstallHint(ResourceUtils.getString("m4399_ope_pop_user_raiders_msg"))
                        .build();
                break;
            case "coupon":
                ActionTracker.track(12);
                AccountCenterLauncher.startCouponList(getActivity(),
                        SdkContext.getInstance().getGameInfo().getCouponListUrl());
                // Stores the user id joined with the entry id as a string, so uid 100 and coupon
                // id 7 give "1007". The grid is then redrawn.
                SdkContext.getInstance().putPref(couponClickKey,
                        SdkContext.getInstance().getUserInfo().getUid()+entry.getId());
                adapter.notifyDataSetChanged();
                break;
            case "service":
                ActionTracker.track(35);
                AccountCenterLauncher.startAccountSettings(getActivity());
                break;
            case "feedback":
                openFeedback();
                break;
        }
    }

    private void openFeedback() {
        if (!ActivityGuard.isActivityGone(getActivity())) {
            // Hands both the feedback config URL and the default feedback URL to requestLink. The
            // url it returns gets the question tab and the SDK version appended as query
            // parameters.
            AccountCenterNavigator.requestLink(getActivity(), ApiUrls.FEEDBACK_CONFIG_URL, ApiUrls.FEEDBACK_DEFAULT_URL, new AccountCenterNavigator.ResultCallback() {
                        @Override
                        public void onResult(String url, String title) {
                            new ActionLauncher.Builder(getActivity())
                                    .setPageType(16)
                                    .setUrl(url + "?tab=question&sdk_version=" + SdkContext.getInstance().getSdkVersion())
                                    .setTitle(ResourceUtils.getString("m4399_ope_feedback"))
                                    .build();
                        }
                    }
            );
        }
    }

    private void initHeadInfo() {
        // The ProgressController, built with 3, is given to the header view too, so the header and
        // this fragment's callbacks drive the same progress.
        pgController = new ProgressController(rootView, 3);
        headInfoView = (HeadInfoView) rootView.findViewById(ResourceUtils.getId("head_info_view"));
        headInfoView.setPgController(pgController);
    }

    private void initNavBar() {
        CommonNavView navView = (CommonNavView) rootView.findViewById(ResourceUtils.getId("index_nav"));
        navView.setLeftText(ResourceUtils.getString("m4399_ope_index_title"));
        // Left finishes the activity and hides the float ball, and the ball is hidden even when
        // there is no activity. Right records action 7, collects anti-fraud data and launches the
        // switch-user action for a result.
        navView.setINavListener(new CommonNavView.NavListener() {
            @Override
            public void onClickLeft() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                SdkContext.getInstance().getFloatBall().hide();
            }

            @Override
            public void onClickRight() {
                ActionTracker.track(7);
                if (!ActivityGuard.isActivityGone(getActivity())) {
                    SdkContext.getInstance().getAntiFraudManager().collect();
                    new ActionLauncher.Builder(getActivity())
                            .setStartForResult(true)
                            .setGameId(ResourceUtils.getDrawable("m4399_ope_dialog_img_user_account"))
                            .setInstallHint(ResourceUtils.getString("m4399_ope_pop_user_center_msg"))
                            .setPackageName("com.m4399.gamecenter.action.SWITCH_USER")
                            .build();
                }
            }
        });
    }

    private HeadInfoView headInfoView;
    private GameCircleView circleView;

    /**
     * Kept across onCreateView calls and returned unchanged once dataLoaded is true.
     */
    private View rootView;
    private GridView4ScrollView entryGrid;
    private GridView4ScrollView videoGrid;
    private GridView4ScrollView gameGrid;
    private LinearLayout moreVideoButton;
    private LinearLayout moreGameButton;
    private TextView recommendReasonText;

    /**
     * Start empty so the adapters built in loadIndexData have lists before any data arrives.
     */
    private List<VideoEntry> videoList = new ArrayList<VideoEntry>();
    private List<GameEntry> gameList = new ArrayList<GameEntry>();

    /**
     * True only after a result with code 0; reset by every loadIndexData that gets as far as
     * sending.
     */
    private boolean dataLoaded = false;

    private VideoItemAdapter videoAdapter;
    private GameItemAdapter gameAdapter;

    private GameAssistConfig userInfo;

    private RelativeLayout videoContainer;
    private RelativeLayout gameContainer;

    private ProgressController pgController;

    private ImageView shareButton;
    private LinearLayout dynamicButton;

    // Clear the child fragment manager through reflection.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the support Fragment class has no field by that name, the NoSuchFieldException is
        // rethrown as a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
