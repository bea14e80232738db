/*
 * Keeps a list of recently logged-in accounts as one comma-joined string in a preference store,
 * newest first. AccountStore is a lazily created singleton. init must run before any other
 * instance method, because the store field is only set there. addAccount and removeAccount each
 * read the list through getAccounts, rebuild the string and write it back under the "accounts"
 * key.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.Arrays;

/**
 * 账号存储实体.
 */
public class AccountStore {
    private static AccountStore instance = null;
    private PrefStore prefs;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        // Locks on the class so that concurrent first calls still create only one instance.
        synchronized (AccountStore.class) {
            if (instance == null) {
                instance = new AccountStore();
            }
        }
        return instance;
    }

    private void saveAccounts(String accounts) {
        prefs.putString("accounts", accounts);
    }

    public AccountStore init(Context context) {
        prefs = new PrefStore(context, "ope_sdk", "accounts");
        return this;
    }

    /**
     * 添加到最新登录账号栈(String), 每个账号之间通过","分割.
     *
     * @param accounts 账号
     */
    public void addAccount(String accounts) {
        String[] localAccounts = getAccounts();
        if (localAccounts == null) {
            saveAccounts(accounts);
            return;
        }
        // Puts the new account first and keeps at most four earlier entries, skipping any copy of
        // the new one, so the list holds at most five. Example: stored "b,c,d,e,f,g" plus "c"
        // becomes "c,b,d,e,f".
        String accountsStr = accounts;
        int index = 0;
        for (int i = 0; i < localAccounts.length; i++) {
            if (!accounts.equals(localAccounts[i])) {
                if (index < 4) {
                    accountsStr += "," + localAccounts[i];
                    index++;
                }
            }
        }
        saveAccounts(accountsStr);
    }

    /**
     * 从已登录账号中清除账号.
     *
     * @param account 要清除的账号
     * @return 是否清除成功
     */
    public boolean removeAccount(String account) {
        String[] localAccounts = getAccounts();
        if (localAccounts == null) {
            return false;
        }
        String accountsStr = "";
        int index = -1;
        for (int i = 0; i < localAccounts.length; i++) {
            if (account.equals(localAccounts[i])) {
                index = i;
            } else {
                if (accountsStr.length() != 0) {
                    accountsStr += "," + localAccounts[i];
                } else {
                    accountsStr = localAccounts[i];
                }
            }
        }
        // The rebuilt list is written even when nothing matched. Removing the only entry writes an
        // empty string.
        saveAccounts(accountsStr);
        return index != -1;
    }

    /**
     * 获取已登录账号且以","分割成数组.
     *
     * @return 已登录账号数组
     */
    public String[] getAccounts() {
        String accounts = prefs.getStringOrDefault("accounts", null);
        if (accounts == null) {
            return null;
        } else {
            // split keeps the stored order. An empty stored string yields one empty element, not
            // null.
            return accounts.split(",");
        }
    }

    public boolean hasAccount(String account) {
        String[] localAccounts = getAccounts();
        return localAccounts != null && Arrays.asList(localAccounts).contains(account);
    }

    public String getAccountsRaw() {
        return prefs.getString("accounts");
    }
}
