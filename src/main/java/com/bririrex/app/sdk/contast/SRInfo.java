/*
 * Integer codes 0 to 4, with EMPTY (-200) standing outside that range.
 */
package com.bririrex.app.sdk.contast;

public @interface SRInfo {
    int EMPTY = -200;
    int CLASSIC = 0;
    int NEW_YEAR = 1;
    int SPEED_X5P = 2;
    int SPEED = 3;
    int ANIME = 4;
}
