package com.zaltaro.ad;

/**
 * Keeps the process's one FloatService.
 */
public class AdHolder {

    /**
     * Starts null; every reader has to check it before use.
     */
    public static FloatService manager = null;
}
