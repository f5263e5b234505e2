/*
 * Holds one final reference to a ZSFormViewActivity.
 */
package com.garnenor.homeloader.app;

final class ActivityHolder {
    final ZSFormViewActivity activity;

    ActivityHolder(ZSFormViewActivity callerActivity) {
        activity = callerActivity;
    }
}
