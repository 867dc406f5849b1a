/*
 * Resolves paths on secondary storage volumes into DocumentFile entries under a tree URI saved in
 * preferences, creating missing folders and the file on the way. It also sends the media scanner
 * broadcast. getDocumentFile finds the volume root through getStorageRoot and
 * getExternalStorageRoots, then walks the saved tree one path segment at a time. The class also
 * has read and write probes for plain files and a channel wrapper.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Default;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {

    /**
     * Asks the media scanner to index the file, and a null path is ignored. The file is resolved
     * under the saved tree first, but the scanner is always given a plain file URI, the only kind
     * it reads.
     */
    public static void notifyMediaScanner(String path, Context context) {
        if (path != null) {
            // Resolving through the tree can create missing folders and an empty file under it as
            // a side effect.
            DocumentFile file = getDocumentFile(new File(path), context);
            if (file == null) {
                file = DocumentFile.fromFile(new File(path));
            }
            Uri localUri = Uri.fromFile(new File(path));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
        }
    }

    /**
     * Returns null when the file lies on no secondary volume, when no "URI" is saved, or when the
     * canonical path can't be read. Up to KitKat it returns a plain file-backed document instead.
     * The saved URI must be a tree for the volume root, because path segments are resolved from
     * its top.
     */
    private static DocumentFile getDocumentFile(File file, Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }
        String storageRootStr = getStorageRoot(file, context);
        if (storageRootStr == null) {
            return null;
        }
        String relativePath = "";
        // stays true if the relative path cannot be computed
        boolean isRoot = true;
        try {
            String canonicalPath = file.getCanonicalPath();
            // Example: root "/storage/sd" and file "/storage/sd/Music/a.mp3" give "Music/a.mp3",
            // where the +1 skips the slash. A file equal to the root resolves to the tree itself.
            if (!storageRootStr.equals(canonicalPath)) {
                relativePath = canonicalPath.substring(storageRootStr.length() + 1);
                isRoot = false;
            }
        } catch (IOException ioException) {
            return null;
        } catch (Exception exception) {
            relativePath = null;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uriString = sharedPreferences.getString("URI", null);
        Uri uri = null;
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }
        if (uri == null) {
            return null;
        }
        DocumentFile document = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri buildDocument =
                    DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            document = DocumentFile.fromTreeUri(context, buildDocument);
        }
        if (isRoot) {
            return document;
        } else {
            // walk down the tree, creating missing folders and the final file
            String[] split = relativePath.split("\\/");
            // For "Music/a.mp3" it looks up "Music" among the root's children and creates that
            // folder if no child matches. It then looks up "a.mp3" inside it and creates an empty
            // file if missing. Matching entries are reused, so repeat calls create no duplicates.
            for (int i = 0; i < split.length; ++i) {
                String name = split[i];
                DocumentFile[] documentFiles = document.listFiles();
                int fileCount = documentFiles.length;
                DocumentFile match = null;
                for (int j = 0; j < fileCount; ++j) {
                    DocumentFile documentFile = documentFiles[j];
                    if (name.equals(documentFile.getName())) {
                        match = documentFile;
                        break;
                    }
                }
                if (match == null) {
                    if (i < split.length - 1) {
                        document = document.createDirectory(split[i]);
                    } else {
                        // The generic MIME type, so the provider keeps the name and its extension.
                        document = document.createFile("application/octet-stream", split[i]);
                    }
                } else {
                    document = match;
                }
            }
            return document;
        }
    }

    /**
     * Returns the first root that is a string prefix of the file's canonical path, or null.
     */
    private static String getStorageRoot(File file, Context context) {
        String[] roots = getExternalStorageRoots(context);
        for (int i = 0; i < roots.length; ++i) {
            try {
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    return roots[i];
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Lists secondary volumes only, skipping the primary app folder. Each other app folder is cut
     * at "/Android/data", so "/storage/sd/Android/data/pkg/files/external" becomes "/storage/sd".
     * Null entries are skipped. When no root remains, a fixed fallback path is returned, so the
     * array is never empty.
     */
    private static String[] getExternalStorageRoots(Context context) {
        List roots = new ArrayList();
        File[] dirs = context.getExternalFilesDirs("external");
        int dirCount = dirs.length;
        for (int i = 0; i < dirCount; ++i) {
            File dir = dirs[i];
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    String root = dir.getAbsolutePath().substring(0, index);
                    try {
                        // If canonicalizing fails, the path is kept as it stands.
                        root = (new File(root)).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    roots.add(root);
                }
            }
        }
        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }
        String[] result = new String[roots.size()];
        return (String[]) roots.toArray(result);
    }

    public static boolean isReadable(File file) {
        if (!file.exists()) {
            return false;
        } else {
            try {
                return file.canRead();
            } catch (SecurityException e) {
                return false;
            }
        }
    }

    /**
     * Probes by opening the file in append mode, which keeps existing content but creates a
     * missing file. A file created by the probe is deleted again before returning. Returns false
     * if the open fails, otherwise the result of canWrite.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();

        try {
            FileOutputStream stream = new FileOutputStream(file, true);

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        boolean canWrite = file.canWrite();
        if (!existed) {
            file.delete();
        }

        return canWrite;
    }

    /**
     * Forwards each call to the wrapped channel, except that read reports any non-positive result,
     * including -1 at end of stream, as 0.
     */
    static public final class ChannelWrapper
            implements ReadableByteChannel {
        ReadableByteChannel delegate;

        @Override
        public int read(ByteBuffer paramByteBuffer)
                throws IOException {
            int result = this.delegate.read(paramByteBuffer);
            if (result > 0) {
                return result;
            }
            return 0;
        }

        @Override
        public boolean isOpen() {
            return this.delegate.isOpen();
        }

        @Override
        public void close()
                throws IOException {
            this.delegate.close();
        }

        public ChannelWrapper(ReadableByteChannel readableByteChannel) {
            this.delegate = readableByteChannel;
        }
    }

}
