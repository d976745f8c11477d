/*
 * Supplies the current token and user id, and clears the session.
 */
package com.nd.base.api.client;

public interface Session {
    String getToken();

    void clearSession();

    String getUserId();
}
