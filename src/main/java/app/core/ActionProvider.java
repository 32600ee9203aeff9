package app.core;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Base for a menu item's action view; subclasses supply the view, the submenu, the click handling
 * and the visibility rules.
 */
public abstract class ActionProvider {

    /**
     * Declares no methods, so setCallback only stores a reference to it.
     */
    public interface Callback {

    }


    public interface VisibilityListener {

        /**
         * Called when the visibility of this provider changes.
         *
         * @param isVisible Whether it is visible now.
         */
        void onActionProviderVisibilityChanged(boolean isVisible);
    }

    private final Context context;

    public VisibilityListener visibilityListener;

    public Callback callback;

    /**
     * Creates a new instance.
     *
     * @param context Context of this provider.
     */
    public ActionProvider(Context context) {
        this.context = context;
    }

    /**
     * Factory method to create the action view.
     *
     * @param forItem Item for which the view is created.
     * @return The action view.
     */
    public abstract View onCreateActionView(MenuItem forItem);


    /**
     * Clears both the visibility listener and the callback; a reused provider notifies no one
     * until they are set again.
     */
    public void reset() {
        visibilityListener = null;
        callback = null;
    }

    /**
     * Abstract, unlike setCallback: each subclass decides whether to keep the listener in
     * visibilityListener.
     */
    public abstract void setVisibilityListener(VisibilityListener listener);



    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Check if this action provider has a submenu.
     *
     * @return True if has a submenu.
     */
    public abstract boolean hasSubMenu();

    /**
     * Prepares the submenu of a menu item.
     *
     * @param subMenu The submenu to prepare.
     */
    public abstract void onPrepareSubMenu(SubMenu subMenu);

    /**
     * Invoked when the menu item of this provider is clicked.
     *
     * @return Whether this provider has fully handled this click.
     */
    public abstract boolean onPerformDefaultAction();

    /**
     * Returns true if this provider is visible.
     *
     * @return Whether the item view is visible.
     */
    public abstract boolean isVisible();

    /**
     * Returns true if this action provider wants to override the visibility
     * of the item view.
     *
     * @return Whether this provider overrides item visibility
     */
    public abstract boolean overridesItemVisibility();


}
