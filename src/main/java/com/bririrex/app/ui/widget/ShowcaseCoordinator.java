/*
 * Builds a guide overlay across an activity's whole window and moves its views next to target
 * controls. The Builder collects target, guide and placeholder entries. build() inflates the
 * overlay layout into a clickable FrameLayout on the decor view and, after layout, puts each
 * placeholder on its target and each guide below it. A tap anywhere on the overlay calls
 * dismiss(), which removes the overlay from its parent.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导浮层：把引导布局铺在整个窗口上，并把布局中的占位图移到被引导控件的位置、
 * 说明图放到其下方；点击浮层关闭
 */
public class ShowcaseCoordinator {
    private final Activity activity;
    /**
     * Null when build() returned early for a missing or finishing activity; dismiss() then does
     * nothing.
     */
    private FrameLayout showcaseLayout;

    private ShowcaseCoordinator(Activity activity) {
        this.activity = activity;
    }

    public ViewGroup getShowcaseLayout() {
        return showcaseLayout;
    }

    public void dismiss() {
        // Checking the parent makes repeated dismiss calls harmless once the overlay is detached.
        if (showcaseLayout != null && showcaseLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) showcaseLayout.getParent()).removeView(showcaseLayout);
        }
    }

    private static class Showcase {
        final View target;
        final int guideViewId;
        final int placeholderId;

        Showcase(View target, int guideViewId, int placeholderId) {
            this.target = target;
            this.guideViewId = guideViewId;
            this.placeholderId = placeholderId;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int layoutId;
        private final List<Showcase> showcases = new ArrayList<>();

        public Builder(Activity activity, int layoutId) {
            this.activity = activity;
            this.layoutId = layoutId;
        }

        /**
         * @param target        被引导的控件
         * @param guideViewId   引导布局中的说明图，放到控件下方
         * @param placeholderId 引导布局中的占位图，放到控件所在位置
         */
        public Builder addShowcase(View target, int guideViewId, int placeholderId) {
            showcases.add(new Showcase(target, guideViewId, placeholderId));
            return this;
        }

        public ShowcaseCoordinator build() {
            final ShowcaseCoordinator coordinator = new ShowcaseCoordinator(activity);
            // Returns a coordinator without an overlay, so callers still get a non-null object.
            if (activity == null || activity.isFinishing()) return coordinator;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final FrameLayout layout = new FrameLayout(activity);
            LayoutInflater.from(activity).inflate(layoutId, layout, true);
            // Clickable, so the overlay consumes touches and they do not reach the screen below.
            layout.setClickable(true);
            layout.setOnClickListener(v -> coordinator.dismiss());
            decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            coordinator.showcaseLayout = layout;
            // Positions are read in a post so that the overlay and the targets have been laid out
            // and have real sizes and screen locations.
            layout.post(() -> {
                int[] origin = new int[2];
                layout.getLocationOnScreen(origin);
                for (Showcase s : showcases) {
                    // Null targets are skipped; a missing placeholder or guide id skips only that
                    // view.
                    if (s.target == null) continue;
                    int[] loc = new int[2];
                    s.target.getLocationOnScreen(loc);
                    // The target location is converted into overlay coordinates by subtracting the
                    // overlay's own screen origin.
                    int x = loc[0] - origin[0];
                    int y = loc[1] - origin[1];
                    View placeholder = layout.findViewById(s.placeholderId);
                    if (placeholder != null) {
                        placeholder.setX(x);
                        placeholder.setY(y);
                    }
                    View guide = layout.findViewById(s.guideViewId);
                    if (guide != null) {
                        // Centres the guide under the target, then clamps it inside the overlay
                        // width; e.g. a target at x 10 with width 40 and a 100px guide gives gx
                        // -20, which is clamped to 0.
                        float gx = x + s.target.getWidth() / 2f - guide.getWidth() / 2f;
                        guide.setX(Math.max(0, Math.min(gx, layout.getWidth() - guide.getWidth())));
                        guide.setY(y + s.target.getHeight());
                    }
                }
            });
            return coordinator;
        }
    }
}
