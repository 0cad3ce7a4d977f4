package com.calldorado.util.third_party;

/**
 * Stand-in for the Calldorado SDK's listener of a third-party data cleaning.
 */
public interface ThirdPartyListener {
    void onAllDone();

    void onAllFail();
}
