// Stand-in for the form platform: the log of an import, one line per failed row.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {

    private final List<String> lines = new ArrayList<>();

    public ImportLogger log(int rowIndex, String message) {
        lines.add("row " + rowIndex + ": " + message);
        return this;
    }

    public List<String> getLines() {
        return lines;
    }
}
