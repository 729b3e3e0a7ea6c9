/*
 * Deletes audio items, edits their title, album and artist, and shrinks cover images through the
 * Android MediaStore, asking the user for access when the system refuses it. When a delete or
 * update throws a security exception, an anonymous PermissionCallback holding a retry is stored in
 * the static pendingCallbacks map under the host Activity's simple class name. A system screen is
 * then launched with request code 290 (document tree picker) or 291 (consent from a
 * RecoverableSecurityException). The host must forward onActivityResult to handleActivityResult,
 * which finds the callback by the same key and runs the retry or the denial path. The static
 * updatedIds map records songs whose new metadata was pushed to a MetadataCallback, and
 * batchDeleteDone keeps a finished batch retry from running again. compressArtwork works apart
 * from this flow, decoding through the ThreadPools executor and writing a smaller JPEG into the
 * image collection.
 */
package com.pelnotra.bassbooster.utils;

import android.Manifest;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * MediaStore 兼容工具（Android 10 / API 29+）
 *
 * <p><b>关键 API</b>：</p>
 * <ul>
 *   <li>查询：按 _ID 查询标题、专辑、歌手</li>
 *   <li>更新：{@code IS_PENDING + update()}，无权限时通过 RecoverableSecurityException 请求用户授权</li>
 *   <li>删除：{@code DocumentsContract.deleteDocument()}，无权限时通过 SAF 请求用户授权</li>
 *   <li>权限结果：在 {@code handleActivityResult()} 中分发</li>
 * </ul>
 */
public class MediaStoreCompat {

    /** 音频媒体 Uri */
    public static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** 图片媒体 Uri */
    public static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /** 待处理权限回调映射（按 Activity 类名） */
    public static HashMap<String, PermissionCallback> pendingCallbacks;

    /** 已通过回调通知过元数据修改的歌曲 ID 记录 */
    public static HashMap<Long, Boolean> updatedIds;

    /** 批量删除完成标志 */
    public static boolean batchDeleteDone = false;

    /** 权限回调接口 */
    public interface PermissionCallback {
        /**
         * Runs the stored retry when handleActivityResult sees RESULT_OK; data is the result
         * Intent, which for the tree picker carries the chosen tree Uri in getData().
         */
        void onPermissionGranted(Intent data);
        /**
         * Called for a non-OK result on a handled request code; the delete retries report
         * onDeleteFailed from it, while the update retry does nothing.
         */
        void onPermissionDenied();
    }

    /** 元数据更新回调接口 */
    public interface MetadataCallback {
        /**
         * Receives the values read from the ContentValues given to updateAudioInfo; any of the
         * three is null when that key was not put.
         */
        void onMetadataUpdated(long audioId, String title, String album, String artist);
    }

    /** 元数据更新结果回调接口 */
    public interface UpdateCallback {
        /**
         * Fired by updateAudioInfo, directly or from its consent retry, once the update that
         * clears IS_PENDING reports at least one row.
         */
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    /** 批量删除回调接口 */
    public interface BatchDeleteCallback {
        /**
         * Fired only when the last id in the array deletes successfully, whatever happened to the
         * ids before it.
         */
        void onDeleteComplete();
        /**
         * Can fire several times in one batch, because a false result from deleteDocument reports
         * failure and the loop moves on to the next id.
         */
        void onDeleteFailed();
        /**
         * Fired once for each id whose deleteDocument returned true, before the check for the last
         * id.
         */
        void onItemDeleted(long audioId);
    }

    /** 单个删除回调接口 */
    public interface DeleteCallback {
        /**
         * Called by deleteAudioWithPermission either during the call or later from the retry run
         * by handleActivityResult.
         */
        void onDeleteSuccess();
        void onDeleteFailed();
    }

    /** Android 10+ 的 IS_PENDING 更新值 */
    private static ContentValues pendingValues = new ContentValues();

    /** Android 10+ 的解除 IS_PENDING 值 */
    private static ContentValues unpendingValues = new ContentValues();

    static {
        Uri internalAudioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        // Android 10+ 初始化 IS_PENDING 值
        if (isQOrLater()) {
            // The two value sets are filled only on API 29 and later, where the IS_PENDING column
            // exists; below that they stay empty.
            pendingValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
            // unpendingValues is the last fallback in updateAudioInfo, clearing the pending mark
            // without touching the metadata.
            unpendingValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
        }
    }

    /**
     * 判断是否为 Android 10+（API 29）
     */
    public static boolean isQOrLater() {
        // Gate for the delete, update, result dispatch, clearing and marking methods;
        // Build.VERSION_CODES.Q is API 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 检查是否有 READ_EXTERNAL_STORAGE 权限
     * <p>Android 6.0 以下无需运行时检查，直接返回 true。</p>
     */
    public static boolean checkReadPermission(Context context) {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only read access is checked; whether the app may change an item is learned later,
            // when delete or update throws a security exception.
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LogUtils.d("MusicCompat29Utils", "有权限哦，有权限去读...");
                return true;
            } else {
                LogUtils.d("MusicCompat29Utils", "抱歉，Android10下没有权限去读...");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 删除单首歌曲
     *
     * @param activity  宿主 Activity
     * @param audioId   音频 _ID
     * @param callback  删除回调
     * @return 直接删除成功时为 true，否则为 false（需授权时结果通过回调返回）
     */
    public static boolean deleteAudio(Activity activity, long audioId, DeleteCallback callback) {
        // These guards repeat the ones in deleteAudioWithPermission, which does the work; a false
        // from any guard here means no callback was fired.
        if (!isQOrLater()) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        if (!checkReadPermission(activity)) {
            return false;
        }
        // The Uri is built only for the log line; deleteAudioWithPermission builds it again.
        Uri targetUri = ContentUris.withAppendedId(audioUri, audioId);
        LogUtils.d("MusicCompat29Utils", "audioId=" + audioId + " targetUri=" + targetUri);
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        // True only when the document was deleted without asking the user; when the tree picker is
        // launched the result is false and the outcome arrives later through callback.
        return deleteAudioWithPermission(activity, audioId, callback);
    }

    /**
     * 删除单首歌曲（使用权限通道）
     *
     * <p>核心：使用 {@code MediaStore.getDocumentUri()} 将媒体 URI 转换为
     * document URI，{@code DocumentsContract.deleteDocument()} 需要 document URI。</p>
     * <p>无权限时通过 SAF（ACTION_OPEN_DOCUMENT_TREE）请求用户授予权限后重试。</p>
     */
    public static boolean deleteAudioWithPermission(Activity activity, long audioId, DeleteCallback callback) {
        // The early returns before the try fire no callback, so a caller has to read the return
        // value as well as listen on callback.
        if (!isQOrLater()) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        if (!checkReadPermission(activity)) {
            return false;
        }
        Uri targetUri = ContentUris.withAppendedId(audioUri, audioId);
        LogUtils.d("MusicCompat29Utils", "audioId=" + audioId + " targetUri=" + targetUri);
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        try {
            try {
                // getDocumentUri maps the media item to a document Uri, which deleteDocument
                // needs; a SecurityException from this call or from deleteDocument leads to the
                // tree-picker branch below.
                Uri documentUri = MediaStore.getDocumentUri(activity, targetUri);
                if (documentUri == null) {
                    LogUtils.d("MusicCompat29Utils", "删除失败...找不到documentUri");
                    // callback must be non-null: every outcome inside the try reports through it.
                    callback.onDeleteFailed();
                    return false;
                }
                LogUtils.d("MusicCompat29Utils", "documentUri=" + documentUri.toString());
                boolean deleteResult = DocumentsContract.deleteDocument(activity.getContentResolver(), documentUri);
                if (deleteResult) {
                    LogUtils.d("MusicCompat29Utils", "删除成功...");
                    callback.onDeleteSuccess();
                    return true;
                } else {
                    LogUtils.d("MusicCompat29Utils", "删除失败...");
                    callback.onDeleteFailed();
                    return false;
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException from deleteDocument means the document cannot be found;
                // failure is reported and control falls through to the final return false.
                LogUtils.d("MusicCompat29Utils", "delete document fail");
                LogUtils.d("MusicCompat29Utils", "删除失败...");
                callback.onDeleteFailed();
            } catch (SecurityException e) {
                // The retry closes over activity, audioId and callback; it does not run now but is
                // stored until the picker result comes back.
                LogUtils.d("MusicCompat29Utils", "没有权限，采用SAF请求用户授予权限");
                PermissionCallback pc = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(Intent data) {
                        LogUtils.d("MusicCompat29Utils", " 这里应该是拿到权限了SAF的.");
                        boolean deleteResult = false;
                        try {
                            // Both Uris are looked up again after the grant, since the first
                            // attempt may have thrown at either getDocumentUri or deleteDocument.
                            Uri targetUri = ContentUris.withAppendedId(audioUri, audioId);
                            LogUtils.d("MusicCompat29Utils", "targetUri=" + targetUri.toString());
                            Uri documentUri = MediaStore.getDocumentUri(activity, targetUri);
                            if (documentUri == null) {
                                LogUtils.d("MusicCompat29Utils", "删除失败...documentUri找不到");
                                callback.onDeleteFailed();
                                return;
                            }
                            deleteResult = DocumentsContract.deleteDocument(activity.getContentResolver(), documentUri);
                        } catch (FileNotFoundException e) {
                            LogUtils.d("MusicCompat29Utils", "有权限，但是文件找不到，删除失败...");
                            callback.onDeleteFailed();
                            return;
                        } catch (SecurityException e) {
                            // A second SecurityException ends the retry with failure; no further
                            // picker is launched, so the user is asked at most once per call.
                            LogUtils.d("MusicCompat29Utils", "此时用户还是没有授予权限...");
                            callback.onDeleteFailed();
                            return;
                        } catch (Exception e) {
                            LogUtils.d("MusicCompat29Utils", "还是报错");
                            callback.onDeleteFailed();
                            return;
                        }
                        if (deleteResult) {
                            LogUtils.d("MusicCompat29Utils", "删除成功...");
                            callback.onDeleteSuccess();
                        } else {
                            LogUtils.d("MusicCompat29Utils", "删除失败...");
                            callback.onDeleteFailed();
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        LogUtils.d("MusicCompat29Utils", "没有删除权限，删除失败...");
                        callback.onDeleteFailed();
                    }
                };
                // The map is created lazily here and in the other methods that touch it, so it
                // stays null until the first use.
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashMap<>();
                }
                // Keyed by the simple class name, so a new request from the same Activity class
                // replaces any earlier pending retry, whether for a delete or an update;
                // handleActivityResult looks up the same key.
                pendingCallbacks.remove(activity.getClass().getSimpleName());
                pendingCallbacks.put(activity.getClass().getSimpleName(), pc);
                // The picker opens on the primary shared storage volume, and code 290 makes
                // handleActivityResult persist the granted tree before running the retry. With no
                // StorageManager no picker starts and the callback is not called.
                StorageManager storageManager = activity.getSystemService(StorageManager.class);
                if (storageManager != null) {
                    StorageVolume volume = storageManager.getPrimaryStorageVolume();
                    activity.startActivityForResult(volume.createOpenDocumentTreeIntent(), 290);
                }
            }
        } catch (Throwable t) {
            // Any other throwable, including one raised inside the SecurityException handler, is
            // reported as a failure.
            LogUtils.d("", "其它异常,Error##" + t.getMessage());
            callback.onDeleteFailed();
        }
        // Reached after the FileNotFoundException path, after a picker launch and after the outer
        // catch; in each case the outcome, if any, comes through callback.
        return false;
    }

    /**
     * 批量删除歌曲
     *
     * @param activity   宿主 Activity
     * @param audioIds   要删除的 _ID 数组
     * @param callback   批量删除回调
     * @return 直接全部删除成功时为 true，否则为 false（需授权时结果通过回调返回）
     */
    public static boolean deleteAudios(Activity activity, long[] audioIds, BatchDeleteCallback callback) {
        // A plain pass-through; the guards and the work live in deleteAudiosWithPermission.
        return deleteAudiosWithPermission(activity, audioIds, callback);
    }

    /**
     * 批量删除歌曲（使用权限通道）
     *
     * <p>与单个删除逻辑相同，但循环删除。第一次直接删除，SecurityException 时
     * 通过 SAF 请求权限后从出错的歌曲起继续删除。</p>
     */
    public static boolean deleteAudiosWithPermission(Activity activity, long[] audioIds, BatchDeleteCallback callback) {
        if (!isQOrLater()) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        if (!checkReadPermission(activity)) {
            return false;
        }
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        // A null or empty id array returns false with no callback.
        if (audioIds == null || audioIds.length == 0) {
            return false;
        }
        // batchDeleteDone is static and shared between calls: it is cleared for each new batch
        // here and set by the retry, so a second delivery of the grant result does not delete
        // again.
        batchDeleteDone = false;
        // A one-element array lets the anonymous retry read the index the loop had reached when it
        // threw; a captured local int could not be changed after capture.
        final int[] startIndex = {0};
        try {
            for (int i = 0; i < audioIds.length; i++) {
                // Set before any call that can throw, so after a SecurityException it names the
                // failing id. For ids {5, 8, 9} failing at 8, startIndex is 1 and the retry covers
                // 8 and 9.
                startIndex[0] = i;
                Uri targetUri = ContentUris.withAppendedId(audioUri, audioIds[i]);
                Uri documentUri = MediaStore.getDocumentUri(activity, targetUri);
                // A missing document Uri stops the whole batch at once; the ids after it are not
                // tried.
                if (documentUri == null) {
                    LogUtils.d("MusicCompat29Utils", "删除失败...找不到documentUri");
                    callback.onDeleteFailed();
                    return false;
                }
                LogUtils.d("MusicCompat29Utils", "documentUri=" + documentUri.toString());
                boolean deleteResult = DocumentsContract.deleteDocument(activity.getContentResolver(), documentUri);
                // onDeleteComplete and the true return depend only on the last id succeeding; if
                // the last id fails, the loop ends and the method returns false.
                if (deleteResult) {
                    callback.onItemDeleted(audioIds[i]);
                    if (i == audioIds.length - 1) {
                        callback.onDeleteComplete();
                        return true;
                    }
                } else {
                    callback.onDeleteFailed();
                }
            }
        } catch (SecurityException e) {
            // Only a SecurityException leads to the picker; other throwables reach the last catch
            // and end the batch as failed.
            LogUtils.d("", "Error##" + e.getMessage());
            try {
                PermissionCallback pc = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(Intent data) {
                        if (batchDeleteDone) {
                            LogUtils.d("MusicCompat29Utils", "已经完成了，就不重复删除了");
                            return;
                        }
                        // The retry resumes at the id that threw and walks the remaining ids,
                        // skipping those already handled in the first pass.
                        for (int i = startIndex[0]; i < audioIds.length; i++) {
                            // Each item has its own try, so an exception breaks out of the loop
                            // but still reaches the line that marks the batch done.
                            try {
                                Uri targetUri = ContentUris.withAppendedId(audioUri, audioIds[i]);
                                Uri documentUri = MediaStore.getDocumentUri(activity, targetUri);
                                // This return leaves the loop before batchDeleteDone is set, so it
                                // stays false.
                                if (documentUri == null) {
                                    LogUtils.d("MusicCompat29Utils", "删除失败...找不到documentUri");
                                    callback.onDeleteFailed();
                                    return;
                                }
                                LogUtils.d("MusicCompat29Utils", "documentUri=" + documentUri.toString());
                                boolean deleteResult = DocumentsContract.deleteDocument(activity.getContentResolver(), documentUri);
                                // As in the first pass, a false result reports failure and the
                                // loop moves to the next id.
                                if (deleteResult) {
                                    LogUtils.d("MusicCompat29Utils", "这首歌删除成功了");
                                    callback.onItemDeleted(audioIds[i]);
                                    if (i == audioIds.length - 1) {
                                        callback.onDeleteComplete();
                                    }
                                } else {
                                    LogUtils.d("MusicCompat29Utils", "这首歌删除失败了");
                                    callback.onDeleteFailed();
                                }
                            } catch (SecurityException e1) {
                                // A SecurityException here stops the retry without launching
                                // another picker.
                                LogUtils.d("", "Error##" + e1.getMessage());
                                callback.onDeleteFailed();
                                break;
                            } catch (Throwable t) {
                                LogUtils.d("", "Error##" + t.getMessage());
                                callback.onDeleteFailed();
                                break;
                            }
                        }
                        // Set after the loop ends by finishing or by break, so a repeated grant
                        // for this batch is ignored until the next call clears the flag.
                        batchDeleteDone = true;
                    }

                    @Override
                    public void onPermissionDenied() {
                        // Denial fires one onDeleteFailed and leaves batchDeleteDone unchanged.
                        callback.onDeleteFailed();
                    }
                };
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashMap<>();
                }
                pendingCallbacks.remove(activity.getClass().getSimpleName());
                // Same key scheme as the single delete, so a batch retry replaces any pending
                // delete or update retry for that Activity class.
                pendingCallbacks.put(activity.getClass().getSimpleName(), pc);
                StorageManager storageManager = activity.getSystemService(StorageManager.class);
                if (storageManager != null) {
                    StorageVolume volume = storageManager.getPrimaryStorageVolume();
                    // Code 290 routes the result to the branch that persists the tree grant before
                    // the retry runs.
                    activity.startActivityForResult(volume.createOpenDocumentTreeIntent(), 290);
                }
            } catch (Throwable ex) {
                LogUtils.d("MusicCompat29Utils", "Error##" + ex.getMessage());
                callback.onDeleteFailed();
            }
        } catch (Throwable t) {
            LogUtils.d("MusicCompat29Utils", "Error##" + t.getMessage());
            callback.onDeleteFailed();
        }
        // Returned on every path except a success on the last id in the first pass.
        return false;
    }

    /**
     * 更新歌曲元数据（标题、专辑、歌手）
     *
     * <p>执行流程：</p>
     * <ol>
     *   <li>带 IS_PENDING = 1 调用 update() 更新元数据（标记文件正在更新）</li>
     *   <li>带 IS_PENDING = 0 再次调用 update()（标记更新完成）</li>
     * </ol>
     * <p>有权限直接执行，无权限通过 RecoverableSecurityException 请求用户授予。</p>
     *
     * @param activity        宿主 Activity
     * @param audioId         音频 _ID
     * @param values          更新的元数据（title/album/artist）
     * @param updateCallback  更新结果回调
     * @param metadataCallback 元数据更新通知回调
     * @return 第一次 update() 成功时为 true，否则为 false（需授权时结果通过回调返回）
     */
    public static boolean updateAudioInfo(Activity activity, long audioId, ContentValues values,
                                          UpdateCallback updateCallback, MetadataCallback metadataCallback) {
        // values is changed in place: IS_PENDING is put into the caller's ContentValues and stays
        // there after the call.
        if (!isQOrLater() || values == null || activity == null) {
            return false;
        }
        if (!checkReadPermission(activity)) {
            return false;
        }
        Uri targetUri = ContentUris.withAppendedId(audioUri, audioId);
        LogUtils.d("MusicCompat29Utils", "audioId=" + audioId + " targetUri=" + targetUri);
        ContentResolver resolver = activity.getContentResolver();
        if (resolver == null) {
            return false;
        }
        try {
            // The first update writes the metadata together with IS_PENDING 1. If the app may not
            // change this item, a RecoverableSecurityException sends control to the consent
            // branch.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            int pendingCount = resolver.update(targetUri, values, null, null);
            // A zero count, as for an id with no row, returns false with no callback.
            if (pendingCount >= 1) {
                // The same object is reused with the flag set to 0, so the second update writes
                // the metadata again and clears the pending mark.
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                int finalCount;
                try {
                    finalCount = resolver.update(targetUri, values, null, null);
                } catch (Throwable e) {
                    // If clearing the mark throws, the same values are written again with
                    // IS_PENDING 0. If that also throws, only IS_PENDING 0 is written, without the
                    // metadata. An exception from that last update goes to the outer catch blocks.
                    LogUtils.d("MusicCompat29Utils", "Error1##" + e.getMessage());
                    try {
                        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                        finalCount = resolver.update(targetUri, values, null, null);
                    } catch (Throwable t) {
                        LogUtils.d("MusicCompat29Utils", "Error2##" + t.getMessage());
                        finalCount = resolver.update(targetUri, unpendingValues, null, null);
                    }
                }
                // A zero count returns false, so the caller reports the failure.
                if (finalCount >= 1) {
                    LogUtils.d("MusicCompat29Utils", "修改成功！！！");
                    // getAsString returns null for a key that was not put, so a caller changing
                    // only the title leaves album and artist null here.
                    String newTitle = values.getAsString(MediaStore.Audio.Media.TITLE);
                    String newAlbum = values.getAsString(MediaStore.Audio.Media.ALBUM);
                    String newArtist = values.getAsString(MediaStore.Audio.Media.ARTIST);
                    // A song already in updatedIds skips the read-back and always has its values
                    // pushed to metadataCallback; otherwise they are pushed only when the stored
                    // row does not match.
                    if (hasUpdatedRecord(audioId)) {
                        LogUtils.d("MusicCompat29Utils", "其实还是没有成功！！！ ");
                        notifyMetadata(audioId, newTitle, newAlbum, newArtist, metadataCallback);
                    } else {
                        // trackInfo is ordered title, album, artist, the order of queryTrackInfo's
                        // returned array.
                        String[] trackInfo = queryTrackInfo(activity, audioId);
                        boolean verified = true;
                        if (trackInfo != null) {
                            // A null new value counts as a match, so only fields actually written
                            // are compared. Example: newTitle "A", stored title "A", no album or
                            // artist keys gives verified true and no notification.
                            if ((newTitle == null || newTitle.equals(trackInfo[0]))
                                    && (newAlbum == null || newAlbum.equals(trackInfo[1]))
                                    && (newArtist == null || newArtist.equals(trackInfo[2]))) {
                                verified = true;
                            } else {
                                verified = false;
                            }
                        } else {
                            // A failed read-back, null from queryTrackInfo, counts as a mismatch.
                            verified = false;
                        }
                        // notifyMetadata also puts the id into updatedIds, so later updates of the
                        // same song skip queryTrackInfo.
                        if (!verified) {
                            LogUtils.d("MusicCompat29Utils", "其实还是没有成功！！！ ");
                            notifyMetadata(audioId, newTitle, newAlbum, newArtist, metadataCallback);
                        }
                    }
                    LogUtils.d("MusicCompat29Utils", "终于修改成功了!!!!");
                    // Success is reported once the second update counted a row, whether or not the
                    // read-back matched; a mismatch only adds the metadata notification.
                    updateCallback.onUpdateSuccess();
                } else {
                    LogUtils.d("MusicCompat29Utils", "修改失败！！！");
                    return false;
                }
                // True here means at least one row took the update that clears IS_PENDING.
                return true;
            } else {
                // A zero count on the first update also returns false without any callback.
                LogUtils.e("打开锁失败！！！");
                return false;
            }
        } catch (RecoverableSecurityException e) {
            // RecoverableSecurityException is thrown when the app may not change an item it does
            // not own; its user action opens a system consent screen.
            LogUtils.e("Error##" + e.getMessage());
            try {
                // The retry repeats the two-step update with the same values, resolver and
                // targetUri; its results come only through the callbacks, since this method has
                // already returned false.
                PermissionCallback pc = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(Intent data) {
                        try {
                            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
                            int pendingCount = resolver.update(targetUri, values, null, null);
                            if (pendingCount >= 1) {
                                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                                int finalCount;
                                try {
                                    finalCount = resolver.update(targetUri, values, null, null);
                                } catch (Throwable e1) {
                                    LogUtils.d("MusicCompat29Utils", "Error1##" + e1.getMessage());
                                    try {
                                        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                                        finalCount = resolver.update(targetUri, values, null, null);
                                    } catch (Throwable t) {
                                        LogUtils.d("MusicCompat29Utils", "Error2##" + t.getMessage());
                                        finalCount = resolver.update(targetUri, unpendingValues, null, null);
                                    }
                                }
                                if (finalCount >= 1) {
                                    LogUtils.d("MusicCompat29Utils", "修改成功！！！");
                                    String newTitle = values.getAsString(MediaStore.Audio.Media.TITLE);
                                    String newAlbum = values.getAsString(MediaStore.Audio.Media.ALBUM);
                                    String newArtist = values.getAsString(MediaStore.Audio.Media.ARTIST);
                                    if (hasUpdatedRecord(audioId)) {
                                        LogUtils.d("MusicCompat29Utils", "其实还是没有成功！！！ ");
                                        notifyMetadata(audioId, newTitle, newAlbum, newArtist, metadataCallback);
                                    } else {
                                        String[] trackInfo = queryTrackInfo(activity, audioId);
                                        boolean verified = true;
                                        if (trackInfo != null) {
                                            if ((newTitle == null || newTitle.equals(trackInfo[0]))
                                                    && (newAlbum == null || newAlbum.equals(trackInfo[1]))
                                                    && (newArtist == null || newArtist.equals(trackInfo[2]))) {
                                                verified = true;
                                            } else {
                                                verified = false;
                                            }
                                        } else {
                                            verified = false;
                                        }
                                        if (!verified) {
                                            LogUtils.d("MusicCompat29Utils", "其实还是没有成功！！！ ");
                                            notifyMetadata(audioId, newTitle, newAlbum, newArtist, metadataCallback);
                                        }
                                    }
                                    LogUtils.d("MusicCompat29Utils", "终于修改成功了!!!!");
                                    updateCallback.onUpdateSuccess();
                                } else {
                                    // A failure inside the retry is only logged;
                                    // updateCallback.onUpdateFailed is not called from it.
                                    LogUtils.d("MusicCompat29Utils", "修改失败！！！");
                                }
                            } else {
                                LogUtils.e("打开锁失败！！！");
                            }
                        } catch (Throwable e1) {
                            // Any throwable in the retry, including another security exception, is
                            // logged and swallowed.
                            LogUtils.d("MusicCompat29Utils", "Error##" + e1.getMessage());
                        }
                    }

                    // Denial of consent does nothing, so the caller gets no callback for this
                    // update.
                    @Override
                    public void onPermissionDenied() {
                    }
                };
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashMap<>();
                }
                // When the Activity is embedded in a parent, the parent launches the consent
                // screen and its class name becomes the key, so the parent must forward its result
                // to handleActivityResult.
                Activity target = activity.getParent() != null ? activity.getParent() : activity;
                pendingCallbacks.remove(target.getClass().getSimpleName());
                LogUtils.debug("TAG=" + target.getClass().getSimpleName());
                pendingCallbacks.put(target.getClass().getSimpleName(), pc);
                RecoverableSecurityException security = e;
                // Code 291 makes handleActivityResult run the retry on RESULT_OK and the empty
                // denial path otherwise.
                target.startIntentSenderForResult(security.getUserAction().getActionIntent().getIntentSender(), 291, null, 0, 0, 0);
            } catch (Throwable t) {
                // A failure to launch is only logged; the caller still gets false and no callback.
                LogUtils.d("MusicCompat29Utils", "Error##" + t.getMessage());
            }
            return false;
        } catch (Throwable t) {
            // Other throwables, including a failure of the last fallback update, return false
            // without a callback.
            LogUtils.e("Error##" + t.getMessage());
            return false;
        }
    }

    /**
     * 查询歌曲的标题、专辑、歌手
     * <p>用于在 update 后验证元数据是否更新成功。</p>
     */
    public static String[] queryTrackInfo(Context context, long audioId) {
        // Returns {title, album, artist} for the id, or null when context or resolver is missing,
        // no row matches or the query throws.
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The id goes in as a selection argument rather than being joined into the where
            // clause.
            String selection = MediaStore.Audio.Media._ID + " = ?";
            String[] projection = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM
            };
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[]{String.valueOf(audioId)}, null);
            // Only the first row is read; _ID is the table key, so at most one row matches.
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are looked up by name, so the returned order title, album, artist holds
                // even though the projection lists artist before album.
                return new String[]{
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                };
            }
        } catch (Throwable t) {
            LogUtils.d("MusicCompat29Utils", "Error##" + t.getMessage());
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 检查歌曲是否已有元数据修改记录
     */
    public static boolean hasUpdatedRecord(long audioId) {
        // The map is created on first use, so callers need no setup; audioId is boxed into a Long
        // key.
        if (updatedIds == null) {
            updatedIds = new HashMap<>();
        }
        // Only the presence of the key is checked, not the stored Boolean.
        return updatedIds.get(audioId) != null;
    }

    /**
     * 记录歌曲的元数据修改，并通过回调通知新的元数据
     */
    public static boolean notifyMetadata(long audioId, String title, String album, String artist,
                                         MetadataCallback callback) {
        // The id is recorded before notifying, so the next updateAudioInfo call for it skips
        // queryTrackInfo.
        if (updatedIds == null) {
            updatedIds = new HashMap<>();
        }
        if (updatedIds.get(audioId) == null) {
            updatedIds.put(audioId, true);
        }
        // callback must be non-null; it is called on every invocation, even for an id already
        // recorded.
        callback.onMetadataUpdated(audioId, title, album, artist);
        // The return value is a constant true.
        return true;
    }

    /**
     * 在 Activity.onActivityResult 中调用，分发权限回调
     * <p>根据 requestCode 分发到不同的 PermissionCallback 回调。</p>
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Below API 29 every result is ignored, as is any request code outside 290 to 295, even
        // when a callback is registered.
        if (!isQOrLater() || activity == null) {
            return;
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
        // The plain class name is tried first, then the same name prefixed with add_lrc or
        // set_ring, so entries stored under those prefixed keys are also found.
        PermissionCallback cb = pendingCallbacks.get(activity.getClass().getSimpleName());
        if (cb == null) {
            cb = pendingCallbacks.get("add_lrc" + activity.getClass().getSimpleName());
        }
        if (cb == null) {
            cb = pendingCallbacks.get("set_ring" + activity.getClass().getSimpleName());
        }
        // With no registered callback the result is dropped.
        if (cb == null) {
            return;
        }
        // The callback is not removed from the map here, so the same retry can run again if
        // another handled result arrives for this Activity class.
        if (requestCode == 291) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("MusicCompat29Utils", "授权成功");
                cb.onPermissionGranted(data);
            } else {
                LogUtils.d("MusicCompat29Utils", "授权失败");
                cb.onPermissionDenied();
            }
        } else if (requestCode == 290) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("MusicCompat29Utils", "授权成功");
                if (data != null && data.getData() != null) {
                    // Only the read and write grant bits present in the result are kept, as
                    // takePersistableUriPermission takes only those; persisting the tree grant
                    // lets later getDocumentUri and deleteDocument calls under it succeed.
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.getContentResolver().takePersistableUriPermission(data.getData(), flags);
                }
                // The retry runs only after the grant is persisted, since it resolves the document
                // Uri again.
                cb.onPermissionGranted(data);
            } else {
                LogUtils.d("MusicCompat29Utils", "授权失败");
                cb.onPermissionDenied();
            }
        } else if (requestCode == 292) {
            // Codes 292 through 295 behave like 291: grant or denial is passed on with no extra
            // step.
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("MusicCompat29Utils", "授权成功");
                cb.onPermissionGranted(data);
            } else {
                LogUtils.d("MusicCompat29Utils", "授权失败");
                cb.onPermissionDenied();
            }
        } else if (requestCode == 293) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("MusicCompat29Utils", "授权成功");
                cb.onPermissionGranted(data);
            } else {
                LogUtils.d("MusicCompat29Utils", "授权失败");
                cb.onPermissionDenied();
            }
        } else if (requestCode == 294) {
            if (resultCode == Activity.RESULT_OK) {
                cb.onPermissionGranted(data);
            } else {
                cb.onPermissionDenied();
            }
        } else if (requestCode == 295) {
            if (resultCode == Activity.RESULT_OK) {
                cb.onPermissionGranted(data);
            } else {
                cb.onPermissionDenied();
            }
        }
    }

    /** 压缩回调接口 */
    public interface CompressCallback {
        /**
         * Called from the executor thread in compressArtwork, not from the caller's thread, when
         * decoding, inserting or writing fails.
         */
        void failCompress();
        /**
         * Receives either the original Uri string, when the image is small, or the Uri of the
         * newly inserted JPEG.
         */
        void successCompress(String uri);
    }

    /**
     * 清除指定 Activity 相关的待处理权限回调
     */
    public static void clearPendingCallbacks(Activity activity) {
        // Below API 29 nothing is removed.
        if (!isQOrLater()) {
            return;
        }
        if (pendingCallbacks != null) {
            // Only the plain class-name key is removed; keys prefixed with add_lrc or set_ring
            // stay in the map.
            pendingCallbacks.remove(activity.getClass().getSimpleName());
        }
    }

    /**
     * 为一批歌曲添加元数据修改记录
     */
    public static void markUpdatedIds(String[] audioIdStrs) {
        // Marked ids make updateAudioInfo push the new metadata without the read-back query.
        if (!isQOrLater() || audioIdStrs == null || audioIdStrs.length == 0) {
            return;
        }
        if (updatedIds == null) {
            updatedIds = new HashMap<>();
        }
        for (String str : audioIdStrs) {
            // Long.parseLong throws NumberFormatException on a non-numeric string, which is not
            // caught here, so ids earlier in the array stay marked.
            long audioId = Long.parseLong(str);
            if (updatedIds.get(audioId) == null) {
                updatedIds.put(audioId, true);
            }
        }
    }

    /**
     * 压缩封面图（写入系统 MediaStore.Images）
     *
     * <p><b>压缩策略</b>（按解码后位图大小）：</p>
     * <ul>
     *   <li>kb < 100KB：直接返回原 Uri（无需压缩）</li>
     *   <li>100KB-500KB：采样率 2</li>
     *   <li>>= 500KB：采样率 4</li>
     * </ul>
     *
     * @param context     应用上下文
     * @param imageUriStr 原始封面图 URI
     * @param callback   压缩结果回调
     */
    public static void compressArtwork(Context context, String imageUriStr, CompressCallback callback) {
        // A null context or resolver returns with no callback.
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        final Uri targetUri = Uri.parse(imageUriStr);
        LogUtils.d("MusicCompat29Utils", "targetImageUri=" + imageUriStr);
        // The decode, insert and write run inside this Runnable on ThreadPools' executor service,
        // and every callback is made from within it.
        ThreadPools.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                ParcelFileDescriptor pfd = null;
                try {
                    // If openFileDescriptor returns null, nothing is reported.
                    pfd = resolver.openFileDescriptor(targetUri, "r");
                    if (pfd != null) {
                        // This full-size decode is only for measuring; getByteCount is decoded
                        // pixel memory, not file size. Example: a 500 x 500 ARGB_8888 bitmap is
                        // 1,000,000 bytes, 976 KB, giving ratio 4.
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        int kb = (int) (bitmap.getByteCount() / 1024L);
                        int ratio;
                        if (kb < 100) {
                            ratio = 1;
                        } else if (kb < 500) {
                            ratio = 2;
                        } else {
                            ratio = 4;
                        }
                        LogUtils.d("MusicCompat29Utils", "压缩比率为..." + ratio);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves width and height, leaving a quarter of the pixels;
                        // 4 leaves a sixteenth.
                        options.inSampleSize = ratio;
                        // The measuring bitmap is recycled before the second decode to free its
                        // pixel memory.
                        bitmap.recycle();
                        if (ratio == 1) {
                            LogUtils.d("MusicCompat29Utils", "不必压缩，直接返回这个图片Uri吧...");
                            // Small images are not copied; the caller gets back the Uri string it
                            // passed in.
                            callback.successCompress(targetUri.toString());
                        } else {
                            // 直接插入 MediaStore（路径固定为 Pictures/image/artwork）
                            String imageName = "thumbnail_" + System.currentTimeMillis() + ".jpg";
                            // The millisecond time in the display name gives each copy its own
                            // name.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                            values.put(MediaStore.Images.Media.DESCRIPTION, "artwork");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.TITLE, imageName);
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/image/artwork");
                            // insert returns null when the provider rejects the row, which reports
                            // failCompress.
                            Uri newUri = resolver.insert(imageUri, values);
                            if (newUri != null) {
                                try (OutputStream out = resolver.openOutputStream(newUri)) {
                                    // The same descriptor is decoded again, now with inSampleSize,
                                    // and written as JPEG at quality 85.
                                    Bitmap bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
                                    LogUtils.d("MusicCompat29Utils", "nice!,写入成功！！！ newUri=" + newUri);
                                } catch (Throwable t) {
                                    LogUtils.d("MusicCompat29Utils", "Error##" + t.getMessage());
                                    // A failure while writing reports failCompress and returns
                                    // early; the finally block still closes the descriptor.
                                    callback.failCompress();
                                    return;
                                }
                                // Reported after try-with-resources has closed the output stream.
                                callback.successCompress(newUri.toString());
                            } else {
                                LogUtils.e("sorry, insert image error!!!");
                                callback.failCompress();
                            }
                        }
                    }
                } catch (Throwable t) {
                    // An exception before a callback, such as a null bitmap from the first decode,
                    // is logged and reported through failCompress.
                    LogUtils.d("MusicCompat29Utils", "Error##" + t.getMessage());
                    callback.failCompress();
                } finally {
                    // The descriptor is closed on every path; a failure to close is only logged.
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            LogUtils.e("Error##" + e.getMessage());
                        }
                    }
                }
            }
        });
    }
}
