/*
 * Base for phone sub-managers, each set up by init and released by destroy.
 */
package com.bririrex.app.sdk.bz.phone.bs;

public abstract class AbsMgr {
    public abstract void init();

    public abstract void destroy();
}
