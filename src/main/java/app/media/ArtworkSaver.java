/*
 * Saves a cover bitmap as a JPEG in the shared MediaStore image collection and reports the result
 * through Callback. saveArtwork picks a downscale factor from the bitmap's in-memory size, inserts
 * a MediaStore row with name, description, type and relative path, then opens that row's stream,
 * scales the bitmap and compresses it. On success the new content URI string goes to
 * successCompress, otherwise failCompress is called.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ArtworkSaver {
    /**
     * On Android 10 and above these hold IS_PENDING 1 and 0 respectively; below that they stay
     * empty.
     */
    private static ContentValues pendingValues = new ContentValues();
    private static ContentValues publishedValues = new ContentValues();
    /**
     * Collection every new image row is inserted into.
     */
    public static final Uri imagesUri;
    static {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri internalAudioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //Build.VERSION_CODES.Q==Android 10
        if (isAndroidQ()) {
            pendingValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
            publishedValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
        }


    }
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

  public  static void saveArtwork(Context context, Bitmap artwork, Callback callback) {

      // A null context, bitmap or resolver returns without touching the callback, so callers get
      // no signal in those cases.
      if (context == null || artwork == null) return;

      ContentResolver resolver = context.getContentResolver();
      if (resolver == null) return;

      // getByteCount is the decoded pixel size, not the file size: a 300x300 ARGB_8888 bitmap is
      // 360000 bytes, 351 KB, which falls in the 100 to 500 band and gives factor 2, so the saved
      // image is 150x150.
      int size = (int) (artwork.getByteCount() / 1024);//KB
      int inSampleSize = 1;

      if (size < 100) {
          inSampleSize = 1;
      } else if (size < 500) {
          inSampleSize = 2;
      } else {
          inSampleSize = 4;
      }
      // The millisecond timestamp keeps display names distinct between calls.
      String fileName = "thumbnail_" + System.currentTimeMillis() + ".jpg";
      ContentValues cv = new ContentValues();
      cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);//文件名
      cv.put(MediaStore.Images.Media.DESCRIPTION, "artwork");//描述
      cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");//图片类型
      cv.put(MediaStore.Images.Media.TITLE, fileName);//标题
      String path = "Pictures/image/" + "artwork";
      cv.put(MediaStore.Images.Media.RELATIVE_PATH, path);
      Uri newUri = resolver.insert(imagesUri, cv);
      if (newUri == null) {
          Logger.e("sorry, insert image error!!!");

          callback.failCompress();
          return;
      }

      // try-with-resources closes the stream whether compression succeeds or throws.
      try (OutputStream outputStream = resolver.openOutputStream(newUri)) {

          int quality = 85;//有损压缩质量(0~100)
          Matrix matrix = new Matrix();
          // Scaling both axes by the reciprocal divides width and height by the factor; the filter
          // flag in createBitmap smooths the reduced image.
          matrix.setScale(1 / (float) inSampleSize,
                  1 / (float) inSampleSize);
          artwork = Bitmap.createBitmap(artwork, 0, 0, artwork.getWidth(), artwork.getHeight(), matrix, true);
          artwork.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
          Logger.d("MusicCompat29Utils", "nice!,压缩并写入成功！！！ newUri=" + newUri);

          // The argument is a content URI string, not a filesystem path.
          callback.successCompress(newUri.toString());
      } catch (Throwable e) {

          Logger.d("MusicCompat29Utils", "Error##" + e.getMessage());
          callback.failCompress();

      }

    }



    public interface Callback{
        void successCompress(String path);
        void failCompress();
    }
}
