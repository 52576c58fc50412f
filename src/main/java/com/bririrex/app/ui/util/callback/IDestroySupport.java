/*
 * Contract with a single destroy callback taking and returning nothing.
 */
package com.bririrex.app.ui.util.callback;

public interface IDestroySupport {
    void destroy();
}
