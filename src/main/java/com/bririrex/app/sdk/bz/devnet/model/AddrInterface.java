package com.bririrex.app.sdk.bz.devnet.model;

/**
 * A province, city or area of the address picker; its text is toString().
 */
public interface AddrInterface {
}
