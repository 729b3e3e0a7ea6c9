/*
 * Runs a list-style music widget: it draws the track title, play state, play-mode icons and a
 * playlist into RemoteViews and pushes them through AppWidgetManager. Song data comes from the
 * shared WidgetMusicInfo held by MusicManager, and most entry points return early when it is null.
 * Broadcasts reach onReceive, which runs onUpdate for update-worthy actions, does one extra full
 * rebuild on the first ACTION_APPWIDGET_UPDATE after onEnabled, or hands a list item tap to
 * widgetPlayPosition. onUpdate sends a registered-only broadcast named after the class and shows a
 * success toast once after createRemoteViews has armed it. The static flags showAddSuccess and
 * pushUpdateDone are shared by every instance, including the getInstance singleton.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import app.resource.ResourceStrings;
import app.resource.widget.api.WidgetMusicInfo;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.WidgetHelper;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetLogger;
import com.fenvaro.musicwidgetlib.utils.MusicManager;

/**
 * 列表样式的音乐桌面小部件
 */
public class WidgetList extends AppWidgetProvider {

    /**
     * Created lazily by getInstance; instances the system builds to deliver broadcasts are
     * separate objects, so only the static fields are shared with them.
     */
    private static WidgetList sInstance; //WidgetList单例
    /**
     * Set by createRemoteViews and cleared by onUpdate after the toast, so each createRemoteViews
     * call yields at most one success toast.
     */
    private static boolean showAddSuccess; //显示widgetList添加成功提示
    /**
     * Replaced with a fresh list-layout RemoteViews on every updateWidgetViews call.
     */
    private RemoteViews remoteViews; //widgetList界面
    /**
     * Holds the ids last passed to onUpdate or updateWidgetViews; null after updateWidgetIfActive,
     * which makes pushUpdate target every widget of this class.
     */
    public int[] appWidgetIds;//widgetList的id
    /**
     * Cleared in onEnabled and set by the first ACTION_APPWIDGET_UPDATE in onReceive, so the extra
     * full rebuild runs once per enable.
     */
    private static boolean pushUpdateDone;//首次添加的更新完成标记

    //获取实例
    public static synchronized WidgetList getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetList();
        }
        return sInstance;
    }

    /**
     * 的确存在widget
     */
    private boolean hasActiveWidgets(Context context) {
        try {
            // Without music info there is nothing to draw, so this reports no widgets even when
            // some are placed.
            if (MusicManager.getInstance().getMusicInfo() == null) {
                return false;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Counts the widgets bound to this provider class; any Throwable, such as from a null
            // context, is logged and gives false.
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

            // Explicit ids update only those widgets; null updates every widget bound to this
            // class. Exceptions are logged and swallowed, so a failed push leaves the previous
            // views showing.
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + "#pushUpdate#" + e.getMessage());
        }
    }

    // 设置ListView的Adapter
    private void setupListAdapter(Context context, RemoteViews rv) {
        final ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            //列表项点击的广播意图
            Intent intentClick = new Intent(context, WidgetList.class);
            // The music info is used here without a null check; callers either test it first or
            // catch the exception. Taps come back to this provider with this action and land in
            // onReceive's list-item branch.
            intentClick.setAction(MusicManager.getInstance().getMusicInfo().widgetGetWidgetListItemClickAction()); //设置action
            // Only the first widget id is used, for both the click template and the adapter, even
            // when several widgets are placed.
            intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            //创建一个基于广播的意图
            PendingIntent intent = PendingIntent.getBroadcast(context, 2, intentClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setPendingIntentTemplate(ResourceIds.widget_listView, intent); //PendingIntent，把它设置给Widget的点击事件即可响应点击事件


            Intent serviceIntent = new Intent(context, MyPlaylistWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            rv.setRemoteAdapter(ResourceIds.widget_listView, serviceIntent);//listView设置远程服务列表适配器
        }
    }

    /**
     * 创建RemoteViews，子类可以重写来实现不同的布局
     */
    public RemoteViews createRemoteViews(Context context, String packageName) {
        int layoutId = LayoutIds.widget_layout_list;

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Arms the one-time success toast that the next onUpdate shows.
        showAddSuccess = true;
        return views;
    }

    public void updateWidgetIfActive(String action) {
        if (hasActiveWidgets(MusicManager.getInstance().getMusicInfo().widgetGetContext())) {
            // Null ids make pushUpdate update every widget of this class.
            updateWidgetViews(MusicManager.getInstance().getMusicInfo(), null);
        }
    }

    //单独刷新ListView
    public void refreshListView() {
        try {
            // Exceptions from notifyListViewChanged are logged instead of propagated.
            notifyListViewChanged();
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--notifyUpdateListView" + getClass().getSimpleName());
        }
    }


    /**
     * 绑定事件,子类可以重写
     */
    void bindClickIntents(Context context, RemoteViews remoteViews, ComponentName me) {
        //为widget布局中的图片按钮绑定点击事件
        if (context == null || remoteViews == null || me == null) {
            // Any null argument leaves the views without click handlers.
            return;
        }
        // Previous track
        remoteViews.setOnClickPendingIntent(ResourceIds.image_prev, WidgetIntents.buildActionIntent(context, "click_widget_previous"));
        // Play and pause
        remoteViews.setOnClickPendingIntent(ResourceIds.image_playpause, WidgetIntents.buildActionIntent(context, "click_widget_play"));
        // Next track
        remoteViews.setOnClickPendingIntent(ResourceIds.image_next, WidgetIntents.buildActionIntent(context, "click_widget_next"));
        // Tapping the title opens the app rather than sending a playback action.
        remoteViews.setOnClickPendingIntent(ResourceIds.widget_title, WidgetIntents.buildOpenAppIntent(context));
        // 点击切换模式
        remoteViews.setOnClickPendingIntent(ResourceIds.widget_mode1, WidgetIntents.buildActionIntent(context, "click_widget_mode_circle"));
        // 点击随机播放
        remoteViews.setOnClickPendingIntent(ResourceIds.widget_mode2, WidgetIntents.buildActionIntent(context, "click_widget_mode_shuffle"));

    }

    //更新播放模式图片
    public void updatePlayModeIcons(RemoteViews remoteViews) {
        if (MusicManager.getInstance().getMusicInfo() == null) {
            return;
        }
        //模式图标的匹配
        int playMode = MusicManager.getInstance().getMusicInfo().widgetGetPlayMode();
        // Each known mode code sets both icons from its own enum entry; for example, the
        // ReapeatOneAndNoShuffle code sets its res1 on widget_mode1 and its res2 on widget_mode2.
        // An unknown code falls through to the NoReapeatAndNoShuffle icons.
        if (playMode == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(ResourceIds.widget_mode1, PlayModeEnum.NoReapeatAndNoShuffle.getRes1());
            remoteViews.setImageViewResource(ResourceIds.widget_mode2, PlayModeEnum.NoReapeatAndNoShuffle.getRes2());
        } else if (playMode == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            remoteViews.setImageViewResource(ResourceIds.widget_mode1, PlayModeEnum.NoReapeatAndShuffle.getRes1());
            remoteViews.setImageViewResource(ResourceIds.widget_mode2, PlayModeEnum.NoReapeatAndShuffle.getRes2());
        } else if (playMode == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(ResourceIds.widget_mode1, PlayModeEnum.ReapeatAndNoShuffle.getRes1());
            remoteViews.setImageViewResource(ResourceIds.widget_mode2, PlayModeEnum.ReapeatAndNoShuffle.getRes2());
        } else if (playMode == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(ResourceIds.widget_mode1, PlayModeEnum.ReapeatOneAndNoShuffle.getRes1());
            remoteViews.setImageViewResource(ResourceIds.widget_mode2, PlayModeEnum.ReapeatOneAndNoShuffle.getRes2());
        } else {
            remoteViews.setImageViewResource(ResourceIds.widget_mode1, PlayModeEnum.NoReapeatAndNoShuffle.getRes1());
            remoteViews.setImageViewResource(ResourceIds.widget_mode2, PlayModeEnum.NoReapeatAndNoShuffle.getRes2());
        }

    }

    /**
     * 更新Widget的ui,子类可以重写来实现UI的逻辑
     */
    void updateWidgetViews(WidgetMusicInfo widgetMusicInfo, int[] appWidgetIds) {
        if (widgetMusicInfo == null) {
            return;
        }
        // A new RemoteViews on each call means no earlier text or icon carries over into this
        // update.
        remoteViews = new RemoteViews(widgetMusicInfo.widgetGetPackageName(), LayoutIds.widget_layout_list);
        this.appWidgetIds = appWidgetIds;
        String title = widgetMusicInfo.widgetGetTrackName();
        String artist = widgetMusicInfo.widgetGetArtistName();
        // Title text is set only when the title is non-empty, e.g. "Song-Artist", or "Song" with no
        // artist. Otherwise the title views keep their layout defaults, since the views are rebuilt
        // on every call.
        if (!TextUtils.isEmpty(title)) {
            String titleWithArt = TextUtils.isEmpty(artist) ? title : title + "-" + artist;
            // Once a title exists, the image placeholder is hidden and the text view shown in its
            // place.
            remoteViews.setViewVisibility(ResourceIds.widget_list_title_iv, View.GONE);
            remoteViews.setViewVisibility(ResourceIds.widget_list_title_tv, View.VISIBLE);
            remoteViews.setTextViewText(ResourceIds.widget_list_title_tv, titleWithArt);
        }

        //判断显示状态
        try {
            // Errors from the icons or the adapter setup are logged, and the method still goes on
            // to bind clicks and push.
            if (widgetMusicInfo.widgetIsPlaying()) {
                remoteViews.setImageViewResource(ResourceIds.image_playpause, DrawableIds.widget_pause_button);
            } else {
                remoteViews.setImageViewResource(ResourceIds.image_playpause, DrawableIds.widget_play_button);
            }

            // 判断当前的播放模式，同时修改图标
            updatePlayModeIcons(remoteViews);
            // The adapter and click template are attached only when at least one widget of this
            // class is placed.
            setupListAdapter(widgetMusicInfo.widgetGetContext(), remoteViews);
        } catch (Throwable e) {
            WidgetLogger.log("", "异常##" + e.getMessage());
        }

        /**
         * 拿到当前的widget位置标识
         */
        ComponentName me = new ComponentName(widgetMusicInfo.widgetGetContext(), MusicManager.getInstance().getReceiverClass());
        // Bound outside the try, so click handlers are set even if the adapter setup threw.
        bindClickIntents(widgetMusicInfo.widgetGetContext(), remoteViews, me);

        // 推送UI更新
        pushUpdate(widgetMusicInfo.widgetGetContext(), appWidgetIds, remoteViews);
    }


    /**
     * 刷新歌曲列表
     */
    public void notifyListViewChanged() {
        // Without music info there is no package or context to build from, so nothing is
        // refreshed.
        if (MusicManager.getInstance().getMusicInfo() == null) {
            return;
        }

        final ComponentName thisWidget = new ComponentName(MusicManager.getInstance().getMusicInfo().widgetGetPackageName(), getClass().getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(MusicManager.getInstance().getMusicInfo().widgetGetContext()).getAppWidgetIds(thisWidget);

        int layoutId = LayoutIds.widget_layout_list;
        // A fresh RemoteViews that carries only the adapter and item-click template, not text or
        // icons.
        RemoteViews remoteViews = new RemoteViews(MusicManager.getInstance().getMusicInfo().widgetGetPackageName(), layoutId);

        setupListAdapter(MusicManager.getInstance().getMusicInfo().widgetGetContext(), remoteViews);

        // With no placed widget, nothing is notified or pushed.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            // The data-changed notice makes the remote adapter reload rows for the first widget id
            // only; the push then applies these views to every id found.
            AppWidgetManager.getInstance(MusicManager.getInstance().getMusicInfo().widgetGetContext()).notifyAppWidgetViewDataChanged(appWidgetIds[0], ResourceIds.widget_listView);
            pushUpdate(MusicManager.getInstance().getMusicInfo().widgetGetContext(), appWidgetIds, remoteViews);
        }

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetLogger.log("测试", getClass().getSimpleName() + " 执行了onAppWidgetOptionsChanged");

        // Built from the receiver class that MusicManager reports, not from this provider class.
        final ComponentName thisWidget = new ComponentName(context, MusicManager.getInstance().getReceiverClass());

        // A separate fresh RemoteViews that gets only click bindings and the adapter, and is
        // pushed after the full rebuild.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_layout_list);

        // Uses the ids stored by the last onUpdate, not the appWidgetId parameter; if those are
        // null, pushes go to every widget of this class.
        updateWidgetViews(MusicManager.getInstance().getMusicInfo(), appWidgetIds);
        bindClickIntents(context, remoteViews, thisWidget);

        try {
            setupListAdapter(context, remoteViews);
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
        } finally {
            // The finally block pushes these views even when setupListAdapter threw.
            pushUpdate(context, appWidgetIds, remoteViews);
        }

    }

    /**
     * 第一次被创建的时候调用
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetLogger.log("测试", getClass().getSimpleName() + "第一次被添加！");
        // Resetting the flag lets the next first ACTION_APPWIDGET_UPDATE run the extra full
        // rebuild.
        pushUpdateDone = false;
    }

    /**
     * 接收AppWidgetManager的应用程序Widget改变状态传来的intent调用，在onUpdate()、onDeleted()等之前调用。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        WidgetLogger.log("测试--", getClass().getSimpleName() + "#onReceive#action:" + action);

        // A null action or null music info drops the broadcast entirely, so system widget
        // broadcasts then never reach super.onReceive.
        if (action == null) {
            return;
        }
        if (MusicManager.getInstance().getMusicInfo() == null) {
            return;
        }

        // This test runs first, so an action the music info marks as needing an update takes this
        // branch even if it equals ACTION_APPWIDGET_UPDATE, and the extra rebuild is then skipped.
        if (MusicManager.getInstance().getMusicInfo().widgetReveiveActionIsNeedUpdate(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            // Calls onUpdate directly with the ids of every widget of this class; no views are
            // pushed on this path.
            onUpdate(context, appWidgetManager, appIds);
        }
        else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            // Handled here instead of in super.onReceive, so onUpdate gets every id of this class
            // rather than the ids in the intent's extras.
            onUpdate(context, appWidgetManager, appIds);

            //首次收到更新时，额外推送一次完整的界面
            if(!pushUpdateDone){
                // Set before the rebuild, so the rebuild runs only once per enable even if it
                // throws.
                pushUpdateDone = true;
                final ComponentName me = new ComponentName(context, MusicManager.getInstance().getReceiverClass());
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_layout_list);

                // Full rebuild and push first, then a second fresh RemoteViews with click bindings
                // and the adapter is pushed in the finally block.
                updateWidgetViews(MusicManager.getInstance().getMusicInfo(), appIds);
                bindClickIntents(context, remoteViews, me);

                try {
                    setupListAdapter(context, remoteViews);
                } catch (Exception e) {
                    WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
                } finally {
                    WidgetLogger.log(getClass().getSimpleName(), "##走了pushUpdate");
                    pushUpdate(context, appIds, remoteViews);
                }
            }
        }
        //列表项点击
        else if (action.equals(MusicManager.getInstance().getMusicInfo().widgetGetWidgetListItemClickAction())) {
            // Both extras default to 0; an audio id of 0 is treated as a missing extra, and the
            // tap is ignored.
            int i = intent.getIntExtra("LIST_POSITION", 0);
            long id = intent.getLongExtra("CLICK_AUDIOID", 0);
            WidgetLogger.log("测试", "Widget4x4点击位置为:" + i + " 音乐id:" + id);
            if (id == 0) {
                return;
            }
            MusicManager.getInstance().getMusicInfo().widgetPlayPosition(i, id);
        } else {
            // Other actions go to the default AppWidgetProvider dispatch, such as deletion, enable
            // and options changes.
            super.onReceive(context, intent);
        }
    }

    /**
     * 更新回调：发送以类名为action的广播，首次添加时提示添加成功
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // Stores the ids so onAppWidgetOptionsChanged can push to them later.
            this.appWidgetIds = appWidgetIds;
            // The action is the class's simple name; FLAG_RECEIVER_REGISTERED_ONLY delivers it
            // only to receivers registered at runtime, not to manifest receivers.
            Intent widgetIntent = new Intent(getClass().getSimpleName());

            widgetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(widgetIntent);
            // Shows the toast and calls onListWidgetAdded only once after createRemoteViews has
            // armed the flag.
            if (showAddSuccess) {
                Toast.makeText(context, context.getString(ResourceStrings.widget_add_success), Toast.LENGTH_SHORT).show();
                showAddSuccess = false;
                WidgetHelper.onListWidgetAdded(context);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + e.getMessage());
        }
    }

}
