package com.fensatec.util;

/** The player's age band for anti-addiction. */
public enum Minor {
    /**
     * Ordinals rise as the band gets younger: ADULT is 0, UNDER8 is 3.
     */
    ADULT, OVER16, OVER8, UNDER8
}
