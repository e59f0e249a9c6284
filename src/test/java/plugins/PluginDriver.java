package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdom.Element;

import project.Layer;
import project.MapLayer;
import project.Project;
import project.VectorLayer;

/** Drives a plug-in's window as a user does: opens it from the plug-in, fills it in, clicks. */
public class PluginDriver {
    public static final long DAY = 24 * 3600 * 1000L;

    /** A layer opened as the host opens a points file; lines are CSV, the header first. */
    public static VectorLayer points(String name, String... lines) throws Exception {
        // Built from the same kind of layer element with a name and a file that the host uses.
        VectorLayer layer = new VectorLayer(entry(name, file(".csv", lines)));
        assertTrue(layer.loadData());
        return layer;
    }

    public static MapLayer grid(String name, String... lines) throws Exception {
        MapLayer layer = new MapLayer(entry(name, file(".grid", lines)));
        assertTrue(layer.loadData());
        return layer;
    }

    private static File file(String suffix, String... lines) throws Exception {
        File file = File.createTempFile("layer", suffix);
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private static Element entry(String name, File file) {
        return new Element("layer").addContent(new Element("name").setText(name))
                .addContent(new Element("file").setText(file.getPath()));
    }

    public static Project project(Layer... layers) {
        Project project = new Project();
        for (Layer layer : layers)
            project.addLayer(layer);
        return project;
    }

    /** Opens the plug-in's window from its menu entry, with current the layer chosen in the host. */
    public static JFrame open(GPPlugin plugin, Project project, Layer current) throws Exception {
        // Frames open before the call are recorded, so the new window is the one not among them.
        // It must be open when usePlugin returns.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        onEdt(() -> plugin.usePlugin(null, project, null, current, new Layer[0]));
        for (Frame frame : Frame.getFrames())
            if (!before.contains(frame))
                return (JFrame) frame;
        throw new AssertionError("no window opened");
    }

    public static void onEdt(Runnable action) throws Exception {
        // invokeAndWait throws an Error if called from the event thread, so these helpers must be
        // called from the test thread.
        SwingUtilities.invokeAndWait(action);
    }

    public static <T> T read(java.util.concurrent.Callable<T> value) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        onEdt(() -> {
            try {
                // Runnable can't throw checked exceptions, so a failure is wrapped and surfaces
                // from invokeAndWait.
                result.set(value.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    /** The window's components of the given type, in the order they stand in the window. */
    public static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first, a container before what it holds. Tests pick fields and combo boxes by
        // index in this order.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    public static void click(JFrame frame, String text) throws Exception {
        onEdt(() -> {
            for (AbstractButton b : all(frame, AbstractButton.class))
                if (text.equals(b.getText())) {
                    // Clicks only the first button with this text.
                    b.doClick();
                    return;
                }
            throw new AssertionError("no button " + text);
        });
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What the action printed to standard output. */
    public static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush keeps output from the processor thread from staying in a buffer. Any thread's
        // prints during the action are captured, which is why start waits inside this call.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped, so expected text with plain \n matches on any platform.
        return printed.toString().replace("\r", "");
    }

    /** Clicks Start, waits until the progress bar tells that the run ended well, and returns what it printed. */
    public static String start(JFrame frame) throws Exception {
        return printed(() -> {
            click(frame, "Start");
            // A run that ends in an error or runs past 30 seconds fails here instead of returning
            // partial output.
            assertEquals("Done", awaitEnd(frame, 30000));
        });
    }

    /** The progress bar's last word, once it says the run ended, or what it says when time is up. */
    public static String awaitEnd(JFrame frame, long millis) throws Exception {
        JProgressBar bar = all(frame, JProgressBar.class).get(0);
        long end = System.currentTimeMillis() + millis;
        String status;
        do {
            Thread.sleep(20);
            // The bar's text is read on the event thread every 20 ms.
            status = read(bar::getString);
        } while (!status.equals("Done") && !status.startsWith("Error") && System.currentTimeMillis() < end);
        return status;
    }

    /** The names of the layers the run added to the project, beside the ones it had. */
    public static List<String> added(Project project, int before) {
        List<String> names = new ArrayList<String>();
        List<Layer> layers = project.getLayersByType(Layer.LayerType.VECTOR);
        // Counts on added layers following the existing ones in this list.
        for (Layer layer : layers.subList(before, layers.size()))
            names.add(layer.name);
        return names;
    }

    public static VectorLayer layer(Project project, String name) {
        for (Layer layer : project.getLayersByType(Layer.LayerType.VECTOR))
            if (layer.name.equals(name))
                return (VectorLayer) layer;
        throw new AssertionError("no layer " + name);
    }
}
