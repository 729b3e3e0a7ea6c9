/*
 * Searches the web for cover images that match a title, shows the results in a grid, and saves a
 * tapped image as artwork. setupContent builds the grid and starts ImageSearchTask. The task
 * fetches the search page with Jsoup in the background, fills imageUrls through one of two
 * parsers, and gives the list to the adapter on the main thread. Tapping a result makes loadImage
 * download and decode the bitmap on a new thread, then call saveBitmap. saveBitmap writes the
 * image, stores its path in preferences under the "id" extra, and finishes with an "imagePath"
 * result. UiHandler, bound to the main looper, hides the progress bar when it receives message 1,
 * which both failure and success paths send.
 */
package com.fenvaro.musiclib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtworkAdapter;
import app.media.ArtworkSaver;
import app.media.Logger;
import app.media.MusicUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import com.fenvaro.musiclib.model.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class InternetArtWorkActivity extends Activity implements View.OnClickListener, ArtworkAdapter.OnArtworkClickListener {
    private LinearLayout backLayout;
    private TextView noNetText;
    private TextView coverConnectionText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArtworkAdapter adapter;
    /**
     * Shared by the background task, which appends to it, and the adapter, which is built with it.
     * Each search appends to the same list.
     */
    private List<String> imageUrls = new ArrayList<>();
    private ImageSearchTask searchTask;
    /**
     * The "image.search.url" system property can replace this prefix; the encoded title is
     * appended to it.
     */
    private String searchBaseUrl = System.getProperty("image.search.url", "https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=");//网页
    private String title;

    /**
     * Preference key for the saved path, taken from the "id" extra; it defaults to 0.
     */
    private long id = 0;
    /**
     * Caps how many entries parseWebData reads.
     */
    private int maxResults = 21;
    /**
     * Selects the parser and the user agent. False uses parsePhoneData with the plain jsoup agent;
     * true uses parseWebData with the userAgent string below.
     */
    private boolean useWebSearch = false;
    private String userAgent = "Mozilla/5.0 (Windows NT 5.1; en-US) AppleWebKit/535.12 (KHTML, like Gecko) Chrome/22.0.1229.79 Safari/535.12";
    /**
     * Created in setupContent before startSearch. Worker threads use it to post the hide-progress
     * message to the main thread.
     */
    private UiHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
         requestWindowFeature(1);
        // 将标题栏设置为无标题模式
        MusicUtils.setStatusBarColor(this, Color.BLACK);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_internet_art_work);
        bindViews();
        readIntentExtras();
        setupContent();
    }

    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        id = getIntent().getLongExtra("id", 0);
    }

    /**
     * A static class holding only a WeakReference, so a pending search does not keep the activity
     * alive. Each callback resolves the reference and stops if the activity is gone.
     */
    private static class ImageSearchTask extends AsyncTask<Void, Void, List<String>> {
        private WeakReference activityRef;

        public ImageSearchTask(InternetArtWorkActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<String> doInBackground(Void... params) {
            InternetArtWorkActivity activity = (InternetArtWorkActivity) activityRef.get();
            if (activity == null) {
                return null;
            }
            // Any failure while fetching or parsing is logged, and the URLs collected so far are
            // still returned, so partial results can appear.
            try {
                Connection connect = Jsoup.connect(activity.searchBaseUrl + Uri.encode(activity.title));
                connect.userAgent(activity.useWebSearch ? activity.userAgent : "Mozilla/5.0 (jsoup)");
                connect.timeout(15000);
                // 得到整个网页内容赋值
                Document doc = connect.get();
                if (activity.useWebSearch) {
                    activity.parseWebData(doc);
                } else {
                    activity.parsePhoneData(doc);
                }

            } catch (Throwable e) {
                Logger.d(ImageSearchTask.class.getSimpleName(), "--异常1##" + e.getMessage());
            }
            // Returns the activity's own list rather than a copy, so the adapter receives that
            // same instance.
            return activity.imageUrls;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            InternetArtWorkActivity activity = (InternetArtWorkActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // A null or empty result shows the not-found text in noNetText. That view is
            // clickable, and a tap retries through startSearch.
            if (list == null || list.size() == 0) {
                activity.noNetText.setVisibility(View.VISIBLE);
                activity.noNetText.setText(StringIds.internet_no_find);
            } else {
                activity.adapter.setItems(list);
            }
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    private void parsePhoneData(Document doc) {
        try {
            Logger.d(getClass().getSimpleName(), "-查询手机端数据");
            // Takes the src of every img element inside elements that have the given class; this
            // path does not apply maxResults.
            ArrayList<Element> links = doc.getElementsByClass("GpQGbf").select("img");
            for (int i = 0; i < links.size(); i++) {
                String imgUrl = links.get(i).attr("src");
                imageUrls.add(imgUrl);
            }
        } catch (Exception e) {
            Logger.d(getClass().getSimpleName(), "--异常#getPhoneData#" + e.getMessage());
        }
    }

    private void parseWebData(Document doc) {
        try {
            Logger.d(getClass().getSimpleName(), "-查询网页端数据");
            ArrayList<Element> divs = doc.select("div.rg_meta.notranslate");
            if (divs != null) {
                // With 30 matching divs and maxResults 21, 21 are read; with 10 divs, all 10 are
                // read.
                int count = divs.size() > maxResults ? maxResults : divs.size();
                for (int i = 0; i < count; i++) {
                    try {
                        Element div = divs.get(i);
                        String json = div.text();
                        // Each div's text is parsed as JSON and its "ou" field is collected. A div
                        // that is not valid JSON or lacks the field is skipped by the inner catch,
                        // and the loop goes on.
                        JSONObject jsonObject = new JSONObject(json);
                        String oou = jsonObject.getString("ou");
                        imageUrls.add(oou);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

            }
        } catch (Exception e) {
            Logger.d(getClass().getSimpleName(), "--异常#getWebData#" + e.getMessage());
        }
    }

    private void setupContent() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ArtworkAdapter(this, imageUrls);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The link uses the fixed prefix, not searchBaseUrl, so the system-property override does
        // not change it. setMovementMethod on the next line makes the anchor respond to taps.
        coverConnectionText.setText(Html.fromHtml("<a href=\"" + "https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=" + Uri.encode(title) + "\"" + ">" + getResources().getString(StringIds.internet_cover_connection) + "</a> "));
        coverConnectionText.setMovementMethod(LinkMovementMethod.getInstance());
        handler = new UiHandler(this);
        startSearch();
    }


    private void bindViews() {
        backLayout = findViewById(ViewIds.ll_back);
        backLayout.setOnClickListener(this);
        noNetText = findViewById(ViewIds.tv_no_net);
        noNetText.setOnClickListener(this);
        progressBar = findViewById(ViewIds.pb_loading);
        coverConnectionText = findViewById(ViewIds.tv_cover_connection);
        coverConnectionText.setOnClickListener(this);
        recyclerView = findViewById(ViewIds.net_recycler_view);
    }


    private void startSearch() {
        // When offline, no search starts and noNetText shows the no-network message; tapping it
        // calls this method again.
        if (isNetworkAvailable(getApplication())) {
            noNetText.setVisibility(View.GONE);
            searchTask = new ImageSearchTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            noNetText.setVisibility(View.VISIBLE);
            noNetText.setText(StringIds.internet_no_net);
        }

    }


    @Override
    public void onItemClick(View v, int position, String url) {
        // The progress bar stays visible until message 1 reaches UiHandler, or until the activity
        // finishes after a successful save.
        progressBar.setVisibility(View.VISIBLE);
        loadImage(url);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.ll_back) {
            finish();
        } else if (id == ViewIds.tv_no_net) {
            startSearch();

        } else if (id == ViewIds.tv_cover_connection) {
            try {
                Uri uri = Uri.parse("https://www.baidu.com");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable e) {
                Logger.d("", "异常##" + e.getMessage());
            }

        }
    }


    /**
     * Returns true only when an active network exists and reports itself available. A null context
     * or no active network gives false.
     */
    public boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    public void saveBitmap(Bitmap bitmap) {
        // On Q and later, ArtworkSaver does the writing. Its success callback moves to the UI
        // thread to store the preference, set the result and finish; its failure callback only
        // hides the progress bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArtworkSaver.saveArtwork(this, bitmap, new ArtworkSaver.Callback() {
                @Override
                public void successCompress(String path) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceUtils.putPreference(getApplication(), String.valueOf(id), path);
                            Intent intent = new Intent();
                            intent.putExtra("imagePath", path);
                            setResult(RESULT_OK, intent);
                            finish();
                            handler.sendEmptyMessage(1);
                        }
                    });

                }

                @Override
                public void failCompress() {
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            String filePath = "";
            File tempFile;
            // Below Q, the image goes into a "musicPlay2" folder on external storage, created if
            // absent, as a file named with the current milliseconds and ".jpg".
            String sdPath = Environment.getExternalStorageDirectory().getPath() + "/musicPlay2";
            tempFile = new File(sdPath);
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            sdPath = sdPath + "/" + System.currentTimeMillis() + ".jpg";
            filePath = sdPath;

            try {
                FileOutputStream f = new FileOutputStream(new File(sdPath));
                try {
                    // JPEG at quality 100, the highest the compressor accepts.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
                } finally {
                    f.close();
                }
            } catch (Exception e) {
                // On a write failure, the partial file is deleted, the progress bar is hidden, and
                // the method returns before any media scan.
                e.printStackTrace();
                new File(sdPath).delete();
                handler.sendEmptyMessage(1);
                return;
            }

            // 最后通知图库更新
            try {
                // An effectively final copy, so the anonymous listener can capture the path.
                String finalFilePath = filePath;
                // The scan registers the new file with the media store. Its completion callback
                // stores the path, sets the result and finishes. The hide message on the next line
                // is sent right after the scan starts, without waiting for that callback.
                MediaScannerConnection.scanFile(getApplication(), new String[]{filePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                PreferenceUtils.putPreference(getApplication(), String.valueOf(id), finalFilePath);
                                Intent intent = new Intent();
                                intent.putExtra("imagePath", finalFilePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each tap starts its own thread. decodeStream yields null for data it cannot decode, and then
     * nothing is saved and the progress bar is hidden.
     */
    public void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can disconnect it on every path.
                HttpURLConnection conn = null;
                try {
                    URL mImageUrl = new URL(url);
                    conn = (HttpURLConnection) mImageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        // Closed in finally, so the stream is released even if decoding throws.
                        is.close();
                    }
                    if (bitmap == null) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    // Runs saveBitmap on this worker thread; in the Q branch, the success path
                    // switches to the UI thread through runOnUiThread.
                    saveBitmap(bitmap);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    handler.sendEmptyMessage(1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so messages sent from worker threads run on the UI thread. Only
     * what == 1 has an effect: it hides the progress bar. Messages arriving after the activity has
     * been collected are dropped.
     */
    private class UiHandler extends Handler {
        private WeakReference activityRef;

        public UiHandler(InternetArtWorkActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InternetArtWorkActivity activity = (InternetArtWorkActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
