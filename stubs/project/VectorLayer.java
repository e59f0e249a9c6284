// Stand-in for the host application's vector layer: points with attributes, read from a CSV file
// whose header names the columns x and y (degrees), z (metres) and t (milliseconds), z and t
// optional and a cell left empty where a point has none; every other column is a numeric
// attribute.
package project;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class VectorLayer extends Layer {
    public List<Attribute> attr_descs = new ArrayList<Attribute>();
    private List<VectorObject> parts;

    public VectorLayer(Element el) {
        super(el, LayerType.VECTOR);
    }

    /** Marks the layer as changed since it was saved; this stand-in saves nothing, so nothing is marked. */
    public void change() {
    }

    public void setParts(Collection<VectorObject> parts) {
        this.parts = new ArrayList<VectorObject>(parts);
    }

    public List<VectorObject> getParts() {
        return parts;
    }

    @Override
    protected boolean hasData() {
        return parts != null;
    }

    @Override
    protected void read() throws IOException {
        try (BufferedReader in = Files.newBufferedReader(file.toPath())) {
            List<String> header = Arrays.asList(in.readLine().trim().toLowerCase().split("\\s*,\\s*"));
            int x = header.indexOf("x"), y = header.indexOf("y"), z = header.indexOf("z"), t = header.indexOf("t");
            List<Attribute> attrs = new ArrayList<Attribute>();
            List<Integer> columns = new ArrayList<Integer>();
            for (int i = 0; i < header.size(); i++)
                if (i != x && i != y && i != z && i != t) {
                    attrs.add(Attribute.create(Attribute.ATTR_TYPE.DOUBLE, header.get(i), true));
                    columns.add(i);
                }
            List<VectorObject> read = new ArrayList<VectorObject>();
            RealRect box = new RealRect();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().isEmpty())
                    continue;
                String[] cells = line.split(",", -1);
                Point p = new Point();
                p.setX(number(cells, x));
                p.setY(number(cells, y));
                p.setZ(number(cells, z));
                double time = number(cells, t);
                if (!Double.isNaN(time))
                    p.setT((long) time);
                for (int i = 0; i < attrs.size(); i++)
                    Attribute.addValue(p.params, attrs.get(i), number(cells, columns.get(i)));
                box.includePoint(p.getX(), p.getY(), p.getZ(), p.getT());
                read.add(p);
            }
            attr_descs = attrs;
            parts = read;
            bounds = box;
        }
    }

    /** The cell's number, or NaN for a missing column or an empty cell. */
    private static double number(String[] cells, int column) {
        if (column < 0 || column >= cells.length || cells[column].trim().isEmpty())
            return Double.NaN;
        return Double.parseDouble(cells[column].trim());
    }
}
