/*
 * Cancel button of the rename dialog: closes the dialog stored in the adapter's renameDialog
 * field, leaving the file and its label unchanged.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.view.View;

    final class RenameCancelClickListener implements View.OnClickListener
    {

        final MyVideosAdapter adapter;
        RenameCancelClickListener(MyVideosAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view)
        {
            this.adapter.renameDialog.dismiss();
        }
    }
