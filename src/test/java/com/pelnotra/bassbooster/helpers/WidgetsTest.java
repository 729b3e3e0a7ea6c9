/*
 * Drives the two home-screen widgets against a real MusicService under Robolectric, with
 * ShadowLauncherWidgets hosting them. setUp puts three tracks into MediaStoreStandIn and registers
 * each path with ShadowMediaPlayer, so the service can prepare them. It then creates the service
 * and keeps the ShadowAppWidgetManager. Each test creates a widget and starts a queue with
 * MusicPlayer.playAll. It idles the main looper and reads the widget's rendered views, or the list
 * widget's row factory. After every test the static RecentPlayDao instance is cleared.
 */
package com.pelnotra.bassbooster.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fenvaro.musiclib.model.RecentPlayDao;
import com.fenvaro.musicwidgetlib.widget.MyPlaylistWidgetService;
import com.fenvaro.musicwidgetlib.widget.WidgetList;
import com.fenvaro.musicwidgetlib.widget.WidgetStandard;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.IpodUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import host.MediaStoreStandIn;
import host.ShadowLauncherWidgets;
import podmusic.player.equalizer.bassbooster.R;

/** The home-screen widgets show what MusicService plays, and their buttons command it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLauncherWidgets.class)
public class WidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * MediaStore ids of the three tracks, in the order they were added, so ids[1] is "Song 1".
     */
    private long[] ids = new long[3];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.install();
        for (int i = 0; i < 3; i++) {
            // The same path string is the MediaStore data column and the ShadowMediaPlayer key, so
            // the two must match exactly for playback to find the track.
            String path = "/sdcard/Music/song" + i + ".mp3";
            ids[i] = MediaStoreStandIn.addTrack(app, "Song " + i, "Artist", "Album", 200000, path, 2020);
            // MediaInfo(200000, 0) gives a 200000 ms duration, equal to the MediaStore row, and no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        // Only create() runs here, so the service exists before any widget or playback call.
        Robolectric.buildService(MusicService.class).create();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void forgetPlays() throws Exception {
        // RecentPlayDao keeps its first context in a static field, so the plays above would reach
        // the next test's play history.
        Field instance = RecentPlayDao.class.getDeclaredField("instance");
        // The field is private, so reflection must open it before writing.
        instance.setAccessible(true);
        // A null target is used because the field is static; after this the next use of the DAO
        // starts with a fresh instance.
        instance.set(null, null);
    }

    private void click(int widgetId, int viewId) {
        // The widget's view is looked up again at every call, because an update can replace what
        // the widget shows.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // The click's broadcast and the widget update it causes both run on the main looper, so
        // they finish here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void standardWidgetShowsThePlayingSongAndItsNextButtonSkips() {
        int id = widgets.createWidget(WidgetStandard.class, R.layout.widget_layout_standard);
        // Starts the three-track queue at index 0, so the widget should show "Song 0".
        MusicPlayer.playAll(app, ids, 0, -1, IpodUtils.IdType.NA, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = widgets.getViewFor(id).findViewById(R.id.textView_title);
        assertEquals("Song 0", title.getText().toString());
        ImageView playPause = widgets.getViewFor(id).findViewById(R.id.image_playpause);
        // Compares the resource id the icon was created from: the pause icon means the widget
        // shows the playing state.
        assertEquals(R.drawable.widget_music_pause_white, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        click(id, R.id.image_next);
        // The next button works through a broadcast with this action, and the test checks that it
        // was sent as well as its effect.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.naman14.timber.next777".equals(i.getAction())));
        assertEquals(ids[1], MusicPlayer.getAudioId());
        // Fetched again because the earlier TextView may belong to the view that the update
        // replaced.
        title = widgets.getViewFor(id).findViewById(R.id.textView_title);
        assertEquals("Song 1", title.getText().toString());
    }

    @Test
    public void listWidgetListsTheQueuePlaysATappedRowAndCyclesRepeat() {
        int id = widgets.createWidget(WidgetList.class, R.layout.widget_layout_list);
        MusicPlayer.playAll(app, ids, 0, -1, IpodUtils.IdType.NA, false);
        // The row factory is taken straight from the service, with an empty intent.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyPlaylistWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        assertEquals(3, rows.getCount());
        // getViewAt gives RemoteViews; apply inflates them into a real view under a throwaway
        // parent, so the title text can be read.
        View row = rows.getViewAt(2).apply(app, new FrameLayout(app));
        assertEquals("Song 2", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());

        // The broadcast is aimed explicitly at WidgetList and carries the extras that a tapped row
        // at position 2 would carry.
        app.sendBroadcast(new Intent("click_widget_list_item").setClass(app, WidgetList.class)
                .putExtra("LIST_POSITION", 2).putExtra("CLICK_AUDIOID", ids[2]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids[2], MusicPlayer.getAudioId());

        // A new two-track queue replaces the first one. The factory keeps its old rows until
        // onDataSetChanged reloads them, and then the count drops from 3 to 2.
        MusicPlayer.playAll(app, new long[]{ids[1], ids[0]}, 0, -1, IpodUtils.IdType.NA, false);
        shadowOf(Looper.getMainLooper()).idle();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());

        // A single tap on the mode view must leave repeat set to REPEAT_ALL.
        click(id, R.id.widget_mode1);
        assertEquals(MusicService.REPEAT_ALL, MusicPlayer.getRepeatMode());
    }
}
