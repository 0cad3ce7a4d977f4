/*
 * Builds a debug page named Server entirely in code, as one vertical column of rows split by
 * separators: an info text on third-party condition states, buttons that send or fetch the client
 * config, check boxes that write straight into the shared ClientConfig, and two rows of numbered
 * buttons. createView has to run before any listener or helper, because it fills the context, app
 * and config fields that all of them read. Switching between staging and production goes through a
 * password dialog whose result reaches a PasswordCallback. The static byte table is filled when
 * the class loads, so decode can use it when createInfoView resolves a class and method by
 * reflection.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugUtil;
import com.calldorado.util.SdkHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A debug page whose state is the context and config captured in createView, plus the button
 * fields that let the fan and zone rows clear each other's highlight.
 */
public class ServerFragment extends BaseDebugFragment
{
	/**
	 * Filled once by initEncodedBytes in the static block below; decode reads offsets and
	 * per-character deltas from it.
	 */
	public static byte[] encodedBytes;

	public static final String logTag;

	static
	{
		// Runs before logTag is set and before any instance exists, so the table is ready on first
		// use of decode.
		initEncodedBytes();
		logTag = ServerFragment.class.getSimpleName();
	}
	
	/**
	 * Set by createView; every listener, createInfoView, createFanLayout and createZoneLayout read
	 * these three fields, so none of them work before that call.
	 */
	Context context;
	
	CalldoradoApplication app;
	ClientConfig config;

	/**
	 * Stores the page name under PAGE_NAME_KEY in the argument bundle; getPageName returns the
	 * same text as a constant.
	 */
	public static ServerFragment newInstance()
	{
		Bundle args = new Bundle();
		args.putString("PAGE_NAME_KEY", "Server");
		ServerFragment fragment = new ServerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty, so the page does not re-read the config after it is built; the info box at the bottom
	 * keeps the text it had at creation.
	 */
	@Override
	public void refresh()
	{

	}

	/**
	 * No layout resource is used: createView builds every view by hand.
	 */
	@Override
	protected int getLayoutResId()
	{
		return -1;
	}

	@Override
	public String getPageName()
	{
		return "Server";
	}

	@Override
	protected View createView(View v)
	{

		// These three fields must be set first, because the listeners created below read them when
		// they fire.
		context = getContext();
		app = CalldoradoApplication.getInstance(context);
		config = app.getClientConfig();

		ViewGroup group = DebugUtil.createRootLayout(context);

		LinearLayout linearLayoutAll = new LinearLayout(context);
		LinearLayout.LayoutParams lpLLAll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayoutAll.setLayoutParams(lpLLAll);
		linearLayoutAll.setOrientation(LinearLayout.VERTICAL);

		// createInfoView reads config, so it can only run after the fields above are set.
		linearLayoutAll.addView(createInfoView());
		linearLayoutAll.addView(createSeparator());

		Button button = new Button(getContext());
		final String sendConfigText = "Send config";
		button.setText(sendConfigText);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Progressbar
				DebugUtil.sendConfig(getContext(), new DebugUtil.ProgressListener()
				{
					@Override
					public void onStart()
					{
						button.setEnabled(false);
						button.setText("Sending config...");
					}

					@Override
					public void onDone()
					{
						button.setEnabled(true);
						button.setText(sendConfigText);
					}
				});
			}
		});

		linearLayoutAll.addView(button);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView testConfig = new TextView(context);
		testConfig.setTextColor(Color.BLACK);
		testConfig.setText(" Debug config");

		final CheckBox checkBox = new CheckBox(getContext());								
		// The box starts from the stored debug-config flag, and each change writes isChecked
		// straight back with no confirmation.
		checkBox.setChecked(config.isDebugConfig());
		// setButtonTintList exists only from Lollipop on. Both state entries map to dark gray, so
		// the box is dark gray in every state; the same block is repeated for each check box
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBox.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				config.setDebugConfig(isChecked);
			}
		});

		final Button updateConfigButton = new Button(getContext());
		final String updateConfigText = "Update config";
		updateConfigButton.setText(updateConfigText);
		updateConfigButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same disable and restore pattern as Send config, with a different progress
				// label.
				DebugUtil.updateConfig(getContext(), new DebugUtil.ProgressListener()
				{
					@Override
					public void onStart()
					{
						updateConfigButton.setEnabled(false);
						updateConfigButton.setText("Getting config...");
					}

					@Override
					public void onDone()
					{
						updateConfigButton.setEnabled(true);
						updateConfigButton.setText(updateConfigText);
					}
				});
			}
		});

		linearLayout.addView(testConfig);
		linearLayout.addView(checkBox);
		linearLayout.addView(updateConfigButton);

		linearLayoutAll.addView(linearLayout);
		linearLayoutAll.addView(createSeparator());

		LinearLayout linearLayout2 = new LinearLayout(getContext());
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkBoxNACLayout = new CheckBox(getContext());
		// Starts checked whatever the stored state is. Each change toggles the post-aftercall
		// helper and opens or closes the full-screen block under the tag Debug.
		checkBoxNACLayout.setChecked(true);
		checkBoxNACLayout.setText("New Aftercall Layout ");
		checkBoxNACLayout.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBoxNACLayout.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBoxNACLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				PostAcwHelper.getInstance(getContext()).setEnabled(checked);
				if (checked)
				{
					FullScreenPrompt.getInstance(getContext()).openFullScreenBlocking("Debug");
				} else
				{
					FullScreenPrompt.getInstance(getContext()).closeFullScreenBlocking("Debug");
				}
			}
		});

		linearLayout2.addView(checkBoxNACLayout);

		linearLayoutAll.addView(linearLayout2);
		linearLayoutAll.addView(createSeparator());

		LinearLayout linearLayout9 = new LinearLayout(getContext());
		linearLayout9.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkBoxSupportMail = new CheckBox(getContext());
		// Starts from the stored support-email flag; each change passes the new state and a fixed
		// address to the support-email setter.
		checkBoxSupportMail.setChecked(config.isSupportEmailEnabled());
		checkBoxSupportMail.setText("Support Email enabled");
		checkBoxSupportMail.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBoxSupportMail.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBoxSupportMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				Calldorado.setSupportEmail(context, checked, "test@sdk.example");
			}
		});

		linearLayout9.addView(checkBoxSupportMail);
		linearLayoutAll.addView(linearLayout9);
		linearLayoutAll.addView(createSeparator());

		LinearLayout linearLayout3 = new LinearLayout(getContext());
		linearLayout3.setOrientation(LinearLayout.HORIZONTAL);

		final CheckBox checkBoxProd = new CheckBox(getContext());
		// Checked means the config is on staging; the label names the switch a tap would make, not
		// the current server.
		checkBoxProd.setChecked(config.isStaging());
		checkBoxProd.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBoxProd.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBoxProd.setText(checkBoxProd.isChecked() ? "Switch to production" : "Switch to staging");
		checkBoxProd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				// The checkbox has already changed state when this runs. The config and URLs
				// change only after the password is confirmed. A box put back to the config's
				// state asks for nothing.
				if (checked == config.isStaging())
					return;
				// onConfirm calls setChecked with the value the box already shows, so the listener
				// does not fire again. onCancel sets the box back to config.isStaging(); that
				// fires the listener with checked equal to the stored value, and the early return
				// above stops a second dialog.
				final PasswordCallback passwordCallback = new PasswordCallback()
				{
					@Override
					public void onConfirm()
					{
						// The server URL, the stats URL and the staging flag are all picked from
						// the same checked value, so they always change together.
						checkBoxProd.setChecked(checked);
						checkBoxProd.setText(checked ? "Switch to production" : "Switch to staging");
						config.setStaging(checked);

						CalldoradoApplication.serverUrl = checked
								? "https://staging-traffic.sdk.example"
								: "https://traffic.sdk.example";

						config.setStatsUrl( checked
								? "https://staging-traffic.sdk.example"
								: "https://stats.sdk.example/r/Report.ashx");
						// Clearing the loaded flag leaves the config to be loaded again against
						// the newly chosen server.
						config.setConfigLoaded(false);
					}

					@Override
					public void onCancel()
					{
						// A cancel puts the box back to the state the config holds.
						checkBoxProd.setChecked(config.isStaging());
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Restricted");
				builder.setMessage("Enter the password");

				final EditText passwordEditText = new EditText(getContext());
				builder.setView(passwordEditText);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog has only this one button, so it decides both outcomes: the
						// text must equal the current date formatted with the pattern below, and
						// empty or any other text calls onCancel to restore the box.
						String enteredPassword = passwordEditText.getText().toString();

						if (!TextUtils.isEmpty(enteredPassword))
						{
							Date todayDateObj = new Date();
							// The pattern mixes day, month, a weekday name and a two-digit year,
							// in the default locale and time zone, so the expected text changes
							// every day.
							SimpleDateFormat format = new SimpleDateFormat("ddMMEyy");
							String todayDate = format.format(todayDateObj);
							todayDate = new StringBuilder().append(todayDate).toString();

							if (todayDate.equals(enteredPassword))
							{
								Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();


								if (passwordCallback != null)
								{
									passwordCallback.onConfirm();
								}

							} else
							{
								Toast.makeText(getContext(), "Wrong no match",
										Toast.LENGTH_SHORT).show();

								if (passwordCallback != null)
								{
									passwordCallback.onCancel();
								}
							}

						} else
						{
							Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT)
									.show();
							if (passwordCallback != null)
							{
								passwordCallback.onCancel();
							}
						}
					}
				});

				// Back or a tap outside the dialog goes through the cancel listener below, which
				// also restores the box; without it the box would keep an unconfirmed state.
				builder.setCancelable(true);

				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (passwordCallback != null)
						{
							passwordCallback.onCancel();
						}
					}
				});

				builder.show();
			}
		});

		linearLayout3.addView(checkBoxProd);

		linearLayoutAll.addView(linearLayout3);
		linearLayoutAll.addView(createSeparator());

		LinearLayout linearLayout4 = new LinearLayout(getContext());
		linearLayout4.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkBoxTestMode = new CheckBox(getContext());
		// Starts from the stored demo-mode flag; the new state is written to config before either
		// branch runs.
		checkBoxTestMode.setChecked(config.isDemoMode());
		checkBoxTestMode.setText("Demo mode ");
		checkBoxTestMode.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBoxTestMode.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBoxTestMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				config.setDemoMode(checked);

				if (checked)
				{

					// Turning demo mode on sets the debug time to -1, saves the config, then
					// starts the ad loading service 20 times: the job-based variant from Android O
					// on, the plain service before.
					config.setDebugTime(-1);

					CalldoradoApplication.getInstance(context).getConfigStorage().save(config);

					for (int i = 0; i < 20; i++)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							AdLoadingJobService.start(context, "REBOOT_INTENT");
						} else
						{
							AdLoadingService.start(context, "REBOOT_INTENT");
						}
					}
				} else
				{
					// Turning demo mode off sets the debug time to 0. Only below Lollipop is the
					// config saved and the service restarted, through a bind; on newer versions
					// the change stays in memory and only a log line is written.
					config.setDebugTime(0);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					{
						Intent intent = new Intent(context, AdLoadingService.class);
						// BIND_AUTO_CREATE creates the service if it is not running. The
						// connection clears the stored config and saves it again before the
						// restart, then unbinds itself.
						context.bindService(intent, new ServiceConnection()
						{

							@Override
							public void onServiceConnected(ComponentName name, IBinder service)
							{
								DebugLog.log(logTag,
										"binding to AdLoadingService to set debug time");
								// A shared static flag on the debug activity; it is set when the
								// bind connects and cleared when the connection drops.
								DebugActivity.serviceBound = true;
								CalldoradoApplication.getInstance(context).getConfigStorage().clear();
								CalldoradoApplication.getInstance(context).getConfigStorage().save(config);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								{
									AdLoadingJobService.start(context, "REBOOT_INTENT");

								} else
								{
									AdLoadingService.start(context, "REBOOT_INTENT");
									context.unbindService(this);
								}
							}

							@Override
							public void onServiceDisconnected(ComponentName name)
							{
								DebugActivity.serviceBound = false;
								DebugLog.log(logTag, "unbinding from AdLoadingService");
							}
						}, Context.BIND_AUTO_CREATE);
					} else
					{
						DebugLog.log(logTag, "Nothing in demo-mode when above lollipop here");
					}
				}
			}
		});

		linearLayout4.addView(checkBoxTestMode);
		linearLayoutAll.addView(linearLayout4);
		linearLayoutAll.addView(createSeparator());

		LinearLayout linearLayout5 = new LinearLayout(getContext());
		linearLayout5.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkBoxDelayedResponse = new CheckBox(getContext());
		checkBoxDelayedResponse.setChecked(config.isDelayedResponse());
		checkBoxDelayedResponse.setText("Delayed response ");
		checkBoxDelayedResponse.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBoxDelayedResponse.setButtonTintList(new ColorStateList(
					new int[][] {
							new int[] { 0 },
							new int[] { 1 }
					},
					new int[] {
							Color.DKGRAY,
							Color.DKGRAY
					}
			));
		}
		checkBoxDelayedResponse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				// Flips the stored flag instead of reading checked. The box starts from that same
				// flag, so each toggle keeps the two in step.
				config.setDelayedResponse(!config.isDelayedResponse());
			}
		});

		linearLayout5.addView(checkBoxDelayedResponse);
		linearLayoutAll.addView(linearLayout5);
		linearLayoutAll.addView(createSeparator());
		linearLayoutAll.addView(createFanLayout());
		linearLayoutAll.addView(createSeparator());
		linearLayoutAll.addView(createZoneLayout());
		linearLayoutAll.addView(createSeparator());


		// infobox
		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		// A one-time snapshot of the whole config as text at build time; later toggles do not
		// change it.
		tv.setText(config.toString());
		linearLayoutAll.addView(tv);

		group.addView(linearLayoutAll);

		return group;

	}

	/**
	 * Reflection errors come out unwrapped: the inner catch throws the cause when there is one, as
	 * with an invocation wrapper, and the outer catch rethrows any Throwable unchecked through
	 * sneakyThrow.
	 */
	private View createInfoView() {
		try {
			TextView info = new TextView(context);
			info.setTextColor(Color.BLACK);

			// Value read reflectively from the context, compared with the stored install protection value
			String contextValue;
			try {
				// Class and method names come from decode, with arguments taken from the byte
				// table; the method is invoked with no arguments on the context and its result is
				// cast to String.
				byte classFirst = (byte) (encodedBytes[8] - 1);
				byte classSecond = encodedBytes[38];
				Class<?> targetClass = Class.forName(decode(classFirst, classSecond, classSecond));
				byte methodFirst = encodedBytes[38];
				byte methodSecond = (byte) (methodFirst + 1);
				contextValue = (String) targetClass.getMethod(decode(methodFirst, methodSecond, methodSecond))
						.invoke(context);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// Throws if the reflective call returned null. Otherwise true only when the value
			// equals the stored install protection value.
			boolean protectionMatches = contextValue.equals(config.getInstallProtectionValue());

			// Three sections list each condition as switched on by the server, accepted by the
			// user, and allowed by install protection. In the last section the middle entry is the
			// literal true, and the other two both show protectionMatches.
			String showInfo = "3rd party default conditions:\n" +
					"\n" +
					"FROM SERVER (remote switch)\n" +
					"Tutela: " + config.getTutelaServerSwitch() +
					"\nTenjin: " + config.getTenjinServerSwitch() +
					"\nP3: " + config.getP3ServerSwitch() +

					"\n" +
					"\nFROM CLIENT (accepted by user)\n" +
					"Tutela: " + SdkHelper.isAccepted(config.getAcceptedConditions(), config.getTutelaCondition()) +
					"\nTenjin: " + SdkHelper.isAccepted(config.getAcceptedConditions(), config.getTenjinCondition()) +
					"\nP3: " + SdkHelper.isAccepted(config.getAcceptedConditions(), config.getP3Condition()) +

					"\n" +
					"\nFROM INSTALL PROTECTION (first wins)\n" +
					"Tutela: " + protectionMatches +
					"\nTenjin: true" +
					"\nP3: " + protectionMatches;



			info.setText(showInfo);

			return info;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Row of buttons 0 to 4 for the fan layout. The button equal to the stored value is green and
	 * the others white, and a click moves the green mark and stores that index.
	 */
	private LinearLayout createFanLayout()
	{
		LinearLayout fanLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParamsFan = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fanLayout.setLayoutParams(linearLayoutParamsFan);
		fanLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams fanTextViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView fanText = new TextView(context);
		fanText.setLayoutParams(fanTextViewLayoutParams);
		fanText.setText("FAN Layout: ");
		fanText.setTextColor(Color.BLACK);
		fanLayout.addView(fanText);

		for (int i = 0; i < 5; i++)
		{
			// The loop index is copied to a final local so each anonymous listener keeps its own
			// value; for example, the third button always stores 2.
			final int currentVar = i;
			LinearLayout.LayoutParams fanLayoutParamsButton = new LinearLayout.LayoutParams(
					SdkHelper.dpToPx(context,40),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The value is read again on every pass, but it only matters for choosing the starting
			// colour.
			int fanNumber = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();

			Button b = new Button(context);
			b.setLayoutParams(fanLayoutParamsButton);
			b.setText("" + i);

			if (fanNumber == i)
			{
				b.setTextColor(Color.GREEN);
			} else
			{
				b.setTextColor(Color.WHITE);
			}

			final Button button = b;
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Every button in the row is reset to white through its field before the
					// clicked one turns green, so only one stays highlighted. The null checks
					// cover fields that are not yet assigned.
					if (fanButton0 != null)
					{
						fanButton0.setTextColor(Color.WHITE);
					}
					if (fanButton1 != null)
					{
						fanButton1.setTextColor(Color.WHITE);
					}
					if (fanButton2 != null)
					{
						fanButton2.setTextColor(Color.WHITE);
					}
					if (fanButton3 != null)
					{
						fanButton3.setTextColor(Color.WHITE);
					}
					if (fanButton4 != null)
					{
						fanButton4.setTextColor(Color.WHITE);
					}

					button.setTextColor(Color.GREEN);
					CalldoradoApplication.getInstance(context).getClientConfig().setFanLayout(currentVar);
				}
			});

			// Each button is stored in the field for its index; the click handlers above depend on
			// these fields to reach their sibling buttons.
			switch (i)
			{
			case 0:
				fanButton0 = b;
				break;
			case 1:
				fanButton1 = b;
				break;
			case 2:
				fanButton2 = b;
				break;
			case 3:
				fanButton3 = b;
				break;
			case 4:
				fanButton4 = b;
				break;
			}

			fanLayout.addView(b);
		}
		return fanLayout;

	}

    /**
     * Same pattern as createFanLayout, but with six buttons, 0 to 5, tied to the fan zone value,
     * and highlights reset through the zoneButton fields.
     */
    private LinearLayout createZoneLayout()
    {
        LinearLayout fanLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParamsFan = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fanLayout.setLayoutParams(linearLayoutParamsFan);
        fanLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams fanTextViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView fanText = new TextView(context);
        fanText.setLayoutParams(fanTextViewLayoutParams);
        fanText.setText("FAN Zones: ");
        fanText.setTextColor(Color.BLACK);
        fanLayout.addView(fanText);

        for (int i = 0; i < 6; i++)
        {
            final int currentVar = i;
            LinearLayout.LayoutParams fanLayoutParamsButton = new LinearLayout.LayoutParams(
					SdkHelper.dpToPx(context,40),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int fanNumber = CalldoradoApplication.getInstance(context).getClientConfig().getFanZone();

            Button b = new Button(context);
            b.setLayoutParams(fanLayoutParamsButton);
            b.setText("" + i);

            if (fanNumber == i)
            {
                b.setTextColor(Color.GREEN);
            } else
            {
                b.setTextColor(Color.WHITE);
            }

            final Button button = b;
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resets all six zone buttons, whichever was green before, and then marks the
                    // clicked one.
                    if (zoneButton0 != null)
                    {
                        zoneButton0.setTextColor(Color.WHITE);
                    }
                    if (zoneButton1 != null)
                    {
                        zoneButton1.setTextColor(Color.WHITE);
                    }
                    if (zoneButton2 != null)
                    {
                        zoneButton2.setTextColor(Color.WHITE);
                    }
                    if (zoneButton3 != null)
                    {
                        zoneButton3.setTextColor(Color.WHITE);
                    }
                    if (zoneButton4 != null)
                    {
                        zoneButton4.setTextColor(Color.WHITE);
                    }
                    if (zoneButton5 != null)
                    {
                        zoneButton5.setTextColor(Color.WHITE);
                    }

                    button.setTextColor(Color.GREEN);
                    CalldoradoApplication.getInstance(context).getClientConfig().setFanZone(currentVar);
                }
            });

            // Case 5 exists only in this row, which matches the six-button loop.
            switch (i)
            {
            case 0:
                zoneButton0 = b;
                break;
            case 1:
                zoneButton1 = b;
                break;
            case 2:
                zoneButton2 = b;
                break;
            case 3:
                zoneButton3 = b;
                break;
            case 4:
                zoneButton4 = b;
                break;
            case 5:
                zoneButton5 = b;
                break;
            }

            fanLayout.addView(b);
        }
        return fanLayout;

    }

	// Decodes an obfuscated string from encodedBytes
	private static String decode(short first, short second, short third)
	{
		// Three small arguments set the starting character code, the start index in the table and
		// the output length; with a third argument of 2, for example, the length is 23 - 18 = 5.
		// Each next character is the previous one plus table[index] - 8, read at increasing
		// indexes. Bytes are turned into a String with the high byte 0, one char per byte.
		int value = second * 6 + 97;
		int index = 26 - first * 22;
		int length = 23 - third * 9;
		byte[] table = ServerFragment.encodedBytes;
		byte[] result = new byte[length];
		int last = length - 1;
		int position;
		// With a null table, the start index and first value are shifted, but only position 0 is
		// safe to write, because the loop reads table for every later character.
		if (table == null)
		{
			index++;
			value = last + value - 8;
			position = 0;
		} else
		{
			position = 0;
		}
		while (true)
		{
			result[position] = (byte) value;
			if (position == last)
			{
				return new String(result, 0);
			}
			position++;
			byte delta = table[index];
			index++;
			value = value + delta - 8;
		}
	}

	/**
	 * The cast to the type variable T is erased, so any Throwable, including a checked one, leaves
	 * the method without being declared. The RuntimeException return type is never produced; it
	 * only lets callers write throw sneakyThrow(x) so the compiler treats that path as ending.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Carries the result of the password dialog: onConfirm applies the staging or production
	 * switch, and onCancel puts the check box back to the stored state.
	 */
	interface PasswordCallback
	{
		void onConfirm();

		void onCancel();
	}

	/**
	 * Assigned during createFanLayout, one per index 0 to 4, and read by every fan button's click
	 * handler.
	 */
	Button fanButton0;
	Button fanButton1;
	Button fanButton2;
	Button fanButton3;
	Button fanButton4;

    /**
     * Assigned during createZoneLayout, one per index 0 to 5, and read by every zone button's
     * click handler.
     */
    Button zoneButton0;
    Button zoneButton1;
    Button zoneButton2;
    Button zoneButton3;
    Button zoneButton4;
    Button zoneButton5;
	/**
	 * Called once from the static block; decode reads this array by index, so its contents and
	 * length must not change while decode is in use.
	 */
	private static void initEncodedBytes() {
		encodedBytes = new byte[] {
				64, -59, 92, 33, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29,
				52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0
		};

	}
}
