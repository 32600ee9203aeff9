/*
 * Robolectric tests of AlertActivity's rule list and its AddAlertFragment dialog. They check both
 * the activity's in-memory rules and what a new AlertStore reads back. The Sounds provider answers
 * media queries so the sound picker has one row. The dialog is opened through the floating button
 * and found by the tag ADD_FRAGMENT, and rows are reached by laying out the RecyclerView by hand.
 * Step order matters, because the rule count decides whether adding opens the dialog or the
 * purchase prompt.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.recyclerview.AdapterNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.core.AlertRule;
import app.core.AlertStore;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    /** One notification sound, as the media provider lists it (id, title, collection URI). */
    public static class Sounds extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Columns and one row shaped like a media-store audio listing; the query arguments are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            cursor.addRow(new Object[]{7, "Chime", "content://media/internal/audio/media", "chime"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Sounds.class, "media");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddAlertFragment openAdd(AlertActivity activity) {
        activity.fab.performClick();
        // Idling commits the fragment transaction. The lookup returns null when no dialog was
        // added, which is how the tests tell the add dialog from a purchase prompt.
        idle();
        return (AddAlertFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_FRAGMENT");
    }

    private static AdapterNotification.AlertViewHolder row(AlertActivity activity, int position) {
        RecyclerView list = activity.binding.ruleList;
        // Without a measure and layout the RecyclerView has no view holders, and the lookup would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (AdapterNotification.AlertViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The list starts with the built-in weather-change rule. A "below 1000 hPa" rule added through
     * the dialog is listed and stored with the definition the recording cycle reads; with two rules
     * an unpaid third add opens the purchase dialog (whose button leads to the shop), the custom-rule
     * purchase opens the dialog; the new rule is switched off, then deleted by long-press + OK, after
     * which adding is allowed again.
     */
    @Test
    public void addSwitchDeleteAndThePaidThirdRule() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        idle();
        assertEquals(1, activity.rules.size());
        // Type 0 is the built-in rule that is present from the start.
        assertEquals(0, activity.rules.get(0).getType());

        AddAlertFragment dialog = openAdd(activity);
        // Condition 4 becomes the first field of the stored definition checked below.
        dialog.binding.changeConditionSpinner.setSelection(4);
        idle();
        dialog.binding.changeValueEdit.setText("1000");
        dialog.binding.titleEdit.setText("Low pressure");
        // Every ImageButton in the dialog's toolbar is clicked. Afterwards the list holds the new
        // rule, so this is what saves it.
        for (int i = 0; i < dialog.binding.toolbar.getChildCount(); i++) {
            if (dialog.binding.toolbar.getChildAt(i) instanceof ImageButton) {
                dialog.binding.toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals(2, activity.rules.size());
        AlertRule rule = activity.rules.get(1);
        assertEquals("Low pressure", rule.getTitle());
        // Condition 4 and the value 1000 written with two decimals; the remaining fields come from
        // the dialog's defaults.
        assertEquals("4;1000.00;3.0;0;0;0.00;0.00;0", rule.getDefinition());
        // The new rule's id is 1.
        assertEquals(101, rule.getId() + 100);

        // With two rules and no custom-rule purchase, the button shows the purchase dialog instead
        // of the add dialog.
        activity.fab.performClick();
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.purchase_unlimited_rules_name),
                shadowOf(purchase).getTitle().toString());
        // The neutral button starts RemoveAdsActivity, which is named here by its class name
        // string.
        purchase.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("com.garteno.barometerplus.view.impl.RemoveAdsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the custom-rule flag set, a third add opens the dialog. It is dismissed and the
        // flag reset, so the last step shows that the lower count, not the purchase, allows
        // adding.
        activity.appSettings.setCustomRule(true);
        AddAlertFragment paid = openAdd(activity);
        assertNotNull(paid);
        paid.dismiss();
        idle();
        activity.appSettings.setCustomRule(false);

        // The checkbox click is stored at once, so a fresh AlertStore reads the rule as disabled.
        row(activity, 1).checkBox.performClick();
        ArrayList<AlertRule> stored = new AlertStore(activity).getAlerts();
        assertFalse(stored.get(1).isEnabled());

        row(activity, 1).rootView.performLongClick();
        // The positive button of the confirmation dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, activity.rules.size());
        assertEquals(1, new AlertStore(activity).getAlerts().size());

        // With only one rule left, adding opens the dialog without a purchase.
        assertNotNull(openAdd(activity));
    }

    /**
     * A new rule saved from the menu, then closed by back (down and up events), is stored once; a
     * later edit of it keeps the time and type of its last notification.
     */
    @Test
    public void savingTwiceStoresOneRuleAndAnEditKeepsItsLastNotification() {
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        idle();
        AddAlertFragment dialog = openAdd(activity);
        dialog.binding.titleEdit.setText("Low pressure");
        dialog.binding.toolbar.getMenu().performIdentifierAction(R.id.save_menu, 0);
        // Back, sent as a down then an up event after the menu save, closes the dialog. A count of
        // two shows that closing did not store the rule a second time.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertStore store = new AlertStore(activity);
        assertEquals(2, store.getAlerts().size());

        AlertRule rule = store.getAlerts().get(1);
        rule.setLastNotifiedTime(1234L);
        // The rule's own id serves as a distinct notification type to look for after the edit.
        rule.setLastNotifiedType(rule.getId());
        store.updateAlert(rule);
        // Reloading makes the activity hold the stored copy with these fields before the edit
        // dialog opens.
        activity.reloadRules();
        activity.openRule(activity.rules.get(1));
        idle();
        AddAlertFragment edit = (AddAlertFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_FRAGMENT");
        edit.binding.titleEdit.setText("Very low pressure");
        edit.binding.toolbar.getMenu().performIdentifierAction(R.id.save_menu, 0);
        AlertRule saved = store.getAlerts().get(1);
        assertEquals("Very low pressure", saved.getTitle());
        assertEquals(1234L, saved.getLastNotifiedTime());
        assertEquals(rule.getId(), saved.getLastNotifiedType());
    }
}
