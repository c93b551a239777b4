// Stand-in: the Windows look and feel belongs to the Java runtime on Windows, where the print
// applet ran; elsewhere this plain class stands in for it, so that PrintApplet can start (see
// README, "Printing").
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal look and feel under the Windows look and feel's name.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
