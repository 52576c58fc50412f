/*
 * Mutable list of detected driving events, in the order they were found.
 */
package com.bririrex.app.sdk.jni.model.output;

import java.util.ArrayList;
import java.util.List;

public class SR_S_RES_BUF {
    public List<SR_S_RES_INFO> infoList = new ArrayList<>();
}
