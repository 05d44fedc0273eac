// Stand-in for the cross-promotion SDK's FGOnDeviceIdsRead (com.degoo.diguogameshow): the advertising id, once read.
package com.degoo.diguogameshow;

public interface FGOnDeviceIdsRead {
    void onGoogleAdIdRead(String google_ad_id);
}
