package app.core;

/**
 * Supplies a primary and a secondary component through two getters.
 */
public interface ComponentProvider {
    PrimaryComponent getPrimary();

    SecondaryComponent getSecondary();
}
