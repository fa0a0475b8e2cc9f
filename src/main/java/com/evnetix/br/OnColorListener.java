/*
 * Receives a clDialog's outcome: onOk with an int color, or onCancel.
 */
package com.evnetix.br;

public interface OnColorListener {
    public void onOk(clDialog dialog, int color);
    public void onCancel(clDialog dialog); 
}
