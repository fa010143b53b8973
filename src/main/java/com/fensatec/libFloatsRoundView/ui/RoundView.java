/*
 * Builds the floating menu from plain views added to the activity's content FrameLayout rather
 * than to a separate window. Its state is one singleton tied to a host activity. showRoundView
 * adds the small button, and a click swaps that button for a full-screen mask plus the big view.
 * removeBigWindow then takes both away, and at most one view of each kind is held at a time.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensatec.libFloatsRoundView.FileUtil;

/**
 * The floating menu over the game activity: a small round button at the screen's edge that opens
 * RoundWindowBigView (the entries flagged below) over RoundViewMask.
 */
public class RoundView {

    /**
     * Entry switches for the big view; only status_accountSetting starts true.
     */
    public static boolean status_miniGame = false;
    public static boolean status_redPacket = false;
    public static boolean status_forum = false;
    public static boolean status_video = false;
    public static boolean status_accountSetting = true;
    /** Which edge the button sits at; the big view opens to that side. */
    public static boolean isNearLeft = true;

    private static RoundView instance;

    private Activity host;
    private ImageView smallWindow;
    private RoundWindowBigView bigWindow;
    private RoundViewMask viewMask;

    public static synchronized RoundView getInstance() {
        if (instance == null) {
            instance = new RoundView();
        }
        return instance;
    }

    /** Shows the button once over this activity; while the menu is open it stays as it is. */
    public void showRoundView(Activity activity) {
        // A new host drops the old view references without removing the views, so the guards below
        // treat the new activity as empty; passing null clears the references and shows nothing.
        if (activity != host) {
            host = activity;
            smallWindow = null;
            bigWindow = null;
            viewMask = null;
        }
        if (activity == null || bigWindow != null) {
            return;
        }
        createSmallWindow(activity);
    }

    private static ViewGroup container(Context context) {
        // The context must be an Activity or the cast fails; android.R.id.content is the
        // FrameLayout that holds the activity's layout.
        return ((Activity) context).findViewById(android.R.id.content);
    }

    private static FrameLayout.LayoutParams atEdge(int width, int height) {
        // isNearLeft is read on every call, so changing it moves only the views added afterwards.
        return new FrameLayout.LayoutParams(width, height,
                (isNearLeft ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
    }

    public void createSmallWindow(final Context context) {
        if (smallWindow != null) {
            return;
        }
        smallWindow = new ImageView(context);
        smallWindow.setId(FileUtil.getResIdFromFileName(context, "id", "fn_float_small"));
        smallWindow.setImageResource(FileUtil.getResIdFromFileName(context, "drawable", "fn_float_small"));
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context captured at creation is used here, so the big view opens in the same
                // activity that showed the button.
                createBigWindow(context);
            }
        });
        container(context).addView(smallWindow, atEdge(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void createBigWindow(Context context) {
        removeSmallWindow(context);
        // The mask goes in first because FrameLayout draws later children on top, which puts the
        // big view above the full-screen mask.
        viewMask = new RoundViewMask(context);
        container(context).addView(viewMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bigWindow = new RoundWindowBigView(context);
        container(context).addView(bigWindow, atEdge(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            container(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    /** Folds the menu: the big view goes, and the mask under it. */
    public void removeBigWindow(Context context) {
        if (bigWindow != null) {
            container(context).removeView(bigWindow);
            bigWindow = null;
        }
        // The small button is not added back here; showRoundView must be called again to restore
        // it.
        removeViewMask(context);
    }

    public void removeViewMask(Context context) {
        if (viewMask != null) {
            container(context).removeView(viewMask);
            viewMask = null;
        }
    }
}
