/*
 * Fills grid cells with a video's name and a cover image loaded asynchronously by Universal Image
 * Loader. Each call inflates a fresh cell and does not reuse the recycled view.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.VideoEntry;
import cn.m4399.operate.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoItemAdapter extends BaseItemAdapter {
    public VideoItemAdapter(Context context, List<VideoEntry> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Items come from the base adapter and are cast to VideoEntry, so the list must hold only
        // that type.
        VideoEntry entity = (VideoEntry) getItemAt(position);

        view = inflateLayout("m4399_ope_index_video_gv_item");
        ImageView videoPic = (ImageView) findView(view, "index_video_pic");
        TextView videoName = (TextView) findView(view, "index_video_name");
        videoName.setText(entity.getName());
        // Falls back to the default video drawable for an empty URL or a failed load, and caches
        // images in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceUtils.getDrawableId("m4399_ope_default_img_video"))
                .showImageOnFail(ResourceUtils.getDrawableId("m4399_ope_default_img_video"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(entity.getImageUrl(), videoPic, options);
        return view;
    }
}
