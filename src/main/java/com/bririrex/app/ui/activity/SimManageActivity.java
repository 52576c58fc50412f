package com.bririrex.app.ui.activity;

/**
 * SIM management for the cards of the other carrier; they are served by the same traffic,
 * activation and purchase screens (extra_uuid, extra_bssid).
 */
public class SimManageActivity extends SimManage4UcpaasActivity {
}
