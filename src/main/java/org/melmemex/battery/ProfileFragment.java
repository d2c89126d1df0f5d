/*
 * Builds the profile screen, where the user picks which settings the battery saver turns off, and
 * sets up two automatic options: enabling the saver at a low battery level and airplane mode over
 * a nightly hour window. On every resume the profile rows are rebuilt from SettingsContants, and
 * all check states and option texts are reloaded from settings. Toggling a profile row writes its
 * "battery.profile" key at once. Checking either automatic option opens a dialog, and the option
 * is only stored as on once the dialog reports a value back through the Handler callbacks.
 */
package org.melmemex.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.melmemex.battery.core.AirplaneAlarm;
import org.melmemex.battery.core.SettingsContants;
import org.calretro.common.BaseFragment;

public class ProfileFragment extends BaseFragment 
							 implements CompoundButton.OnCheckedChangeListener,
                                        BatteryLevelDialog.Handler,
                                        AirplaneIntervalDialog.Handler,
                                        View.OnClickListener {
	
	/**
	 * Keyed by setting type, so rebuilding the rows on each resume replaces the previous CheckBox
	 * for every type instead of adding duplicates.
	 */
	private Map<SettingsContants.SettingsType, CheckBox> switches = new HashMap<SettingsContants.SettingsType, CheckBox>();
	/**
	 * While true, the two automatic-option handlers return at once, so restoring their stored
	 * states does not open dialogs or rewrite settings.
	 */
	private boolean ignoreCheck = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The rows must exist before loadSaverSettings runs, because it only visits checkboxes
		// already in the switches map.
		generateUISettings( getView() );
		loadSaverSettings();
		loadGeneralSettings();
        addCheckListener(getView(), R.id.checkBatteryLow, this);
        addCheckListener(getView(), R.id.checkAirplaneNight, this);
        // Lets a tap anywhere on the option's container toggle its checkbox, which then goes
        // through onCheckedChanged as a direct tap would.
        connectViewWithCheck(R.id.containerBatteryLow, R.id.checkBatteryLow);
        connectViewWithCheck(R.id.containerAirplaneNight, R.id.checkAirplaneNight);
	}

    public void refreshBatteryLowText() {
        // The format string receives the stored threshold as its single argument, for example 20
        // for a 20 percent level.
        setCtrlText(R.id.textBatteryLow, String.format(
                getString(R.string.saver_settings_battery_low_option), settings.getInt("battery.low.level")));
    }

    private void refreshAirplaneModeText() {
        setCtrlText(R.id.textAirplaneNight, String.format(
                getString(R.string.saver_settings_airplane_night_option),
                settings.getInt("battery.airplane.start"),
                settings.getInt("battery.airplane.end")));
    }

	private void loadGeneralSettings() {
        refreshBatteryLowText();
        refreshAirplaneModeText();
        // Both checks are restored inside the ignoreCheck window. If these changes reach the check
        // handlers, the handlers return before opening a dialog.
        ignoreCheck = true;
        setCheck(R.id.checkBatteryLow, settings.getBoolean("battery.low.automatic"));
        setCheck(R.id.checkAirplaneNight, settings.getBoolean("battery.airplane.automatic"));
        ignoreCheck = false;
	}

    private void loadSaverSettings() {
        for(SettingsContants.SettingsType settingsType : switches.keySet()) {
            CheckBox checkbox = switches.get(settingsType);
            // The key is "battery.profile" followed by the enum value's text. Setting the box
            // fires onCheckedChanged for that row, which stores the same value back.
            boolean value = settings.getBoolean("battery.profile" + settingsType);
            checkbox.setChecked(value);
        }
    }

    private void generateUISettings(View root) {
		LinearLayout parentView = (LinearLayout) root.findViewById(R.id.settingsContainer);
		// Clears the rows from the previous resume before rebuilding them from the two parallel
		// SettingsContants arrays, where index i pairs a title with its type.
		parentView.removeAllViews();
		for(int i = 0; i < SettingsContants.SettingsTitles.length; i++){
			addSettings(parentView, SettingsContants.SettingsTitles[i], SettingsContants.SettingsTypes[i]);
		}	
	}

    private void addSettings(LinearLayout parent, int resIdTitle, SettingsContants.SettingsType type) {
        RelativeLayout itemView = (RelativeLayout) getActivity().getLayoutInflater()
            .inflate(R.layout.item_profile_settings, null);
        TextView title = (TextView) itemView.findViewById(R.id.itemTitle);
        title.setText(resIdTitle);
        CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.itemCheck);
        // The SettingsType tag is how onCheckedChanged tells profile rows apart from the two
        // automatic options.
        checkbox.setTag(type);
        checkbox.setOnCheckedChangeListener(this);
        switches.put(type, checkbox);
        connectViewWithCheck(itemView, checkbox);
        parent.addView(itemView);
    }

    private void connectViewWithCheck(int viewId, int checkId) {
        View view = getView().findViewById(viewId);
        CheckBox check = (CheckBox) getView().findViewById(checkId);
        // Skips the link if either view is absent from the layout.
        if (view != null && check != null)
            connectViewWithCheck(view, check);
    }

    private void connectViewWithCheck(View view, CheckBox check) {
        view.setTag(check);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Containers carry their CheckBox as the tag. A view without one is ignored.
        CheckBox check = (CheckBox) v.getTag();
        if (check != null)
            check.toggle();
    }

    private void onCheckBatteryLow(boolean isChecked) {
        if (ignoreCheck)
            return ;

        log("low", "" + isChecked);
        // Checking does not store the option as on. Only onLevelSet does that, after the dialog
        // returns a level, and the dialog starts from the stored level.
        if (isChecked) {
            BatteryLevelDialog dlg = new BatteryLevelDialog(getActivity(), settings.getInt("battery.low.level"));
            dlg.setHandler(this);
            dlg.show();
        } else {
            // Unchecking turns the option off at once, with no dialog.
            settings.setBoolean("battery.low.automatic", false);
        }

    }

    private void onCheckAirplaneNight(boolean isChecked) {
        if (ignoreCheck)
            return ;

        log("air", "" + isChecked);
        if (isChecked) {
            AirplaneIntervalDialog dlg = new AirplaneIntervalDialog(getActivity(),
                    settings.getInt("battery.airplane.start"), settings.getInt("battery.airplane.end"));
            dlg.setHandler(this);
            dlg.show();
            log("selected", "air");
        } else {
            // Turning the option off and then calling resetAlarm cancels the pending airplane
            // alarm, because resetAlarm only schedules a new one while the option is on.
            settings.setBoolean("battery.airplane.automatic", false);
            AirplaneAlarm.resetAlarm(getActivity());
        }
    }

    // Checks handler
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Profile rows have a SettingsType tag. A check with no tag is routed by its view id to
        // one of the two automatic options.
        SettingsContants.SettingsType type = (SettingsContants.SettingsType) buttonView.getTag();
        if (type != null) {
            log("profile_" + type.toString(), "" + isChecked);
            settings.setBoolean("battery.profile" + type, isChecked);
        } else {
            switch (buttonView.getId()) {
            case R.id.checkBatteryLow:
                onCheckBatteryLow(isChecked);
                break;

            case R.id.checkAirplaneNight:
                onCheckAirplaneNight(isChecked);
                break;

            }
        }
	}

	// Dialogs handlers
    @Override
    public void onLevelSet(int level) {
        settings.setInt("battery.low.level", level);
        // The level is stored before the enabled flag, so anything that reacts to the flag sees
        // the new threshold.
        settings.setBoolean("battery.low.automatic", true);
        refreshBatteryLowText();
    }

    @Override
    public void onLevelCancel() {
        // Unchecks the box after a cancelled dialog. If that change reaches onCheckBatteryLow, it
        // stores the option as off.
        setCheck(R.id.checkBatteryLow, false);
    }

    @Override
    public void onIntervalSet(int startHour, int endHour) {
        settings.setInt("battery.airplane.start", startHour);
        settings.setInt("battery.airplane.end", endHour);
        settings.setBoolean("battery.airplane.automatic", true);

        refreshAirplaneModeText();

        // Reschedules right away, so the next alarm follows the new hours.
        AirplaneAlarm.resetAlarm(getActivity());
    }

    @Override
    public void onIntervalCancel() {
        setCheck(R.id.checkAirplaneNight, false);
        // Reschedules after the cancel so that any alarm left from the previous state is dropped
        // or recomputed.
        AirplaneAlarm.resetAlarm(getActivity());
    }
}
