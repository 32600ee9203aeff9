/*
 * Inflates the add/edit alert-rule dialog and finds its views once: the condition spinners, the
 * value, period, level, title and message fields, their unit labels, the threshold and vibrate
 * checkboxes and the second-condition row. The dialog reads and writes all of its state through
 * these fields, and getRoot() gives the RelativeLayout to show.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garteno.barometerplus.R;

/** View binding of R.layout.fragment_add_alert, the add/edit alert-rule dialog. */
public final class AddAlertBinding {
    private final RelativeLayout rootView;
    public final Toolbar toolbar;
    public final Spinner changeConditionSpinner;
    public final Spinner condition2Spinner;
    public final Spinner condition21Spinner;
    public final Spinner ringtoneSpinner;
    public final EditText changeValueEdit;
    public final EditText hoursEdit;
    public final EditText firstLevelEdit;
    public final EditText secondLevelEdit;
    public final EditText titleEdit;
    public final EditText messageEdit;
    public final TextView changeValueUnit;
    public final TextView firstLevelUnit;
    public final TextView secondLevelUnit;
    public final TextView hoursLabel;
    public final TextView hoursUnit;
    public final CheckBox thresholdCheckBox;
    public final CheckBox vibrateCheckBox;
    public final View condition2Row;

    /**
     * Field names do not follow the layout ids. condition_1_spinner is changeConditionSpinner,
     * alert_period is hoursEdit, and pressure_value_1 and _2 are the two level fields. in_last is
     * hoursLabel, and pressure_unit_1 to _3 are the change-value and level units. Rename a field
     * or an id only together with its partner.
     */
    private AddAlertBinding(RelativeLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        changeConditionSpinner = root.findViewById(R.id.condition_1_spinner);
        condition2Spinner = root.findViewById(R.id.condition_2_spinner1);
        condition21Spinner = root.findViewById(R.id.condition_2_spinner2);
        ringtoneSpinner = root.findViewById(R.id.ringtone_spinner);
        changeValueEdit = root.findViewById(R.id.alert_value);
        hoursEdit = root.findViewById(R.id.alert_period);
        firstLevelEdit = root.findViewById(R.id.pressure_value_1);
        secondLevelEdit = root.findViewById(R.id.pressure_value_2);
        titleEdit = root.findViewById(R.id.title_edit_text);
        messageEdit = root.findViewById(R.id.content_edit_text);
        changeValueUnit = root.findViewById(R.id.pressure_unit_1);
        firstLevelUnit = root.findViewById(R.id.pressure_unit_2);
        secondLevelUnit = root.findViewById(R.id.pressure_unit_3);
        hoursLabel = root.findViewById(R.id.in_last);
        hoursUnit = root.findViewById(R.id.timeUnit);
        thresholdCheckBox = root.findViewById(R.id.threshold_cb);
        vibrateCheckBox = root.findViewById(R.id.vibrate_cb);
        condition2Row = root.findViewById(R.id.condition_2_row);
    }

    public static AddAlertBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout parameters from the XML are applied, but
        // inflate never attaches. The root is added only when attachToParent is true, so a null
        // parent works only with false.
        View root = inflater.inflate(R.layout.fragment_add_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root element to be a RelativeLayout.
        return new AddAlertBinding((RelativeLayout) root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
