/*
 * Opt-in page that builds its layout in code, overriding the inflating onCreateView, so
 * getLayoutId's 0 is never used; its button records the request and a stat, opens overlay settings
 * and OverlayGuideActivity from Android M up, then finishes the page.
 */
package com.calldorado.optin.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.Calldorado;
import com.calldorado.optin.OverlayGuideActivity;
import com.calldorado.optin.PreferencesManager;

/**
 * Stand-in for the Calldorado opt-in library's overlay page: it asks for the permission to draw
 * over other apps, opens Android's settings for it with OverlayGuideActivity over them, and ends
 * the opt-in.
 */
public class OverlayPage extends BasePage {

    public static final String TAG = "OverlayPage";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PreferencesManager prefs = PreferencesManager.getInstance(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView header = new TextView(requireContext());
        header.setTextSize(22);
        header.setText(prefs.getOverlayPermissionTitleText());
        Button allow = new Button(requireContext());
        allow.setText(prefs.getCtaButtonOverlayText());
        actionButton = allow;
        layout.addView(header);
        layout.addView(allow);
        return layout;
    }

    @Override
    protected void onLayoutReady(View view) {
        Calldorado.sendStat(getOptinActivity(), "optin_screen_overlay_shown");
        actionButton.setOnClickListener(v -> requestOverlay());
    }

    private void requestOverlay() {
        PreferencesManager.getInstance(getOptinActivity()).setOptinOverlayRequested(true);
        Calldorado.sendStat(getOptinActivity(), "optin_cta_overlay");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getOptinActivity().getPackageName())));
            startActivity(new Intent(getOptinActivity(), OverlayGuideActivity.class));
        }
        hasProceeded = true;
        finishPage(TAG);
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View decorateView(View view) {
        return view;
    }

    @Override
    public void onPageCleanup() {
    }
}
