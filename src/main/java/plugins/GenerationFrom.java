/*
 * Registers a vector-only plugin named "Generation From" under the "Plugins" menu at option 1. It
 * shares Generation's info text and window title, but GenFromFrame fills the window from the
 * project alone. exit disposes the last window opened, and debug prints to standard output while
 * DEBUG is set.
 */
package plugins;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import plugins.generationfrom.GenFromFrame;

import project.Layer;
import project.Project;
import project.data.RealRect;

import ui.Util;

public class GenerationFrom implements GPPlugin {

    /**
     * Each usePlugin call overwrites this, so exit only disposes the most recent window.
     */
    JFrame frame;

    @Override
    public List<String> possibleVariants() {
        return null;
    }

    @Override
    public void usePlugin(Frame owner, Project project, RealRect box, Layer current, Layer[] checked, String variant) {

    }

    @Override
    public String getName() {
        return "Generation From";
    }

    @Override
    public String getInfo() {
        return "New vector layer";
    }

    @Override
    public String getTopMenu() {
        return "Plugins";
    }

    @Override
    public int getMenuOption() {
        return 1;
    }

    @Override
    public List<Layer.LayerType> supportTypes() {
        List<Layer.LayerType> types = new ArrayList<Layer.LayerType>();
        types.add(Layer.LayerType.VECTOR);
        return types;
    }

    @Override
    public void usePlugin(Frame owner, Project project, RealRect box, Layer current, Layer[] checked) {
        frame = new JFrame("Generation new vector layer");
        // Only the project is passed on; the current layer is not.
        new GenFromFrame(frame, project);
        Util.locateFrame(frame);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Static, so one switch controls debug output for every instance of this class.
     */
    private static boolean DEBUG = true;

    public static void debug(String debug) {
        if (DEBUG)
            System.out.println(debug);
    }

    @Override
    public void exit() {
        if (frame != null)
            frame.dispose();
    }
}
