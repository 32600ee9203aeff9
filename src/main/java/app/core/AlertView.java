/*
 * Screen callbacks: the rules to list, the banner's visibility and hiding the progress view.
 */
package app.core;

import java.util.ArrayList;

/** What the alert-rule presenter shows on the alert screen. */
public interface AlertView {
    void setRules(ArrayList<AlertRule> rules);

    void showAdView2();

    void hideAdView2();

    void hideProgress();
}
