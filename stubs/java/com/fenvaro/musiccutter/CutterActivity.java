package com.fenvaro.musiccutter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the song cutter, a separate program that is not here. It shows the song it was
 * given and cuts nothing: "Save" answers RESULT_SAVED (the code the app reloads its list on),
 * Back answers RESULT_CANCELED.
 */
public class CutterActivity extends Activity {
    public static final String EXTRA_SONG_ID = "song_id";
    public static final String EXTRA_PATH = "song_path";
    public static final String EXTRA_TITLE = "song_title";
    public static final int RESULT_SAVED = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE) + "\n" + getIntent().getStringExtra(EXTRA_PATH));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            setResult(RESULT_SAVED);
            finish();
        });
        layout.addView(title);
        layout.addView(save);
        setContentView(layout);
    }
}
