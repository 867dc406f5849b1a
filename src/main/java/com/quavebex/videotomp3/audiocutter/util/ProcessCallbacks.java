/*
 * Callbacks for a child process: its output lines, then its exit code.
 */
package com.quavebex.videotomp3.audiocutter.util;

public final class ProcessCallbacks {

    public interface OutputListener {
        void onExit(int exitCode);

        void onOutputLine(String line);
    }
}
