// Stand-in for the host GIS application's plug-in interface: the members the plug-ins implement.
package plugins;

import java.awt.Frame;
import java.util.List;

import project.Layer;
import project.Project;
import project.data.RealRect;

public interface GPPlugin {

    List<String> possibleVariants();

    void usePlugin(Frame owner, Project project, RealRect box, Layer current, Layer[] checked);

    void usePlugin(Frame owner, Project project, RealRect box, Layer current, Layer[] checked, String variant);

    String getName();

    String getInfo();

    String getTopMenu();

    int getMenuOption();

    List<Layer.LayerType> supportTypes();

    void exit();
}
