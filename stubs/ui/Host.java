// Stand-in for the host GIS application: opens the points files (CSV) and activity grids (*.grid)
// named on the command line as layers of one project, lists the layers, and offers the plug-ins
// in a menu as the host does. Nothing else of the host is here.
package ui;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;

import plugins.ABC;
import plugins.Cluster;
import plugins.GPPlugin;
import plugins.Generation;
import plugins.GenerationFrom;
import plugins.Rest;

import project.Layer;
import project.MapLayer;
import project.Project;
import project.VectorLayer;

public class Host {

    public static void main(String[] args) {
        Project project = new Project();
        DefaultListModel<Layer> layers = new DefaultListModel<Layer>();
        // Plug-ins add layers from their own threads; the list changes on Swing's.
        project.addLayerListener(layer -> SwingUtilities.invokeLater(() -> layers.addElement(layer)));
        for (String path : args) {
            Element el = new Element("layer")
                    .addContent(new Element("name").setText(new File(path).getName()))
                    .addContent(new Element("file").setText(path));
            Layer layer = path.endsWith(".grid") ? new MapLayer(el) : new VectorLayer(el);
            if (layer.loadData())
                project.addLayer(layer);
        }
        SwingUtilities.invokeLater(() -> show(project, layers));
    }

    private static void show(Project project, DefaultListModel<Layer> layers) {
        JFrame window = new JFrame("Layers");
        JList<Layer> list = new JList<Layer>(layers);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                Layer layer = (Layer) value;
                String text = layer instanceof VectorLayer
                        ? layer.name + " (" + ((VectorLayer) layer).getParts().size() + " points)"
                        : layer.name + " (grid)";
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        GPPlugin[] plugins = {new ABC(), new Cluster(), new Generation(), new GenerationFrom(), new Rest()};
        JMenuBar bar = new JMenuBar();
        Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
        for (GPPlugin plugin : plugins) {
            JMenuItem item = new JMenuItem(plugin.getName());
            item.setToolTipText(plugin.getInfo());
            item.addActionListener(e -> plugin.usePlugin(window, project, null, list.getSelectedValue(),
                    list.getSelectedValuesList().toArray(new Layer[0])));
            menus.computeIfAbsent(plugin.getTopMenu(), name -> bar.add(new JMenu(name))).add(item);
        }
        window.setJMenuBar(bar);
        window.add(new JScrollPane(list));
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                for (GPPlugin plugin : plugins)
                    plugin.exit();
            }
        });
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setSize(420, 300);
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
}
