package com.bririrex.app.ui.activity;

/**
 * A user's page (extra_user), opened from the shares row of another user's profile: the same
 * posts and favourites tabs as anyone's page, whose fragments count their items into it.
 */
public class MineShareActivity extends PersonalHomePageActivity {
}
