package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog; its caller adds the content.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
