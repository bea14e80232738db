/*
 * Renders a game circle panel with a title row and two lists, one of forum posts and one of
 * questions, both parsed from the JSON object given to updateView. setCircleInfo should run before
 * updateView, because updateView hides the whole panel and its title when the stored circle name
 * is empty. Both lists share one item-click handler. It clears the item's new marker and redraws
 * that list, then opens the post through a router intent when one resolves, or through the in-SDK
 * launcher otherwise. It then reports the click to the server.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.ApiUrls;
import cn.m4399.operate.CirclePost;
import cn.m4399.operate.GameAssistConfig;
import cn.m4399.operate.OperateHttpClient;
import cn.m4399.operate.ParseUtils;
import cn.m4399.operate.RequestSigner;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.ui.fragment.ActionLauncher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title row and as the shared item-click listener for both
 * lists, telling them apart by view id.
 */
public class GameCircleView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public LinearLayout titleView;
    private View contentView;
    /**
     * Parsed forum posts; shared by reference with the recommend adapter, so a click position
     * indexes both the same way.
     */
    private List<CirclePost> forumsList;
    /**
     * Parsed question posts, rendered by the question adapter and indexed the same way on click.
     */
    private List<CirclePost> qaList;

    private BaseItemAdapter recommendAdapter;
    private BaseItemAdapter questionAdapter;

    private ListView4ScrollView dynamicListView;

    private ListView4ScrollView questionListView;

    private String circleName;
    private String circleDesc;

    public GameCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        bindListeners();
    }

    /**
     * Inflates the layout with this view as root, so its children become this LinearLayout's
     * children; bindListeners relies on the three views found here being non-null.
     */
    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_game_circle"), this);
        dynamicListView = contentView.findViewById(ResourceUtils.getViewId("dynamic_lv"));
        questionListView = contentView.findViewById(ResourceUtils.getViewId("question_lv"));
        titleView = contentView.findViewById(ResourceUtils.getViewId("circle_title"));
    }

    private void bindListeners() {
        titleView.setOnClickListener(this);
        dynamicListView.setOnItemClickListener(this);
        questionListView.setOnItemClickListener(this);
    }

    /**
     * Replaces both lists from the forums_list and qa_list arrays; updateView then calls size() on
     * the results, so the parser must return a list even when a key is missing.
     */
    private void setData(JSONObject jwGameCircle) {
        forumsList = CirclePost.parseList(jwGameCircle.optJSONArray("forums_list"));
        qaList = CirclePost.parseList(jwGameCircle.optJSONArray("qa_list"));
    }

    /**
     * Re-points the adapter at the current list and redraws it, which is how a cleared new marker
     * disappears after a click; does nothing before the first updateView.
     */
    private void refreshRecommendAdapter() {
        if (recommendAdapter != null) {
            recommendAdapter.setItems(forumsList);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    private void refreshQuestionAdapter() {
        if (questionAdapter != null) {
            questionAdapter.setItems(qaList);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds fresh adapters on every call, and a list is attached and shown only when it has
     * items. Example: with 3 forum posts and 0 questions, the forum list gets its adapter and is
     * shown, while the question list keeps any earlier adapter and is set to GONE.
     */
    public void updateView(JSONObject jsonObject) {
        setData(jsonObject);

        recommendAdapter = new RecommendAdapter(forumsList);
        questionAdapter = new QuestionAdapter(qaList);

        if (forumsList.size() > 0) {
            dynamicListView.setAdapter(recommendAdapter);
        }
        if (qaList.size() > 0) {
            questionListView.setAdapter(questionAdapter);
        }

        dynamicListView.setVisibility(forumsList.size() > 0 ? VISIBLE : GONE);
        questionListView.setVisibility(qaList.size() > 0 ? VISIBLE : GONE);
        // Visibility of the panel and its title depends only on the circle name, not on whether
        // either list has items.
        this.setVisibility(TextUtils.isEmpty(circleName) ? GONE : VISIBLE);
        titleView.setVisibility(TextUtils.isEmpty(circleName) ? GONE : VISIBLE);
    }

    /**
     * Stores the circle action as circleName and the wap value as circleDesc; neither affects the
     * view until updateView runs or the title is clicked.
     */
    public void setCircleInfo(GameAssistConfig info) {
        circleName = info.getGameCircleAction();
        circleDesc = info.getGameCircleWap();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index, which holds because each list view's adapter
        // renders the same list indexed here.
        if (parent.getId() == ResourceUtils.getViewId("dynamic_lv")) {
            ActionTracker.track(33);
            // Clearing the flag before the refresh makes the redraw hide this item's dot.
            forumsList.get(position).setNew(false);
            refreshRecommendAdapter();
            openItem(forumsList.get(position));
        } else if (parent.getId() == ResourceUtils.getViewId("question_lv")) {
            ActionTracker.track(34);
            qaList.get(position).setNew(false);
            refreshQuestionAdapter();
            openItem(qaList.get(position));
        }
    }

    /**
     * Prefers the router action when some activity can handle it, sending the post id and the
     * forum id from game info with 0 as the parse fallback; otherwise falls back to the in-SDK
     * dialog.
     */
    private void openItem(CirclePost item) {
        if (AccountCenterNavigator.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
            intent.putExtra("routerUrl", "gamehub/post_detail");
            intent.putExtra("intent.extra.gamehub.post.id", item.getId());
            SdkContext sdkContext = SdkContext.getInstance();
            intent.putExtra("intent.extra.gamehub.forums.id", ParseUtils.parseIntOr(sdkContext.getGameInfo().getForumId(), 0));
            getContext().startActivity(intent);
        } else {
            showItemDialog(item);
        }
        // The click is recorded in both branches; the request is fire-and-forget and its outcome
        // is only logged.
        AsyncHttpClient client = new OperateHttpClient();
        Map<String, String> params = new HashMap<>();
        params.put("uid", SdkContext.getInstance().getUserInfo().getUid());
        params.put("forum_id", item.getId() + "");
        // The cast holds because params was built as a HashMap; the signer's result is what is
        // sent as request parameters.
        client.get(ApiUrls.RECORD_CIRCLE_CLICK_URL,
                RequestSigner.sign((HashMap<String, String>) params, ApiUrls.RECORD_CIRCLE_CLICK_URL),
                new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Success here means the JSON body's code is 200, separate from the HTTP status.
                if (response.optInt("code") == 200) {
                    Logger.info("record item click dynamic or question successfully");
                } else {
                    Logger.info("record item click dynamic or question failure");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.info("record item click dynamic or question failure");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.info("record item click dynamic or question failure");
            }
        });
    }

    /**
     * Opens the post's URL through the action launcher, with the same title, image and install
     * hint as the title row.
     */
    private void showItemDialog(CirclePost item) {
        new ActionLauncher.Builder(getContext())
                .setUrl(item.getUrl())
                .setTitle(ResourceUtils.getString("m4399_ope_index_game_circle"))
                .setGameId(ResourceUtils.getDrawableId("m4399_ope_dialog_img_game_circle"))
                .setInstallHint(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                .build();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getViewId("circle_title")) {
            // Launches when either value is present; the circle name is passed as the package name
            // and the description as the URL, with page type 29.
            if (!TextUtils.isEmpty(circleName) || !TextUtils.isEmpty(circleDesc)) {
                new ActionLauncher.Builder(getContext())
                        .setPackageName(circleName)
                        .setUrl(circleDesc)
                        .setTitle(ResourceUtils.getString("m4399_ope_index_game_circle"))
                        .setGameId(ResourceUtils.getDrawableId("m4399_ope_dialog_img_game_circle"))
                        .setInstallHint(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                        .setPageType(29)
                        .build();
            }
        }
    }

    /**
     * Shared row rendering for both lists; subclasses only choose the label background and label
     * text.
     */
    private abstract class BaseItemAdapter extends BaseAdapter {

        private List<CirclePost> items;

        public BaseItemAdapter(List<CirclePost> items) {
            this.items = items;
        }

        /**
         * Swaps the backing list without notifying; callers follow it with notifyDataSetChanged.
         */
        protected void setItems(List<CirclePost> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        protected abstract int getLabelBackground();

        protected abstract String getLabelText();

        /**
         * Inflates a new row on every call without reusing convertView, and shows the dot only for
         * items still marked new.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            CirclePost item = items.get(position);

            LayoutInflater inflater = LayoutInflater.from(GameCircleView.this.getContext());
            // Inflating with a null parent means the row root's XML layout params are not applied.
            contentView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_dynamic_question_item"), null);

            TextView tv_label = (TextView) contentView.findViewById(ResourceUtils.getViewId("label_tv"));
            TextView tv_title = (TextView) contentView.findViewById(ResourceUtils.getViewId("title_tv"));
            LinearLayout index_circle_dot = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("index_circle_dot"));
            if (item.isNew()) {
                index_circle_dot.setVisibility(VISIBLE);
            } else {
                index_circle_dot.setVisibility(GONE);
            }
            tv_title.setText(item.getTitle());
            tv_label.setBackgroundResource(getLabelBackground());
            tv_label.setText(getLabelText());
            return contentView;
        }
    }

    /**
     * Label background and fixed label text for the forum post list.
     */
    public class RecommendAdapter extends BaseItemAdapter {
        public RecommendAdapter(List<CirclePost> items) {
            super(items);
        }

        @Override
        protected int getLabelBackground() {
            return ResourceUtils.getDrawableId("m4399_ope_question_item_label_bg");
        }

        @Override
        protected String getLabelText() {
            return "荐";
        }
    }

    /**
     * Label background and fixed label text for the question list.
     */
    private class QuestionAdapter extends BaseItemAdapter {
        public QuestionAdapter(List<CirclePost> items) {
            super(items);
        }

        @Override
        protected int getLabelBackground() {
            return ResourceUtils.getDrawableId("m4399_ope_dynamic_item_label_bg");
        }

        @Override
        protected String getLabelText() {
            return "问";
        }
    }
}
