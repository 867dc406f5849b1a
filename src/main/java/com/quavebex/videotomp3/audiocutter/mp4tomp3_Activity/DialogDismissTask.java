/*
 * Runnable that dismisses the progress dialog of the given image-extraction task when run.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

final class DialogDismissTask implements Runnable {
    final mp4tomp3_ExtractImageActivity.ImageExtractTask outer;

    DialogDismissTask(mp4tomp3_ExtractImageActivity.ImageExtractTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // The task's dialog field is read at run time, not at construction, and must be non-null
        // here.
        this.outer.progressDialog.dismiss();
    }
}
