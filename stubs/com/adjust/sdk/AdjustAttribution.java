// Stand-in for Adjust's AdjustAttribution (v4 API): where the install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;

    @Override
    public String toString() {
        return "tn:" + trackerName + " net:" + network + " cam:" + campaign + " adg:" + adgroup
                + " cre:" + creative + " cl:" + clickLabel + " adid:" + adid;
    }
}
