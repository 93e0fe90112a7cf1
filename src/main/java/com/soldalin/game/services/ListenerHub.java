/*
 * Process-wide singleton holding a list of completion callbacks. Callers register with addListener
 * and read the same list back through getListeners.
 */
package com.soldalin.game.services;

import java.util.ArrayList;
import java.util.List;

public class ListenerHub {
    public interface Callback {
        void onComplete();
    }

    private static volatile ListenerHub instance;
    private List<Callback> listeners;

    private ListenerHub() {
        listeners = new ArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance on first use.
     */
    public static ListenerHub getInstance() {
        if(instance == null) {
            synchronized (ListenerHub.class) {
                if(instance == null) {
                    instance = new ListenerHub();
                }
            }
        }
        return instance;
    }

    public void addListener(Callback callback) {
        listeners.add(callback);
    }

    /**
     * Returns the backing list itself, not a copy. Duplicates and nulls stay as they were added.
     */
    public List<Callback> getListeners() {
        return listeners;
    }
}
