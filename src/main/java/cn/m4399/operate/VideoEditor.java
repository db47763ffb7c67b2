/*
 * Clips a video between two times on a shared Engine, either re-encoding or copying streams, and
 * reports progress and the outcome to an optional callback. Each clip builds an argument array and
 * a SpeedStat, and exportWithListener runs them as a ClipTask. On success the measured speed is
 * saved per mode in Prefs and offered to later tasks as the expected speed. release shuts the
 * engine down, so it should follow the last clip.
 */
package cn.m4399.operate;

import java.io.File;

/**
 * 视频编辑类
 * 裁剪方法
 */
public class VideoEditor {
    private final Engine engine;

    public VideoEditor() {
        // The default engine size is 1.
        this(1);
    }

    public VideoEditor(int size) {
        engine = new Engine(size);
    }

    public ClipTask clipVideo(String input, long from, long to, String output, final ClipCallback callback) {
        ClipRequestBuilder b = new ClipRequestBuilder();
        b.setInput(input);
        b.setStartTime(from);
        b.setEndTime(to);
        b.setKeyFrameInterval(1);
        b.setVideoCodec("libopenh264");
        // Re-encodes to H.264 with AAC audio, forcing a key frame each time output time reaches
        // the next multiple of 5 seconds.
        b.setForceKeyFrames("expr:gte(t,n_forced*5)");
        b.setVsync("vfr");
        b.setAudioCodec("aac");
        b.overwriteOutput();
        b.setOutput(output);

        SpeedStat speedStat = new SpeedStat("clip", input);
        return exportWithListener(b.build(), speedStat, callback);
    }

    /**
     * 快速裁剪
     */
    public ClipTask fastClipVideo(String input, long from, long to, String output, ClipCallback callback) {
        ClipRequestBuilder b = new ClipRequestBuilder();
        b.setInput(input);
        b.setStartTime(from);
        b.setEndTime(to);
        // Stream copy skips re-encoding, which is faster, but cuts can only fall on existing key
        // frames.
        b.setVideoCodec("copy");
        b.setAudioCodec("copy");
        b.overwriteOutput();
        b.setOutput(output);

        SpeedStat speedStat = new SpeedStat("fast_clip", input);
        return exportWithListener(b.build(), speedStat, callback);
    }

    public void release() {
        engine.shutdown();
    }

    private ClipTask exportWithListener(String[] arg, final SpeedStat speedStat, final ClipCallback callback) {

        ClipTask task = new ClipTask(arg, speedStat);
        task.execute(engine, new ProgressListener<ClipResult>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(ClipResult result) {
                // A code of 0 is the only success; any other code still arrives here and is passed
                // on as a failure with its message.
                boolean succeed = result.code == 0;
                if (succeed) {
                    speedStat.recordSpeed(result.elapsed);
                }

                if (callback != null) {
                    callback.onFinish(succeed, result.message);
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.error(error);
                if (callback != null) {
                    callback.onFinish(false, error.getMessage());
                }
            }
        });
        return task;
    }

    private static class SpeedStat implements ClipTask.ClipStats {
        private final String speedKey;
        private final float fileSize;

        public SpeedStat(String prefix, String file) {
            speedKey = "video_edit_fun_speed_" + prefix;

            // File.length gives 0 for a missing file, which makes every recorded speed 0.
            fileSize = new File(file).length();
        }

        @Override
        public float getTotalSize() {
            return fileSize;
        }

        public void recordSpeed(long usedTime) {
            // Bytes per elapsed unit: a 10,485,760-byte file finished in 2048 gives 5120.
            float speed = fileSize / usedTime;
            Prefs.putFloat(speedKey, speed);
        }

        @Override
        public float getExpectedSpeed() {
            // Until a first successful run in this mode, 1024 is assumed.
            return Prefs.getFloat(speedKey, 1024.0F);
        }
    }
}
