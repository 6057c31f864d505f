// Stand-in for the HR import framework: the log of an import; a row with a line in it is not saved.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportLog {

    private final List<String> lines = new ArrayList<>();

    private final Set<Integer> rowsLogged = new HashSet<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        lines.add(sheetName + " row " + startIndex + "-" + endIndex + ": " + message);
        rowsLogged.add(startIndex);
    }

    public boolean hasRowLog(int startIndex) {
        return rowsLogged.contains(startIndex);
    }

    public List<String> getLines() {
        return lines;
    }
}
