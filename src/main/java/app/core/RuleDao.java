/*
 * A single-method contract for removing an alert rule by its integer id.
 */
package app.core;

/** Deletes a stored alert rule; the alert screen reaches it through its presenter. */
public interface RuleDao {
    void delete(int id);
}
