package com.bririrex.app.ui.activity;

/**
 * The signed-in user's own page (extra_user), opened from their profile: the same posts and
 * favourites tabs as anyone's page, whose fragments count their items into it.
 */
public class MineShareActivity extends PersonalHomePageActivity {
}
