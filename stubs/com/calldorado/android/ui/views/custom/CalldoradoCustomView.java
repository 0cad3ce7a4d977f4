package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Calldorado SDK's aftercall custom view: an app's view that the aftercall screen
 * shows, built in the layout group the SDK hands it.
 */
public abstract class CalldoradoCustomView {

    private final Context context;
    private LinearLayout linearViewGroup;

    public CalldoradoCustomView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public LinearLayout getLinearViewGroup() {
        if (linearViewGroup == null) {
            linearViewGroup = new LinearLayout(context);
            linearViewGroup.setOrientation(LinearLayout.VERTICAL);
        }
        return linearViewGroup;
    }

    public abstract android.view.View getRootView();
}
