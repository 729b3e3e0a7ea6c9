/*
 * Provides the equalizer home-screen widget: album art, an EQ on/off button and an EQ image, with
 * state read from the player held by MusicManager. Callers use a lazily created singleton from
 * getInstance, while the system creates its own instances to deliver broadcasts; only the static
 * flags are shared between them. updateViews builds fresh RemoteViews, fills them, binds click
 * intents and pushes them to the given ids, or to every instance of this provider when the ids are
 * null. onReceive sends player actions and APPWIDGET_UPDATE to onUpdate, and the first update
 * after onEnabled also does a full updateViews.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvaro.musicwidgetlib.utils.MusicManager;
import com.fenvaro.musicwidgetlib.utils.WidgetIntents;
import com.fenvaro.musicwidgetlib.utils.WidgetLogger;
import com.fenvaro.musicwidgetlib.utils.WidgetTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.resource.DrawableIds;
import app.resource.LayoutIds;
import app.resource.ResourceIds;
import app.resource.ResourceStrings;
import app.resource.widget.api.WidgetMusicInfo;

public class WidgetEQ extends AppWidgetProvider {
    /**
     * onEnabled clears this flag, and the next APPWIDGET_UPDATE does a full redraw and sets it
     * again.
     */
    private static boolean initialized = false;

    private static WidgetEQ instance;

    /**
     * Last views built by updateViews; onReceive and onAppWidgetOptionsChanged bind clicks on it
     * after that call, so it stays null until updateViews has run on this instance.
     */
    private RemoteViews remoteViews;

    /**
     * Ids last set by onUpdate or updateViews; when they are null, pushUpdate targets every
     * instance of this provider.
     */
    public int[] appWidgetIds;
    /**
     * Set by createRemoteViews when a pin is requested and cleared by onUpdate after the success
     * toast, so one toast follows each request.
     */
    private static boolean addSuccessPending = false;


    /**
     * Synchronized lazy singleton. It is a different object from the instances the system creates
     * for broadcasts, so only static fields are shared.
     */
    public static synchronized WidgetEQ getInstance() {
        if (instance == null) {
            instance = new WidgetEQ();
        }
        return instance;

    }

    /**
     * True only when a player is registered and at least one widget of this provider class is
     * placed; any exception counts as false.
     */
    private boolean hasActiveWidgets(Context context) {
        try {
            if (MusicManager.getInstance().getPlayer() == null) {
                return false;
            }
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, getClass());
            if (mgr.getAppWidgetIds(cn).length > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            WidgetLogger.log("", "异常##" + e.getMessage());
        }
        return false;
    }

    /**
     * 强制更新Widget
     *
     * @param context
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Null ids update every widget of this provider class through its ComponentName.
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + "#pushUpdate#" + e.getMessage());
        }

    }

    /**
     * Builds a bare EQ layout used as the pin preview, and sets addSuccessPending so the next
     * onUpdate shows the success toast.
     */
    public RemoteViews createRemoteViews(Context context, String action) {

        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget_layout_eq);

        addSuccessPending = true;

        return views;
    }

    /**
     * 通知widget更新
     *
     * @param action
     */
    public void refreshWidget(String action) {
        // Returns early when hasActiveWidgets is false; null ids make pushUpdate target every
        // instance of this provider.
        if (!hasActiveWidgets(MusicManager.getInstance().getPlayer().widgetGetContext())) {
            return;
        }
        updateViews(MusicManager.getInstance().getPlayer(), null);
    }


    void bindClickIntents(final Context context, RemoteViews remoteViews, ComponentName widget) {
        // Binds the EQ toggle, the cover and the EQ image to PendingIntents from WidgetIntents;
        // the widget argument is only checked for null.
        if (context == null || remoteViews == null || widget == null) {
            return;
        }
        // 开关均衡器
        remoteViews.setOnClickPendingIntent(ResourceIds.iv_eq, WidgetIntents.actionIntent(context, "click_widget_eq_switch"));

        remoteViews.setOnClickPendingIntent(ResourceIds.imageView_cover, WidgetIntents.coverIntent(context));
        remoteViews.setOnClickPendingIntent(ResourceIds.iv_eq_image, WidgetIntents.eqImageIntent(context));


    }

    void updateViews(WidgetMusicInfo player, int[] appWidgetIds) {
        if (player == null) {
            return;
        }


        // A new RemoteViews on each call, so nothing from an earlier render carries into this
        // push.
        remoteViews = new RemoteViews(player.widgetGetPackageName(), LayoutIds.widget_layout_eq);
        this.appWidgetIds = appWidgetIds;

        long albumId = player.widgetGetAlbumId();
        long songId = player.widgetGetAudioId();
        try {

            Bitmap bitmap;

            // Loads album art synchronously and falls back to the small widget icon drawable when
            // nothing loads.
            String artUrl = player.widgetGetAlbumArtUriOrFromFile(songId, albumId).toString();
            bitmap = ImageLoader.getInstance().loadImageSync(artUrl);
            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + DrawableIds.widget_small_icon);
            }

            remoteViews.setImageViewBitmap(ResourceIds.imageView_cover, bitmap);

            try {
                // The EQ button and image switch between on and off drawables together; a failure
                // here is only logged, and the click bindings still follow.
                if (player.widgetIsEQOpened()) {
                    remoteViews.setImageViewResource(ResourceIds.iv_eq, DrawableIds.widget_eq_button_on);
                    remoteViews.setImageViewResource(ResourceIds.iv_eq_image, DrawableIds.widget_eq_seekbar_on);
                } else {
                    remoteViews.setImageViewResource(ResourceIds.iv_eq, DrawableIds.widget_eq_button_off);
                    remoteViews.setImageViewResource(ResourceIds.iv_eq_image, DrawableIds.widget_eq_seekbar_off);
                }
            } catch (Throwable e) {
                WidgetLogger.log("", "异常##" + e.getMessage());
            }


            ComponentName widget = new ComponentName(player.widgetGetContext(), MusicManager.getInstance().getWidgetClass());

            // 绑定点击事件
            bindClickIntents(player.widgetGetContext(), remoteViews, widget);
        } catch (Throwable e) {
            // On any failure the partly filled views are still pushed, so the widget shows
            // whatever was set before the error.
            try {
                WidgetLogger.log("测试", "异常--" + getClass().getSimpleName() + e.getMessage());
            } finally {
                pushUpdate(player.widgetGetContext(), appWidgetIds, remoteViews);
            }
            return;
        }

        pushUpdate(player.widgetGetContext(), appWidgetIds, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        try {
            ComponentName widget = new ComponentName(context, MusicManager.getInstance().getWidgetClass());
            // Uses the stored appWidgetIds rather than appWidgetId, so a null field updates every
            // instance; the push below resends after clicks are bound.
            updateViews(MusicManager.getInstance().getPlayer(), appWidgetIds);
            bindClickIntents(context, remoteViews, widget);
        } catch (Throwable e) {
            WidgetLogger.log("Widget2x2Transparent", "异常##" + e.getMessage());
        }

        pushUpdate(context, appWidgetIds, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetLogger.log("测试", getClass().getSimpleName() + "第一次被添加！");

        // Clearing the flag makes the next APPWIDGET_UPDATE perform a full redraw.
        initialized = false;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        WidgetLogger.log("测试--", getClass().getSimpleName() + "#onReceive#action:" + action);
        if (action == null) {
            return;
        }
        if (MusicManager.getInstance().getPlayer() == null) {
            return;
        }
        try {
            // Actions the player marks as needing a refresh are checked before APPWIDGET_UPDATE
            // and run onUpdate with all ids of this provider.
            if (MusicManager.getInstance().getPlayer().widgetReveiveActionIsNeedUpdate(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(paramContext);
                onUpdate(paramContext, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(paramContext.getPackageName(), getClass().getName())));
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(paramContext);
                int[] appWidgetIDS = appWidgetManager.getAppWidgetIds(new ComponentName(paramContext.getPackageName(), getClass().getName()));
                onUpdate(paramContext, appWidgetManager, appWidgetIDS);
                // Only the first APPWIDGET_UPDATE after onEnabled, or after the class is loaded,
                // redraws and binds clicks.
                if (!initialized) {
                    initialized = true;

                    ComponentName widget = new ComponentName(paramContext, MusicManager.getInstance().getWidgetClass());

                    updateViews(MusicManager.getInstance().getPlayer(), appWidgetIDS);

                    bindClickIntents(paramContext, remoteViews, widget);
                }
            } else {
                // Every other action goes through the base class's dispatch.
                super.onReceive(paramContext, paramIntent);
            }
        } catch (Throwable e) {
            WidgetLogger.log("Widget2x2Transparent", "onReceiver#异常##" + e.getMessage());
        }
    }

    @Override
    public void onUpdate(Context paramContext, AppWidgetManager appWidgetManager, int[] appWidgetIDS) {
        try {
            this.appWidgetIds = appWidgetIDS;
            // Sends a broadcast whose action is this class's simple name, delivered only to
            // dynamically registered receivers; onUpdate draws nothing itself.
            Intent runIntent = new Intent(getClass().getSimpleName());
            runIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            paramContext.sendBroadcast(runIntent);

            // Shows the toast once for each pin request armed in createRemoteViews, then clears
            // the flag before tracking.
            if (addSuccessPending) {
                Toast.makeText(paramContext, paramContext.getString(ResourceStrings.widget_add_success), Toast.LENGTH_SHORT).show();
                addSuccessPending = false;

                WidgetTracker.trackAddSuccess(paramContext);
            }
        } catch (Exception e) {
            WidgetLogger.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + e.getMessage());
        }

    }
}
