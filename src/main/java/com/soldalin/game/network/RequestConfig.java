/*
 * Base URL choice for ApiClient.getService. The ad URL applies only when useDefaultBaseUrl is
 * false and useAdBaseUrl is true.
 */
package com.soldalin.game.network;

public class RequestConfig {
    public boolean useDefaultBaseUrl = true;
    public boolean useAdBaseUrl;
}
