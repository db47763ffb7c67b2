/*
 * Shows the lint issues in a message dialog with one button that has no click listener. The title
 * comes from config.title and the body from the SdkLint report.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.List;

import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.provider.SdkConfig;

/**
 * Lists the lint issues of the host app: each issue's name, documentation link, description and
 * details, under the configured title.
 */
class LintResultDialog extends MessageDialog {
    LintResultDialog(Activity activity, List<SdkLint.LintIssue> issues, SdkConfig.InspectConfig config) {
        super(activity, new BaseDialog.DialogBuilder().setTitle(config.title).setButton(ResUtil.getString("m4399_ope_init_issue_confirm"), null),
                format(issues, config));
    }

    /**
     * substring drops as many leading characters as config.title has, and trim removes the
     * whitespace left between the title and the issue list.
     */
    private static String format(List<SdkLint.LintIssue> issues, SdkConfig.InspectConfig config) {
        SdkLint.LintReport report = new SdkLint.LintReport();
        report.issues = issues;
        // The report text starts with the title, which the dialog shows as its own title.
        return report.formatReport(config).substring(config.title.length()).trim();
    }
}
