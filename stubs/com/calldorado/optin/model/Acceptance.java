package com.calldorado.optin.model;

/**
 * Stand-in for the Calldorado opt-in library's acceptance of one third party's terms.
 */
public class Acceptance {

    private boolean eulaAccepted;
    private boolean privacyPolicyAccepted;

    public Acceptance(boolean eulaAccepted, boolean privacyPolicyAccepted) {
        this.eulaAccepted = eulaAccepted;
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    public boolean isEulaAccepted() {
        return eulaAccepted;
    }

    public void setEulaAccepted(boolean eulaAccepted) {
        this.eulaAccepted = eulaAccepted;
    }

    public boolean isPrivacyPolicyAccepted() {
        return privacyPolicyAccepted;
    }

    public void setPrivacyPolicyAccepted(boolean privacyPolicyAccepted) {
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    @Override
    public String toString() {
        return "Acceptance{eula=" + eulaAccepted + ", pp=" + privacyPolicyAccepted + "}";
    }
}
