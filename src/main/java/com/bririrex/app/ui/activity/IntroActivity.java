/*
 * Shows a paged intro whose page count is INTRO_NUM, currently 1, with image fragments, indicator
 * dots and a start button. Tapping start sets isUserOpt and either opens MainActivity, when the
 * launch extra form_splash equals 1, or just finishes. The activity registers with userMgr for two
 * message codes and finishes when either arrives; it unregisters in onDestroy. If the activity
 * stops before the user taps start, onStop performs the click. Fragments are cached in pages and
 * their images are released on destroy.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AbsDftActivity implements IMsgObserver {
    public static final String FORM_SPLASH = "form_splash";
    public static final String ISJUMPINTRO = "isJumpIntro";
    public static final int FORM_SPLASH_VALUE = 1;
    /**
     * This sets the size of pages, imgs and both string-id arrays, so every index written in
     * initData must stay below it.
     */
    private int INTRO_NUM = 1;
    private ViewPager viewPager;
    private List<WelcomeFragment> pages = new ArrayList<WelcomeFragment>(INTRO_NUM);
    private View startBtn;
    private ViewGroup directorLayout;

    private TextView tvIntroDes;
    private TextView tvIntroDesSmall;

    private int[] INTRO_DES_ID = new int[INTRO_NUM];
    private int[] INTRO_DES_SMALL_ID = new int[INTRO_NUM];
    private List<Integer> imgs = null;
    private int startFrom = -1;
    private boolean isUserOpt = false;


    /**
     * This must run after the views are looked up. The blocks add up: with INTRO_NUM 3, all three
     * run, leaving the dots and child 2 visible and start hidden; with 1, only the first runs, so
     * start shows and the dots are hidden.
     */
    private void initData() {
        imgs = new ArrayList<Integer>(INTRO_NUM);
        if (INTRO_NUM >= 1) {
            imgs.add(R.drawable.ic_intro_item1);
            INTRO_DES_ID[0] = R.string.intro_des_1;
            INTRO_DES_SMALL_ID[0] = R.string.intro_des_1_small;
            startBtn.setVisibility(View.VISIBLE);
            directorLayout.setVisibility(View.INVISIBLE);
        }
        if (INTRO_NUM >= 2) {
            imgs.add(R.drawable.ic_intro_item2);
            INTRO_DES_ID[1] = R.string.intro_des_2;
            INTRO_DES_SMALL_ID[1] = R.string.intro_des_2_small;
            directorLayout.setVisibility(View.VISIBLE);
            // This expects directorLayout to have at least three children; the third dot is hidden
            // for two pages and shown again for three.
            directorLayout.getChildAt(2).setVisibility(View.GONE);
            startBtn.setVisibility(View.INVISIBLE);
        }
        if (INTRO_NUM >= 3) {
            imgs.add(R.drawable.ic_intro_item3);
            INTRO_DES_ID[2] = R.string.intro_des_3;
            INTRO_DES_SMALL_ID[2] = R.string.intro_des_3_small;
            directorLayout.getChildAt(2).setVisibility(View.VISIBLE);
        }

        tvIntroDes.setText("");


    }

    /**
     * Every child of directorLayout is cast to ImageView; for position 1, the second dot gets the
     * selected circle and the rest get the unselected one.
     */
    private void updateIndicator(int position) {
        ImageView imageView;
        for (int i = 0; i < directorLayout.getChildCount(); i++) {
            imageView = (ImageView) directorLayout.getChildAt(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.intro_selected_circle);
            } else {
                imageView.setImageResource(R.drawable.intro_unselected_circle);
            }
        }
    }

    private void updateIntroDes(int position) {

        tvIntroDes.setText("");
        tvIntroDesSmall.setText("");

    }

    @Override
    public boolean msgArrival(int msg, Object param) {
        switch (msg) {
            case 987138:
            case 987139:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // startFrom is read before super.onCreate and stays -1 when there are no extras.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            startFrom = bundle.getInt(FORM_SPLASH, -1);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity_layout);
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarCompat.setStatusTextColor(this, true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        directorLayout = findViewById(R.id.director_layout);
        tvIntroDes = findViewById(R.id.tv_intro_des);
        tvIntroDesSmall = findViewById(R.id.tv_intro_des_small);
        startBtn = findViewById(R.id.start_button);
        VApplication.getApplication().curActivity = this;
        // These registrations are undone by unRegister in onDestroy.
        AppLib.getInstance().userMgr.register(987138, this);
        AppLib.getInstance().userMgr.register(987139, this);
        initData();
        viewPager = findViewById(R.id.welcome_pager);
        viewPager.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                updateIntroDes(position);
                // The start button shows only on the last page; with INTRO_NUM 1, page 0 is the
                // last.
                startBtn.setVisibility(position == INTRO_NUM - 1 ? View.VISIBLE : View.INVISIBLE);
            }

        });
        startBtn.setOnClickListener(v -> {
            // Setting this flag keeps onStop from clicking again after the user has acted.
            isUserOpt = true;
            if (startFrom == FORM_SPLASH_VALUE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This passes the incoming is_need_query_ad flag on to MainActivity, defaulting to
                // false.
                intent1.putExtra("is_need_query_ad", getIntent().getBooleanExtra("is_need_query_ad", false));
                startActivity(intent1);
                finish();
            } else {
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().userMgr.unRegister(this);
        // This releases each cached fragment's bitmap and background. It relies on each fragment's
        // imageView having been set by onCreateView.
        for (WelcomeFragment welcomeFragment : pages) {
            welcomeFragment.recycleBitmap();
        }
        System.gc();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen without tapping start counts as finishing the intro, and runs the
        // same navigation.
        if(!isUserOpt){
            startBtn.performClick();
        }
    }
    /**
     * The fragment shows one drawable as the background of welcome_img. setImg must be called
     * before onCreateView, because the id is only read there.
     */
    public static class WelcomeFragment extends Fragment {
        View rootView = null;
        int imageResId;
        ImageView imageView;
        Bitmap bitmap = null;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.intro_fragment_layout, null);
            imageView = rootView.findViewById(R.id.welcome_img);
            imageView.setBackgroundResource(imageResId);
            return rootView;
        }

        /**
         * A held bitmap is recycled only once, then cleared. Background resource 0 removes the
         * drawable from the view.
         */
        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            imageView.setBackgroundResource(0);
        }

        public void setImg(int resId) {
            this.imageResId = resId;
        }
    }

    class pagerAdapter extends FragmentPagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // After initData, this count equals INTRO_NUM.
            return imgs.size();
        }

        @Override
        public synchronized Fragment getItem(int position) {
            WelcomeFragment fragment;
            if (position >= pages.size()) {
                fragment = new WelcomeFragment();
                fragment.setImg(imgs.get(position));
                pages.add(position, fragment);
            } else {
                fragment = pages.get(position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
