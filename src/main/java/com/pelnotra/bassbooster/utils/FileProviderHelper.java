package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderHelper {

    /**
     * A content URI for the file from the app's FileProvider (authority package + ".fileprovider").
     * The MIME type is the caller's and plays no part in the URI.
     */
    public static Uri getUriForFile(Context context, String mimeType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
