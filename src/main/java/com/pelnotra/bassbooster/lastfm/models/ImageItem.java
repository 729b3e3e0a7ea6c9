/*
 * One image entry, whose text value is stored under the JSON key #text.
 */
package com.pelnotra.bassbooster.lastfm.models;

import com.google.gson.annotations.SerializedName;

public class ImageItem {

    @SerializedName("#text")
    public String text;
}
