/*
 * Runs a paged opt-in flow: a consent page, followed on API 23 and later by pages asking for phone
 * state (plus call log when requested), contacts and coarse location. Two launch extras pick the
 * consent layout and whether call log is asked for. Swiping is blocked, so only the next button
 * and the page listener move the pager. The next button advances directly, or requests a
 * permission with codes 1 to 4 whose result handler then advances or finishes. Every outcome is
 * written to OptinConsent.instance, which is only null-checked in onCreate's last step and
 * onDestroy.
 */
package com.fenrenia.optin.cdooptinlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Optin extends Activity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button nextButton;
    private Button skipButton;
    /**
     * Rebuilt from scratch by addDots on every page change, so the array length always matches
     * slideLayouts.
     */
    private TextView[] dots;
    private WelcomePagerAdapter adapter;
    /**
     * Holds the pager index saved in onPause; onResume compares it with the current item.
     */
    private int currentPage = 0;
    /**
     * Each new instance overwrites this in onCreate, and onDestroy clears it.
     */
    public static Activity currentActivity;

    /**
     * Registered in onCreate after the adapter is set. Only page selection does anything; both
     * scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Receives the page index. Positions 1 and 2 jump ahead when their permissions are already
        // held, and position 3 finishes instead, so the user only sees steps that still need
        // action. A step passed this way is recorded as granted.
        @Override
        public void onPageSelected(int position) {
            Log.d("Optin", "onPageSelected: " + position);
            // Redraws the indicator first, so it reflects the selected page even when the code
            // below jumps on to the next one.
            addDots(position);
            if (position == 0) {
                if (isEEA) {
                    // Accept starts disabled on the EEA consent page; the checkbox listeners in
                    // the adapter enable it once both boxes are checked.
                    nextButton.setEnabled(false);
                    nextButton.setText("Accept");
                    skipButton.setText("Skip");
                } else
                {
                    nextButton.setText("Get Started");
                    skipButton.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (isCallLog) {
                    // The call-log variant skips the page only when both permissions are held.
                    // Because checkPermissions returns true below API 23, and setCurrentItem
                    // selects the next page, skips can chain. Example: with every permission held,
                    // pages 1, 2 and 3 each pass on, and page 3 finishes the activity.
                    if (checkPermissions(Arrays.asList(Manifest.permission.READ_CALL_LOG,Manifest.permission.READ_PHONE_STATE))) {
                        OptinConsent.instance.setCallLogGranted(true);
                        OptinConsent.instance.setPhoneStateGranted(true);
                        viewPager.setCurrentItem(position + 1);
                    }
                }
                else {
                    if (checkPermissions(Arrays.asList(Manifest.permission.READ_PHONE_STATE)))
                    {
                        OptinConsent.instance.setPhoneStateGranted(true);
                        viewPager.setCurrentItem(position + 1);
                    }
                }
                // This styling runs whether or not the page was skipped above.
                nextButton.setTextColor(Color.WHITE);

                skipButton.setVisibility(View.GONE);
                nextButton.setText("Continue");

            } else if (position == 2) {
                // Turns the button back on, since the EEA branch of page 0 leaves it disabled.
                nextButton.setEnabled(true);
                Log.d("Optin", "onPageSelected 1: " + position);
                if (checkPermissions(Arrays.asList(Manifest.permission.WRITE_CONTACTS))) {
                    OptinConsent.instance.setContactsGranted(true);
                    viewPager.setCurrentItem(position + 1);
                }
                else {
                    // Finds the page through the "View" + position tag set in instantiateItem, and
                    // plays its animation only when the step stays on screen.
                    MotionLayout mLayout = viewPager.findViewWithTag("View" + position).findViewById(R.id.motion);
                    mLayout.transitionToEnd();
                }

                skipButton.setVisibility(View.GONE);
            }
            else if (position == 3) {
                // Page 3 is the last page, so a held location permission ends the flow instead of
                // advancing.
                if (checkPermissions(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    OptinConsent.instance.setLocationGranted(true);
                    finish();
                }
                else {
                    MotionLayout mLayout = viewPager.findViewWithTag("View" + position).findViewById(R.id.motion);
                    mLayout.transitionToEnd();

                }

                skipButton.setVisibility(View.GONE);

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Layout ids of the pages. The length sets both the page count and the dot count, so it must
     * be assigned before addDots and the adapter use it.
     */
    private int[] slideLayouts;
    private boolean isEEA = false;
    private boolean isCallLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        // Both extras default to false, which gives the plain consent layout without the call-log
        // step.
        isEEA = getIntent().getBooleanExtra("isEEA", false);
        isCallLog = getIntent().getBooleanExtra("isCallLog", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets content extend behind the status bar; setTransparentStatusBar later makes that
            // bar see-through.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        nextButton = findViewById(R.id.btn_next);
        skipButton = findViewById(R.id.btn_skip);
        // Runtime permission prompts need API 23, so older versions get only the consent page. The
        // EEA flag picks between the two consent layouts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isEEA) {
                slideLayouts = new int[]{
                        R.layout.slide_screen0};
            } else {
                slideLayouts = new int[]{
                        R.layout.slide_screen00};
            }
        } else {
            if (isEEA) {
                slideLayouts = new int[]{
                        R.layout.slide_screen0,
                        R.layout.slide_screen1,
                        R.layout.slide_screen2,
                        R.layout.slide_screen3};
            } else {
                slideLayouts = new int[]{
                        R.layout.slide_screen00,
                        R.layout.slide_screen1,
                        R.layout.slide_screen2,
                        R.layout.slide_screen3};
            }
        }


        // Needs slideLayouts to be set already, which is why it comes after the layout choice.
        addDots(0);
        setTransparentStatusBar();

        adapter = new WelcomePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps the user from swiping between pages. Only code can
                // change the current item.
                return true;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index of the page after the visible one. Example: on page 0 it is 1. On the last
                // of four pages it is 4, which still passes the length check below, so the
                // location branch runs.
                int current = getItemAfter(1);
                Log.d("Optin", "onClick: ");
                if (current <= slideLayouts.length) {
                    if (current == 1) {
                        // Pressing Accept (or Get Started) records consent. Below API 23 there are
                        // no more pages, so the activity ends.
                        OptinConsent.instance.setAccepted(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                viewPager.setCurrentItem(current);
                            } else {
                                finish();
                            }
                    }
                    else if (current == 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (isCallLog) {
                                Log.d("Optin", "onClick: " + isCallLog);
                                // When the call log is missing, the flow depends on
                                // PermissionUtil.shouldShowRationale. If it returns true, the
                                // permission is recorded as denied without a dialog and the
                                // phone-state check follows. Otherwise the call-log dialog is
                                // requested with code 2, whose result handler chains into the
                                // phone-state request.
                                if(ContextCompat.checkSelfPermission(Optin.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
                                {
                                    Log.d("Optin", "onClick: WE DONT HAVE CALL LOG");
                                    if(PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.READ_CALL_LOG))
                                    {
                                        Log.d("Optin", "onClick: NEVER ASK AGAIN");
                                        OptinConsent.instance.setCallLogGranted(false);
                                        // Same phone-state handling as the other branches: held
                                        // means record and advance, a true rationale result means
                                        // record denial and advance, and anything else requests
                                        // with code 1.
                                        if(ContextCompat.checkSelfPermission(Optin.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                                        {
                                            if(PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.READ_PHONE_STATE))
                                            {
                                                viewPager.setCurrentItem(current);
                                                OptinConsent.instance.setPhoneStateGranted(false);
                                            }
                                            else
                                            {
                                                // Code 1 results advance the pager whether the
                                                // permission was granted or denied.
                                                ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                                            }
                                        }
                                        else
                                        {
                                            OptinConsent.instance.setPhoneStateGranted(true);
                                            Log.d("Optin", "onClick: ");
                                            viewPager.setCurrentItem(current);
                                        }
                                    }
                                    else
                                    {
                                        ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_CALL_LOG},2);
                                    }
                                }
                                else
                                {
                                    // The call log is already held, so only phone state is left to
                                    // settle before the page advances.
                                    OptinConsent.instance.setCallLogGranted(true);
                                    if(ContextCompat.checkSelfPermission(Optin.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                                    {
                                        if(PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.READ_PHONE_STATE))
                                        {
                                            viewPager.setCurrentItem(current);
                                            OptinConsent.instance.setPhoneStateGranted(false);
                                        }
                                        else
                                        {
                                            ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                                        }
                                    }
                                    else
                                    {
                                        viewPager.setCurrentItem(current);
                                        OptinConsent.instance.setPhoneStateGranted(true);
                                    }
                                }
                            }
                            else {
                                Log.d("Optin", "onClick: ESEL");
                                // Without the call-log step, only phone state decides this page.
                                // The same three outcomes apply: advance, record denial and
                                // advance, or request with code 1.
                                if(ContextCompat.checkSelfPermission(Optin.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                                {
                                    if(PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.READ_PHONE_STATE))
                                    {

                                        viewPager.setCurrentItem(current);
                                        OptinConsent.instance.setPhoneStateGranted(false);

                                    }
                                    else
                                    {
                                        ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                                    }
                                }
                                else
                                {

                                    viewPager.setCurrentItem(current);
                                    OptinConsent.instance.setPhoneStateGranted(true);
                                }
                            }

                        } else
                        {
                            viewPager.setCurrentItem(current);
                            finish();
                        }
                    }
                    else if (current == 3)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            Log.d("Optin", "onClick: contact 1");
                            // Contacts step. A held permission or a true rationale result advances
                            // at once; otherwise code 3 is requested and its result advances.
                            if (ContextCompat.checkSelfPermission(Optin.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                            {
                                Log.d("Optin", "onClick: contact 2");
                                if (PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.WRITE_CONTACTS))
                                {
                                    Log.d("Optin", "onClick: contact 3");
                                    viewPager.setCurrentItem(current);
                                    OptinConsent.instance.setContactsGranted(false);
                                } else
                                {
                                    Log.d("Optin", "onClick: contact 4");
                                    ActivityCompat.requestPermissions(Optin.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 3);
                                }

                            } else
                            {
                                Log.d("Optin", "onClick: contact 5");
                                viewPager.setCurrentItem(current);
                                OptinConsent.instance.setContactsGranted(true);
                            }
                        }
                    }
                    else if (current == 4)
                    {
                        // Location is the last step, so each outcome here ends the activity,
                        // either directly or through the code 4 result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (ContextCompat.checkSelfPermission(Optin.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            {
                                if (PermissionUtil.shouldShowRationale(Optin.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                                {
                                    Log.d("Optin", "onClick: NEVER ASK");

                                    OptinConsent.instance.setLocationGranted(false);
                                    finish();
                                } else
                                {
                                    ActivityCompat.requestPermissions(Optin.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
                                }

                            } else
                            {
                                OptinConsent.instance.setLocationGranted(true);
                                finish();
                            }
                        }
                    }
                    else {
                        // Any other index ends the flow.
                        finish();
                    }
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping records refused consent and closes the activity without visiting the
                // permission pages.
                OptinConsent.instance.setAccepted(false);
                finish();
            }
        });

        // Tells the consent object the screen exists. onDestroy later reports it inactive.
        if (OptinConsent.instance != null)
            OptinConsent.instance.onOptinCreated();
    }

    /**
     * Clears and recreates one text dot per page, colouring all of them with the first inactive
     * colour and then the selected one with the first active colour. Example: four pages with page
     * 2 selected gives four dots, the third one active. The parameter shadows the currentPage
     * field.
     */
    private void addDots(int currentPage) {
        dots = new TextView[slideLayouts.length];
        int[] colorsActive = getResources()
                .getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(
                R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(dots[i]);
        }
        // The guard covers an empty layout list; currentPage must still be below
        // slideLayouts.length.
        if (dots.length > 0) dots[currentPage].setTextColor(colorsActive[0]);
    }

    /**
     * Offset from the pager's current item. getItemAfter(1) is the next page and getItemAfter(0)
     * is the current one.
     */
    private int getItemAfter(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("type", "onPause: ");
        // Remembers the visible page so onResume can compare against it.
        if (viewPager != null)
            currentPage = viewPager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    private void setTransparentStatusBar()
    {
        // On Lollipop and later, makes the window draw its own system-bar background and sets the
        // status bar transparent, so the full-screen layout shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Handles the four request codes used by the next button: 1 phone state, 2 call log, 3
     * contacts, 4 location. An empty grantResults array, as when the request is interrupted,
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    OptinConsent.instance.setPhoneStateGranted(true);
                    // Phone state is the last prompt for page 1, so either outcome moves to the
                    // next page.
                    viewPager.setCurrentItem(getItemAfter(1));
                } else
                {
                    PermissionUtil.shouldShowRationale(this, Manifest.permission.READ_PHONE_STATE);
                    OptinConsent.instance.setPhoneStateGranted(false);
                    viewPager.setCurrentItem(getItemAfter(1));
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    OptinConsent.instance.setCallLogGranted(true);
                    // A call-log result never advances by itself. Either way it asks for phone
                    // state, and the code 1 result then moves the page, so the call-log variant
                    // leaves page 1 only after both dialogs.
                    ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                } else
                {
                    PermissionUtil.shouldShowRationale(this, Manifest.permission.READ_CALL_LOG);
                    OptinConsent.instance.setCallLogGranted(false);
                    ActivityCompat.requestPermissions(Optin.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
                }
                break;
            case 3:
                Log.d("Optin", "onRequestPermissionsResult: ");
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    OptinConsent.instance.setContactsGranted(true);
                    // Either outcome for contacts moves on to the location page.
                    viewPager.setCurrentItem(getItemAfter(1));
                } else
                {
                    PermissionUtil.shouldShowRationale(this, Manifest.permission.WRITE_CONTACTS);
                    OptinConsent.instance.setContactsGranted(false);
                    viewPager.setCurrentItem(getItemAfter(1));
                }
                break;
            case 4:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    OptinConsent.instance.setLocationGranted(true);
                    // Location is the final step, so both outcomes finish the activity.
                    finish();

                } else {
                    PermissionUtil.shouldShowRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                     OptinConsent.instance.setLocationGranted(false);
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("Optin", "onResume: ");
        if (viewPager != null) {

            if (currentPage == getItemAfter(0)) {
                viewPager.setCurrentItem(currentPage);
            }
        }
    }
        /**
         * Returns true only when every listed permission is granted. An empty list, or any API
         * level below 23, also gives true. Missing permissions are collected and logged, but only
         * whether the list is empty is used.
         */
        private boolean checkPermissions(List<String> permissions)
    {
        String TAG =  "Optin";

        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions)
            {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(TAG, "checkPermissions: " + p);
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty())
            {
                hasPermissions = false;
            }
        }

        return hasPermissions;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points to this instance, so a newer Optin
        // that already replaced it in onCreate is not wiped when an older one is destroyed.
        if (currentActivity == this)
            currentActivity = null;
        if (OptinConsent.instance != null)
            OptinConsent.instance.setOptinActive(false);
    }


    /**
     * Inflates the page for each position and tags it "View" + position so the page listener can
     * find it. Pages 0, 1 and 3 start a looping animation here. Page 0 also wires the consent
     * controls.
     */
    public class WelcomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private CheckBox checkBox1;
        private CheckBox checkBox2;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again on each call and kept only in the field.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The position indexes slideLayouts, so it must stay below getCount.
            View view = inflater.inflate(slideLayouts[position], container, false);
            view.setTag("View" + position);
            container.addView(view);
            if (position == 0) {

                TextView privacypolicy = view.findViewById(R.id.textView);
                // Makes links in the page's text respond to taps.
                privacypolicy.setMovementMethod(LinkMovementMethod.getInstance());
                final MotionLayout mLayout = view.findViewById(R.id.motion);
                mLayout.transitionToEnd();
                mLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

                    }

                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        // Reversing at each end makes the animation bounce between start and end
                        // for as long as the page view exists.
                        if (i == R.id.end) {
                            mLayout.transitionToStart();
                        }
                        if (i == R.id.start) {
                            mLayout.transitionToEnd();
                        }
                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

                    }
                });
                // In EEA mode, Accept starts disabled and grey until both checkboxes are ticked.
                if (isEEA) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(Color.GRAY);
                    nextButton.setText("Accept");
                    skipButton.setText("Skip");

                    checkBox1 = view.findViewById(R.id.checkBox);
                    checkBox2 = view.findViewById(R.id.checkBox2);
                    // Both states get the same colour, so the box tint does not change when
                    // checked.
                    int checkedColor = Color.parseColor("#ffffff");
                    int unCheckedColor = Color.parseColor("#ffffff");
                    setCheckBoxTint(checkBox1, checkedColor, unCheckedColor);
                    setCheckBoxTint(checkBox2, checkedColor, unCheckedColor);

                    checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Accept is enabled only when this box is checked and the other one is
                            // too. Example: box 1 checked with box 2 unchecked keeps it disabled;
                            // checking box 2 then enables it through the mirrored listener below.
                            if (b && checkBox2.isChecked()) {
                                nextButton.setEnabled(true);
                                nextButton.setTextColor(Color.WHITE);
                            } else {
                                nextButton.setEnabled(false);
                                nextButton.setTextColor(Color.GRAY);
                            }
                        }
                    });
                    checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b && checkBox1.isChecked()) {
                                nextButton.setEnabled(true);
                                nextButton.setTextColor(Color.WHITE);
                            } else {
                                nextButton.setEnabled(false);
                                nextButton.setTextColor(Color.GRAY);
                            }
                        }
                    });
                } else {
                    // Without EEA there is no checkbox gate, so skip is hidden and a single button
                    // remains.
                    nextButton.setText("Continue");
                    skipButton.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                final MotionLayout mLayout = view.findViewById(R.id.motion);
                mLayout.transitionToEnd();
                mLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

                    }

                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        if (i == R.id.end) {
                            mLayout.transitionToStart();
                        }
                        if (i == R.id.start) {
                            mLayout.transitionToEnd();
                        }
                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

                    }
                });
            }
            else if (position == 3) {
                // The last page also has link text and the same bouncing animation. Page 2 gets
                // none here; its animation is started from onPageSelected.
                TextView privacypolicy = view.findViewById(R.id.textView);
                privacypolicy.setMovementMethod(LinkMovementMethod.getInstance());
                final MotionLayout mLayout = view.findViewById(R.id.motion);
                mLayout.transitionToEnd();
                mLayout.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

                    }

                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                        if (i == R.id.end) {
                            mLayout.transitionToStart();
                        }
                        if (i == R.id.start) {
                            mLayout.transitionToEnd();
                        }
                    }

                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

                    }

                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

                    }
                });
            }
            return view;
        }
        @Override
        public int getCount() {
            // Page count follows slideLayouts: 1 below API 23, otherwise 4.
            return slideLayouts.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is the inflated view itself, as returned from
            // instantiateItem.
            return view == obj;
        }
        /*
         * Removing the ViewPager's page view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the view means instantiateItem inflates it fresh and rewires its listeners
            // when the page comes back. Any checkbox state on page 0 is lost then.
            container.removeView(view);
        }
    }
    /**
     * ColorStateList uses the first row whose states match. The checked row therefore has to come
     * before the empty row, which matches every state; in the other order the checked colour would
     * never apply.
     */
    public void setCheckBoxTint(CheckBox pView, int checkedColor, int uncheckedColor) {
        int[][] tintList = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] tintColor = new int[]{
                checkedColor, uncheckedColor
        };
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(pView, new ColorStateList(tintList, tintColor));
    }
}
