/*
 * Stand-in for com.nokia.mid.ui.FullCanvas from the Nokia UI API, which no registry serves:
 * a Canvas that takes the whole screen, the soft-key area included.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
