/*
 * Persists the alert rules as one JSON string under one key in the alert_rules preferences file.
 * Every method reads the whole list, changes it in memory and writes the whole list back, all
 * under a lock on the AlertStore class. Separate instances therefore never interleave a read and a
 * write.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.garteno.barometerplus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The alert rules, kept as a JSON list (AlertInfo's field names) in their own preferences file.
 * Every instance (screen, recording service, worker) reads and writes under one lock.
 * A store never written holds the built-in weather-change rule (id 0, type 0), so user rules get
 * ids from 1 and their notification ids (id + 100) never meet the trend notification's 100.
 */
public class AlertStore {
    private static final String KEY_RULES = "rules";

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AlertStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("alert_rules", Context.MODE_PRIVATE);
    }

    /** All rules, ordered by id. */
    public ArrayList<AlertRule> getAlerts() {
        // The class lock is reentrant, so insert, updateAlert and delete can call getAlerts while
        // already holding it.
        synchronized (AlertStore.class) {
            String json = prefs.getString(KEY_RULES, null);
            ArrayList<AlertRule> rules;
            if (json == null) {
                rules = new ArrayList<>();
                rules.add(new AlertRule(0, context.getString(R.string.title_weather_change),
                        context.getString(R.string.content_weather_change), "",
                        FontAwesome.Icon.faw_compass.toString(), true, null, true, 0));
                // The seed is written right away, so later calls find a stored list and never seed
                // again. Deleting every rule leaves an empty list, which is not reseeded.
                write(rules);
            } else {
                rules = gson.fromJson(json, new TypeToken<ArrayList<AlertRule>>() { }.getType());
            }
            Collections.sort(rules);
            return rules;
        }
    }

    /** Stores a new rule under the next free id, which is written back into the rule. */
    public void insert(AlertRule rule) {
        synchronized (AlertStore.class) {
            ArrayList<AlertRule> rules = getAlerts();
            // The next id is the largest stored id plus one: with ids 0, 1 and 3 the new rule gets
            // 4. Deleting the highest id lets that id be given out again.
            int id = 0;
            for (AlertRule r : rules) {
                id = Math.max(id, r.getId());
            }
            rule.id = id + 1;
            rules.add(rule);
            write(rules);
        }
    }

    /** Replaces the stored rule with the same id. */
    public void updateAlert(AlertRule rule) {
        // Replaces the first rule whose id matches and writes the list; when no id matches,
        // nothing is written.
        synchronized (AlertStore.class) {
            ArrayList<AlertRule> rules = getAlerts();
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).getId() == rule.getId()) {
                    rules.set(i, rule);
                    write(rules);
                    return;
                }
            }
        }
    }

    public void delete(int id) {
        synchronized (AlertStore.class) {
            ArrayList<AlertRule> rules = getAlerts();
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).getId() == id) {
                    rules.remove(i);
                    write(rules);
                    return;
                }
            }
        }
    }

    private void write(ArrayList<AlertRule> rules) {
        // commit writes synchronously, so the change is stored before the lock is released.
        prefs.edit().putString(KEY_RULES, gson.toJson(rules)).commit();
    }
}
