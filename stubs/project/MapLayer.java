// Stand-in for the host application's raster layer, read from a grid file: a first line with the
// grid's corners "x0 y0 x1 y1" in degrees, then one line a row of nodes, from y0 to y1, each line
// holding the row's values from x0 to x1, separated by spaces. Lines starting with # are skipped.
package project;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import project.data.RealRect;

public class MapLayer extends Layer {
    private double[][][][] data;

    public MapLayer(Element el) {
        super(el, LayerType.MAP);
    }

    /** The grid as [0][0][x][y]: a single band at a single time. */
    public double[][][][] getData() {
        return data;
    }

    @Override
    protected boolean hasData() {
        return data != null;
    }

    @Override
    protected void read() throws IOException {
        List<double[]> rows = new ArrayList<double[]>();
        for (String line : Files.readAllLines(file.toPath()))
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                String[] cells = line.trim().split("\\s+");
                double[] row = new double[cells.length];
                for (int i = 0; i < cells.length; i++)
                    row[i] = Double.parseDouble(cells[i]);
                rows.add(row);
            }
        double[] corners = rows.remove(0);
        double[][] grid = new double[rows.get(0).length][rows.size()];
        for (int y = 0; y < rows.size(); y++)
            for (int x = 0; x < grid.length; x++)
                grid[x][y] = rows.get(y)[x];
        RealRect box = new RealRect();
        box.includePoint(corners[0], corners[1], Double.NaN, Double.NaN);
        box.includePoint(corners[2], corners[3], Double.NaN, Double.NaN);
        bounds = box;
        data = new double[][][][]{{grid}};
    }
}
