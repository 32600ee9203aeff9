/*
 * Runs a frameless dialog where the user builds or edits a pressure alert rule and stores it
 * through the hosting AlertActivity's repository. When the arguments carry an AlertRule under
 * "ALERT_DATA", loadAlert splits its semicolon-separated definition into the index fields and edit
 * texts before the spinners are filled. Without arguments only the spinners are filled and
 * alertData stays null. Spinner listeners copy each selected position into its index field and
 * call the matching update*Views method. That method shows or hides inputs and, only while
 * alertData is null, writes default values and a default message. saveAlert packs the same index
 * fields and texts back into the definition string; the navigation button and the back key save,
 * report result 10000 and dismiss, while the toolbar menu only saves.
 */
package com.garteno.barometerplus.view.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garteno.barometerplus.R;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import app.core.AddAlertComponent;
import javax.inject.Inject;
import app.core.ChartPresenter;
import app.core.AddAlertBinding;
import com.mikepenz.iconics.IconicsDrawable;
import app.core.BarometerUtils;
import app.core.BaseMvpFragment;
import app.core.AlertRule;
import app.core.AddAlertView;
import app.core.AddAlertModule;
import app.core.ActionRequest;

/**
 * Must be hosted by AlertActivity, because finishWithResult and saveAlert cast getActivity() to
 * it; any other host throws ClassCastException.
 */
public final class AddAlertFragment extends BaseMvpFragment<AddAlertView, Object> {

    /**
     * Filled by inject(ActionRequest) through AddAlertComponent, or set directly by
     * AddAlertFragmentInjector; getPresenterFactory hands it out.
     */
    @Inject
    ChartPresenter presenter;

    /**
     * Valid only between onCreateView and onDestroyView; the load, save and update methods all
     * dereference it, so none of them may run after the view is destroyed.
     */
    public AddAlertBinding binding;

    /**
     * Null for a new rule until the first saveAlert. While it is null the update*Views methods
     * overwrite inputs with defaults, so onCreateView assigns it before calling loadAlert.
     */
    public AlertRule alertData;
    public FrameLayout container = null;
    public MenuItem saveMenuItem = null;

    /**
     * Only positions 0, 2, 4 and 6 are read. Position 0 is the default change value and 2 the
     * default hours. Position 4 feeds the first level and change-condition case 3; position 6
     * feeds the second level, condition 2.1 case 0 and change-condition case 4.
     */
    public final float[] defaultValues = new float[] { 4.0f, 3, 3, 2, 990.0f, 0, 1010.0f, 0 };

    /**
     * Spinner positions kept in step by the listeners; they become fields 0, 3 and 4 of the
     * definition string, and loadAlert sets them before populateSpinners so setSelection can
     * restore them.
     */
    public int changeConditionIndex = 0;
    public int condition2Index = 0;
    public int condition21Index = 0;
    /**
     * Position in the notification-tone lists, shared by the titles spinner and the URI list used
     * when saving.
     */
    public int ringtoneIndex = 0;

    /**
     * Unit label read in populateSpinners and appended to default messages, so it has to be set
     * before any spinner listener fires.
     */
    public String pressureUnit = "";

    /**
     * Prints default hours, e.g. 3 as "3.0", or "3,0" where the default locale uses a comma.
     */
    public DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");


    /**
     * Delivers the result by calling the host's onActivityResult directly, with this fragment's
     * target request code and an empty Intent.
     */
    private void finishWithResult(int result) {
        final Intent resIntent = new Intent();
        AlertActivity pActivity = (AlertActivity)getActivity();
        pActivity.onActivityResult(getTargetRequestCode(), result, resIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built in onCreateDialog, which is why it sits
        // in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.CustomTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root itself.
        binding = AddAlertBinding.inflate(inflater, container, false);
        RelativeLayout v = binding.getRoot();

        // Handle menu item touch events
        binding.toolbar.setOnMenuItemClickListener(item -> {
            saveAlert();
            return true;
        });

        // Inflating must come before findItem below; otherwise the lookup returns null and setIcon
        // fails.
        binding.toolbar.inflateMenu(R.menu.add_alert_menu);

        // Save menu item
        saveMenuItem = binding.toolbar.getMenu().findItem(R.id.save_menu);
        // The save icon is drawn from the icon font in white at 20dp rather than from a drawable
        // resource.
        IconicsDrawable builder = new IconicsDrawable(requireContext());
        saveMenuItem.setIcon(builder.icon(FontAwesome.Icon.faw_save).color(Color.WHITE).sizeDp(20));

        binding.toolbar.setTitle(getActivity().getString(R.string.notification_edit_rule_title));
        binding.toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        // Closing with the navigation icon saves first, so there is no discard path, then reports
        // 10000 before dismissing.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlert();
                finishWithResult(10000);
                dismiss();
            }
        });

        // Any arguments bundle means edit mode. If the bundle has no rule under "ALERT_DATA" or
        // the fragment is not active, neither loadAlert nor populateSpinners runs here and the
        // spinners stay unfilled.
        if (getArguments() != null) {
            // Editing existing alert
            alertData = (AlertRule)getArguments().getSerializable("ALERT_DATA");
            if (alertData != null && BarometerUtils.isFragmentActive(this)) {
                loadAlert(alertData);
            }
        } else {
            // Creating new alert
            binding.toolbar.setTitle(getActivity().getString(R.string.notification_add_rule_title));
            // New rule: alertData stays null, so the first spinner callbacks write default values
            // and messages.
            populateSpinners();
        }

        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // back-key hook exists only in dialog mode.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        saveAlert();
                        finishWithResult(10000);
                        dismiss();
                    }
                    // Returning false leaves the key unconsumed, so the dialog's own back handling
                    // still runs.
                    return false;
                }
            });
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed views be collected while the fragment instance
        // lives on.
        binding = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hint is anchored on frame_container from the inflated layout, so it appears inside
        // the dialog window.
        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.frame_container), getText(R.string.hint_30_minutes), Snackbar.LENGTH_LONG);
        // Snackbar shows its action only when given a listener, so an empty one is enough to get
        // an OK button; tapping it dismisses the bar.
        snackbar.setAction(getText(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.setActionTextColor(getResources().getColor(android.R.color.white)).show();
    }

    /**
     * Each entry is the tone's URI with its row id appended; e.g. base U and id 12 give "U/12".
     * The list follows cursor order, which getRingtoneTitles and ringtoneIndex depend on.
     */
    public ArrayList getRingtoneUris() {
        RingtoneManager ringtoneManager = new RingtoneManager(getContext());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // A new manager and query on every call. With no notification tones the list is empty, and
        // saveAlert's get(ringtoneIndex) throws IndexOutOfBoundsException.
        Cursor cursor = ringtoneManager.getCursor();

        ArrayList tones = new ArrayList();

        while (cursor.moveToNext()) {
            String ringtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            tones.add(notificationUri + "/" + ringtoneID);
        }
        cursor.close();

        return tones;
    }

    // Ringtone titles, in the same order as getRingtoneUris()
    public ArrayList getRingtoneTitles() {
        // Read only by populateSpinners as spinner labels; the chosen position is then looked up
        // in the URI list.
        RingtoneManager ringtoneManager = new RingtoneManager(getContext());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();

        ArrayList tones = new ArrayList();
        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

            tones.add(notificationTitle);
        }
        cursor.close();
        return tones;
    }

    /**
     * Builds the definition string from the index fields and edit texts, then inserts a new rule
     * or updates the loaded one through AlertActivity's repository.
     */
    public final void saveAlert() {

        // Field order matches what loadAlert parses. Pressure texts have commas turned into dots
        // both before and after formatPressureText; hours only before. E.g. indexes 0, 1 and 2,
        // hours " 3,0 " and threshold unchecked give "0;A;3.0;1;2;B;C;0", where A, B and C are
        // formatPressureText results. Hidden inputs are saved too.
        String ruleText = changeConditionIndex + ";"
                + BarometerUtils.formatPressureText(getContext(), binding.changeValueEdit.getText().toString().trim().replace(',', '.')).replace(',', '.')  + ";"
                + binding.hoursEdit.getText().toString().trim().replace(',', '.')  + ";"
                + condition2Index + ";"
                + condition21Index + ";"
                + BarometerUtils.formatPressureText(getContext(), binding.firstLevelEdit.getText().toString().trim().replace(',', '.')).replace(',', '.') + ";"
                + BarometerUtils.formatPressureText(getContext(), binding.secondLevelEdit.getText().toString().trim().replace(',', '.')).replace(',', '.') + ";"
                + (binding.thresholdCheckBox.isChecked()?"1":"0");

        // A missing rule or a negative id counts as not yet stored, so the rule is inserted with
        // id -1 and enabled instead of updated.
        if (alertData == null || alertData.getId() < 0) {
            // Create new alert
            alertData = new AlertRule(-1,
                    binding.titleEdit.getText().toString().trim(),
                    binding.messageEdit.getText().toString().trim(),
                    ruleText,
                    FontAwesome.Icon.faw_compass.toString(),
                    true,
                    (String) getRingtoneUris().get(ringtoneIndex),
                    binding.vibrateCheckBox.isChecked(),
                    1);
            ((AlertActivity)getActivity()).repository.insert(alertData);
        } else {
            // Save existing alert, keeping its last-notified time and type
            AlertRule previous = alertData;
            // Keeps the stored id and enabled flag; the icon and the final constructor argument
            // are the same constants as in the insert branch.
            alertData = new AlertRule(alertData.getId(),
                    binding.titleEdit.getText().toString().trim(),
                    binding.messageEdit.getText().toString().trim(),
                    ruleText,
                    FontAwesome.Icon.faw_compass.toString(),
                    alertData.isEnabled(),
                    (String) getRingtoneUris().get(ringtoneIndex),
                    binding.vibrateCheckBox.isChecked(),
                    1);
            // The constructor takes no last-notified fields, so they are copied from the previous
            // object; without this an edit would reset them.
            alertData.setLastNotifiedTime(previous.getLastNotifiedTime());
            alertData.setLastNotifiedType(previous.getLastNotifiedType());
            ((AlertActivity)getActivity()).repository.updateAlert(alertData);
        }
    }

    /**
     * Expects at least seven fields. With fewer, the index fields and condition texts keep their
     * current values and only title, message, ringtone and vibrate are loaded; a non-numeric field
     * throws NumberFormatException.
     */
    public final void loadAlert(AlertRule alert) {
        boolean enabled = false;

        // Load alert rule conditions
        String customRule = alert.getDefinition();
        String[] ruleData = customRule.split(";");
        // E.g. "0;4.0;3.0;1;2;990.0;1010.0;1" sets change condition 0, hours 3.0, condition 2 to
        // 1, condition 2.1 to 2, levels 990 and 1010 and a checked threshold box. With exactly
        // seven fields the box ends up unchecked.
        if (ruleData.length >= 7) {
            // Commas become dots so text stored under a comma locale still parses.
            int changeCondition = Integer.parseInt(ruleData[0].replace(',', '.'));
            float changeValue = Float.parseFloat(ruleData[1].replace(',', '.'));
            float hours = Float.parseFloat(ruleData[2].replace(',', '.'));
            int forecastCondition = Integer.parseInt(ruleData[3].replace(',', '.'));
            int condition21Value = Integer.parseInt(ruleData[4].replace(',', '.'));
            float firstLevel = Float.parseFloat(ruleData[5].replace(',', '.'));
            float secondLevel = Float.parseFloat(ruleData[6].replace(',', '.'));
            if (ruleData.length > 7) {
                if (Integer.parseInt(ruleData[7].replace(',', '.')) == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }

            changeConditionIndex = changeCondition;
            binding.changeValueEdit.setText(BarometerUtils.formatPressureValue(getContext(), changeValue));

            // Formats with the default locale, so 3 may appear as "3,0"; saveAlert turns the comma
            // back into a dot.
            NumberFormat format = new DecimalFormat("0.0");
            binding.hoursEdit.setText(format.format(hours));

            condition2Index = forecastCondition;
            condition21Index = condition21Value;

            binding.firstLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), firstLevel));
            binding.secondLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), secondLevel));

            binding.thresholdCheckBox.setChecked(enabled);
        }

        // Load alert description
        binding.titleEdit.setText(alert.getTitle());
        binding.messageEdit.setText(alert.getMessage());

        // Load ringtone settings
        ringtoneIndex = findRingtoneIndex(alert.getSoundUri());
        binding.vibrateCheckBox.setChecked(alert.isVibrate());

        // Runs last so setSelection restores the indexes just set, and alertData is already
        // non-null, so the resulting view updates keep the loaded texts.
        populateSpinners();
    }

    private void populateSpinners() {
        // Determine pressure unit
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference stores the unit's position in sett_pressure_units_entries as a string,
        // defaulting to "6"; a non-numeric or out-of-range value throws.
        pressureUnit = getResources().getStringArray(R.array.sett_pressure_units_entries)[Integer.parseInt(sp.getString("sett_pressure_units", "6"))];

        // Add pressure unit to corresponding labels
        binding.changeValueUnit.setText(pressureUnit);
        binding.firstLevelUnit.setText(pressureUnit);
        binding.secondLevelUnit.setText(pressureUnit);

        // Populate the alert condition dropdown spinner
        binding.changeConditionSpinner.setOnItemSelectedListener(changeConditionListener);

        String[] conditionNames = getResources().getStringArray(R.array.changes_condition_names);
        ArrayList<String> name_list = new ArrayList<>(Arrays.asList(conditionNames));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, name_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.changeConditionSpinner.setAdapter(adapter);
        // The position comes from loadAlert when editing, otherwise it is 0.
        binding.changeConditionSpinner.setSelection(changeConditionIndex);

        // Populate the alert condition 2 dropdown spinner
        binding.condition2Spinner.setOnItemSelectedListener(condition2Listener);
        conditionNames = getResources().getStringArray(R.array.condition2_names);
        name_list = new ArrayList<>(Arrays.asList(conditionNames));
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, name_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.condition2Spinner.setAdapter(adapter);
        binding.condition2Spinner.setSelection(condition2Index);

        // Populate the alert condition 2.1  dropdown spinner
        binding.condition21Spinner.setOnItemSelectedListener(condition21Listener);
        conditionNames = getResources().getStringArray(R.array.condition21_names);
        name_list = new ArrayList<>(Arrays.asList(conditionNames));
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, name_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.condition21Spinner.setAdapter(adapter);
        binding.condition21Spinner.setSelection(condition21Index);

        // Populate the ringtone dropdown spinner
        binding.ringtoneSpinner.setOnItemSelectedListener(ringtoneListener);
        // Titles share cursor order with getRingtoneUris, so a spinner position is also a valid
        // index into the URI list.
        ArrayList tones = getRingtoneTitles();
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.ringtoneSpinner.setAdapter(adapter);
        binding.ringtoneSpinner.setSelection(ringtoneIndex);
    }

    /**
     * Case-insensitive match against the strings built by getRingtoneUris; the first match wins,
     * and no match gives 0, the first tone.
     */
    public int findRingtoneIndex(String ringtone) {
        ArrayList tones = getRingtoneUris();
        int index = 0;

        for (int i = 0; i < tones.size(); i++) {
            if (ringtone.equalsIgnoreCase((String)tones.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dialog without a title bar
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which happens after this
        // method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_PAN pans the window so the focused edit stays visible above the keyboard instead
        // of resizing the layout.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public ChartPresenter getPresenterFactory() {
        return presenter;
    }

    @Override
    public void inject(ActionRequest actionRequest) {
        // Builds the component from the request and a fresh AddAlertModule, then injects this
        // fragment's @Inject presenter field.
        AddAlertComponent.builder().actionRequest(actionRequest)
                .addAlertModule(new AddAlertModule())
                .build()
                .inject(this);
    }

    /**
     * Index 0 hides the second-condition inputs, and 1 and 2 show them all; any other index leaves
     * visibility unchanged. The updateCondition21Views call then narrows which level inputs stay
     * visible.
     */
    public final void updateCondition2Views() {
        switch (condition2Index) {
            case 0:
                binding.condition21Spinner.setVisibility(View.GONE);
                binding.firstLevelEdit.setVisibility(View.GONE);
                binding.secondLevelEdit.setVisibility(View.GONE);
                binding.firstLevelUnit.setVisibility(View.GONE);
                binding.secondLevelUnit.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                binding.condition21Spinner.setVisibility(View.VISIBLE);
                binding.firstLevelEdit.setVisibility(View.VISIBLE);
                binding.secondLevelEdit.setVisibility(View.VISIBLE);
                binding.firstLevelUnit.setVisibility(View.VISIBLE);
                binding.secondLevelUnit.setVisibility(View.VISIBLE);
                break;
        }
        updateCondition21Views();
    }

    public final void updateCondition21Views() {
        // With condition 2 at 0 all level inputs hide regardless of condition 2.1.
        if (condition2Index == 0) {
            binding.firstLevelEdit.setVisibility(View.GONE);
            binding.secondLevelEdit.setVisibility(View.GONE);
            binding.firstLevelUnit.setVisibility(View.GONE);
            binding.secondLevelUnit.setVisibility(View.GONE);
            return;
        }
        // Defaults are written only while alertData is null, so loaded levels are never
        // overwritten. They are shown in the display unit like the other defaults, e.g. 1010.0 hPa
        // as "1010.00" or "1010,00"; saveAlert turns commas back into dots and converts to hPa.
        switch (condition21Index) {
            // Position 0 shows one level defaulting to defaultValues[6]; position 1 shows one
            // level defaulting to defaultValues[4]; position 2 shows both, filled from 4 and then
            // 6.
            case 0:
                binding.firstLevelEdit.setVisibility(View.VISIBLE);
                binding.secondLevelEdit.setVisibility(View.GONE);
                binding.firstLevelUnit.setVisibility(View.VISIBLE);
                binding.secondLevelUnit.setVisibility(View.GONE);
                if (alertData == null) {
                    binding.firstLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[6]));
                }
                break;
            case 1:
                binding.firstLevelEdit.setVisibility(View.VISIBLE);
                binding.secondLevelEdit.setVisibility(View.GONE);
                binding.firstLevelUnit.setVisibility(View.VISIBLE);
                binding.secondLevelUnit.setVisibility(View.GONE);
                if (alertData == null) {
                    binding.firstLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[4]));
                }
                break;
            case 2:
                binding.firstLevelEdit.setVisibility(View.VISIBLE);
                binding.secondLevelEdit.setVisibility(View.VISIBLE);
                binding.firstLevelUnit.setVisibility(View.VISIBLE);
                binding.secondLevelUnit.setVisibility(View.VISIBLE);
                if (alertData == null) {
                    binding.firstLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[4]));
                    binding.secondLevelEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[6]));
                }
                break;
        }
    }

    /**
     * Each position sets its own mix of inputs. 0 and 1 use a change value over hours, 2 uses only
     * hours, and 3 and 4 use a single value plus the threshold box without hours.
     */
    public final void updateChangeConditionViews() {
        switch (changeConditionIndex) {
            case 0:
                binding.thresholdCheckBox.setVisibility(View.GONE);
                binding.changeValueEdit.setVisibility(View.VISIBLE);
                binding.changeValueUnit.setVisibility(View.VISIBLE);
                binding.hoursUnit.setVisibility(View.VISIBLE);
                binding.hoursEdit.setVisibility(View.VISIBLE);
                binding.hoursLabel.setVisibility(View.VISIBLE);
                binding.condition2Row.setVisibility(View.VISIBLE);
                binding.condition2Spinner.setEnabled(true);
                if (alertData == null) {
                    // Defaults are the change value from defaultValues[0] and hours 3 shown as
                    // "3.0". The message template gets the value with the unit joined without a
                    // space, then the hours as a float.
                    binding.changeValueEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[0]));
                    binding.hoursEdit.setText(oneDecimalFormat.format(defaultValues[2]));
                    binding.messageEdit.setText(String.format(getResources().getStringArray(R.array.notification_custom_messages)[0],
                            BarometerUtils.formatPressureValue(getContext(), defaultValues[0]) + pressureUnit, defaultValues[2]));
                }
                break;
            case 1:
                binding.thresholdCheckBox.setVisibility(View.GONE);
                binding.changeValueEdit.setVisibility(View.VISIBLE);
                binding.changeValueUnit.setVisibility(View.VISIBLE);
                binding.hoursUnit.setVisibility(View.VISIBLE);
                binding.hoursEdit.setVisibility(View.VISIBLE);
                binding.hoursLabel.setVisibility(View.VISIBLE);
                binding.condition2Row.setVisibility(View.VISIBLE);
                binding.condition2Spinner.setEnabled(true);
                if (alertData == null) {
                    binding.changeValueEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[0]));
                    binding.hoursEdit.setText(oneDecimalFormat.format(defaultValues[2]));
                    binding.messageEdit.setText(String.format(getResources().getStringArray(R.array.notification_custom_messages)[1],
                            BarometerUtils.formatPressureValue(getContext(), defaultValues[0]) + pressureUnit, defaultValues[2]));
                }
                break;
            case 2:
                binding.thresholdCheckBox.setVisibility(View.GONE);
                binding.changeValueEdit.setVisibility(View.GONE);
                binding.changeValueUnit.setVisibility(View.GONE);
                binding.hoursEdit.setVisibility(View.VISIBLE);
                binding.hoursLabel.setVisibility(View.VISIBLE);
                binding.hoursUnit.setVisibility(View.VISIBLE);
                if (alertData == null) {
                    binding.hoursEdit.setText(oneDecimalFormat.format(defaultValues[2]));
                    // Template 2 receives only the hours, since the change value is hidden.
                    binding.messageEdit.setText(String.format(getResources().getStringArray(R.array.notification_custom_messages)[2], defaultValues[2]));
                }
                // The second condition does not apply here, so its whole row is hidden.
                binding.condition2Row.setVisibility(View.GONE);
                binding.condition2Spinner.setEnabled(true);
                break;
            case 3:
                binding.thresholdCheckBox.setVisibility(View.VISIBLE);
                binding.changeValueEdit.setVisibility(View.VISIBLE);
                binding.changeValueUnit.setVisibility(View.VISIBLE);
                binding.hoursEdit.setVisibility(View.GONE);
                binding.hoursLabel.setVisibility(View.GONE);
                binding.hoursUnit.setVisibility(View.GONE);
                binding.condition2Row.setVisibility(View.VISIBLE);
                // Selecting 0 makes condition2Listener set condition2Index to 0 and hide the level
                // inputs; disabling keeps the user from picking another position.
                binding.condition2Spinner.setSelection(0);
                binding.condition2Spinner.setEnabled(false);
                if (alertData == null) {
                    binding.changeValueEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[4]));
                    // Here the unit is joined with a space, unlike cases 0 and 1.
                    binding.messageEdit.setText(String.format(getResources().getStringArray(R.array.notification_custom_messages)[3],
                            BarometerUtils.formatPressureValue(getContext(), defaultValues[4]) + " " + pressureUnit));
                }
                break;
            case 4:
                binding.thresholdCheckBox.setVisibility(View.VISIBLE);
                binding.changeValueEdit.setVisibility(View.VISIBLE);
                binding.changeValueUnit.setVisibility(View.VISIBLE);
                binding.hoursEdit.setVisibility(View.GONE);
                binding.hoursLabel.setVisibility(View.GONE);
                binding.hoursUnit.setVisibility(View.GONE);
                binding.condition2Row.setVisibility(View.VISIBLE);
                binding.condition2Spinner.setSelection(0);
                binding.condition2Spinner.setEnabled(false);
                if (alertData == null) {
                    // Differs from case 3 only in using defaultValues[6] and message template 4.
                    binding.changeValueEdit.setText(BarometerUtils.formatPressureValue(getContext(), defaultValues[6]));
                    binding.messageEdit.setText(String.format(getResources().getStringArray(R.array.notification_custom_messages)[4],
                            BarometerUtils.formatPressureValue(getContext(), defaultValues[6]) + " " + pressureUnit));
                }
                break;
        }
    }

    /**
     * Stores the position before refreshing, because updateChangeConditionViews reads
     * changeConditionIndex.
     */
    public AdapterView.OnItemSelectedListener changeConditionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            changeConditionIndex = position;
            updateChangeConditionViews();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {    }
    };

    /**
     * Through updateCondition2Views this also re-runs updateCondition21Views, so level inputs
     * follow the new index.
     */
    public AdapterView.OnItemSelectedListener condition2Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            condition2Index = position;
            updateCondition2Views();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {    }
    };

    /**
     * Setting the index is enough, because updateCondition21Views reads both condition2Index and
     * condition21Index.
     */
    public AdapterView.OnItemSelectedListener condition21Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            condition21Index = position;
            updateCondition21Views();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {    }
    };

    public final void readSelectedRingtone() {
        ArrayList tones = getRingtoneUris();
        String notification = (String)tones.get(ringtoneIndex);
    }

    /**
     * The stored position is what saveAlert later uses to pick the sound URI.
     */
    public AdapterView.OnItemSelectedListener ringtoneListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ringtoneIndex = position;

            // Read current tone
            readSelectedRingtone();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {    }
    };
}
