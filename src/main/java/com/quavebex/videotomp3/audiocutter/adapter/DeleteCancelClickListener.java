/*
 * Negative-button handler for the delete confirmation dialog that only dismisses it, so the file,
 * the media store and the video list all stay unchanged.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.content.DialogInterface;

final class DeleteCancelClickListener implements DialogInterface.OnClickListener{

        final MyVideosAdapter adapter;
        DeleteCancelClickListener(MyVideosAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }
