/*
 * Provides a vertical-group container that tries to give itself rounded corners through View
 * methods looked up at run time. On each measure it sets its own bottom margin: the group
 * dimension while at least one child is visible, and zero otherwise. The parent therefore must
 * give it LinearLayout.LayoutParams.
 */
package com.sec.android.app.servicemodeapp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class SysDumpGroupLayout extends LinearLayout {
    public SysDumpGroupLayout(Context context) {
        this(context, null);
    }

    public SysDumpGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SysDumpGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The corner methods are resolved by reflection, so on a platform without them a
        // NoSuchMethodException is logged and the view is still built, only without rounding.
        try {
            int rounded_mask = 0xf;
            Method methodSetRounedCorner = View.class.getMethod("semSetRoundedCorners", new Class[] { int.class });
            methodSetRounedCorner.invoke(this, new Object[] { rounded_mask });
            Method methodSetRoundedColor = View.class.getMethod("semSetRoundedCornerColor", new Class[] { int.class, int.class });
            methodSetRoundedColor.invoke(this, new Object[] { rounded_mask, getResources().getColor(R.color.sysdump_widget_round_and_bgcolor) });
        } catch (NoSuchMethodException e) {
            Log.e("SysDumpGroupLayout", "Can not find the method semSetRoundedCorners()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean needMargin = false;

        // The loop stops at the first VISIBLE child; INVISIBLE and GONE children both count as
        // hidden.
        final int count = getChildCount();
        for (int i=0; i<count; ++i) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != VISIBLE) continue;
            needMargin = true;
            break;
        }

        // The margin is recomputed and reapplied on every measure pass, so it follows changes in
        // child visibility.
        if(needMargin) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
            lp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.sysdump_group_margin));
            setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            setLayoutParams(lp);
        }
    }
}
