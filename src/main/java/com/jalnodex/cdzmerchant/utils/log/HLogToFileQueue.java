/*
 * A single background thread takes lines from a blocking queue and appends them to hsd.log in the
 * app's files directory. getInstance creates the writer and its thread lazily. add only enqueues,
 * so callers never wait on the disk.
 */
package com.jalnodex.cdzmerchant.utils.log;

import com.jalnodex.cdzmerchant.app.HSDApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes log lines to the app's log file on a thread of its own; stop() ends the thread once
 * what is queued is written, and the next getInstance starts a new one.
 */
public class HLogToFileQueue implements Runnable {
    /**
     * A distinct String object: the loop compares by reference, so a logged line that reads stop
     * does not end the thread.
     */
    private static final String STOP = new String("stop");
    private static HLogToFileQueue instance;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private final File file;
    private final Thread thread = new Thread(this, "HLogToFileQueue");

    private HLogToFileQueue(File file) {
        this.file = file;
        thread.start();
    }

    public static synchronized HLogToFileQueue getInstance() {
        if (instance == null) {
            instance = new HLogToFileQueue(new File(HSDApplication.getInstance().getFilesDir(), "hsd.log"));
        }
        return instance;
    }

    public void add(String line) {
        lines.add(line);
    }

    public void stop() {
        // Cleared under the class lock that getInstance uses, so a concurrent getInstance either
        // sees this instance or makes a new one.
        synchronized (HLogToFileQueue.class) {
            if (instance == this) {
                instance = null;
            }
        }
        lines.add(STOP);
        try {
            // Waits until every line queued before the marker is written.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            // Opened in append mode, so lines from earlier runs are kept.
            Writer writer = new FileWriter(file, true);
            try {
                for (String line = lines.take(); line != STOP; line = lines.take()) {
                    writer.write(line + "\n");
                    // Flushed after each line, so the file is current even if the process dies.
                    writer.flush();
                }
            } finally {
                writer.close();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
