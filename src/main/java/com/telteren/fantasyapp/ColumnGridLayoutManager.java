/*
 * Grid layout manager that can raise its span count so columns come out close to a reference width
 * from GridSettings. The count passed to setSpanCount is kept as the base; attaching to a
 * RecyclerView computes the effective count from it and hands that to the superclass only. If the
 * view has no width yet, a one-shot global layout listener repeats the calculation after layout.
 */
package com.telteren.fantasyapp;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak so this layout manager does not keep a RecyclerView alive; cleared again on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Holds the base count from setSpanCount, never the computed one.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        recyclerViewRef = new WeakReference<>(recyclerView);

        // The computed count bypasses the override, so spanCount keeps the base count.
        super.setSpanCount(computeSpanCount(this.spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Returns the default when detached, before the view has a width, or when adaptive columns are
     * off; otherwise it tries the default up to default plus 8 and keeps the count whose column
     * width is nearest the reference width divided by the default. Example: reference 600 and
     * default 2 give a desired width of 300; in a 1000 px view the gaps are 200 for 2, 33 for 3
     * and 50 for 4, so the loop stops there and returns 3.
     */
    protected final int computeSpanCount(int defaultSpanCount) {
        RecyclerView recyclerView;
        int spanCount = defaultSpanCount;

        recyclerView = recyclerViewRef.get();

        if (recyclerView != null) {
            // A width of 0 means layout has not happened, so the calculation is retried from the
            // listener.
            if (recyclerView.getWidth() == 0) {
                recyclerView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            } else {
                Context context = recyclerView.getContext();
                if (GridSettings.hasAdaptiveColumns(context)) {
                    int desiredColumnWidth = GridSettings.getReferenceWidth(context) / spanCount;
                    int recyclerViewWidth = recyclerView.getWidth();
                    int leftover = Integer.MAX_VALUE;

                    // Try up to 9 larger span counts and keep the one whose column width is closest to the desired one
                    for (int i = 0; i < 9; i++) {
                        int newSpanCount = defaultSpanCount + i;
                        int newLeftover = Math.abs((recyclerViewWidth / newSpanCount) - desiredColumnWidth);
                        // Only a strictly smaller gap replaces the choice, so ties keep the
                        // smaller count.
                        if (newLeftover < leftover) {
                            leftover = newLeftover;
                            spanCount = newSpanCount;
                        } else if (newLeftover > leftover) {
                            break;
                        }
                    }
                }
            }
        }
        return (spanCount);
    }

    @SuppressWarnings(value = "deprecation")
    protected final class SpanUpdateListener
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView rv) {
            recyclerView = rv;
        }

        /**
         * Removes itself first so each registration triggers only one recalculation.
         */
        @Override
        public final void onGlobalLayout() {
            // Deprecated in API 16
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
            // This assumes the RecyclerView still uses this layout manager; spanCount keeps the
            // base count.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
