/*
 * Lifecycle stages; CommonFragmentAty assigns CREATED, RESUME, STOP and DESTORY.
 */
package com.cy.widgetlibrary.base;

public enum AtyState {
    INIT,CREATED, STARTED,RESUME,PAUSE,STOP,DESTORY
}
