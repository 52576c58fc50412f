/*
 * Contract with a single resume callback taking and returning nothing.
 */
package com.bririrex.app.ui.util.callback;

public interface IResumeSupport {
    void resume();
}
