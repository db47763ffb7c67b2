/*
 * Runs one argument array on an Engine worker and reports start, progress, success or error to a
 * listener. Each report is posted to the main looper, so the listener always runs on the main
 * thread. The worker blocks in Engine.run. Every output line updates the last non-blank line kept
 * for the result and posts a new progress value. A nonzero exit code still arrives through
 * onSuccess inside ClipResult; only a thrown exception reaches onError.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

/**
 * One clip run on the engine. The progress is estimated from the elapsed time against the time the
 * last recorded speed predicts for the input size, and stays below 1 until the engine ends.
 */
public class ClipTask {
    /**
     * The ratio of size to speed is divided into elapsed milliseconds, so the two must be in units
     * that make it a duration in milliseconds.
     */
    interface ClipStats {
        float getTotalSize();

        float getExpectedSpeed();
    }

    private final String[] args;
    private final ClipStats stats;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ClipTask(String[] args, ClipStats stats) {
        this.args = args;
        this.stats = stats;
    }

    void execute(final Engine engine, final ProgressListener<ClipResult> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        engine.submit(new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                final float expected = stats.getTotalSize() / stats.getExpectedSpeed();
                // A one-element array lets the anonymous listener change a value that the
                // enclosing code reads after run returns.
                final String[] lastLine = {null};
                try {
                    final int code = engine.run(args, new Engine.OutputListener() {
                        @Override
                        public void onLine(String line) {
                            if (line.trim().length() > 0) {
                                lastLine[0] = line.trim();
                            }
                            // Example: with expected 20000 and 5000 ms gone, progress is 0.25;
                            // from 19800 ms on, the cap holds it at 0.99 until the process ends.
                            final float progress = Math.min((System.currentTimeMillis() - start) / expected, 0.99F);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    });
                    final ClipResult result = new ClipResult(code, lastLine[0], System.currentTimeMillis() - start);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
