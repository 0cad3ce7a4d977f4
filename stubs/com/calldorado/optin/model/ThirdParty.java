package com.calldorado.optin.model;

/**
 * Stand-in for the Calldorado opt-in library's description of one third party.
 */
public class ThirdParty {

    private String name;
    private int consentId;
    private Acceptance acceptance;
    private Urls urls;
    private String version;
    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConsentId(int consentId) {
        this.consentId = consentId;
    }

    public Acceptance getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ThirdParty{" + name + ", consentId=" + consentId + ", " + acceptance + ", version=" + version
                + ", timestamp=" + timestamp + "}";
    }
}
