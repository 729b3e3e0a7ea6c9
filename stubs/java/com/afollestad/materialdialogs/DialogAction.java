/*
 * Stand-in for material-dialogs 0.9 (its served build needs the unserved pre-AndroidX support
 * libraries): the dialog's buttons.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
