/*
 * Runs a standard-style music widget: it shows track title, artist, play state and album cover.
 * Tapping the cover or text opens the app, while play/pause and next send playback actions. It
 * reads the shared WidgetMusicInfo from MusicManager, builds RemoteViews from the standard layout
 * in updateWidgetViews and pushes them through AppWidgetManager. In onReceive, update-worthy
 * actions run onUpdate, and the first ACTION_APPWIDGET_UPDATE after onEnabled also runs one full
 * rebuild. onUpdate sends a registered-only broadcast named after the class and shows a success
 * toast once after createRemoteViews has armed it. Covers load synchronously, so updateWidgetViews
 * blocks its caller until the image loader returns.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import app.resource.ResourceStrings;
import app.resource.widget.api.WidgetMusicInfo;
import com.fenvaro.musicwidgetlib.utils.WidgetHelper;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetLogger;
import com.fenvaro.musicwidgetlib.utils.MusicManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 标准样式的音乐桌面小部件
 */
public class WidgetStandard extends AppWidgetProvider {

    /**
     * Created lazily by getInstance; only the static fields are shared with instances the system
     * creates.
     */
    private static WidgetStandard sInstance; //WidgetStandard单例
    /**
     * Armed by createRemoteViews and cleared after the toast in onUpdate.
     */
    private static boolean showAddSuccess; //显示widgetStandard添加成功提示
    /**
     * Replaced on each updateWidgetViews call; onAppWidgetOptionsChanged and onReceive reuse it
     * after the rebuild, and it stays null until the first rebuild that has music info.
     */
    private RemoteViews remoteViews; //widgetStandard界面
    /**
     * The ids last passed to onUpdate or updateWidgetViews; null means pushUpdate targets every
     * widget of this class.
     */
    public int[] appWidgetIds;//widgetStandard的id
    /**
     * Cleared in onEnabled and set on the first ACTION_APPWIDGET_UPDATE, which gates the one extra
     * rebuild.
     */
    private static boolean pushUpdateDone;//首次添加的更新完成标记

    //获取实例
    public static synchronized WidgetStandard getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetStandard();
        }
        return sInstance;
    }

    /**
     * 的确存在widget
     */
    private boolean hasActiveWidgets(Context context) {
        try {
            // Without music info this reports no widgets, so updateWidgetIfActive skips the
            // rebuild.
            if (MusicManager.getInstance().getMusicInfo() == null) {
                return false;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            return appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())).length > 0;
        } catch (Throwable e) {
            WidgetLogger.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    //widget 推送更新
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews remoteViews) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Explicit ids update only those widgets; null updates all widgets of this class.
            // Exceptions are logged and the old views remain.
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + "#pushUpdate#" + e.getMessage());
        }
    }

    /**
     * 创建RemoteViews，子类可以重写来实现不同的布局
     */
    public RemoteViews createRemoteViews(Context context, String packageName) {
        int layoutId = LayoutIds.widget_layout_standard;

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Arms the one-time success toast for the next onUpdate.
        showAddSuccess = true;
        return views;
    }

    public void updateWidgetIfActive(String action) {
        if (hasActiveWidgets(MusicManager.getInstance().getMusicInfo().widgetGetContext())) {
            // Null ids send the push to every widget of this class.
            updateWidgetViews(MusicManager.getInstance().getMusicInfo(), null);
        }
    }

    /**
     * 绑定事件,子类可以重写
     */
    void bindClickIntents(Context context, RemoteViews remoteViews, ComponentName me) {
        //为widget布局中的图片按钮绑定点击事件
        if (context == null || remoteViews == null || me == null) {
            // Any null argument, including a field RemoteViews not yet built, skips all bindings.
            return;
        }
        // The cover, title and subtitle all open the app; only play/pause and next send playback
        // actions.
        remoteViews.setOnClickPendingIntent(ResourceIds.imageView_cover, WidgetIntents.buildOpenAppIntent(context));

        remoteViews.setOnClickPendingIntent(ResourceIds.textView_title, WidgetIntents.buildOpenAppIntent(context));

        remoteViews.setOnClickPendingIntent(ResourceIds.textView_subtitle, WidgetIntents.buildOpenAppIntent(context));

        // Play and pause
        remoteViews.setOnClickPendingIntent(ResourceIds.image_playpause, WidgetIntents.buildActionIntent(context, "click_widget_play"));
        // Next track
        remoteViews.setOnClickPendingIntent(ResourceIds.image_next, WidgetIntents.buildActionIntent(context, "click_widget_next"));
    }

    /**
     * 更新Widget的ui,子类可以重写来实现UI的逻辑
     */
    void updateWidgetViews(WidgetMusicInfo widgetMusicInfo, int[] appWidgetIds) {
        if (widgetMusicInfo == null) {
            return;
        }
        // A fresh RemoteViews on each call, so nothing from an earlier update carries over.
        remoteViews = new RemoteViews(widgetMusicInfo.widgetGetPackageName(), LayoutIds.widget_layout_standard);

        this.appWidgetIds = appWidgetIds;

        String title = widgetMusicInfo.widgetGetTrackName();
        String artist = widgetMusicInfo.widgetGetArtistName();
        // The album and audio ids are used only to look up the cover URI.
        long albumId = widgetMusicInfo.widgetGetAlbumId();
        long auidoId = widgetMusicInfo.widgetGetAudioId();
        // Each text is set only when it is non-empty. Otherwise the layout default remains.
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(ResourceIds.textView_title, title);
        }
        if (!TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(ResourceIds.textView_subtitle, artist);
        }

        //判断显示状态
        if (widgetMusicInfo.widgetIsPlaying()) {
            // Shows the pause icon while playing and the play icon otherwise, both set before the
            // cover step, so they are pushed even if the cover fails.
            remoteViews.setImageViewResource(ResourceIds.image_playpause, DrawableIds.widget_music_pause_white);
        } else {
            remoteViews.setImageViewResource(ResourceIds.image_playpause, DrawableIds.widget_music_play_white);
        }

        // loadImageSync blocks the calling thread until the image loads. Any failure in the cover
        // load, including a null art URI, skips the cover. The finally block still
        // pushes the text and play state.
        try {
            /**
             * 拿到当前的widget位置标识
             */
            ComponentName me = new ComponentName(widgetMusicInfo.widgetGetContext(), MusicManager.getInstance().getReceiverClass());
            // Bound before the cover load, so a cover failure does not drop the click handlers.
            bindClickIntents(widgetMusicInfo.widgetGetContext(), remoteViews, me);

            // 同步加载封面，失败时使用默认图标
            String url = widgetMusicInfo.widgetGetAlbumArtUriOrFromFile( auidoId, albumId ).toString();
            Bitmap cover = ImageLoader.getInstance().loadImageSync(url);

            if(cover == null){
                // A null result falls back to the small widget icon, loaded through the image
                // loader's drawable scheme.
                cover = ImageLoader.getInstance().loadImageSync("drawable://" + DrawableIds.widget_small_icon);
            }
            remoteViews.setImageViewBitmap(ResourceIds.imageView_cover, cover);

        } catch (Throwable e) {
            WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + e.getMessage());
        } finally {
            // 推送UI更新
            pushUpdate(widgetMusicInfo.widgetGetContext(), appWidgetIds, remoteViews);
        }
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        try {
            final ComponentName me = new ComponentName(context, MusicManager.getInstance().getReceiverClass());

            // Uses the ids stored by the last onUpdate rather than the appWidgetId parameter; the
            // rebuild pushes its own views.
            updateWidgetViews(MusicManager.getInstance().getMusicInfo(), appWidgetIds);
            bindClickIntents(context, remoteViews, me);
        } catch (Throwable e) {
            WidgetLogger.log("Widget2x2Transparent", "异常##" + e.getMessage());
        }

        // Runs outside the try, so it still happens after a failure; it pushes the field views
        // again, including any bindings set just above.
        pushUpdate(context, appWidgetIds, remoteViews);

    }

    /**
     * 第一次被创建的时候调用
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetLogger.log("测试", getClass().getSimpleName() + "第一次被添加！");
        // Resetting the flag lets the next first ACTION_APPWIDGET_UPDATE run the extra rebuild.
        pushUpdateDone = false;
    }

    /**
     * 接收AppWidgetManager的应用程序Widget改变状态传来的intent调用，在onUpdate()、onDeleted()等之前调用。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WidgetLogger.log("测试--", getClass().getSimpleName() + "#onReceive#action:" + action);

        // A null action or null music info drops the broadcast before super.onReceive can see it.
        if (action == null) {
            return;
        }
        if (MusicManager.getInstance().getMusicInfo() == null) {
            return;
        }

        try {
            // Checked first, so an update-worthy action takes this branch even if it equals
            // ACTION_APPWIDGET_UPDATE.
            if (MusicManager.getInstance().getMusicInfo().widgetReveiveActionIsNeedUpdate(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
                int[] appIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

                onUpdate(context, appWidgetManager, appIds);
            }
            else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
                int[] appIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

                // onUpdate gets every id of this class, not the ids in the intent's extras.
                onUpdate(context, appWidgetManager, appIds);

                //首次收到更新时，额外刷新一次界面
                if(!pushUpdateDone){
                    // Set before the rebuild, so the rebuild runs once per enable even if it
                    // throws.
                    pushUpdateDone = true;
                    ComponentName me = new ComponentName(context, MusicManager.getInstance().getReceiverClass());
                    updateWidgetViews(MusicManager.getInstance().getMusicInfo(), appIds);
                    // Binds again on the rebuilt field views; no push follows here, so these
                    // bindings travel only with a later push.
                    bindClickIntents(context, remoteViews, me);
                }
            } else {
                // Other actions go to the default AppWidgetProvider dispatch.
                super.onReceive(context, intent);
            }
        } catch (Throwable e) {
            // Any Throwable from the branches above is logged, and the broadcast is otherwise
            // dropped.
            WidgetLogger.log("Widget2x2Transparent", "onReceiver#异常##" + e.getMessage());
        }
    }

    /**
     * 更新回调：发送以类名为action的广播，首次添加时提示添加成功
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            this.appWidgetIds = appWidgetIds;
            // The action is the simple class name and goes only to runtime-registered receivers.
            Intent widgetIntent = new Intent(getClass().getSimpleName());

            widgetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(widgetIntent);
            // The toast and onStandardWidgetAdded run once per createRemoteViews call.
            if (showAddSuccess) {
                Toast.makeText(context, context.getString(ResourceStrings.widget_add_success), Toast.LENGTH_SHORT).show();
                showAddSuccess = false;
                WidgetHelper.onStandardWidgetAdded(context);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }

}
