/*
 * Checked exception pairing a numeric code with its message. The Response constructor copies a
 * server envelope's code and msg.
 */
package com.soldalin.game.network.exception;

import com.soldalin.game.model.Response;

public class ErrorThrowable extends Exception {
    public final int code;

    public ErrorThrowable(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorThrowable(Response<?> response) {
        this(response.code, response.msg);
    }
}
