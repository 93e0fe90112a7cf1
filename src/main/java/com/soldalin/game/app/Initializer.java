/*
 * Contract for a startup component that receives a Context and a lazy-initialisation flag.
 */
package com.soldalin.game.app;

import android.content.Context;

public interface Initializer {

    void initialize(Context context, boolean isLazy);
}
