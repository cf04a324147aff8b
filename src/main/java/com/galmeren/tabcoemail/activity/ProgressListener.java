/*
 * Callback contract to show, update and hide a progress display; show and update share one
 * signature of title, content, two totals and a full-download flag.
 */
package com.galmeren.tabcoemail.activity;

import android.content.Context;

public interface ProgressListener {
    void showProgress(Context context, String title, String content, long total,
            long totalHtmlLength, boolean downloadFullEmail);

    void updateProgress(Context context, String title, String content,
            long total, long totalHtmlLength, boolean downloadFullEmail);

    void hideProgress(Context context);
}
