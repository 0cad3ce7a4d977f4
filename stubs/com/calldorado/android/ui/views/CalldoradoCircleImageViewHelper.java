package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calldorado.data.Search;

/**
 * Stand-in for the Calldorado SDK's caller picture: a solid circle with the caller's initial.
 */
public class CalldoradoCircleImageViewHelper {

    private final TextView view;

    public CalldoradoCircleImageViewHelper(Context context) {
        view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(128, 128));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(28);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x15, 0x65, 0xC0));
        view.setBackground(circle);
    }

    /** Shows the first letter of the caller's name, or nothing for an unknown caller. */
    public void setup(boolean large, Search search, int padding) {
        String name = search.getName();
        view.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
        view.setPadding(padding, padding, padding, padding);
    }

    public View getView() {
        return view;
    }
}
