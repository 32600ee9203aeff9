/*
 * Screen contract for the saved places: progress toggling, ad hiding for paid users, and delivery
 * of the places list as a raw ArrayList.
 */
package app.core;

import java.util.ArrayList;

/**
 * The saved-places screen as its presenter (PlacesLoader) sees it. The presenter may call these from
 * a worker thread; the screen moves the work to its UI thread.
 */
public interface IMainView {

    void showProgress();

    void hideProgress();

    /** Called for users with a paid flag: the banner container goes away. */
    void hideAds();

    /** The saved places (Place2), in the order they were added. */
    void onPlacesLoaded(ArrayList places);
}
