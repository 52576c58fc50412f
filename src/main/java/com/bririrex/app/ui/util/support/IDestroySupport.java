/*
 * Contract with one destroy method, no arguments, no result.
 */
package com.bririrex.app.ui.util.support;

public interface IDestroySupport {
    void destroy();
}
