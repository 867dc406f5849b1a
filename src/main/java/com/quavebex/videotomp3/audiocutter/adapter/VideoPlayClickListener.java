/*
 * Row tap handler that opens the player activity with the tapped item's file path. The path is
 * read from the adapter's list at click time, using the position captured when the row was bound.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.content.Intent;
import android.view.View;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;

    final class VideoPlayClickListener implements View.OnClickListener
    {

        final int position;
        final MyVideosAdapter adapter;
        VideoPlayClickListener(final MyVideosAdapter adapter, final int position){
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(View view)
        {
            final Intent intent = new Intent(adapter.activity, mp4tomp3_VideoPlayActivity.class);
            // The extra named videoposition holds a path, matching the popup's play action.
            intent.putExtra("videoposition", this.adapter.videoList.get(this.position).filePath);
            this.adapter.activity.startActivity(intent);
        }
    }
