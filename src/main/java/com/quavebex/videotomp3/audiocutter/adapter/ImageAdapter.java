/*
 * Fills an AdapterView with image files. Each view shows the file name and a Glide-loaded picture,
 * and tapping it opens the photo viewer with the whole list and its position. The more button
 * opens a popup whose clicks the adapter itself handles: delete, location, share and view. The
 * popup stores the row in selectedPosition, and every menu action then reads it. A delete removes
 * the entry from the list, refreshes the adapter and calls the activity's onListChanged.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyImagesActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_PhotoViewActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ImageAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    /**
     * Owning screen, used for inflating rows, as context for Glide and dialogs, and for
     * onListChanged.
     */
    mp4tomp3_MyImagesActivity activity;
    /**
     * Built once and reused for every location dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Replaced in the constructor by the caller's list object, so a delete here also shrinks the
     * caller's list.
     */
    ArrayList<FileInfo> imageList = new ArrayList<FileInfo>();
    /**
     * Index of the row whose popup was opened last; read by onMenuItemClick.
     */
    int selectedPosition;

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public ImageAdapter(mp4tomp3_MyImagesActivity activity, ArrayList<FileInfo> imagelist) {
        this.activity = activity;
        this.imageList = imagelist;
        this.dialogBuilder = new AlertDialog.Builder(this.activity);
    }

    public int getCount() {
        return this.imageList.size();
    }

    public Object getItem(int position) {
        return this.imageList.get(position);
    }

    /**
     * Reuses convertView and inflates only when it is null. Text, image and listeners are set
     * again on every call, so a recycled view shows its current position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.mp4tomp3_images_item, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.image_my_images);
        // If setting the title fails, the error is printed and the view keeps its earlier text.
        try {
            ((TextView) convertView.findViewById(R.id.txtTitle_my_images)).setText(this.imageList.get(position).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView image_More = (ImageView) convertView.findViewById(R.id.image_my_images_more);
        ((LinearLayout) convertView.findViewById(R.id.linear111)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ImageAdapter.this.activity, mp4tomp3_PhotoViewActivity.class);
                intent.putExtra("list", ImageAdapter.this.imageList);
                intent.putExtra("position", position);
                ImageAdapter.this.activity.startActivity(intent);
            }
        });
        // Glide shows the placeholder drawable until the file at the stored path has loaded.
        Glide.with(this.activity).load(Uri.fromFile(new File(this.imageList.get(position).path))).placeholder(R.drawable.my_image_logo).into(img);
        image_More.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(
                        v.getContext(), R.style.MyPopupMenu), v);
                popupMenu.inflate(R.menu.popup_my_images);
                popupMenu.setOnMenuItemClickListener(ImageAdapter.this);
                popupMenu.show();
                // Stored when the popup opens, so the menu handler below acts on this row.
                selectedPosition = position;
            }
        });
        return convertView;
    }

    // Handles the actions of the image popup menu
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_image_delete:
                // Path and index are captured when delete is chosen, so the confirmation is not
                // affected by later popups.
                final String path = this.imageList.get(this.selectedPosition).path;
                final int data = this.selectedPosition;
                final AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
                alertDialog.setTitle("Delete Image");
                alertDialog.setMessage("Are You Sure Want To Delete Image?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file_delete = new File(path.toString());
                        // The row is removed only when the file was deleted. Otherwise, gone or
                        // refused, a failure toast is shown.
                        if (file_delete.delete()) {
                            ContentResolver contentResolver = activity.getContentResolver();
                            Uri contentUri = MediaStore.Files.getContentUri("external");
                            String filePath = null;
                            try {
                                filePath = file_delete.getCanonicalPath();
                            } catch (IOException e) {
                                filePath = file_delete.getAbsolutePath();
                            }
                            // The MediaStore row is matched on its file path. The canonical path is tried
                            // first; the absolute path is tried only if nothing was removed and
                            // the two paths differ.
                            if (contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath}) == 0) {
                                if (!file_delete.getAbsolutePath().equals(filePath)) {
                                    contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file_delete.getAbsolutePath()});
                                }
                            }
                            // Removes by the captured index after the file and its MediaStore row
                            // are gone.
                            imageList.remove(data);
                            try {
                                ImageAdapter.this.notifyDataSetChanged();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            activity.onListChanged();
                            Toast.makeText(activity, "Image Delete Successfully...", Toast.LENGTH_SHORT).show();
                            // A rescan of the deleted path, with a callback that does nothing.
                            MediaScannerConnection.scanFile(activity, new String[]{file_delete.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        } else {
                            Toast.makeText(activity, "Image Does Not Delete...", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

                break;
            case R.id.popup_image_detail:
                // The shared builder is reused, so each call replaces the message and OK button
                // set last time.
                this.dialogBuilder.setMessage(this.imageList.get(this.selectedPosition).path).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = this.dialogBuilder.create();
                alert.setTitle("Image Location");
                alert.show();

                break;
            case R.id.popup_image_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Shares a file Uri built straight from the stored path, with the system chooser.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.imageList.get(this.selectedPosition).path)));
                this.activity.startActivity(Intent.createChooser(shareIntent, "Share Image !!!"));

                break;
            case R.id.popup_image_view:
                // The same extras as a tap on the view: the full list and the chosen index.
                Intent intent = new Intent(this.activity, mp4tomp3_PhotoViewActivity.class);
                intent.putExtra("list", this.imageList);
                intent.putExtra("position", this.selectedPosition);
                this.activity.startActivity(intent);

                break;
        }
        return false;
    }
}
