// Stand-in for the cross-promotion SDK's FGAppItem (com.degoo.diguogameshow): one promoted app.
package com.degoo.diguogameshow;

public class FGAppItem {
    public String appPackage;
    public String adjust_tracker;
    public String adjust_creative;
}
