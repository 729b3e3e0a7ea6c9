/*
 * Supplies the rows of a home-screen widget's collection view. Rows come from a local copy of the
 * current music list, which is taken from MusicManager's widget callback in the constructor and
 * again in onDataSetChanged. Each row shows the title, the artist, an m:ss duration and album art
 * loaded synchronously. Each row also carries a fill-in intent with its position and music id, for
 * the collection's click template. Item ids are positions, and stable ids are reported.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import com.fenvaro.musiclib.model.Music;

import com.fenvaro.musicwidgetlib.utils.MusicManager;
import com.fenvaro.musicwidgetlib.utils.WidgetLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Never null; it stays empty when no callback is registered or the callback returns nothing,
     * so getCount gives 0.
     */
    public List<Music> musicList = new ArrayList<>();

    public ListRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        if (MusicManager.getInstance().getWidgetCallback() != null) {
            List<Music> videoList = MusicManager.getInstance().getWidgetCallback().widgetGetCurrentListMusic();
            if (videoList != null && videoList.size() > 0) {
                this.musicList.clear();
                musicList.addAll(videoList);
            }
        }
        WidgetLogger.log(ListRemoteViewsFactory.class.getSimpleName(), "##ListRemoteViewsFactory构造函数中的长度：" + this.musicList.size());
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Reloads the copy from the current list each time the data set changes.
        if (this.musicList != null && MusicManager.getInstance().getWidgetCallback() != null) {
            List<Music> videoList = MusicManager.getInstance().getWidgetCallback().widgetGetCurrentListMusic();
            // A null or empty result keeps the previous rows rather than clearing the widget.
            if (videoList != null && videoList.size() > 0) {
                this.musicList.clear();
                musicList.addAll(videoList);
                WidgetLogger.log("测试", ListRemoteViewsFactory.class.getSimpleName() + "#onDataSetChanged: mList长度：" + musicList.size());
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (position < 0 || position > musicList.size() - 1) {
            return null;
        }
        //创建一个列表Item视图对象
        RemoteViews rv = buildRemoteViews(position);
        //下面需要设置列表项对应的Intent
        try {
            // Only extras are set here; the platform merges this fill-in intent into the pending
            // intent template set on the collection. A click on rl_item_layout then carries the
            // row's position and music id.
            Intent intent = new Intent();
            intent.putExtra("LIST_POSITION", position);
            intent.putExtra("CLICK_AUDIOID", musicList.get(position).getId());
            rv.setOnClickFillInIntent(ResourceIds.rl_item_layout, intent);
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + ListRemoteViewsFactory.class.getSimpleName() + e.getMessage());
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names the same song only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private RemoteViews buildRemoteViews(int position) {
        if (position > musicList.size() - 1) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_layout_list_item);
        remoteViews.setTextViewText(ResourceIds.titleTxt, musicList.get(position).getTitle());
        remoteViews.setTextViewText(ResourceIds.artistTxt, musicList.get(position).getArtist());
        String duration = formatDuration(musicList.get(position).getDuration());
        remoteViews.setTextViewText(ResourceIds.timeTxt, duration);

        String path = "";
        try {
            // Uses loadImageSync because RemoteViews carries the bitmap itself. Missing art falls
            // back to the small widget icon. Any exception, such as from having no callback
            // registered, leaves the row with its text but no image.
            path = MusicManager.getInstance().getWidgetCallback().widgetGetAlbumArtUriOrFromFile(musicList.get(position).getId(), musicList.get(position).getAlbumId()).toString();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
            if (bitmap == null)
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + DrawableIds.widget_small_icon);
            remoteViews.setImageViewBitmap(ResourceIds.circleMusic, bitmap);
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + ListRemoteViewsFactory.class.getSimpleName() + e.getMessage());
        }

        return remoteViews;
    }

    /**
     * Turns milliseconds into minutes and zero-padded seconds, with no hour field: 125000 gives
     * 125 s and then "2:05", 45000 gives "0:45", and 3725000 gives "62:05".
     */
    private String formatDuration(long time) {
        StringBuilder mFormatBuilder = new StringBuilder();
        int duration = (int) time / 1000;
        if (duration >= 60) {
            mFormatBuilder.append(duration / 60).append(":");
            duration = duration % 60;
        } else {
            mFormatBuilder.append("0:");
        }
        if (duration < 10) {
            mFormatBuilder.append("0");
        }
        mFormatBuilder.append(duration);
        return mFormatBuilder.toString();
    }
}
