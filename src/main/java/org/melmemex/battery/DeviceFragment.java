/*
 * Builds one switch row per device setting and keeps each switch in step with DeviceSettings.
 * onViewCreated first generates the rows from the parallel SettingsTitles and SettingsTypes
 * arrays, then loads the stored values and attaches listeners. Tapping a row toggles its switch,
 * and every switch change is written to DeviceSettings and logged.
 */
package org.melmemex.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.melmemex.battery.core.DeviceSettings;
import org.melmemex.battery.core.SettingsContants;
import org.melmemex.battery.ui.Switch;
import org.calretro.common.BaseFragment;

public class DeviceFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	private DeviceSettings deviceSettings;
	/**
	 * Filled by addSettings and then read by loadDeviceSettingsAndSetListeners, so the rows must
	 * be generated first.
	 */
	Map<SettingsContants.SettingsType, Switch> switches = new HashMap<SettingsContants.SettingsType, Switch>();

	public DeviceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		deviceSettings = new DeviceSettings(this.getActivity());

		generateUISettings(getView());
		loadDeviceSettingsAndSetListeners();
	}

	private void loadDeviceSettingsAndSetListeners() {
		for (SettingsContants.SettingsType settingsType : switches.keySet()) {
			Switch checkbox = switches.get(settingsType);
			boolean value = deviceSettings.getSettings(settingsType);

			// The switch is checked before the listener is attached, so loading stored values does
			// not write them back or log them.
			checkbox.setChecked(value);
			checkbox.setOnCheckedChangeListener(this);
		}
	}

	private void generateUISettings(View root) {
		LinearLayout parentView = (LinearLayout) root.findViewById(R.id.settingsContainer);

		// Index i pairs a title with a type, so SettingsTypes needs at least as many entries as
		// SettingsTitles.
		for (int i = 0; i < SettingsContants.SettingsTitles.length; i++) {
			addSettings(parentView, SettingsContants.SettingsTitles[i], SettingsContants.SettingsTypes[i]);
		}
	}

	private void addSettings(LinearLayout parent, int resIdTitle, SettingsContants.SettingsType type) {
		// Create a new row to be added.
		RelativeLayout itemView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.item_device_settings,
				null);

		// Set item title
		TextView title = (TextView) itemView.findViewById(R.id.itemTitle);
		title.setText(resIdTitle);

		Switch checkbox = (Switch) itemView.findViewById(R.id.itemCheck);
		// The type tag tells onCheckedChanged which setting a switch controls, and the switch tag
		// on the row lets onClick find it.
		checkbox.setTag(type);

		itemView.setTag(checkbox);
		itemView.setOnClickListener(this);

		// Keep all switches, they will be used later
		switches.put(type, checkbox);

		// Add the row to parent
		parent.addView(itemView);
	}

	@Override
	public void onClick(View v) {
		Switch checkbox = (Switch) v.getTag();
		
		// Views without a Switch tag are ignored.
		if (checkbox != null) {
			checkbox.toggle();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SettingsContants.SettingsType settingType = (SettingsContants.SettingsType) buttonView.getTag();
		deviceSettings.setSettings(settingType, isChecked);

		log("device_" + settingType.toString(), "" + isChecked);
	}
}
