/*
 * Maps a payment status code to display resources: a subject string, an icon and a color. Codes 0
 * to 4 index a static table directly, code 41 uses a separate success row, and any other code
 * falls back to the FAILURE row. setCode and setDetails return this so calls can be chained.
 */
package cn.m4399.operate;

public class PayStatus {
    /**
     * Each row holds four resource ids in this order: subject string, icon drawable, color, and
     * history status string. The rows are built once when the class loads, so the resources must
     * resolve at that point.
     */
    private static final int[][] statusTable = {
            // SUCCEED => code: 0
            {
                    ResUtil.getStringId("m4399_ope_pay_status_success_subject"),
                    ResUtil.getDrawableId("m4399_ope_pay_status_success"),
                    ResUtil.getColorId("m4399_color_primary"),
                    ResUtil.getStringId("m4399_ope_pay_history_status_success")
            },
            // CANCEL => code: 1
            {
                    ResUtil.getStringId("m4399_ope_pay_status_cancelled_subject"),
                    ResUtil.getDrawableId("m4399_ope_pay_status_failed"),
                    ResUtil.getColorId("m4399_ope_pay_status_failed_color"),
                    ResUtil.getStringId("m4399_ope_pay_history_status_unfinished")
            },
            // PROCESSING => code: 2
            {
                    ResUtil.getStringId("m4399_ope_pay_status_processing_subject"),
                    ResUtil.getDrawableId("m4399_ope_pay_status_processing"),
                    ResUtil.getColorId("m4399_ope_pay_status_processing_color"),
                    ResUtil.getStringId("m4399_ope_pay_history_status_unfinished")
            },
            // FAILURE => code: 3
            {
                    ResUtil.getStringId("m4399_ope_pay_status_failed_subject"),
                    ResUtil.getDrawableId("m4399_ope_pay_status_failed"),
                    ResUtil.getColorId("m4399_ope_pay_status_failed_color"),
                    ResUtil.getStringId("m4399_ope_pay_history_status_failed")
            },
            // TIMEOUT => code: 4
            {
                    ResUtil.getStringId("m4399_ope_pay_status_timeout_subject"),
                    ResUtil.getDrawableId("m4399_ope_pay_status_failed"),
                    ResUtil.getColorId("m4399_ope_pay_status_failed_color"),
                    ResUtil.getStringId("m4399_ope_pay_history_status_unfinished")
            },
    };
    // Success status for code: 41
    private static final int[] successStatus = {
            ResUtil.getStringId("m4399_ope_pay_status_success_subject"),
            ResUtil.getDrawableId("m4399_ope_pay_status_success"),
            ResUtil.getColorId("m4399_color_primary"),
            ResUtil.getStringId("m4399_ope_pay_history_status_success")
    };
    public int code;
    public String subject;
    public String details;
    public String tip;
    public int icon;
    public int color;
    private String inquiryUrl;

    public PayStatus(int code) {
        setCode(code);
    }

    public PayStatus setCode(int code) {
        this.code = code;
        int[] status;
        // Code 7 or -1 is out of range and shows the FAILURE row at index 3. Code 41 shows the
        // success row, but isSuccess still returns false for it.
        if (code == 41) {
            // code 41 => success status
            status = successStatus;
        } else {
            // Default: else => idx: 3
            int idx = (code <= -1 || code >= statusTable.length) ? 3 : code;
            status = statusTable[idx];
        }
        // Only the first three entries of the row are applied. The subject is resolved to text
        // here, while icon and color remain resource ids.
        subject = ResUtil.getString(status[0]);
        icon = status[1];
        color = status[2];
        return this;
    }

    public boolean isSuccess() {
        // PROCESSING (2) counts as success along with SUCCEED (0).
        return code == 0 || code == 2;
    }

    /**
     * details is given as a string resource id and stored as resolved text.
     */
    public PayStatus setDetails(int details) {
        this.details = ResUtil.getString(details);
        return this;
    }

    @Override
    public String toString() {
        return "PayStatus{" +
                "code=" + code +
                ", subject='" + subject + '\'' +
                ", details='" + details + '\'' +
                ", tip='" + tip + '\'' +
                ", icon=" + icon +
                ", color=" + color +
                ", inquiryUrl='" + inquiryUrl + '\'' +
                '}';
    }
}
