/*
 * Server reply envelope holding a status code, a message and a typed payload.
 */
package com.soldalin.game.model;

public class Response<T> {
    public int code;
    public String msg;
    public T data;
}
