/*
 * Fills grid cells with a game's name, an icon loaded asynchronously by Universal Image Loader,
 * and a download button. Each call inflates a fresh cell and does not reuse the recycled view.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ActionTracker;
import cn.m4399.operate.GameEntry;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.DownloadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameItemAdapter extends BaseItemAdapter {

    public GameItemAdapter(Context context, List<GameEntry> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Items come from the base adapter and are cast to GameEntry, so the list must hold only
        // that type.
        final GameEntry game = (GameEntry) getItemAt(position);

        view = inflateLayout("m4399_ope_index_game_gv_item");
        ImageView gameIcon = (ImageView) findView(view, "index_game_pic");
        TextView gameName = (TextView) findView(view, "index_game_name");
        TextView downBtn = (TextView) findView(view, "index_download");
        gameName.setText(game.getName());
        // Shows the default drawable when the URL is empty or loading fails, and caches loaded
        // images in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceUtils.getDrawableId("m4399_ope_img_default"))
                .showImageOnFail(ResourceUtils.getDrawableId("m4399_ope_img_default"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(game.getImageUrl(), gameIcon, options);
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.onEvent(20);
                DownloadHelper.download(context, game.getDownloadLink());
            }
        });
        return view;
    }
}
