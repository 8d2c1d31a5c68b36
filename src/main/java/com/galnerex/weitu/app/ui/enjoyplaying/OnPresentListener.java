/*
 * A callback that carries a single int id.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

public interface OnPresentListener {
    public void onPresentListener(int id);
}
