// Stand-in for the stats SDK's MeltenoStaListener (com.degoo.diguogameshow): answers to MeltenoSta's queries.
package com.degoo.diguogameshow;

public interface MeltenoStaListener {
    void onIP(String response, String countryCode, boolean fromIp);

    void onNetworkInfo(String response);
}
