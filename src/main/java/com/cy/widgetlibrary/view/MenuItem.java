/*
 * An immutable text-and-icon pair for one menu row. The text-only constructor stores iconRes 0,
 * the value that means no icon.
 */
package com.cy.widgetlibrary.view;

/**
 * One PopupMenu row: its text and an optional icon (0 = none).
 */
public class MenuItem {
    private final int iconRes;
    private final String text;

    public MenuItem(String text) {
        this(0, text);
    }

    public MenuItem(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
