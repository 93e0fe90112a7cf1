package com.soldalin.game.util.logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HandlerRegistry {
    private static final List<Logger.Tree> trees = new CopyOnWriteArrayList<>();

    public static void register(Logger.Tree tree) {
        trees.add(tree);
    }

    public static void log(String message) {
        for (Logger.Tree tree : trees) {
            tree.log(Log.DEBUG, null, message, null);
        }
    }
}
