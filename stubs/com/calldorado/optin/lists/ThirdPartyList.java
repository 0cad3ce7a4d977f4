package com.calldorado.optin.lists;

import android.webkit.URLUtil;

import com.calldorado.optin.model.ThirdParty;

import java.util.ArrayList;

/**
 * Stand-in for the Calldorado opt-in library's list of third parties.
 */
public class ThirdPartyList extends ArrayList<ThirdParty> {

    /** The first third party of that name, or null. */
    public ThirdParty getThirdPartyByName(String name) {
        for (ThirdParty thirdParty : this) {
            if (name.equals(thirdParty.getName())) return thirdParty;
        }
        return null;
    }

    /** The first third party whose privacy policy and EULA links are both web addresses, or null. */
    public ThirdParty getThirdPartyWithFirstValidUrls() {
        for (ThirdParty thirdParty : this) {
            if (thirdParty.getUrls() != null
                    && URLUtil.isNetworkUrl(thirdParty.getUrls().getPrivacyPolicy())
                    && URLUtil.isNetworkUrl(thirdParty.getUrls().getEula())) {
                return thirdParty;
            }
        }
        return null;
    }
}
