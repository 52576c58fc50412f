/*
 * Single-field response holding the user's point total as a plain int.
 */
package com.bririrex.app.ui.pistore.bean;

/**
 * 用户当前积分
 */
public class PointResponse {

    public int points;
}
