/*
 * Registers a vector-only plugin under the "Plugins" menu at option 1. The five-argument usePlugin
 * opens a new window built by ClusterFrame from the project and current layer, placed by
 * Util.locateFrame. exit disposes the last window opened, and debug prints to standard output
 * while DEBUG is set.
 */
package plugins;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import plugins.cluster.ClusterFrame;

import project.Layer;
import project.Project;
import project.data.RealRect;

import ui.Util;

public class Cluster implements GPPlugin {

    /**
     * Holds only the latest window; a second usePlugin call replaces it, leaving earlier windows
     * out of exit's reach.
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
        return "Cluster";
    }

    @Override
    public String getInfo() {
        return "Try to select depending events";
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
        frame = new JFrame("Select layer to analyze");
        new ClusterFrame(frame, project, current);
        Util.locateFrame(frame);
        // Closing the window releases it without ending the application.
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
