/*
 * Shows a swipeable pager of images identified by MediaStore row ids, opened at a chosen position,
 * and returns the picked image to its caller. onCreate binds the views, reads the id array and
 * start index from the launching intent, then builds the pager, and onPageSelected keeps
 * currentPosition in step with each swipe. Tapping the OK view turns the id at currentPosition
 * into a "key_cover_path" string and finishes with RESULT_OK. On Q and later that string is a
 * content URI; on older systems it is a file path found by getImagePath. The back view finishes
 * without setting a result.
 */
package com.fenvaro.musiclib.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.media.ZoomPagerAdapter;
import app.media.Logger;
import app.media.MusicUtils;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ImageDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Base URI that an image id is appended to on Q and later; for example, id 42 gives this URI
     * followed by "/42".
     */
    public static final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private ImageView okButton;
    private ImageView backButton;
    private ViewPager viewPager;

    /**
     * Ids from the "imageList" extra; the field is null when the extra is missing, and onClick
     * checks for that before indexing.
     */
    private long[] imageIds;
    private String coverPath;
    private int startPosition = 0;
    private ZoomPagerAdapter adapter;
    /**
     * Index of the page on screen; it starts at startPosition and only onPageSelected changes it
     * afterwards.
     */
    private int currentPosition = 0;

    /**
     * Reads the DATA column of the one image row whose _ID equals id. Returns null when context or
     * resolver is null, when no row matches, or when the query throws; a thrown error is logged,
     * not rethrown. The finally block closes the cursor on every path.
     */
    public static String getImagePath(Context context, long id) {
        if (context == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The id goes in as a selection argument, so it binds to the "= ?" placeholder instead
            // of being joined into the SQL text.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // 获取图片的绝对路径
                    int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(dataIdx);
                    return path;
                }
            }
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.setStatusBarColorRes(this, ColorIds.black);
        setContentView(LayoutIds.activity_image_detail);
        bindViews();
        // Must run before setupViewPager, which passes imageIds to the adapter and startPosition
        // to setCurrentItem.
        readIntentExtras();
        setupViewPager();
    }

    private void readIntentExtras() {
        imageIds = getIntent().getLongArrayExtra("imageList");
        startPosition = getIntent().getIntExtra("clickPosition", 0);
        currentPosition = startPosition;
    }

    private void setupViewPager() {
        adapter = new ZoomPagerAdapter(this, imageIds);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews() {
        viewPager = findViewById(ViewIds.view_pager);
        backButton = findViewById(ViewIds.iv_detail_back);
        backButton.setOnClickListener(this);
        okButton = findViewById(ViewIds.iv_detail_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == ViewIds.iv_detail_back) {
            finish();
        } else if (i == ViewIds.iv_detail_ok) {
            // Prevents indexing past the array; with 3 ids, positions 0 to 2 pass. When the check
            // fails, the tap does nothing and the activity stays open.
            if (imageIds != null && imageIds.length > currentPosition) {
                Intent intent = new Intent();
                // On Q and later the result is a content URI string built from the id; below Q it
                // is the DATA path read from the media store.
                if (Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.Q) {
                    intent.putExtra("key_cover_path",
                            ContentUris.withAppendedId(contentUri, imageIds[currentPosition]).toString());
                } else {
                    coverPath = getImagePath(this, imageIds[currentPosition]);
                    // A null path becomes an empty string, so the extra is always a non-null
                    // string.
                    intent.putExtra("key_cover_path", coverPath == null ? "" : coverPath);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
