package cn.m4399.operate.control.onekey.api;

import java.util.List;

/**
 * Handle the select of account candidate
 */
public interface AccountNegotiation {
    /**
     * Called when there are multiple account candidates to choose from.
     *
     * @param token      The verification token for the candidates.
     * @param candidates Contains multiple account candidates.
     */
    void onMultiAccount(String token, List<AccountCandidate> candidates);
}
