/*
 * Part of the stand-in for the Hyphenate (Easemob) chat SDK; not the real service and not part of
 * the SDK's API. What happens to an account on the chat server from outside this device: another
 * device logs in as it, or the operator removes it. A device logged in as that account then loses
 * its session and its EMConnectionListeners hear onDisconnected with
 * EMError.USER_LOGIN_ANOTHER_DEVICE or EMError.USER_REMOVED, as the real service reports them.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;

public final class OtherDevice {

    private OtherDevice() {
    }

    /**
     * Another device logs in as userName. Returns false, changing nothing, when the password is
     * not the account's; the first login of a name creates its account, as EMClient.login does.
     */
    public static boolean login(String userName, String password) {
        synchronized (LocalChatStore.LOCK) {
            if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
                return false;
            }
            LocalChatStore.Account account = LocalChatStore.account(userName);
            if (account.password == null) {
                account.password = password;
            }
            if (!account.password.equals(password)) {
                return false;
            }
        }
        EMClient.getInstance().endSession(userName, EMError.USER_LOGIN_ANOTHER_DEVICE);
        return true;
    }

    /** The account, its conversations and its group memberships are removed from the server. */
    public static void removeAccount(String userName) {
        synchronized (LocalChatStore.LOCK) {
            if (!LocalChatStore.hasAccount(userName)) {
                return;
            }
            LocalChatStore.removeAccount(userName);
        }
        EMClient.getInstance().endSession(userName, EMError.USER_REMOVED);
    }
}
