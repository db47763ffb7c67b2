/*
 * Checks a set of helpers that read from the host app under Robolectric. They cover game center
 * detection and its version before and after a package is installed, the launch channel taken from
 * a marker file, and values held by NativeInfo. The test also covers APK install intents, activity
 * launch, the timestamp format, the authz request body, SwitchBuilder and Announcement parsing.
 * Static caches in AppUtils are reset first, so earlier tests cannot change these answers.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
    @Test
    public void helpersAnswerFromTheHostAppAndItsConfiguration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Without this reset, a version code cached by an earlier test could survive the package
        // install below.
        TestLoop.resetStatics(AppUtils.class);

        assertFalse(AppEnvironment.isGameCenterInstalled());
        // When the package is not installed, the version code is -1.
        assertEquals(-1, AppUtils.getGameBoxVersionCode());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.versionName = "7.2";
        box.versionCode = 720;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        // Once the package is installed in the shadow package manager, the same calls must now see
        // it, which shows they are not cached after the reset.
        shadowOf(app.getPackageManager()).installPackage(box);
        assertTrue(AppEnvironment.isGameCenterInstalled());
        assertEquals(720, AppUtils.getGameBoxVersionCode());
        assertEquals("7.2", AppUtils.getGameBoxVersionName());

        // The presence of this file alone in the files directory selects the "YiWan" launch
        // channel.
        assertTrue(new File(app.getFilesDir(), "com.diskplay.app").createNewFile());
        assertEquals("YiWan", AppUtils.getLaunchChannel());

        NativeInfo.set("key-1", "secret-1", 31, "value-1");
        assertEquals("key-1", AppUtils.getAppKey());
        assertEquals("secret-1", AppUtils.getAppSecret());
        assertEquals(31, AppUtils.getCachedVersionCode());

        File apk = new File(app.getFilesDir(), "update.apk");
        new FileOutputStream(apk).close();
        assertTrue(AppUtils.installApk(apk));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must carry a content URI whose authority is the package name plus
        // ".operate.FileProvider".
        assertEquals("cn.m4399.operate.operate.FileProvider", install.getData().getAuthority());
        // A path to a file that does not exist returns false.
        assertFalse(AppUtils.installApkFromPath(new File(app.getFilesDir(), "none.apk").getPath()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityLauncher.startActivityWithTransition(activity, new Intent("game.OPEN")));
        assertEquals("game.OPEN", shadowOf(activity).getNextStartedActivity().getAction());

        // The timestamp must be exactly 17 digits.
        assertTrue(TimeUtils.timestamp().matches("\\d{17}"));
        AuthzRequest authz = new AuthzRequest("relation", "2", "payload");
        JSONObject body = authz.body();
        assertEquals("authz", body.getString("funcType"));
        // The body has no userCapaid key here, as no user is set in this test.
        assertFalse(body.has("userCapaid"));
        assertTrue(new SwitchBuilder().withContext(app).setEnabled(true).isEnabled());

        Announcement notice = new Announcement();
        notice.parse(new JSONObject("{\"content\":\"维护\",\"id\":\"7\",\"final\":{\"time\":99,\"text\":\"结束\"},"
                + "\"buttons\":[{\"name\":\"知道了\",\"action\":\"close\"}]}"));
        assertEquals(99, notice.finalTime);
        assertEquals("知道了", notice.buttons.name);
        // When the JSON has no link, the link url is an empty string rather than null.
        assertEquals("", notice.link.url);
    }
}
