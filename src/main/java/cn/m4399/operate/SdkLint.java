/*
 * Checks at startup that the host app is set up for the SDK: debug flag, file provider, activity
 * size mode, required activities, services, permissions and assets. Each rule records a LintIssue
 * in the shared report when something is missing. showResult then may show a dialog, sends the
 * issues to an error reporter and logs a formatted report. A bit mask read from a file in the
 * app's files directory makes chosen rules report an issue whatever the real state is.
 */
package cn.m4399.operate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.provider.SdkConfig;

public class SdkLint {
    final PackageManager packageManager;
    final String packageName;
    final int targetSdkVersion;
    final boolean debuggable;

    /**
     * Bits: 0x1 debuggable, 0x2 file provider, 0x4 size mode, 0x8 activities, 0x10 services, 0x20
     * permissions, 0x40 assets. A set bit makes that rule report without checking.
     */
    final int lintMask;
    final SdkConfig.InspectConfig inspectConfig;
    final LintReport report;

    public SdkLint(Context context, boolean debuggable, SdkConfig.InspectConfig inspectConfig) {
        this.packageManager = context.getPackageManager();
        this.packageName = context.getPackageName();
        this.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        this.debuggable = debuggable;
        this.lintMask = loadLintMask();
        this.inspectConfig = inspectConfig;
        this.report = new LintReport();
    }

    private int loadLintMask() {
        // The file holds a binary string; for example "101" parses to 5, which forces the
        // debuggable and size-mode issues. A missing, empty or unparsable file gives 0, so no rule
        // is forced.
        final String lintMaskBits = FileUtils.readText(AppContext.filesPath() + "/sdk_lint_flag");
        try {
            if (!TextUtils.isEmpty(lintMaskBits)) {
                Logger.debug("sdk lint mock flag red: %s", lintMaskBits);
                return Integer.parseInt(lintMaskBits.trim(), 2);
            }
        } catch (Throwable ignored) {
        }

        return 0;
    }

    private boolean hasFlag(int mask) {
        // Every bit of mask must be set; each caller passes a single bit.
        return (lintMask & mask) == mask;
    }

    public void run(Activity container) {
        long start = System.currentTimeMillis();
        Logger.debug("Start of SdkLint: %s", this);

        // Every rule runs in this fixed order, which is also the order of issues in the report,
        // dialog and log. The boolean each rule returns is ignored here.
        List<LintRule> rules = new ArrayList<>();
        rules.add(new DebuggableCheck());
        rules.add(new FileProviderCheck());
        rules.add(new ActivitySizeModeCheck());
        rules.add(new ActivitiesCheck());
        rules.add(new ServicesCheck());
        rules.add(new PermissionsCheck());
        rules.add(new AssetsCheck());

        for (LintRule rule : rules) {
            rule.check();
        }

        showResult(container);

        Logger.debug("End of SdkLint, consumed(ms): %s", System.currentTimeMillis() - start);
    }

    void showResult(Activity container) {
        // Nothing is shown, reported or logged when no rule added an issue. The dialog depends on
        // the config, but the error report and the warning log happen whenever there are issues.
        if (report.issues.size() > 0) {
            if (inspectConfig.showDialog) {
                // Show the result in a dialog.
                new LintResultDialog(container, report.issues, inspectConfig).show();
            }

            // Report error and lint result
            ErrorReporter reporter = new ErrorReporter();
            reporter.withAction("init.check");
            reporter.putDetail("issues", report.toJson());
            reporter.report();

            Logger.warn("SDK Lint Result: %s", report.formatReport(inspectConfig));
        }
    }

    @Override
    public String toString() {
        return "SdkLint{" +
                "pkgName='" + packageName + '\'' +
                ", targetSdkVersion=" + targetSdkVersion +
                ", debuggable=" + debuggable +
                ", mask=" + lintMask +
                ", output=" + report +
                '}';
    }

    private interface LintRule {
        /**
         * Returns true when the rule passes. A failing rule returns the result of addIssue, which
         * is always false.
         */
        boolean check();
    }

    private class PermissionsCheck implements LintRule {
        private final String[] requiredPermissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.GET_TASKS,
        };

        @Override
        public boolean check() {
            final LintIssue issue = new LintIssue(
                    "permissions_required",
                    ResUtil.getStringId("m4399_ope_init_issue_permission_required_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_permission_required_desc")
            );
            // With the forced bit set, the whole required list is reported as missing.
            if (hasFlag(0x20 /* 100000 */)) {
                return report.addIssue(issue.addDetails(requiredPermissions));
            }

            // Collects each required permission that the manifest does not request.
            List<String> missed = new ArrayList<>();
            List<String> permissions = ManifestInspector.requestedPermissions(packageManager, packageName);
            for (String permission : requiredPermissions) {
                if (!permissions.contains(permission)) {
                    missed.add(permission);
                }
            }

            // Required additional permission for Oreo and above.
            if (targetSdkVersion >= Build.VERSION_CODES.O && !permissions.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                missed.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            }

            // Required additional permission below Tiramisu (Android 13).
            if (targetSdkVersion < Build.VERSION_CODES.TIRAMISU && !permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                missed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Passes only when nothing is missing. For example, an app targeting API 30 that
            // declares neither extra permission misses both REQUEST_INSTALL_PACKAGES and
            // READ_EXTERNAL_STORAGE, while one targeting API 33 is checked only for the install
            // permission.
            return missed.size() <= 0 || report.addIssue(issue.addDetails(missed));
        }
    }

    private class ServicesCheck implements LintRule {
        private final String[] requiredServices = {
                "cn.m4399.operate.video.record.container.RecordService"};

        @Override
        public boolean check() {
            LintIssue issue = new LintIssue(
                    "services_required",
                    ResUtil.getStringId("m4399_ope_init_issue_service_required_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_service_required_desc")
            );
            // With the forced bit set, every required service is reported.
            if (hasFlag(0x10 /* 10000 */)) {
                return report.addIssue(issue.addDetails(requiredServices));
            }

            // Only the services that ManifestInspector reports as missing become detail lines.
            List<String> missed = ManifestInspector.missingServices(packageManager, packageName, requiredServices);
            return missed.size() == 0 || report.addIssue(issue.addDetails(missed));
        }
    }

    private class ActivitiesCheck implements LintRule {
        private final String[] requiredActivities = {
                "cn.m4399.operate.component.OperateActivity",
                "cn.m4399.operate.recharge.RechargeActivity",

                // For aliPay
                "com.alipay.sdk.app.H5PayActivity",

                // For China Telecom
                "cn.com.chinatelecom.account.sdk.ui.AuthActivity",
                "cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity",

                // For China Unicom
                "cn.m4399.operate.account.onekey.cu.CuLoginActivity",
                "cn.m4399.operate.account.onekey.cu.CuPrivacyContentActivity",

                // For China Mobile
                "com.cmic.gen.sdk.view.GenLoginAuthActivity",

                // For face detectors
                "com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity",
                "com.tencent.cloud.huiyansdkface.facelight.ui.FaceGuideActivity",
                "com.tencent.cloud.huiyansdkface.facelight.ui.FaceProtocalActivity"
        };

        @Override
        public boolean check() {
            LintIssue issue = new LintIssue(
                    "activities_required",
                    ResUtil.getStringId("m4399_ope_init_issue_activity_required_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_activity_required_desc")
            );
            // With the forced bit set, the whole activity list is reported.
            if (hasFlag(0x8 /* 1000 */)) {
                return report.addIssue(issue.addDetails(requiredActivities));
            }

            // Only the activities that ManifestInspector reports as missing become detail lines;
            // the rule passes when that list is empty.
            List<String> missed = ManifestInspector.missingActivities(packageManager, packageName, requiredActivities);
            return missed.size() == 0 || report.addIssue(issue.addDetails(missed));
        }
    }

    private class ActivitySizeModeCheck implements LintRule {
        @Override
        public boolean check() {
            LintIssue issue = new LintIssue(
                    "activity_size_mode",
                    ResUtil.getStringId("m4399_ope_init_issue_activity_size_mode_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_activity_size_mode_desc")
            );
            if (hasFlag(0x4 /* 100 */)) {
                return report.addIssue(issue);
            }

            // Uses SystemInfo.sdkInt rather than targetSdkVersion; below N (API 24) the rule
            // passes without inspecting the manifest.
            if (SystemInfo.sdkInt < Build.VERSION_CODES.N) {
                return true;
            }
            return ManifestInspector.hasValidSizeMode(packageManager, packageName) || report.addIssue(issue);
        }
    }

    private class FileProviderCheck implements LintRule {

        @Override
        public boolean check() {
            // The FileProvider is must when sdk target version is 24+
            final String fileProvider = packageName + ".operate.FileProvider";
            // For package a.b the expected authority is a.b.operate.FileProvider. That authority
            // and the provider class name are passed as format arguments for the description.
            LintIssue issue = new LintIssue(
                    "file_provider",
                    ResUtil.getStringId("m4399_ope_init_issue_file_provider_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_file_provider_desc"),
                    "cn.m4399.operate.OpeFileProvider",
                    fileProvider
            );
            if (hasFlag(0x2 /* 10 */)) {
                return report.addIssue(issue);
            }

            // Apps targeting below API 24 pass without a lookup; otherwise the result depends on
            // ManifestInspector.hasFileProvider.
            return targetSdkVersion < Build.VERSION_CODES.N || ManifestInspector.hasFileProvider(packageManager, packageName) ||
                    report.addIssue(issue);
        }
    }

    private class DebuggableCheck implements LintRule {

        @Override
        public boolean check() {
            // Reports when the debuggable argument is true or the forced bit is set; this rule
            // adds no detail lines.
            if (debuggable || hasFlag(0x1 /* 1 */)) {
                return report.addIssue(new LintIssue(
                        "debuggable_flag",
                        ResUtil.getStringId("m4399_ope_init_issue_debug_state_subject"),
                        ResUtil.getStringId("m4399_ope_init_issue_debug_state_desc")
                ));
            }

            return true;
        }
    }

    private class AssetsCheck implements LintRule {
        private final String[] requiredAssets = new String[]{
                "m4399_ope_fab_hide_animation.gif",
                "models/face-tracker-v001/yt_model_config.ini"
        };

        @Override
        public boolean check() {
            final LintIssue issue = new LintIssue(
                    "assets_required",
                    ResUtil.getStringId("m4399_ope_init_issue_assets_required_subject"),
                    ResUtil.getStringId("m4399_ope_init_issue_assets_required_desc")
            );
            if (hasFlag(0x40 /* 1000000 */)) {
                return report.addIssue(issue.addDetails(requiredAssets));
            }

            // Asset paths are relative, and one of them lies inside a models subfolder.
            List<String> absentAssets = ManifestInspector.missingAssets(requiredAssets);
            return absentAssets.size() <= 0 || report.addIssue(issue.addDetails(absentAssets));

        }
    }

    static class LintReport {
        /**
         * Filled by the rules in run order, then read by showResult, the dialog, toJson and
         * formatReport.
         */
        List<LintIssue> issues = new ArrayList<>();

        boolean addIssue(LintIssue issue) {
            issues.add(issue);
            // Always returns false, so a rule can use report.addIssue(...) directly as its failing
            // result.
            return false;
        }

        String toJson() {
            // Builds one object per issue holding its anchor, resolved name and description;
            // detail lines are left out. On a JSON error it returns "{}", an object rather than an
            // array.
            try {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < issues.size(); i++) {
                    LintIssue issue = issues.get(i);
                    JSONObject dto = new JSONObject();
                    dto.put("anchor", issue.anchor);
                    dto.put("name", issue.name);
                    dto.put("desc", issue.description);
                    arr.put(i, dto);
                }

                return arr.toString();
            } catch (Exception e) {
                return "{}";
            }
        }

        String formatReport(SdkConfig.InspectConfig config) {
            // Starts with the config title. Each issue then adds a line "name: docUrl#anchor", a
            // tab-indented description, and its detail lines, which already carry their own
            // newline and tab.
            StringBuilder builder = new StringBuilder(config.title);
            for (int i = 0; i < issues.size(); i++) {
                LintIssue issue = issues.get(i);
                builder.append("\n")
                        .append(issue.name).append(": ")
                        .append(issue.withAnchor(config.docUrl))
                        .append("\n\t")
                        .append(issue.description)
                        .append(issue.details.length() == 0 ? "" : issue.details);
            }

            return builder.toString();
        }
    }

    static class LintIssue {
        /**
         * Detail lines build up across addDetails calls, each prefixed with a newline and a tab.
         */
        private final StringBuilder details = new StringBuilder();
        String anchor;
        String name;
        String description;

        /**
         * name and desc are string resource ids resolved right away; args fill placeholders only
         * in the description.
         */
        LintIssue(String anchor, int name, int desc, Object... args) {
            this.anchor = anchor;
            this.name = resolveText(name);
            this.description = resolveText(desc, args);
        }

        private String resolveText(int resId, Object... args) {
            return ResUtil.format(resId, args);
        }

        /**
         * Same behavior as the array overload below, for lists such as the missing-item results.
         */
        LintIssue addDetails(Iterable<? extends CharSequence> items) {
            for (CharSequence item : items) {
                details.append("\n\t").append(item);
            }
            return this;
        }

        LintIssue addDetails(String[] items) {
            for (String item : items) {
                details.append("\n\t").append(item);
            }
            return this;
        }

        String withAnchor(String requirement) {
            // For example, doc URL D and anchor "assets_required" give D#assets_required, which
            // points at that rule's section.
            return requirement + "#" + anchor;
        }
    }
}
