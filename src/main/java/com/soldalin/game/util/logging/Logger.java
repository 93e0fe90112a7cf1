package com.soldalin.game.util.logging;

public final class Logger {

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
