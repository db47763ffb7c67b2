/*
 * Checks SdkLint against a package manifest built in setUp. That manifest holds every required
 * activity with size change handling, every permission, the record service and the FileProvider.
 * Each test removes or masks entries, runs the lint on an activity and idles the main looper. It
 * then reads the report's issue anchors and the required names the formatted report lists. When
 * showDialog is true, a LintResultDialog must be shown and an "init.check" error report must reach
 * the StubServer.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.m4399.operate.provider.SdkConfig;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkLintTest {
    /**
     * Activity classes the lint requires in the manifest, in the order the report is expected to
     * list them.
     */
    private static final String[] ACTIVITIES = {
            "cn.m4399.operate.component.OperateActivity",
            "cn.m4399.operate.recharge.RechargeActivity",
            "com.alipay.sdk.app.H5PayActivity",
            "cn.com.chinatelecom.account.sdk.ui.AuthActivity",
            "cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity",
            "cn.m4399.operate.account.onekey.cu.CuLoginActivity",
            "cn.m4399.operate.account.onekey.cu.CuPrivacyContentActivity",
            "com.cmic.gen.sdk.view.GenLoginAuthActivity",
            "com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity",
            "com.tencent.cloud.huiyansdkface.facelight.ui.FaceGuideActivity",
            "com.tencent.cloud.huiyansdkface.facelight.ui.FaceProtocalActivity"};
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.GET_TASKS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES};
    private static final String SERVICE = "cn.m4399.operate.video.record.container.RecordService";
    /**
     * Assets the lint looks for; the test application does not contain them, so every run reports
     * them missing.
     */
    private static final String[] ASSETS = {"m4399_ope_fab_hide_animation.gif", "models/face-tracker-v001/yt_model_config.ini"};

    private StubServer server;
    private Application app;
    private PackageInfo info;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Target SDK 34 is set before the lint runs.
        app.getApplicationInfo().targetSdkVersion = 34;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test manifest: everything the lint asks for, each SDK activity handling size changes.
        info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A copy is stored, so a test that changes the manifest's array cannot change the shared
        // constant.
        info.requestedPermissions = PERMISSIONS.clone();
        info.activities = activities(ACTIVITIES, ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_SCREEN_LAYOUT);
        info.services = new ServiceInfo[]{component(new ServiceInfo(), SERVICE)};
        ProviderInfo provider = component(new ProviderInfo(), "android.support.v4.content.FileProvider");
        // Authority is the package name plus ".operate.FileProvider", the same authority the
        // install intent uses in GameHelpersTest.
        provider.authority = app.getPackageName() + ".operate.FileProvider";
        info.providers = new ProviderInfo[]{provider};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills in the fields every manifest component needs, so the lint can match entries by name
     * within this package.
     */
    private <T extends ComponentInfo> T component(T component, String name) {
        component.name = name;
        component.packageName = app.getPackageName();
        component.applicationInfo = info.applicationInfo;
        return component;
    }

    /**
     * Gives each named activity the same configChanges flags, so a test can switch all of them
     * between size aware and not size aware at once.
     */
    private ActivityInfo[] activities(String[] names, int configChanges) {
        ActivityInfo[] infos = new ActivityInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            infos[i] = component(new ActivityInfo(), names[i]);
            infos[i].configChanges = configChanges;
        }
        return infos;
    }

    /**
     * The title and doc URL are always the same; only showDialog changes between tests.
     */
    private static SdkConfig.InspectConfig config(boolean showDialog) {
        SdkConfig.InspectConfig config = new SdkConfig.InspectConfig();
        config.showDialog = showDialog;
        config.title = "SDK lint";
        config.docUrl = "https://doc.example/lint";
        return config;
    }

    /** The required names the report lists, in its order. */
    private static List<String> listed(SdkLint lint, SdkConfig.InspectConfig config) {
        // Every name the lint could list, including READ_EXTERNAL_STORAGE, so a name listed by
        // mistake would also show up in the result.
        List<String> known = new ArrayList<>(Arrays.asList(ACTIVITIES));
        known.addAll(Arrays.asList(PERMISSIONS));
        known.addAll(Arrays.asList(ASSETS));
        known.add(SERVICE);
        known.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listed = new ArrayList<>();
        for (String line : lint.report.formatReport(config).split("\n")) {
            // Report lines that name a required entry start with a tab; other lines are headings
            // or text and are skipped.
            if (line.startsWith("\t") && known.contains(line.substring(1))) {
                listed.add(line.substring(1));
            }
        }
        return listed;
    }

    private static List<String> anchors(SdkLint lint) {
        List<String> anchors = new ArrayList<>();
        for (SdkLint.LintIssue issue : lint.report.issues) {
            anchors.add(issue.anchor);
        }
        return anchors;
    }

    @Test
    public void listsExactlyWhatTheManifestLacksShowsAndReports() throws Exception {
        // ACCESS_WIFI_STATE and REQUEST_INSTALL_PACKAGES are the only permissions left out.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.GET_TASKS};
        List<String> declared = new ArrayList<>(Arrays.asList(ACTIVITIES));
        declared.remove("com.alipay.sdk.app.H5PayActivity");
        declared.remove("com.cmic.gen.sdk.view.GenLoginAuthActivity");
        // Two activities are dropped, and the rest handle only orientation changes without the
        // size flags, which triggers the size mode issue.
        info.activities = activities(declared.toArray(new String[0]), ActivityInfo.CONFIG_ORIENTATION);
        SdkConfig.InspectConfig config = config(true);

        SdkLint lint = new SdkLint(app, false, config);
        lint.run(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Issues come in a fixed order: size mode, activities, permissions, assets.
        assertEquals(Arrays.asList("activity_size_mode", "activities_required", "permissions_required", "assets_required"),
                anchors(lint));
        // Only the missing entries are listed, in issue order: the two activities, then the two
        // permissions, then both assets. The service and READ_EXTERNAL_STORAGE do not appear.
        assertEquals(Arrays.asList("com.alipay.sdk.app.H5PayActivity", "com.cmic.gen.sdk.view.GenLoginAuthActivity",
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES,
                ASSETS[0], ASSETS[1]), listed(lint, config));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LintResultDialog);
        assertTrue(dialog.isShowing());

        StubServer.Request report = null;
        // The report is sent off the test thread, so the test polls up to 100 times at 50 ms,
        // about five seconds, for it to arrive.
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            report = server.last("/playtime/report_error.html");
        }
        assertNotNull(report);
        assertEquals("init.check", report.param("action"));
        // The detail must name the activities issue among the ones found.
        assertTrue(report.param("detail"), report.param("detail").contains("activities_required"));
    }

    @Test
    public void maskFileForcesItsIssueWithEveryRequiredEntry() throws Exception {
        // With this mask file present, the lint raises the activities issue even though the
        // manifest declares every activity.
        FileUtils.writeText(new File(app.getFilesDir(), "sdk_lint_flag"), "1000\n");
        SdkConfig.InspectConfig config = config(false);

        SdkLint lint = new SdkLint(app, false, config);
        lint.run(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // With the full manifest there are no permission or size mode issues; only the masked
        // activities issue and the missing assets remain.
        assertEquals(Arrays.asList("activities_required", "assets_required"), anchors(lint));
        List<String> expected = new ArrayList<>(Arrays.asList(ACTIVITIES));
        expected.addAll(Arrays.asList(ASSETS));
        // The masked issue lists every required activity, not only the missing ones, followed by
        // both assets.
        assertEquals(expected, listed(lint, config));
        // With showDialog false, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
