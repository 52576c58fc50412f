/*
 * Reply type passed to IDataHandler.handleData; it adds no fields.
 */
package com.bririrex.app.sdk.transport.model;

public class AsynRspMsg extends RspMsg {
}
