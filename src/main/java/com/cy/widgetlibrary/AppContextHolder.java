/*
 * Keeps a static Context slot filled by setContext, while the synchronized getContext returns what
 * AppContext.getContext supplies.
 */
package com.cy.widgetlibrary;

import android.content.Context;

import com.nd.base.AppContext;

public class AppContextHolder {
    private static Context context;

    public static void setContext (Context context) {
        AppContextHolder.context = context;
    }

    public synchronized static Context getContext () {
        return AppContext.getContext();
    }
}
