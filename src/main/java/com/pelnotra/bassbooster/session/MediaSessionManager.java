/*
 * Owns one MediaSessionCompat attached to a media browser service and builds the playback
 * notification. On API 21 and above the constructor creates and activates the session, gives its
 * token to the service, and installs a SessionCallback. That callback forwards transport commands
 * to the SessionListener and media-button intents to a MediaButtonHandler. updateSession pushes
 * title, artist, duration and play state into the session. createNotification reads that metadata
 * back for its text, falling back to the static MusicService instance, and uses getAlbumArt for
 * the large icon. release frees the session, after which updates are skipped and the notification
 * is built without one.
 */
package com.pelnotra.bassbooster.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import podmusic.player.equalizer.bassbooster.R;

public class MediaSessionManager {
    /**
     * Null on API 20 and below and after release; each method that uses it checks for null first.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Receives play, pause, next and previous from the session's transport controls; calls are
     * skipped while it is null.
     */
    private SessionListener listener;
    private SessionCallback sessionCallback;

    public MediaSessionManager(MediaBrowserServiceCompat mediaBrowserServiceCompat, SessionListener listener) {
        // Returning early leaves the session, listener and callback null, so every later session
        // call is skipped.
        if (Build.VERSION.SDK_INT <= 20) {
            LogUtils.d("测试#蓝牙", "#抱歉，这里是20以下的手机#");
            return;
        }
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        this.listener = listener;
        mediaSession = new MediaSessionCompat(mediaBrowserServiceCompat, "MusicService");
        sessionCallback = new SessionCallback();
        mediaSession.setCallback(sessionCallback);
        // A failure while setting flags, token or activation is caught, leaving the session
        // created but possibly inactive; updateSession activates it again when it is found
        // inactive.
        try {
            // The flags ask for media buttons, transport controls and queue commands to reach the
            // callback, and the token is given to the service so browser clients can connect to
            // the session.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaBrowserServiceCompat.setSessionToken(mediaSession.getSessionToken());
            mediaSession.setActive(true);
        } catch (Throwable e) {
            String s = "异常##" + e.getMessage();
        }
    }

    /**
     * Returns null if the builder throws; updateSession passes the result on without checking.
     */
    public static MediaMetadataCompat buildMetadata(String title, String artist, long duration) {
        MediaMetadataCompat metadata = null;
        try {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            metadata = builder.build();
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
        }
        return metadata;
    }

    /**
     * The state carries the service's current position and the elapsed-realtime clock at speed
     * 1.0, so session clients can extrapolate progress while playing.
     */
    private void updatePlaybackState(boolean isPlay) {
        try {
            if (mediaSession != null) {
                // The action set tells controllers which commands the session accepts, including
                // seeking, which SessionCallback.onSeekTo forwards to the service.
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SEEK_TO);

                MusicService musicService = MusicService.instance;
                long currentPosition;
                // With no running service, the reported position is 0.
                if (musicService == null) {
                    currentPosition = 0;
                } else {
                    currentPosition = musicService.position();
                }
                if (isPlay) {
                    builder.setState(PlaybackStateCompat.STATE_PLAYING, currentPosition, 1.0f, SystemClock.elapsedRealtime());
                } else {
                    builder.setState(PlaybackStateCompat.STATE_PAUSED, currentPosition, 1.0f, SystemClock.elapsedRealtime());
                }
                mediaSession.setPlaybackState(builder.build());
            }
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
        }
    }

    /**
     * Builds the playback notification with its media controls.
     */
    public Notification createNotification(Service context, boolean isPlay, boolean isShowLyric) {
        // Returns null without a service, so the caller must handle a missing notification.
        if (context == null) {
            return null;
        }
        // The lock setting takes priority over isShowLyric when the lyrics button icon is picked
        // below.
        boolean isLockLyrics = (Boolean) PreferenceUtils.getPreference(context,
                "com.example.music.library.action.LOCK_LYRICS", false);
        LogUtils.logWithTag("测试#MediaBrowser","nsc isLockLyrics="+isLockLyrics+" isShowLyric="+isShowLyric);
        // All the broadcast PendingIntents share request code 0 but differ by action, so each one
        // stays a distinct PendingIntent.
        PendingIntent lyricsPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.example.music.library.action.CREATE_LYRICS_WINDOW"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, new Intent("com.example.timber.togglepause777"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingPrevious = PendingIntent.getBroadcast(
                context, 0, new Intent("com.example.timber.previous777"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingNext = PendingIntent.getBroadcast(
                context, 0, new Intent("com.example.timber.next777"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopPendingIntent;
        // On API 22 and above the delete and cancel intent sends the stop broadcast; on API 21 and
        // below it sends a different exit action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            stopPendingIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent("com.example.timber.stop777"), PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent("com.example.timber.musicservicecommand.exit7"), PendingIntent.FLAG_IMMUTABLE);
        }

        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // From API 26 a notification needs a channel; creating the same channel id again on each
        // build does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "channel_1";
            NotificationChannel channel
                    = new NotificationChannel(channelId,
                    "music player",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        MediaDescriptionCompat description = null;
        // The text comes from the session metadata set by updateSession when it exists. Without
        // metadata, title and artist come from the running service, and empty strings are used
        // when there is neither.
        MediaMetadataCompat mediaMetadata = mediaSession == null ? null : mediaSession.getController().getMetadata();
        if (mediaMetadata != null) {
            description = mediaMetadata.getDescription();
        }
        boolean noDescription = false;
        if (description == null) {
            noDescription = true;
        }
        boolean noService = false;
        if (MusicService.instance == null) {
            noService = true;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_1");
        builder.setContentTitle(noDescription ? (noService ? "" : MusicService.instance.getTrackName()) : description.getTitle());
        builder.setContentText(noDescription ? (noService ? "" : MusicService.instance.getArtistName()) : description.getSubtitle());
        // The subtext comes only from metadata and is empty when there is none.
        builder.setSubText(noDescription ? "" : description.getDescription());
        builder.setLargeIcon(getAlbumArt());
        builder.setContentIntent(clickIntent);
        builder.setDeleteIntent(stopPendingIntent);
        builder.setVisibility(Notification.PRIORITY_HIGH);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.status_icon);
        builder.setColor(context.getResources().getColor(R.color.pagertop));

        String _pre = context.getResources().getString(R.string.fenvaro_prev_track);
        // Actions are added in the order previous, play/pause, next, lyrics, which gives them the
        // indexes 0 to 3 used by the compact view.
        builder.addAction(new NotificationCompat.Action(R.drawable.notification_button04, _pre, pendingPrevious));

        // While playing, the button shows the first icon with the pause description; otherwise it
        // shows the other icon with the play description.
        int drawable = isPlay ? R.drawable.notification_button01 : R.drawable.notification_button01_on;
        String contentDescription = isPlay ? context.getResources().getString(R.string.fenvaro_pause_description) :
                context.getResources().getString(R.string.fenvaro_play_description);
        builder.addAction(new NotificationCompat.Action(drawable, contentDescription, pendingIntent));

        String _next = context.getResources().getString(R.string.fenvaro_next_track);
        builder.addAction(new NotificationCompat.Action(R.drawable.notification_button02, _next, pendingNext));

        // For example, when locked the lock icon shows whatever isShowLyric is; when unlocked,
        // isShowLyric chooses between lrc_on and lrc_off.
        int _drawable = isLockLyrics ? R.drawable.notification_lock : (isShowLyric ? R.drawable.lrc_on : R.drawable.lrc_off);
        String lyrics = context.getResources().getString(R.string.lyrics_lock);
        builder.addAction(_drawable, lyrics, lyricsPendingIntent);

        // For this one manufacturer on API 21 or 22, no media style is set, and the notification
        // keeps the plain layout with its four actions.
        boolean isHuaweiPhone = (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21)
                && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
        if (!isHuaweiPhone) {
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            mediaStyle.setMediaSession(mediaSession == null ? null : mediaSession.getSessionToken());
            // Indexes 1 and 2 put play/pause and next in the collapsed view.
            mediaStyle.setShowActionsInCompactView(1, 2);
            mediaStyle.setShowCancelButton(true);
            // The cancel button sends the same stop intent as dismissing the notification.
            mediaStyle.setCancelButtonIntent(stopPendingIntent);
            builder.setStyle(mediaStyle);
        }
        LogUtils.log("通知栏创建完毕！！！");
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Uses -1 for both ids when the service is not running and lets IpodUtils turn them into a
     * URI; if loading throws or yields nothing, a bundled drawable is decoded instead.
     */
    public Bitmap getAlbumArt() {
        long songId = -1;
        long albumId = -1;
        if (MusicService.instance != null) {
            songId = MusicService.instance.getAudioId();
            albumId = MusicService.instance.getAlbumId();
        }
        Uri albumArtUriOrFromFile = IpodUtils.getAlbumArtUriOrFromFile(songId, albumId);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(MusicPlayerApp.getInstance().getContentResolver(), albumArtUriOrFromFile);
        } catch (Throwable e) {
            LogUtils.e("Error##" + e.getMessage());
        }
        LogUtils.log("getAlbum+" + albumArtUriOrFromFile.toString());
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MusicPlayerApp.getInstance().getResources(), R.drawable.home_icon01);
        }
        return bitmap;
    }

    /**
     * Sets the metadata first and then the playback state, and activates the session again if it
     * is inactive; exceptions are logged and not rethrown.
     */
    public void updateSession(String title, String artist, long duration, boolean isPlay) {
        if (Build.VERSION.SDK_INT <= 20) {
            return;
        }
        try {
            if (mediaSession != null) {
                mediaSession.setMetadata(buildMetadata(title, artist, duration));
                updatePlaybackState(isPlay);
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
            }
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public void release() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * Called by SessionCallback for transport commands that reach the session.
     */
    public interface SessionListener {
        void blue_next();

        void blue_previous();

        void blue_play();

        void blue_pause();
    }

    /**
     * Each SessionCallback owns its own MediaButtonHandler and registers itself as that handler's
     * callback, so click results come back here; the handler's static click state is still shared
     * across instances.
     */
    public class SessionCallback extends MediaSessionCompat.Callback implements MediaButtonCallback {
        private MediaButtonHandler mediaButtonHandler;

        SessionCallback() {
            mediaButtonHandler = new MediaButtonHandler();
            mediaButtonHandler.setCallback(this);
        }

        @Override
        public void onPause() {
            if (listener != null) {
                listener.blue_pause();
            }
        }

        @Override
        public void onPlay() {
            if (listener != null) {
                listener.blue_play();
            }
        }

        @Override
        public void onSkipToNext() {
            if (listener != null) {
                listener.blue_next();
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (listener != null) {
                listener.blue_previous();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            // The seek reaches the service only while its instance exists; otherwise it is
            // dropped.
            super.onSeekTo(pos);
            MusicService musicService = MusicService.instance;
            if (musicService != null) {
                musicService.seek(pos);
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // The handler returns true only for key-down events in media-button intents, which
            // tells the session whether the event was consumed.
            return mediaButtonHandler.handleMediaButton(mediaButtonEvent);
        }

        @Override
        public void onSingleClick() {
            // Single, double and triple clicks act only when the headset preference is on, which
            // defaults to true; the dedicated play/pause, next and previous keys ignore this
            // preference.
            if ((Boolean) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "key_headset", true)) {
                MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.togglepause777"));
                MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.metachanged777"));
            }
        }

        @Override
        public void onPlayPause() {
            MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.togglepause777"));
            MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.metachanged777"));
        }

        @Override
        public void onDoubleClick() {
            if ((Boolean) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "key_headset", true)) {
                // A double click sends the same next broadcast as the next key, and a triple click
                // sends the previous broadcast.
                MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.next777"));
            }
        }

        @Override
        public void onTripleClick() {
            if ((Boolean) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "key_headset", true)) {
                MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.previous777"));
            }
        }

        @Override
        public void onNext() {
            MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.next777"));
        }

        @Override
        public void onPrevious() {
            MusicPlayerApp.getInstance().sendBroadcast(new Intent("com.example.timber.previous777"));
        }
    }
}
