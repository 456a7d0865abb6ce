package app.state;

/**
 * The store that SharedState holds for the app.
 */
public final class StateStore {
}
