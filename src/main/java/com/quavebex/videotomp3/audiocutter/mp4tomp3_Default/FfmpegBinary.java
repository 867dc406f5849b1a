/*
 * Installs an ffmpeg executable from a raw resource into the app's private "bin" directory and
 * runs it as a child process. The constructor does the install, copying only when the file is
 * absent, and stores the resulting path. execute then marks the file executable and starts the
 * process in that directory. It echoes the joined command line to the listener, streams stdout and
 * stderr lines to it from two reader threads, and finally reports the exit code.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Default;

import android.content.Context;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.util.ProcessCallbacks.OutputListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public final class FfmpegBinary {
    public String ffmpegPath;

    public FfmpegBinary(Context context) {
        this.ffmpegPath =
                installBinary(context, "ffmpeg");
    }

    /**
     * Returns the canonical path, or null after deleting a partial file when copying or chmod
     * throws. An existing file is reused as is, so a changed resource is not picked up until that
     * file is removed.
     */
    private static String installBinary(Context context, String binaryName) {
        File f = null;
        try {
            f = new File(context.getDir("bin", Context.MODE_PRIVATE), binaryName);
            if (f.exists()) {
                return f.getCanonicalPath();
            }
            copyAndChmod(context, f, "0755");
            return f.getCanonicalPath();
        } catch (Exception e) {
            f.delete();
        }
        return null;
    }

    private void executeInDir(List<String> commands, OutputListener callback, File parent)
            throws IOException, InterruptedException {
        // Sets owner-only read, write and execute (700) before every run, and waits for it.
        Runtime.getRuntime().exec("chmod 700 " + this.ffmpegPath).waitFor();
        runProcess(commands, callback, parent);
    }

    private static void copyAndChmod(Context context, File file, String mode)
            throws IOException, InterruptedException {
        String abspath = file.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(file);
             InputStream is = context.getResources().openRawResource(R.raw.ffmpeg)) {
            byte[] buffer = new byte[8192];
            while (true) {
                int count = is.read(buffer);
                // read returns -1 at the end of the stream, and a count of 0 is treated as the end
                // too.
                if (count <= 0) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        }
        Runtime.getRuntime().exec("chmod " + mode + " " + abspath).waitFor();
    }

    /**
     * The list goes to ProcessBuilder unchanged, so its first element must be the executable;
     * nothing here prepends ffmpegPath. The call blocks until the process exits and both streams
     * are drained.
     */
    public final void execute(List<String> command, OutputListener outputListener)
            throws IOException, InterruptedException {
        executeInDir(command, outputListener, new File(ffmpegPath).getParentFile());
    }

    private int runProcess(List<String> commands, OutputListener outputListener, File parent)
            throws IOException, InterruptedException {

        int exitValue = -1;
        ProcessBuilder builder = new ProcessBuilder(commands);
        builder.directory(parent);
        StringBuffer cmdbuffer = new StringBuffer();
        Iterator<String> iterator = commands.iterator();
        while (iterator.hasNext()) {
            cmdbuffer.append(iterator.next());
            cmdbuffer.append(' ');
        }
        // The echo line ends with a space: ["ffmpeg", "-i", "a.mp4"] gives "ffmpeg -i a.mp4 ".
        outputListener.onOutputLine(cmdbuffer.toString());
        Process newProcess = builder.start();
        Thread errorThread = new StreamGobbler(newProcess.getErrorStream(), "ERROR", outputListener);
        Thread outputThread = new StreamGobbler(newProcess.getInputStream(), "OUTPUT", outputListener);
        errorThread.start();
        outputThread.start();
        // The reader threads are joined, so every output line reaches the listener before onExit.
        exitValue = newProcess.waitFor();
        errorThread.join();
        outputThread.join();
        outputListener.onExit(exitValue);
        return exitValue;
    }

    /**
     * stdout and stderr are read on separate threads so that neither pipe fills up and stalls the
     * process. Both threads call the same listener, so onOutputLine can run on two threads at
     * once, and lines from the two streams interleave in arrival order.
     */
    final class StreamGobbler
            extends Thread {
        InputStream stream;
        String label;
        OutputListener listener;

        StreamGobbler(InputStream stream, String label, OutputListener listener) {
            this.stream = stream;
            this.label = label;
            this.listener = listener;
        }

        @Override
        public final void run() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (this.listener != null) {
                        this.listener.onOutputLine(line);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
