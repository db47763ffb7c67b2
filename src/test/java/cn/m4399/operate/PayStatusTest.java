/*
 * Checks that PayStatus maps a status code to its subject, icon, colour and success flag. It also
 * checks that setCode and setDetails can be chained, and that a code it does not know falls back
 * to the failed row.
 */
package cn.m4399.operate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayStatusTest {
    @Test
    public void codesMapToTheirRowsAndUnknownCodesToFailure() {
        AppContext.init(RuntimeEnvironment.getApplication());
        PayStatus status = new PayStatus(2);
        // Code 2 is the processing row, and it still counts as success.
        assertTrue(status.isSuccess());
        assertEquals("支付处理中", status.subject);
        assertEquals(ResUtil.getDrawableId("m4399_ope_pay_status_processing"), status.icon);
        assertEquals(ResUtil.getColorId("m4399_ope_pay_status_processing_color"), status.color);

        // setCode returns the status itself, so setDetails can follow; details holds the text of
        // the given string id.
        status.setCode(41).setDetails(ResUtil.getStringId("m4399_ope_pay_history_status_success"));
        assertEquals("支付成功", status.subject);
        assertEquals("成功", status.details);

        // Code 9 matches no row, so it falls back to the failed subject and icon, with isSuccess
        // false.
        status.setCode(9);
        assertEquals("支付失败", status.subject);
        assertEquals(ResUtil.getDrawableId("m4399_ope_pay_status_failed"), status.icon);
        assertFalse(status.isSuccess());
    }
}
