package com.dralerix.melteno.template;

import com.melteno.common.AppContext;

/**
 * Test switches of the template code. Every switch follows the app's debug switch
 * (AppConfig.isDebug), for the general one ("") and named ones such as "abtest".
 */
public class DDJni {

    public static boolean isTestOn(String key) {
        return AppContext.getInstance().isDebug();
    }
}
