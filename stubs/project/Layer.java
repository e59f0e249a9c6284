// Stand-in for the host application's layer, made from its entry in a project: an element with
// the layer's name and, for a layer kept in a file, that file's path.
package project;

import java.io.File;
import java.io.IOException;

import org.jdom.Element;

import project.data.RealRect;

public abstract class Layer {
    public enum LayerType { VECTOR, MAP }

    public String name;
    /** The file that loadData() reads, or null for a layer made in memory. */
    protected final File file;
    protected RealRect bounds;
    private final LayerType type;

    protected Layer(Element el, LayerType type) {
        name = el.getChildText("name");
        String path = el.getChildText("file");
        file = path == null ? null : new File(path);
        this.type = type;
    }

    public LayerType getType() {
        return type;
    }

    public RealRect getBounds() {
        return bounds;
    }

    public void setBounds(RealRect bounds) {
        this.bounds = bounds;
    }

    /** Reads the layer's data from its file unless it has it already; false when it can't. */
    public boolean loadData() {
        if (hasData())
            return true;
        if (file == null)
            return false;
        try {
            read();
            return true;
        } catch (IOException | RuntimeException ex) {
            System.err.println("Can't read " + file + ": " + ex);
            return false;
        }
    }

    protected abstract boolean hasData();

    /** Reads the file into the layer's data and bounds. */
    protected abstract void read() throws IOException;

    @Override
    public String toString() {
        return name;
    }
}
