/*
 * Two boolean checks a popup consults before letting its dismiss through.
 */
package com.pelnotra.bassbooster.popup;

interface DismissCallback {

  boolean isDismissAllowed();

  boolean isDismissForced();

}
