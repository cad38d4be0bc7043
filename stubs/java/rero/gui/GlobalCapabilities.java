// Stand-in for the IRC client's GlobalCapabilities: where it keeps its main window.
package rero.gui;

import javax.swing.JFrame;

public class GlobalCapabilities {
    public static JFrame frame;
}
