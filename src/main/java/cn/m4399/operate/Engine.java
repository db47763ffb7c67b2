/*
 * Wraps a fixed thread pool for background jobs and a blocking run() that starts ffmpeg as a child
 * process. Callers submit a job and call run() inside it. The process wait and the output reading
 * then hold a pool thread, not the caller's thread.
 */
package cn.m4399.operate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video engine: a pool of workers that run ffmpeg command lines as processes.
 */
class Engine {
    interface OutputListener {
        void onLine(String line);
    }

    private final ExecutorService workers;

    Engine(int size) {
        workers = Executors.newFixedThreadPool(size);
    }

    void submit(Runnable job) {
        workers.submit(job);
    }

    /**
     * Runs ffmpeg with the given arguments on the calling thread and returns its exit code. Each
     * line ffmpeg writes goes to the listener.
     */
    int run(String[] args, OutputListener listener) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
        command.addAll(Arrays.asList(args));
        // ffmpeg logs to stderr. Merging it into stdout sends those lines to the listener, and the
        // one reader drains both, so the process can't stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                listener.onLine(line);
            }
            return process.waitFor();
        } finally {
            // This also ends the process when reading or the listener throws; after a normal
            // waitFor the process has already exited.
            process.destroy();
        }
    }

    void shutdown() {
        // shutdownNow interrupts running jobs, so a job blocked in waitFor ends with an
        // InterruptedException.
        workers.shutdownNow();
    }
}
