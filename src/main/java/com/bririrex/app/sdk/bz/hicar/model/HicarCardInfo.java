package com.bririrex.app.sdk.bz.hicar.model;

/**
 * A driving assistance notice of car mode: its kind (0-4) and text.
 */
public class HicarCardInfo {
    public int cardStatus;
    /** String resource of the text. */
    public int mainText;
}
