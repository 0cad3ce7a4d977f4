/*
 * Base fragment for opt-in pages: the view inflated in onCreateView passes through decorateView,
 * then onViewCreated calls onLayoutReady and onDestroyView calls onPageCleanup; helpers reach
 * PreferencesManager via the host, cast to OptinActivity.
 */
package com.calldorado.optin.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;

/**
 * Stand-in for the Calldorado opt-in library's page: a fragment of OptinActivity that inflates
 * its layout and hands it to onLayoutReady.
 */
public abstract class BasePage extends Fragment {

    protected MotionLayout motionLayout;
    protected View actionButton;
    protected boolean ranAnimationIn;
    protected boolean hasProceeded;
    protected boolean isReopened;
    private boolean pageActive = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return decorateView(inflater.inflate(getLayoutId(), container, false));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLayoutReady(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onPageCleanup();
    }

    public OptinActivity getOptinActivity() {
        return (OptinActivity) requireActivity();
    }

    protected String getHeaderText() {
        return PreferencesManager.getInstance(getOptinActivity()).getHeaderTextWelcome();
    }

    protected void setActionEnabled(boolean enabled) {
        if (actionButton != null) actionButton.setEnabled(enabled);
    }

    protected void setPageActive(boolean active) {
        pageActive = active;
    }

    /** True the first time the opt-in is shown on this install. */
    protected boolean isFirstRun() {
        return PreferencesManager.getInstance(getOptinActivity()).getOptinCount() == 0;
    }

    protected void finishPage(String tag) {
        getOptinActivity().finishPage(tag);
    }

    protected abstract void onLayoutReady(View view);

    public abstract String getPageName();

    protected abstract int getLayoutId();

    protected abstract View decorateView(View view);

    public abstract void onPageCleanup();
}
