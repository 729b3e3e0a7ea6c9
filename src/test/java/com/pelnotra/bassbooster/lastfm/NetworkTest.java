/*
 * Tests the Last.fm artist lookup and the internet cover search against local HTTP servers. Those
 * servers answer from an app folder filled with small PNGs written by imageFolder. Replies come in
 * on other threads, so await polls a condition: up to 500 rounds of a 10 ms sleep and a
 * main-looper idle, about five seconds, and then asserts it. Each server is stopped in a finally
 * block, so a failed assertion does not leave it running for the next test.
 */
package com.pelnotra.bassbooster.lastfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiclib.activity.InternetArtWorkActivity;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnotra.bassbooster.lastfm.callbacks.ArtistCallback;
import com.pelnotra.bassbooster.lastfm.models.ArtistRequest;
import com.pelnotra.bassbooster.lastfm.models.ImageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import host.ImageSearchStandIn;
import host.LastfmServerStandIn;
import host.MediaStoreStandIn;
import podmusic.player.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each sleep, so a result that is already there costs no
        // wait.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check is the assertion itself, so a timeout fails the test instead of passing
        // quietly.
        assertTrue(done.call());
    }

    private File imageFolder(String... names) throws Exception {
        // getDir returns the same private "images" directory on every call, so files from one call
        // stay next to those of the next.
        File folder = app.getDir("images", Context.MODE_PRIVATE);
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            // An 8x8 blank bitmap is enough to be a decodable image. PNG is lossless, so the
            // quality value 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return folder;
    }

    private void request(final String artist, final Map<String, ImageList> answers) {
        // Only onSuccess records anything, keyed by artist; onError leaves the map unchanged.
        LastfmClient.getInstance(app).requestArtist(new ArtistRequest(artist), new ArtistCallback() {
            @Override
            public void onSuccess(ImageList imageList) {
                answers.put(artist, imageList);
            }

            @Override
            public void onError() {
            }
        });
    }

    /** Last.fm gives the artist's image, shown through UIL; an artist it has no image of gets none. */
    @Test
    public void artistImageFromLastfm() throws Exception {
        LastfmServerStandIn server = new LastfmServerStandIn(imageFolder("Artist A.png"));
        server.start();
        LastfmClient.clear();
        final Map<String, ImageList> answers = new HashMap<>();
        try {
            request("Artist A", answers);
            request("Artist B", answers);
            // A size of 2 needs onSuccess for both artists, so "Artist B" must arrive as a success
            // carrying null, which the next line checks.
            await(() -> answers.size() == 2);
            assertNull(answers.get("Artist B"));
            // ImageLoader is a process-wide singleton, so it is set up only if an earlier test has
            // not already done so.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
            }
            final ImageView view = new ImageView(app);
            // Index 1 takes the second image entry of the reply, so the list must hold at least
            // two entries.
            ImageLoader.getInstance().displayImage(answers.get("Artist A").images.get(1).text, view);
            // UIL loads the image off the main thread; a drawable appears only after the image has
            // been fetched and decoded.
            await(() -> view.getDrawable() != null);
        } finally {
            server.stop();
            LastfmClient.clear();
        }
    }

    private InternetArtWorkActivity searchCovers(String title) {
        // The id 7 is later read back as the preference key "7".
        Intent intent = new Intent(app, InternetArtWorkActivity.class).putExtra("title", title).putExtra("id", 7L);
        return Robolectric.buildActivity(InternetArtWorkActivity.class, intent).setup().get();
    }

    /** The cover search lists the matching images; the chosen one is saved and returned for the song. */
    @Test
    public void internetCoverChosenIsSaved() throws Exception {
        MediaStoreStandIn.install();
        // The query "Song A" is matched, ignoring case, against file names, so two of the three
        // files match and "Other.png" does not.
        ImageSearchStandIn server = new ImageSearchStandIn(imageFolder("Song A front.png", "Song A back.png", "Other.png"));
        server.start();
        try {
            final InternetArtWorkActivity screen = searchCovers("Song A");
            final RecyclerView list = screen.findViewById(R.id.net_recycler_view);
            // Two children means both matching covers were listed and nothing more.
            await(() -> list.getChildCount() == 2);
            // The second listed cover is chosen by clicking its icon.
            list.getChildAt(1).findViewById(R.id.iv_icon).performClick();
            // The screen finishes once the choice is saved, so isFinishing marks the end of the
            // save.
            await(screen::isFinishing);
            String saved = shadowOf(screen).getResultIntent().getStringExtra("imagePath");
            // The same path must be both the activity's result and the preference stored under the
            // song id.
            assertEquals(saved, PreferenceUtils.getPreference(app, "7", ""));
            // The saved value is a content URI; decoding it proves that real image bytes were
            // stored, not just a path.
            assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(saved))));
        } finally {
            server.stop();
        }
    }

    /** A search with no result shows the empty state. */
    @Test
    public void internetCoverSearchWithoutResult() throws Exception {
        // "Other.png" does not contain "song a", so the search returns no images at all.
        ImageSearchStandIn server = new ImageSearchStandIn(imageFolder("Other.png"));
        server.start();
        try {
            InternetArtWorkActivity screen = searchCovers("Song A");
            final View loading = screen.findViewById(R.id.pb_loading);
            // The empty state is checked only after the loading indicator is gone, that is, after
            // the search has finished.
            await(() -> loading.getVisibility() == View.GONE);
            TextView empty = screen.findViewById(R.id.tv_no_net);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(app.getString(R.string.internet_no_find), empty.getText().toString());
        } finally {
            server.stop();
        }
    }
}
