/*
 * Panel open or closed, paired with the orientation it was recorded under.
 */
package com.lorraro.wefound.ui.activity;

public enum PanelState {

    OPENED_PORTRAIT, // opened,Portrait
    CLOSED_PORTRAIT, // closed,Portrait
    OPENED_LANDSCAPE, // opened,Landscape
    CLOSED_LANDSCAPE // closed,Landscape
}
