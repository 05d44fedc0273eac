// Stand-in for the cross-promotion SDK's FGHelperDelegate (com.degoo.diguogameshow): what the SDK asks of the app.
package com.degoo.diguogameshow;

public interface FGHelperDelegate {
    String getAdjustId();
}
