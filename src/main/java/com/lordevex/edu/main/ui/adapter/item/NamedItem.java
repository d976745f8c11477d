/*
 * Implementers supply the text a list shows for them through getName.
 */
package com.lordevex.edu.main.ui.adapter.item;

/**
 * An entry of a list that is shown by its name.
 */
public interface NamedItem {
    String getName();
}
