/*
 * The swipeable pager that holds the login pages.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class SlideViewPager extends ViewPager {

    public SlideViewPager(Context context) {
        super(context);
    }
}
