// Stand-in for the host application's window helper: sizes a plug-in's window and centres it.
package ui;

import javax.swing.JFrame;

public class Util {

    public static void locateFrame(JFrame frame) {
        frame.pack();
        frame.setLocationRelativeTo(frame.getOwner());
    }
}
