package com.fenvaro.musicwidgetlib.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the list widget's rows: the play queue, through ListRemoteViewsFactory.
 */
public class MyPlaylistWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }
}
