/*
 * Registers a plugin for vector layers only, shown under the "Plugins" menu at option 0. The
 * five-argument usePlugin creates a window, passes it with the project and current layer to
 * ABCFrame, places it with Util.locateFrame and shows it. exit disposes whichever window the
 * latest usePlugin call stored.
 */
package plugins;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import plugins.abc.ABCFrame;

import project.Layer;
import project.Project;
import project.data.RealRect;

import ui.Util;

public class ABC implements GPPlugin {

    /**
     * Each usePlugin call overwrites this, so exit can only dispose the most recent window.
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
        return "ABC";
    }

    @Override
    public String getInfo() {
        return "Analyze A, B and C";
    }

    @Override
    public String getTopMenu() {
        return "Plugins";
    }

    @Override
    public int getMenuOption() {
        return 0;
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
        new ABCFrame(frame, project, current);
        Util.locateFrame(frame);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }

    @Override
    public void exit() {
        if (frame != null)
            frame.dispose();
    }
}
