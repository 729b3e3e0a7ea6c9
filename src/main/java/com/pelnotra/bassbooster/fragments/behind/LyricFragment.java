/*
 * Shows time-synced lyrics for the current track and lets the user seek by tapping a lyric line.
 * Lyrics are read into mLrcRows either synchronously in load() or on an executor thread by
 * initLyric. Handler message 1 then binds that list to the LyricView on the handler's thread, and
 * playRun keeps moving the highlight using getIndex(). Track changes arrive through onMetaChanged,
 * which initData registers with the hosting BaseActivity, and PlayReceiver broadcasts send message
 * 2 to reload. When nothing is found, the view shows a prompt that opens the lyric search screen
 * when tapped. onDestroyView drops pending handler work, the meta listener and the receiver.
 */
package com.pelnotra.bassbooster.fragments.behind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.musiclib.lyric.file.LyricLine;
import com.fenvaro.musiclib.lyric.file.LyricLoader;
import com.fenvaro.musiclib.lyric.file.LyricProvider;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.g.LyricControlListener;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.lrc.LrcFileResolver;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.NetworkUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;
import com.pelnotra.bassbooster.utils.ThreadPools;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fenvaro.musiclibrary.music.localLyric.LyricCallback;
import fenvaro.musiclibrary.music.localLyric.LyricView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import musiclib.lyric.search.ui.LyricSearchLauncher;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Implements PlaybackListener so the hosting BaseActivity can call onMetaChanged when the playing
 * track changes.
 */
public class LyricFragment extends BaseFragment implements PlaybackListener {
    private ImageView mIvCorrectlrc;
    private LyricView mPlayLyricView;
    private RelativeLayout mCtrlLayout;
    private TextView mInfoTxt;
    /**
     * Lyric rows that getIndex assumes are in ascending time order. They are written on an
     * executor thread by initLyric and read on the handler thread; null or empty both mean no
     * lyrics.
     */
    private List<LyricLine> mLrcRows;
    private PlayReceiver playReceiver;
    private View mView;
    private RelativeLayout mRlLyric;
    private boolean isTwoLyric = false;
    private ImageView lyricBtn;
    /**
     * Audio id that the current mLrcRows belong to; onMetaChanged and load reload only when
     * MusicPlayer.getAudioId() differs from it.
     */
    private long previousId;
    /**
     * Set by AsyncGetLyric and read by download, so it must be non-null before a download response
     * arrives.
     */
    private Song oMusic;
    private String data;
    /**
     * Loaded from a preference keyed by track name, "_" and artist; when true, initLyric skips
     * loading and shows the not-found prompt.
     */
    boolean isUserDelete = false;
    /**
     * The handler keeps only a weak reference to this fragment, so queued messages do not keep a
     * discarded fragment reachable.
     */
    private final HomeFragmentHandler mHandler = new HomeFragmentHandler(this);

    private final View.OnClickListener lyricBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // touchIndex is the line under the user's finger; only the upper bound is checked
            // before seeking to that row's time, and any exception from the player calls is
            // ignored.
            int touchIndex = mPlayLyricView.getTouchIndex();
            if (mLrcRows != null && touchIndex < mLrcRows.size()) {
                try {
                    // Hides the control bar before seeking, and playback is resumed if it was
                    // paused.
                    mPlayLyricView.lyricListener.onDismissLyricCtrl();
                    MusicPlayer.seekTo(mLrcRows.get(touchIndex).getTime());
                    if (!MusicPlayer.isPlaying()) {
                        MusicPlayer.togglePlayPause();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    private final View.OnClickListener mPlayLyricViewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reacts only while the view shows the prompt text set by lyricNoFound or a failed
            // fetch, which it detects by comparing the displayed text with the same string
            // resource.
            if (mPlayLyricView.getText().toString().equals(getResources().getString(R.string.click_to_find_lyric))) {
                currectLrc();
            }
        }
    };

    /**
     * Runs on a ThreadPools executor thread, started from onMetaChanged, handler message 2 and a
     * successful fetch; it touches views only through mHandler or AppContext.runOnUiThread.
     */
    Runnable initLyric = new Runnable() {
        @Override
        public void run() {
            // The default of false means songs with no stored flag load normally; PlayReceiver
            // writes false under the same title_artist key to allow a reload.
            isUserDelete = (boolean) PreferenceStore.getPreference(AppContext.getContext(), MusicPlayer.getTrackName() + "_" + MusicPlayer.getArtistName(), false);
            if (!isUserDelete) {
                LyricProvider lyricFinder = new LyricLoader(MusicPlayerApp.getInstance());
                Song song = SongLoader.getSongById(AppContext.getContext(), MusicPlayer.getAudioId());
                try {
                    // A null song, or any failure inside the loader, ends in the catch and leaves
                    // mLrcRows null.
                    mLrcRows = lyricFinder.getLyrics(getActivity(), song.title, song.folderPath);
                } catch (Throwable e) {
                    mLrcRows = null;
                    LogUtils.debug("", "Error##" + e.getMessage());
                }
                // Sent even when no rows were found, so the view is cleared of the previous
                // track's lyrics before the prompt appears.
                mHandler.sendEmptyMessage(1);
                if (mLrcRows != null && mLrcRows.size() > 0) {
                    mHandler.post(playRun);
                } else if (mLrcRows == null || (mLrcRows != null && mLrcRows.size() <= 0)) {
                    lyricNoFound();
                }
            } else {
                lyricNoFound();
            }
        }
    };
    // Keeps the highlighted lyric line in step with playback, every 100 ms
    Runnable playRun = new Runnable() {
        @Override
        public void run() {
            if (mPlayLyricView != null) {
                mPlayLyricView.setIndex(getIndex());
            }
            // Reposts itself, so the loop keeps running until onDestroyView removes it from the
            // handler.
            mHandler.postDelayed(playRun, 100);
        }
    };

    private final View.OnClickListener mIvCorrectlrcOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currectLrc();
        }
    };

    private final LyricControlListener mPlayLyricViewListener = new LyricControlListener() {
        @Override
        public void onClick() {
            if (mPlayLyricView != null && mPlayLyricView.getVisibility() == View.VISIBLE) {
            }
        }

        @Override
        public void onDismissLyricCtrl() {
            // The views may not exist yet if this is called before initView.
            if (mCtrlLayout != null && mInfoTxt != null) {
                mCtrlLayout.setVisibility(View.GONE);
                mInfoTxt.setText("");
            }
        }

        @Override
        public void onShowLyricCtrl(int index) {
            // Shows the control bar with the text of the touched line, and only when lyrics are
            // loaded.
            if (mLrcRows != null && mLrcRows.size() > 0) {
                if (mCtrlLayout.getVisibility() != View.VISIBLE) {
                    mCtrlLayout.setVisibility(View.VISIBLE);
                }
                if (index < mLrcRows.size()) {

                    String lrcContext = mLrcRows.get(index).getText();
                    try {
                        // Drops the last three characters of the line, so "Hello world" (11 chars)
                        // becomes "Hello wo". A line shorter than three characters makes substring
                        // throw, and the catch then shows it in full.
                        String info = lrcContext.substring(0, lrcContext.length() - 3);
                        mInfoTxt.setText(info);
                    } catch (Exception e) {
                        mInfoTxt.setText(mLrcRows.get(index).getText());
                    }
                }
            }
        }
    };

    /**
     * Opens the lyric search screen with the current song's metadata and
     * LyricLoader.lrcDir. If no song is found, a toast is shown instead.
     */
    private void currectLrc() {
        Song song = SongLoader.getSongById(getActivity(), MusicPlayer.getAudioId());
        if (song == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
            return;
        }
        LyricSearchLauncher.start(getActivity(),
                song.displayName,
                song.id,
                song.albumId,
                song.title,
                song.artist,
                song.album,
                song.duration,
                song.trackNumber,
                song.folderPath,
                LyricLoader.lrcDir, getResources().getColor(R.color.colorAccent), Color.BLACK, Color.WHITE, false);
    }

    @Override
    public View createSuccessView() {
        // initView must run first, because setOnClickListener dereferences the views it finds and
        // the message 1 queued by initData binds mPlayLyricView.
        initView();
        initData();
        setOnClickListener();
        LogUtils.debug(getClass().getSimpleName(), "##go to crateSuccessView");
        return mView;
    }

    private void initData() {
        // Records the id that load() just read lyrics for, so onMetaChanged reloads only on a real
        // track change.
        previousId = MusicPlayer.getAudioId();
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
        // Displays whatever load() left in mLrcRows, and the highlight loop starts only if rows
        // exist.
        mHandler.sendEmptyMessage(1);
        if (mLrcRows != null && mLrcRows.size() > 0) {
            mHandler.post(playRun);
        }
    }

    private int CONNECT_TIME_OUT = 5000;
    private int READ_TIME_OUT = 60000;
    private int WRITE_TIME_OUT = 60000;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Fetches url with OkHttp and writes the body to filePath plus a generated name, replacing the
     * lyric file resolved for oMusic. It then records songId and reports the name through
     * iCallback; the callbacks run on an OkHttp background thread, not the UI thread.
     */
    public void download(final String url, final String title, final String filePath,
                         final String songId, final LyricCallback iCallback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                iCallback.onFail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    iCallback.onFail();
                    return;
                }

                // Takes everything from the last dot to the end, so a URL whose path ends in
                // song.lrc gives format ".lrc".
                String format = url.substring(url.lastIndexOf("."), url.length());
                // For example, songId "42", title "Song" and format ".lrc" give
                // "id:42:idSong.lrc".
                String fileName = "id:" + songId + ":id" + title + format;
                File lrcFile = new File(filePath + fileName);
                // The existing lyric path resolved from oMusic's title, artist and file path is
                // deleted, so the downloaded file takes its place.
                String path = new LrcFileResolver(oMusic, ScreenUtils2.lrcPath).resolve(oMusic.title,
                        oMusic.artist,
                        oMusic.getFilePath());
                if (path != null && !path.isEmpty()) {
                    File oFile = new File(path);
                    if (oFile.exists()) {
                        oFile.delete();
                    }
                }

                if (!lrcFile.exists()) {
                    lrcFile.createNewFile();
                } else {
                    lrcFile.createNewFile();
                }
                InputStream input = null;
                FileOutputStream output = null;
                // Copies in 256 KB chunks; FileOutputStream truncates any earlier content of
                // lrcFile.
                byte[] buf = new byte[256 * 1024];
                int read = 0;
                try {
                    input = response.body().byteStream();
                    output = new FileOutputStream(lrcFile);
                    while ((read = input.read(buf)) != -1) {
                        output.write(buf, 0, read);
                    }
                    output.flush();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                }
                // Stores songId on the song and in preferences under a fixed prefix plus the
                // song's displayName.
                oMusic.setLyricId(songId);
                PreferenceStore.putPreference(MusicPlayerApp.getInstance(),
                        "baidu_" + oMusic.displayName, songId);
                // The callback receives only the generated file name, not the full path.
                iCallback.onSuccess(fileName);
            }
        });
    }

    // Online lookup is not performed: the current song is resolved and failure is reported right away
    public void AsyncGetLyric(final LyricCallback callback) {
        // Sets oMusic, which download later reads.
        oMusic = SongLoader.getSongById(AppContext.getContext(), MusicPlayer.getAudioId());
        callback.onFail();
    }

    private void lyricNoFound() {
        // Posted to the UI thread because initLyric calls this from an executor thread.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("", "##lyricNoFound");
                if (mPlayLyricView != null) {
                    mPlayLyricView.clear();
                    // This text is what mPlayLyricViewOnClick compares against to open the search
                    // screen.
                    mPlayLyricView.setText(R.string.click_to_find_lyric);
                }
            }
        });
    }

    private void AsyncGetLyricData() {
        LogUtils.debug(getClass().getSimpleName(), "##go to AsyncGetLyricData");
        // Offline, it returns without changing the view.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            return;
        }
        if (mPlayLyricView != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayLyricView.clear();
                    mPlayLyricView.setText(R.string.loadingLyric);
                }
            });
        }

        // A failure restores the find-lyric prompt. A success reruns initLyric on the executor so
        // the new file is read.
        AsyncGetLyric(new LyricCallback() {
            @Override
            public void onFail() {
                if (mPlayLyricView != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayLyricView.clear();
                            mPlayLyricView.setText(R.string.click_to_find_lyric);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String lyricName) {
                LogUtils.debug("", "#onSuccess#reload lyric");
                ThreadPools.getExecutorService().execute(initLyric);
            }
        });
    }

    /**
     * Message 1 binds mLrcRows to the lyric view and resets its touch and highlight state; message
     * 2 schedules initLyric on the executor. It runs on the Looper of the thread that constructs
     * the fragment.
     */
    private static class HomeFragmentHandler extends Handler {
        private WeakReference<LyricFragment> weakReference;

        public HomeFragmentHandler(LyricFragment xDrawFragment) {
            this.weakReference = new WeakReference<>(xDrawFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LyricFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 1) {
                // Throwable is caught so that a message handled before initView, with a null
                // mPlayLyricView, only logs.
                try {
                    fragment.mPlayLyricView.clear();
                    fragment.mPlayLyricView.setLyricList(fragment.mLrcRows);
                    // Clears any earlier drag state so a touch from the previous lyrics does not
                    // carry over to the new list.
                    fragment.mPlayLyricView.setIndex(0);
                    fragment.mPlayLyricView.touching = false;
                    fragment.mPlayLyricView.touchLine = -1;
                    fragment.mPlayLyricView.refresh();
                    fragment.mPlayLyricView.lyricListener.onDismissLyricCtrl();
                    if (fragment.mLrcRows == null || (fragment.mLrcRows != null && fragment.mLrcRows.size() <= 0)) {
                        fragment.lyricNoFound();
                    }
                } catch (Throwable e) {
                    LogUtils.debug("", "Error##" + e.getMessage());
                }
            } else if (msg.what == 2) {
                ThreadPools.getExecutorService().execute(fragment.initLyric);
            }
        }
    }

    /**
     * Scans linearly for the row whose interval [time(i), time(i+1)) contains the playback
     * position. With rows at 0, 5000 and 9000 ms, position 6000 gives 1 and 12000 gives the last
     * row, 2. A position before the first row, a position of 0 or less, or a null or empty list
     * all give 0.
     */
    public int getIndex() {
        int progress = (int) MusicPlayer.getPosition();
        if (progress > 0 && mLrcRows != null) {
            for (int i = 0; i < mLrcRows.size(); i++) {
                if (i < mLrcRows.size() - 1) {
                    if (progress < mLrcRows.get(i).getTime() && i == 0) {
                        return i;
                    }
                    if (progress >= mLrcRows.get(i).getTime()
                            && progress < mLrcRows.get(i + 1).getTime()) {
                        return i;
                    }
                }
                if (i == mLrcRows.size() - 1
                        && progress >= mLrcRows.get(i).getTime()) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void initView() {
        // Inflated with the application context and no parent; createSuccessView returns this
        // view.
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_lyric, null);
        mInfoTxt = (TextView) mView.findViewById(R.id.infoTxt);
        mPlayLyricView = (LyricView) mView.findViewById(R.id.playLyricView);
        mCtrlLayout = (RelativeLayout) mView.findViewById(R.id.ctrlLayout);
        mRlLyric = (RelativeLayout) mView.findViewById(R.id.rl_lyric);
        mIvCorrectlrc = (ImageView) mView.findViewById(R.id.iv_correctlrc);
        lyricBtn = (ImageView) mView.findViewById(R.id.lyricBtn);
    }

    private void setOnClickListener() {
        mPlayLyricView.setOnLyrciListener(mPlayLyricViewListener);
        mIvCorrectlrc.setOnClickListener(mIvCorrectlrcOnClick);
        mPlayLyricView.setOnClickListener(mPlayLyricViewOnClick);
        lyricBtn.setOnClickListener(lyricBtnOnClick);
    }

    @Override
    public void onMetaChanged() {
        // On a new track, it shows the loading text and reloads on the executor. On the same
        // track, it restarts the highlight loop only while playing and lyrics exist.
        if (previousId != MusicPlayer.getAudioId()) {
            if (mPlayLyricView != null) {
                mPlayLyricView.clear();
                mPlayLyricView.setText(R.string.loadingLyric);
            }
            LogUtils.debug("", "##reload lyric");
            ThreadPools.getExecutorService().execute(initLyric);
            previousId = MusicPlayer.getAudioId();
        } else {
            if (MusicPlayer.isPlaying()) {
                if (mHandler != null && mLrcRows != null && mLrcRows.size() > 0) {
                    mHandler.post(playRun);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does the same lookup as initLyric, but inline and without the isUserDelete check. It always
     * reports success and leaves mLrcRows non-null for initData.
     */
    @Override
    public LoadingPage.LoadResult load() {
        LogUtils.debug("", "##load");
        if (previousId != MusicPlayer.getAudioId()) {
            LyricProvider lyricFinder = new LyricLoader(MusicPlayerApp.getInstance());
            Song song = SongLoader.getSongById(AppContext.getContext(), MusicPlayer.getAudioId());
            try {
                LogUtils.debug("", "##first load lyrics");
                // A null song or a loader error ends in the catch and sets mLrcRows to null, which
                // is then replaced by an empty list below.
                mLrcRows = lyricFinder.getLyrics(getActivity(), song.title, song.folderPath);
            } catch (Throwable e) {
                mLrcRows = null;
                LogUtils.debug("", "异常##" + e.getMessage());
            }
            if (song != null) {
                LogUtils.debug("local", "title:" + song.title + ",folderPath:" + song.folderPath);
            }
            previousId = MusicPlayer.getAudioId();
        } else {
            if (MusicPlayer.isPlaying()) {
                if (mLrcRows != null && mLrcRows.size() > 0) {
                    mHandler.post(playRun);
                }
            }
        }
        // An empty list is treated like null by message 1 and playRun's starters, so the not-found
        // prompt still appears.
        if (mLrcRows == null) {
            mLrcRows = new ArrayList<>();
        }
        return LoadingPage.LoadResult.success;
    }

    /**
     * Registered on the activity in onActivityCreated and unregistered in onDestroyView.
     */
    private void initReceiver() {
        playReceiver = new PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.player.material.design.visualizer.action.load.lyric");
        filter.addAction("fenvaro.musiclibrary.music.utils.LyricUtils_UPDATE_REPLACE_LYRIC");
        _mActivity.registerReceiver(playReceiver, filter);
    }
    private class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Clears the per-song flag under title_artist so initLyric no longer skips this song,
            // then requests a reload through message 2.
            if ("music.player.material.design.visualizer.action.load.lyric".equals(action) && intent != null) {
                intent.getLongExtra("id", 0);
                String title = intent.getStringExtra("title");
                String artist = intent.getStringExtra("artist");
                PreferenceStore.putPreference(AppContext.getContext(), title + "_" + artist, false);
                mHandler.sendEmptyMessage(2);
            } else if("fenvaro.musiclibrary.music.utils.LyricUtils_UPDATE_REPLACE_LYRIC".equals(action)){
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playRun != null)
            mHandler.removeCallbacks(playRun);
        // Removes every pending post and message, including the self-reposting playRun and queued
        // reloads.
        mHandler.removeCallbacksAndMessages(null);
        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            LogUtils.info("移除了监听者...");
        }
        if(playReceiver!=null){
            // unregisterReceiver throws if the receiver is not registered, so failures are caught
            // and only printed.
            try {
                _mActivity.unregisterReceiver(playReceiver);
                playReceiver = null;
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }
}
