/*
 * Shows every image of one bucket in a three-column grid and relays a pick back to the caller.
 * bucketId comes from the intent, and the loader selects that bucket's rows, newest-added first.
 * onLoadFinished copies the rows' _ID values into imageIds and passes the array to the adapter.
 * Tapping a cell opens ImageDetailActivity with the whole id array and the tapped position. A
 * RESULT_OK reply is passed on as "key_cover_path", and then this activity finishes.
 */
package com.fenvaro.musiclib.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.media.ImageListAdapter;
import app.media.Logger;
import app.media.MusicUtils;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ImageShowActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ImageListAdapter.OnImageClickListener {

    private RecyclerView recyclerView;
    private ImageView backButton;
    private ImageListAdapter adapter;
    /**
     * Only onLoadFinished fills this; it stays null until the first load delivers a cursor.
     */
    private long[] imageIds;
    private String bucketId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.setStatusBarColorRes(this, ColorIds.colorPrimary);
        setContentView(LayoutIds.activity_image_show);
        bindViews();
        // Must run before setupRecycler, because initLoader leads to onCreateLoader, which binds
        // bucketId as the selection argument.
        readBucketId();
        setupRecycler();

    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // imageIds is still null at this point; the loaded ids reach the adapter through
        // setImageIds.
        adapter = new ImageListAdapter(this, imageIds);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(1, null, this);
        adapter.setOnImageClickListener(this);

    }

    private void readBucketId() {
        bucketId = getIntent().getStringExtra("bucketId");
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.image_recyclerView);
        backButton = findViewById(ViewIds.iv_show_back);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onImageClick(int position) {
        try {
            Intent intent = new Intent(this, ImageDetailActivity.class);
            // The grid and the detail pager both index the same array, so the tapped position
            // points to the same image in both.
            intent.putExtra("imageList", imageIds);
            intent.putExtra("clickPosition", position);
            startActivityForResult(intent,102);
        } catch (Throwable e) {
            Logger.d("ImageShowActivity", "异常##" + e.getMessage());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sort = MediaStore.Images.Media.DATE_ADDED + " desc";
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA};
        // bucketId binds to the "=?" placeholder, limiting rows to one folder.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,MediaStore.Images.Media.BUCKET_ID + "=? ", new String[]{bucketId}, sort);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Allocates an array of the cursor's row count and fills it in cursor order. If data is
        // null, imageIds keeps its earlier value (null on the first load), and that value still
        // goes to the adapter.
        if (data != null) {
            int count = data.getCount();
            imageIds = new long[count];
            int i = 0;
            if (data.moveToFirst()) {
                int _data = data.getColumnIndex(MediaStore.Images.Media.DATA);
                int date_added = data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int mediaId = data.getColumnIndex(MediaStore.Images.Media._ID);
                int stringColumn = data.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    String path = data.getString(_data);
                    long time = data.getLong(date_added);
                    long imageId = data.getLong(mediaId);
                    String dataPath = data.getString(stringColumn);

                    // Keeps writes inside the array sized from getCount.
                    if (i < count) {
                        imageIds[i] = imageId;
                        i++;
                    }
                } while (data.moveToNext());
            }

        }
        adapter.setImageIds(imageIds);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel leaves the grid open so a different image can be chosen.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent intent =new Intent();
            intent.putExtra("key_cover_path", data.getStringExtra("key_cover_path"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.iv_show_back){
            finish();
        }
    }
}
