/*
 * Tests VideoEditor against real media. The ffmpeg and ffprobe programs must be on the PATH. A
 * 3-second clip at 10 fps is generated and fast-clipped from 1000 to 2000 ms. The output must last
 * about one second, and a positive speed must be stored in Prefs under the fast-clip key. Clipping
 * a missing file must fail with the system's "No such file" text, write no output and store no
 * speed.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    /**
     * Each test gets a fresh folder, deleted afterwards, so the in.mp4 and out.mp4 names never
     * clash.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records ClipCallback calls so the test can assert after the fact. success stays null until
     * onFinish runs, which is what await polls for.
     */
    static class Recorder implements ClipCallback {
        boolean started;
        Boolean success;
        String message;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(float progress) {
            // Every reported progress must lie in [0, 1), so a value of exactly 1 fails the test.
            assertTrue(progress >= 0 && progress < 1);
        }

        @Override
        public void onFinish(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        /**
         * Waits at most 600 rounds of 50 ms, about 30 s, idling the main looper each round so a
         * finish posted there can run. It returns without failing on timeout, and the assertions
         * that follow catch a missing finish.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 600 && success == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Runs an external command with stderr merged into stdout and asserts exit code 0, using the
     * collected output as the failure message. Lines are joined with no separator, which keeps
     * ffprobe's single-number answer parseable.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder out = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line);
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    @Test
    public void fastClipCutsToTheAskedLengthAndKeepsTheSpeed() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File input = new File(tmp.getRoot(), "in.mp4");
        File output = new File(tmp.getRoot(), "out.mp4");
        // testsrc at rate 10 for 3 s gives 30 frames. -g 1 makes every frame a keyframe, so a cut
        // at 1000 ms falls exactly on one.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-g", "1", "-c:v", "mpeg4", input.getPath());

        VideoEditor editor = new VideoEditor();
        Recorder recorder = new Recorder();
        editor.fastClipVideo(input.getPath(), 1000, 2000, output.getPath(), recorder);
        recorder.await();
        editor.release();

        assertTrue(recorder.started);
        assertTrue(recorder.message, recorder.success);
        // csv=p=0 prints the bare duration in seconds, for example 1.000000, which parseDouble
        // reads directly.
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", output.getPath()));
        // Cutting 1000 to 2000 ms should give 1.0 s. The 0.15 s tolerance is one and a half frames
        // at 10 fps.
        assertEquals(1.0, seconds, 0.15);
        // The default of -1 can only come back if nothing was stored, so a positive value shows
        // the clip recorded its speed.
        assertTrue(Prefs.getFloat("video_edit_fun_speed_fast_clip", -1) > 0);
    }

    @Test
    public void missingInputEndsInFailure() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File output = new File(tmp.getRoot(), "out.mp4");

        VideoEditor editor = new VideoEditor();
        Recorder recorder = new Recorder();
        editor.clipVideo(new File(tmp.getRoot(), "missing.mp4").getPath(), 0, 1000, output.getPath(), recorder);
        recorder.await();
        editor.release();

        assertFalse(recorder.success);
        // The failure message must carry the operating system's missing-file text, which shows the
        // error came from opening the input.
        assertTrue(recorder.message, recorder.message.contains("No such file"));
        assertFalse(output.exists());
        // This checks the plain-clip key, not the fast-clip one, and a failed clip must leave it
        // unset.
        assertEquals(-1, Prefs.getFloat("video_edit_fun_speed_clip", -1), 0);
    }
}
