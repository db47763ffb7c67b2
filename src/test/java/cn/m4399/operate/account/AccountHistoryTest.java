/*
 * Tests AccountHistory's comma-joined account list. A single account is stored alone with no
 * comma. Newer names come first, and only the five newest are kept. Re-adding a stored name moves
 * it to the front instead of adding a duplicate.
 */
package cn.m4399.operate.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.AppContext;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {
    @Test
    public void firstAccountIsStoredAloneAndListKeepsNewestFive() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AccountHistory.addHistoryAccount("a");
        assertEquals("a", AccountHistory.getHistoryAccounts());
        for (String name : new String[]{"b", "c", "d", "e", "f"}) {
            AccountHistory.addHistoryAccount(name);
        }
        // Adding b to f after a makes six names, so a, the oldest, drops out.
        assertEquals("f,e,d,c,b", AccountHistory.getHistoryAccounts());
        AccountHistory.addHistoryAccount("d");
        // d leaves its old slot and moves to the front, so the list stays at five.
        assertEquals("d,f,e,c,b", AccountHistory.getHistoryAccounts());
    }
}
