package com.fenvaro.musicwidgetlib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musicwidgetlib.utils.MusicManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import app.resource.widget.api.WidgetMusicInfo;
import host.ShadowLauncherWidgets;
import podmusic.player.equalizer.bassbooster.R;

/** J26 through a stand-in player: the widgets show its state and hand it their clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLauncherWidgets.class)
public class WidgetsTest {
    final List<String> actions = new ArrayList<>();

    @After
    public void tearDown() {
        MusicManager.getInstance().setMusicInfo(null);
    }

    @Test
    public void standardWidgetShowsTheSongAndSendsItsClicks() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        MusicManager.getInstance().setMusicInfo(new Fake(app));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetStandard.class, R.layout.widget_layout_standard);
        TextView title = widgets.getViewFor(id).findViewById(R.id.textView_title);
        assertEquals("First", title.getText().toString());
        widgets.getViewFor(id).findViewById(R.id.image_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click_widget_next", actions.get(actions.size() - 1));
    }

    @Test
    public void listWidgetRowsAreTheQueue() {
        Application app = RuntimeEnvironment.getApplication();
        MusicManager.getInstance().setMusicInfo(new Fake(app));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyPlaylistWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        assertEquals(2, rows.getCount());
        View row = rows.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("Second", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
    }

    class Fake implements WidgetMusicInfo {
        final Context context;
        Fake(Context context) { this.context = context; }
        public Context widgetGetContext() { return context; }
        public String widgetGetPackageName() { return context.getPackageName(); }
        public long widgetGetAudioId() { return 1; }
        public long widgetGetAlbumId() { return 1; }
        public Uri widgetGetAlbumArtUriOrFromFile(long a, long b) { return Uri.parse("content://media/external/audio/albumart/1"); }
        public boolean widgetIsPlaying() { return true; }
        public String widgetGetTrackName() { return "First"; }
        public String widgetGetArtistName() { return "Artist"; }
        public boolean widgetIsEQOpened() { return false; }
        public int widgetGetPlayMode() { return 0; }
        public void widgetPlayPosition(int position, long audioId) { }
        public boolean widgetReveiveActionIsNeedUpdate(String action) { actions.add(action); return false; }
        public String widgetGetWidgetListItemClickAction() { return "click_widget_list_item"; }
        public List<Music> widgetGetCurrentListMusic() {
            List<Music> list = new ArrayList<>();
            for (String t : new String[]{"First", "Second"}) { Music m = new Music(); m.setTitle(t); list.add(m); }
            return list;
        }
    }
}
