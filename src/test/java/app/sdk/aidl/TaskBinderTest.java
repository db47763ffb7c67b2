/*
 * Checks the TaskBinder proxy against the stub TaskService. A callback is registered, a task is
 * cancelled, the callback is unregistered and the task is cancelled again. Every result the
 * callback receives is collected in order.
 */
package app.sdk.aidl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.gamecenter.TaskService;

@RunWith(RobolectricTestRunner.class)
public class TaskBinderTest {

    @Test
    public void proxyRegistersGetsResultsAndCancels() throws Exception {
        final List<String> results = new ArrayList<>();
        SdkTaskCallback.Stub callback = new SdkTaskCallback.Stub() {
            @Override
            public void onTaskResult(String result) {
                results.add(result);
            }
        };
        TaskBinder binder = TaskBinder.Stub.asInterface(new TaskService());
        binder.registerCallback(callback);
        binder.cancelTask();
        binder.unregisterCallback(callback);
        binder.cancelTask();
        // Exactly two results arrive, both while the callback is registered; the cancel after
        // unregisterCallback must add nothing.
        assertEquals(Arrays.asList("{\"state\":\"running\"}", "{\"state\":\"cancelled\"}"), results);
    }
}
