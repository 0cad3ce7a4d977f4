package com.calldorado.optin.model;

/**
 * Stand-in for the Calldorado opt-in library's legal links of one third party.
 */
public class Urls {

    private final String privacyPolicy;
    private final String eula;
    private final String dataTransfer;

    public Urls(String privacyPolicy, String eula, String dataTransfer) {
        this.privacyPolicy = privacyPolicy;
        this.eula = eula;
        this.dataTransfer = dataTransfer;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEula() {
        return eula;
    }
}
