/*
 * Lazily created singleton holding a StateStore; getInstance uses double-checked locking on the
 * volatile field, so only the first calls synchronize.
 */
package app.state;

import base.BaseState;

public final class SharedState extends BaseState {
    public static volatile SharedState instance = null;
    public StateStore store;

    public static SharedState getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SharedState.class) {
            if (instance == null) {
                instance = new SharedState();
            }
        }
        return instance;
    }

    public SharedState() {
        this.store = new StateStore();
    }

}
