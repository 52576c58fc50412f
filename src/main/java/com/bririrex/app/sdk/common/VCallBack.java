/*
 * Re-exposes the utils VCallBack type under the common package without adding any members.
 */
package com.bririrex.app.sdk.common;

public interface VCallBack<T> extends com.bririrex.app.sdk.utils.VCallBack<T> {
}
