/*
 * Implementers reload their shown template list when updateAdapter is called.
 */
package com.dalsarix.videowatermark.create;

/**
 * A template list that can be reloaded when the saved templates change.
 */
public interface OnDataChanged {
    void updateAdapter();

    void updateInstLay(boolean templateType);
}
