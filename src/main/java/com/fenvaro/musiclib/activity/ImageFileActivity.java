/*
 * Lists image folders (MediaStore buckets) with the number of images in each, and relays a picked
 * image back to the caller. A CursorLoader queries all external images newest-taken first.
 * loadBuckets folds the rows into one AudioItem per bucket id, and onLoadFinished refreshes the
 * adapter. Tapping a folder opens ImageShowActivity with that bucket id under request code 102.
 * When that activity returns RESULT_OK with data, its "key_cover_path" is copied into this
 * activity's result and this activity finishes. AudioItem fields act as holders here: size keeps
 * an image id, path keeps the bucket id, and trackNumber counts the images.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.media.FileListAdapter;
import app.media.MusicUtils;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.fenvaro.musiclib.model.data.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFileActivity extends Activity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, FileListAdapter.OnFileClickListener {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private FileListAdapter adapter;
    /**
     * The adapter is built with this same list, and loadBuckets refills it in place.
     */
    private List<AudioItem> bucketList = new ArrayList<>();
    /**
     * Keyed by bucket id so each folder yields one entry; it is cleared on every load.
     */
    private HashMap<String, AudioItem> bucketMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.setStatusBarColorRes(this, ColorIds.colorPrimary);
        setContentView(LayoutIds.activity_image_file);
        bindViews();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(this, bucketList);
        recyclerView.setAdapter(adapter);
        // The adapter is assigned first because onLoadFinished calls setItems on it.
        getLoaderManager().initLoader(1, null, this);
        adapter.setOnFileClickListener(this);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.file_recycleView);
        backButton = findViewById(ViewIds.iv_file_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Rebuilds everything from scratch, clearing both collections first so a repeated load does
     * not add to the old counts. A null cursor leaves the list empty.
     */
    private void loadBuckets(Cursor cursor) {
        bucketList.clear();
        bucketMap.clear();
        if (cursor == null) {
            return;
        }
        // moveToFirst goes to the first row, also for a cursor delivered again after a restart, and
        // the column indexes are read once for all rows.
        if (cursor.moveToFirst()) {
            int _data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucket_display_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucket_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int mediaId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            do {
                String path = cursor.getString(_data);
                String name = cursor.getString(bucket_display_name);
                String bucketId = cursor.getString(bucket_id);
                long uri=cursor.getLong(mediaId);

                // The first row seen for a bucket creates its item. Rows come newest-taken first,
                // so the stored id and parent folder belong to that bucket's newest image. For
                // example, three rows with bucket "b1" give one item whose trackNumber is 3.
                AudioItem item = bucketMap.get(bucketId);
                if (item == null) {
                    item = new AudioItem();
                    item.setSize(uri);
                    bucketMap.put(bucketId, item);
                    item.name = name;
                    item.resolveParentFolder(path);
                    item.setPath(bucketId);
                }
                item.trackNumber++;
            } while (cursor.moveToNext());
        }
        // bucketList takes the HashMap's iteration order, not the query's date order.
        Iterator<Map.Entry<String, AudioItem>> iterator = bucketMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AudioItem> entry = iterator.next();
            bucketList.add(entry.getValue());
        }
    }

    @Override
    public void onFileClick(int position) {
        // loadBuckets stored the bucket id through setPath, so getPath returns it here.
        String bucketId = bucketList.get(position).getPath();
        Intent intent = new Intent(this, ImageShowActivity.class);
        intent.putExtra("bucketId", bucketId);
        startActivityForResult(intent, 102);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest photos first; this order decides which row represents each bucket in loadBuckets.
        String sort = MediaStore.Images.Media.DATE_TAKEN + " desc";
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, sort);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadBuckets(data);
        adapter.setItems(bucketList);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or missing data, this activity stays open so another folder can be chosen.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("key_cover_path", data.getStringExtra("key_cover_path"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.iv_file_back) {
            finish();
        }
    }
}
