package com.melteno.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class PrivacyUtil {

    /**
     * ISO 3166-1 alpha-2 codes of the European Economic Area: the 27 EU members, Iceland,
     * Liechtenstein and Norway.
     */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    private PrivacyUtil() {
    }

    public static boolean isEEAUser(String countryCode) {
        return countryCode != null && EEA.contains(countryCode.toUpperCase(Locale.US));
    }
}
