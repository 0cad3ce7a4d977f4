package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Calldorado SDK's debug page: a fragment that builds its view in createView,
 * from its layout when it has one (-1: none).
 */
public abstract class BaseDebugFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = getLayoutResId() == -1 ? null : inflater.inflate(getLayoutResId(), container, false);
        return createView(layout);
    }

    /** A thin grey line between two groups of settings. */
    protected View createSeparator() {
        View separator = new View(getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(Color.LTGRAY);
        return separator;
    }

    public abstract void refresh();

    protected abstract int getLayoutResId();

    public abstract String getPageName();

    protected abstract View createView(View view);
}
