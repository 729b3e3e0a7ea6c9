/*
 * Gathers music actions used across screens: resolving track IDs from MediaStore by path prefix,
 * album or artist; deleting playlists or removing tracks from them; confirming song deletion in a
 * dialog; fetching artist artwork; and shuffle play. Shared state lives on the MusicPlayerApp
 * instance. filterDuration limits every ID query through DurationFilter, recentList and
 * sessionStart drive the in-memory recent list, and effectConfig holds a PlaylistDbManager created
 * on first need. From Q on, playlist edits go to that manager, while earlier versions delete rows
 * through the ContentResolver. Outcomes reach other screens through broadcast intents and toasts
 * rather than return values.
 */
package com.pelnotra.bassbooster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.i.PlaylistDialog;
import com.pelnotra.bassbooster.lastfm.LastfmClient;
import com.pelnotra.bassbooster.lastfm.callbacks.ArtistCallback;
import com.pelnotra.bassbooster.lastfm.models.ArtistRequest;
import com.pelnotra.bassbooster.lastfm.models.ImageList;
import com.pelnotra.bassbooster.g.PlaybackListener;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.models.Song;

import java.util.List;
import java.util.Random;

import podmusic.player.equalizer.bassbooster.R;

/**
 * 有关音乐的一些常用操作逻辑处理工具类（如添加到播放列表、删除歌曲、加载图片等）
 */
public class MusicUtils {
    /**
     * 弹出“添加到播放列表”弹窗
     *
     * @param context：上下文对象
     * @param ids：待添加到播放列表中的音乐ID数组
     */
    public static void showAddToPlaylistDialog(Context context, long[] ids) {
        // Null or empty ids open nothing. The context must be an AppCompatActivity, because the
        // cast throws ClassCastException for any other type.
        if (ids == null || ids.length == 0) return;
        PlaylistDialog.newInstance(ids).show(((AppCompatActivity) context).getSupportFragmentManager(), "ADD_PLAYLIST");
    }

    public static void addTracksToQueue(long[] ids) {
        // Null or empty ids leave the queue unchanged.
        if (ids == null || ids.length == 0) return;
        MusicPlayer.addNextToQueue(MusicPlayerApp.getInstance(), ids, -1, IpodUtils.IdType.NA);
    }

    /**
     * 删除指定播放列表
     *
     * @param reload：删除成功后是否发送重新加载的广播
     */
    public static void deletePlaylists(Activity activity, long[] playlistIds, boolean reload) {
        // With no IDs nothing happens, not even a toast.
        if (playlistIds == null || playlistIds.length == 0) {
            return;
        }
        // From Q on, deletion goes through the PlaylistDbManager in effectConfig, which is built
        // on first use. Success is reported without checking any result.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            MusicPlayerApp.getInstance().effectConfig.deletePlaylists(playlistIds);
            Toast.makeText(MusicPlayerApp.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            // The reload broadcast needs both the flag and a non-null activity, so a null activity
            // still deletes but notifies no one.
            if (reload && activity != null) {
                activity.sendBroadcast(new Intent("need_reload_action_delete_playlist"));
            }
            return;
        }
        try {
            // Builds the selection inline, e.g. ids {3,7,9} give "_id IN (3,7,9)", then deletes
            // with no selection args.
            final StringBuilder selection = new StringBuilder();
            selection.append(MediaStore.Audio.Playlists._ID + " IN (");
            for (int i = 0; i < playlistIds.length; i++) {
                selection.append(playlistIds[i]);
                if (i < playlistIds.length - 1) {
                    selection.append(",");
                }
            }
            selection.append(")");
            LogUtils.d("测试--", "#MusicUtils#deletePlaylists#执行中......删除的播放列表为：" + selection.toString());
            final int deletedRows = MusicPlayerApp.getInstance().getContentResolver().delete(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    selection.toString(), null);
            // Zero rows deleted shows the failure toast. An exception is only logged, with no
            // toast at all.
            if (deletedRows > 0) {
                Toast.makeText(MusicPlayerApp.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                if (reload && activity != null) {
                    activity.sendBroadcast(new Intent("need_reload_action_delete_playlist"));
                }
            } else {
                Toast.makeText(MusicPlayerApp.getInstance(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtils.logException("--异常##" + e.getMessage());
        }
    }

    /**
     * 弹出提示用户确认是否删除音乐的弹窗提示
     */
    public static void confirmDeleteMusic(final Activity activity, final long[] ids) {
        // One ID picks the single-song message and more pick the multi-select one. Deletion runs
        // only after the positive button, through IpodUtils.checkPermissionAndDelete. The update
        // broadcast goes out when its listener's onStop fires.
        if (ids != null && ids.length != 0) {
            String desc = activity.getString(R.string.delete_music_tip);
            if (ids.length > 1) {
                desc = activity.getString(R.string.delete_select_music_tip);
            }
            MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(activity).
                    title(R.string.main_delete_promp)
                    .content(desc)
                    .positiveText(activity.getString(R.string.delete))
                    .negativeText(activity.getString(R.string.cancel_s))
                    .positiveColor(activity.getResources().getColor(R.color.seekbar_seekeq))
                    .negativeColor(activity.getResources().getColor(R.color.seekbar_seekeq))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            IpodUtils.checkPermissionAndDelete(activity, ids, new PlaybackListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onStop() {
                                    activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            materialDialog.show();
        }
    }

    /**
     * 弹出提示用户确认是否删除音乐的弹窗提示
     */
    public static void confirmDeleteAndRefresh(final Activity activity, final long[] ids, final boolean reload) {
        // Uses the same dialog and delete path as confirmDeleteMusic. The only addition is the
        // need_reload_action_crop broadcast, sent after the update one when reload is true.
        if (ids != null && ids.length != 0) {
            String desc = activity.getString(R.string.delete_music_tip);
            if (ids.length > 1) {
                desc = activity.getString(R.string.delete_select_music_tip);
            }
            MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(activity).
                    title(R.string.main_delete_promp)
                    .content(desc)
                    .positiveText(activity.getString(R.string.delete))
                    .negativeText(activity.getString(R.string.cancel_s))
                    .positiveColor(activity.getResources().getColor(R.color.seekbar_seekeq))
                    .negativeColor(activity.getResources().getColor(R.color.seekbar_seekeq))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            IpodUtils.checkPermissionAndDelete(activity, ids, new PlaybackListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onStop() {
                                    activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                                    if (reload) {
                                        activity.sendBroadcast(new Intent("need_reload_action_crop"));
                                    }
                                }
                            });
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            materialDialog.show();
        }
    }

    /**
     * 通过传入的音乐文件路径，查询本地媒体库获取对应音乐ID
     *
     * @param paths：音乐文件路径（前缀）数组
     */
    public static long[] getTrackIdsByPaths(String[] paths) {
        // Returns null, not an empty array, for null or empty input.
        if (paths == null || paths.length == 0) {
            return null;
        }
        String[] projection = new String[]{
                BaseColumns._ID,
                MediaStore.Audio.AudioColumns.DATA
        };
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = new String[paths.length];
        // Each path becomes a LIKE prefix match OR-ed with the others, e.g. {"/a", "/b"} yields
        // "(_data LIKE ? OR _data LIKE ?) AND is_music=1" plus the duration clause, with args
        // "/a%" and "/b%".
        selection.append("(");
        for (int i = 0; i < paths.length; i++) {
            if (i != 0) selection.append(" OR ");
            selection.append(MediaStore.Audio.AudioColumns.DATA + " LIKE ?");
            selectionArgs[i] = paths[i] + "%";
        }
        selection.append(")");
        selection.append(" AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1")
                .append(DurationFilter.getDurationClause(true));
        Cursor cursor = null;
        // A failing query is logged and leaves cursor null, so the method returns null.
        try {
            cursor = MusicPlayerApp.getInstance().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection.toString(), selectionArgs, null);
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
        }
        long[] ids = null;
        if (cursor != null) {
            // IDs come back in provider order, since no sort order is passed.
            ids = getSongIdsFromCursor(cursor, true);
            cursor.close();
        }
        return ids;
    }

    /**
     * 获取指定专辑ID对应的音乐ID列表
     *
     * @param albumIds：唯一标识指定音乐专辑的原始ID数组
     */
    public static long[] getTrackIdsByAlbumIds(Context context, long[] albumIds) {
        // Only null is rejected here; an empty array still reaches the query.
        if (albumIds == null) {
            return null;
        }
        String[] projection = new String[]{
                BaseColumns._ID
        };
        StringBuffer selection = new StringBuffer();
        // Joins the IDs into a literal list, e.g. {4,12} gives "album_id IN (4,12) AND is_music=1"
        // plus the duration clause.
        selection.append("(");
        for (int i = 0; i < albumIds.length; i++) {
            selection = selection.append(String.valueOf(albumIds[i]));
            if (i != albumIds.length - 1) {
                selection = selection.append(",");
            }
        }
        selection.append(")");
        selection = new StringBuffer(MediaStore.Audio.Media.ALBUM_ID + " IN " + selection.toString()
                + " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1")
                .append(DurationFilter.getDurationClause(true));
        Cursor cursor = null;
        try {
            // Sorting by album key and then track number groups tracks per album, in track order.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection.toString(), null, MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
        }
        long trackids[] = null;
        if (cursor != null) {
            trackids = getSongIdsFromCursor(cursor, true);
            cursor.close();
        }
        return trackids;
    }

    /**
     * 获取指定艺术家对应的音乐ID列表
     *
     * @param artistIds：唯一标识指定艺术家的原始ID数组
     */
    public static long[] getTrackIdsByArtistIds(Context context, long[] artistIds) {
        if (artistIds == null) {
            return null;
        }
        String[] projection = new String[]{
                BaseColumns._ID
        };
        StringBuffer selection = new StringBuffer();
        selection.append("(");
        for (int i = 0; i < artistIds.length; i++) {
            selection = selection.append(String.valueOf(artistIds[i]));
            if (i != artistIds.length - 1) {
                selection = selection.append(",");
            }
        }
        selection.append(")");
        // Built the same way as the album lookup but keyed on artist_id. Results are likewise
        // sorted by album, then track.
        selection = new StringBuffer(MediaStore.Audio.Media.ARTIST_ID + " IN " + selection.toString() + " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1")
                .append(DurationFilter.getDurationClause(true));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection.toString(), null, MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
        }
        long trackids[] = null;
        if (cursor != null) {
            trackids = getSongIdsFromCursor(cursor, true);
            cursor.close();
        }
        return trackids;
    }

    /**
     * 从数据库查询出来的记录集对象（Cursor）中，获取音乐ID数组
     *
     * @param cursor：与音乐数据相关的记录集
     * @param db：为true时读取_id列，否则读取audio_id列
     */
    public static long[] getSongIdsFromCursor(Cursor cursor, boolean db) {
        // Returns null for a null cursor, and also when reading any row throws, which discards IDs
        // already read. The cursor is not closed here; callers close it, and it is left past the
        // last row.
        if (cursor == null) {
            return null;
        }
        // An empty cursor gives a zero-length array, since the loop never runs.
        final long songIds[] = new long[cursor.getCount()];
        cursor.moveToFirst();
        int columnIndex = -1;
        // When db is true, the _id column of media rows is read; when false, audio_id, the column
        // that playlist-member cursors carry.
        if (db) {
            columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        } else {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        }
        for (int i = 0; i < songIds.length; i++) {
            try {
                long songId = cursor.getLong(columnIndex);
                songIds[i] = songId;
            } catch (Exception e) {
                LogUtils.d("测试", "异常--MusicUtils#getSongListForCursor " + e.getMessage());
                return null;
            }
            cursor.moveToNext();
        }
        return songIds;
    }

    /**
     * 从指定播放列表中删除音乐
     *
     * @param ids：音乐ID数组
     * @param playlistId：需要被删除的音乐所在的播放列表中的ID
     */
    public static void removeFromPlaylist(long[] ids, long playlistId) {
        // Non-positive playlist IDs and null or empty ids do nothing.
        if (playlistId <= 0 || ids == null || ids.length == 0) {
            return;
        }
        /***处理最近播放中的歌曲删除机制，如果是最近播放，则要从列表中把对应的音乐数据进行删减**********/
        try {
            //如果这是最近播放列表
            if (playlistId == MusicPlayerApp.getInstance().sessionStart) {
                List<Music> recentList = MusicPlayerApp.getInstance().recentList;
                if (recentList != null) {
                    for (int i = 0; i < recentList.size(); i++) {
                        for (int j = 0; j < ids.length; j++) {
                            if (recentList.get(i).getId() == ids[j]) {
                                MusicPlayerApp.getInstance().recentList.remove(recentList.get(i));
                                // A removal shifts later items left, so i steps back to recheck
                                // the same index, and break stops comparing other IDs against the
                                // removed entry. Example: recent [a,b,c] and ids {b}: at i=1 b
                                // goes and i becomes 0, then the loop's increment revisits index
                                // 1, which now holds c.
                                --i;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Errors here are only logged, and the storage removal below still runs.
            LogUtils.logError("", "Error##" + e.getMessage());
        }

        // From Q on, removal goes to the lazily created PlaylistDbManager and ends without a
        // toast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(
                        MusicPlayerApp.getInstance());
            }
            MusicPlayerApp.getInstance().effectConfig.removeFromPlaylist(playlistId, ids);
            return;
        }

        // Below Q, the IDs are joined into a list such as "(5,8)" and matched against audio_id
        // under that playlist's members URI.
        StringBuffer selection = new StringBuffer();
        selection.append("(");
        for (int i = 0; i < ids.length; i++) {
            selection = selection.append(String.valueOf(ids[i]));
            if (i != ids.length - 1) {
                selection = selection.append(",");
            }
        }
        selection.append(")");
        LogUtils.d("测试", "拼接字符串为：" + selection.toString());
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        try {
            final int deletedRows = MusicPlayerApp.getInstance().getContentResolver().delete(uri,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + " in " + selection.toString(), null);
            // The success toast appears only if at least one member row was deleted.
            if (deletedRows > 0) {
                ToastUtils.showToast(R.string.remove_success);
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } catch (Exception e) {
            LogUtils.d("测试", "--异常##" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据专辑的艺术家信息请求图片并加载到指定的ImageView中，无可用信息时显示默认图片
     *
     * @param album：音乐专辑项信息实体
     */
    public static void loadTrackArtwork(Context context, AlbumItem album, ImageView mTrackArtView) {
        // "<unknown>" is MediaStore's placeholder artist; it gets the default image with no
        // Last.fm request. The view is tagged with the artist, so a late reply for an earlier
        // artist of a recycled row is dropped.
        mTrackArtView.setTag(album == null ? null : album.artist);
        if (album == null || album.artist == null || album.artist.equals("<unknown>")) {
            mTrackArtView.setImageResource(R.drawable.home_icon03);
        } else {
            // Clearing cancels any Glide load still bound to this reused view. The default icon
            // then shows until the artist request answers, and onError leaves it in place.
            Glide.with(AppContext.getContext()).clear(mTrackArtView);
            mTrackArtView.setImageResource(R.drawable.home_icon03);
            LastfmClient loader = LastfmClient.getInstance(context);
            ArtistRequest artistRequest = new ArtistRequest(album.artist);
            ArtistCallback artistCallback = new ArtistCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess(ImageList imageList) {
                    if (imageList != null && imageList.images != null) {
                        loadArtwork(imageList.images.get(1).text);
                    } else {
                        loadArtwork("drawable://" + R.drawable.default_artist_art);
                    }
                }

                private void loadArtwork(String imageUrl) {
                    if (!album.artist.equals(mTrackArtView.getTag())) {
                        return;
                    }
                    // Loads the image as a bitmap and centre-crops it, showing home_icon03 while
                    // loading and on failure.
                    Glide.with(AppContext.getContext()).asBitmap().load(imageUrl)
                            .centerCrop()
                            .placeholder(R.drawable.home_icon03)
                            .error(R.drawable.home_icon03)
                            .into(mTrackArtView);
                }
            };
            loader.requestArtist(artistRequest, artistCallback);
        }
    }

    /**
     * 以随机位置开始播放列表中的音乐
     *
     * @param songList：音乐项信息实体类(Song)集合
     */
    public static void playShuffled(List<Song> songList) {
        // A null or empty list starts nothing.
        if (songList == null || songList.size() == 0) return;
        long[] ids = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            ids[i] = songList.get(i).id;
        }
        // The start index is uniform in [0, size), e.g. size 5 gives 0 to 4. The IDs keep list
        // order.
        int position = new Random().nextInt(songList.size());
        MusicPlayer.playAll(MusicPlayerApp.getInstance(), ids, position, -1,
                IpodUtils.IdType.NA, true);
    }
}
