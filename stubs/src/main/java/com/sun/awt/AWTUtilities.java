/*
 * Stand-in for the JDK's old com.sun.awt.AWTUtilities, which JDK 17 no longer has: only the two
 * calls GUI.TransparentWindow makes, done with a transparent background colour and Window.setOpacity.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.Window;

public class AWTUtilities {

    public static void setWindowOpaque(Window w, boolean opaque) {
        if (!opaque && !Supported(w, GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT))
            return;
        Color c = w.getBackground() == null ? Color.white : w.getBackground();
        w.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), opaque ? 255 : 0));
    }

    public static void setWindowOpacity(Window w, float opacity) {
        if (Supported(w, GraphicsDevice.WindowTranslucency.TRANSLUCENT))
            w.setOpacity(opacity);
    }

    static boolean Supported(Window w, GraphicsDevice.WindowTranslucency kind) {
        return w.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(kind);
    }
}
