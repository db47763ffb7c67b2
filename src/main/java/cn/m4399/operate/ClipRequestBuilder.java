/*
 * Collects ffmpeg options into two lists and keeps the two file paths, then flattens them in
 * build(). Options in the input list go before -i, and options in the output list go after it and
 * before the output path. The setters may come in any order. The only order that changes the
 * result is among setters of the same list, since each appends to it. Both paths are added as they
 * stand.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the ffmpeg arguments of a clip. Times are in milliseconds; the cut is made on the input
 * side, so the output runs from the start time to the end time.
 */
class ClipRequestBuilder {
    /**
     * Only -ss and -to land here, so the cut applies to reading the input.
     */
    private final List<String> input = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private String inputFile;
    private String outputFile;

    void setInput(String file) {
        inputFile = file;
    }

    void setStartTime(long ms) {
        input.add("-ss");
        input.add(seconds(ms));
    }

    void setEndTime(long ms) {
        input.add("-to");
        input.add(seconds(ms));
    }

    void setKeyFrameInterval(int frames) {
        add("-g", String.valueOf(frames));
    }

    void setVideoCodec(String codec) {
        add("-c:v", codec);
    }

    void setForceKeyFrames(String expr) {
        add("-force_key_frames", expr);
    }

    void setVsync(String mode) {
        add("-vsync", mode);
    }

    void setAudioCodec(String codec) {
        add("-c:a", codec);
    }

    void overwriteOutput() {
        output.add("-y");
    }

    void setOutput(String file) {
        outputFile = file;
    }

    String[] build() {
        // Example: start 1500, end 4000, codec libx264 and overwrite give -ss 1.500 -to 4.000 -i
        // in -c:v libx264 -y out.
        List<String> args = new ArrayList<>(input);
        args.add("-i");
        args.add(inputFile);
        args.addAll(output);
        args.add(outputFile);
        return args.toArray(new String[0]);
    }

    private void add(String key, String value) {
        output.add(key);
        output.add(value);
    }

    private static String seconds(long ms) {
        // Locale.US keeps the decimal point a dot on any device locale; 1500 ms becomes 1.500.
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
