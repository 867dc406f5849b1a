/*
 * Shows the row's popup menu, styled through a themed context, anchored to the holder's anchor
 * view and with the holder handling menu clicks. It then records this row's position in the
 * adapter's selectedPosition for the holder to read.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.quavebex.videotomp3.audiocutter.R;

 final class PopupMenuClickListener implements View.OnClickListener
    {

        final MyVideosAdapter adapter;
        final MyVideosAdapter.VideoViewHolder holder;
        final int position;
        PopupMenuClickListener(final MyVideosAdapter adapter,final MyVideosAdapter.VideoViewHolder holder, final int position){
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public final void onClick(final View view)
        {
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(view.getContext(), R.style.MyPopupMenu), this.holder.popupAnchor);
            popupMenu.inflate(R.menu.popup_my_videos);
            popupMenu.setOnMenuItemClickListener(this.holder);
            popupMenu.show();
            // Assigned after show(); the menu click that reads it can only arrive in a later
            // event.
            this.adapter.selectedPosition = this.position;
        }
    }
