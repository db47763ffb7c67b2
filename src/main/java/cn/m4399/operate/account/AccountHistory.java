/*
 * Keeps recently used usernames as one comma-joined string under the accounts key of the
 * history_accounts preferences, newest first and at most five names.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.NamedPrefs;

class AccountHistory {
    static String getHistoryAccounts() {
        NamedPrefs prefs = NamedPrefs.open("history_accounts");
        return prefs.getString("accounts", "");
    }

    static void addHistoryAccount(String username) {
        NamedPrefs prefs = NamedPrefs.open("history_accounts");
        String accountsStr = prefs.getString("accounts", "");
        // Empty history.
        if (TextUtils.isEmpty(accountsStr)) {
            prefs.put("accounts", username);
            prefs.commit();
            return;
        }

        // A name already stored moves to the front rather than appearing twice: adding "c" to
        // "a,b,c" gives "c,a,b", and with five others stored only the first four stay.
        String[] accounts = accountsStr.split(",");
        StringBuilder accountStr = new StringBuilder(username);
        int shown = 0;
        // Keep there at most 5 records.
        for (String account : accounts) {
            if (!username.equals(account) && shown < 4) {
                // The current account stays at the head of the list.
                accountStr.append(",").append(account);
                shown++;
            }
        }

        prefs.put("accounts", accountStr.toString());
        prefs.commit();
    }
}
