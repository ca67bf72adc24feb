// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.map;

import com.sf.isort.cbs.cache.BSCache;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The boxes each scan head reaches, nearest first, read from mapdata/mapping.xlsx.
 *
 * Layout: the first sheet, one row per scan head. Column A holds the scan head number, the next
 * columns its box numbers, nearest first. Rows whose column A is not a number (a header) are
 * skipped, and so are blank cells. A box may be listed under several heads.
 *
 *   扫描头 | 格口(由近到远)
 *   1      | 3 | 1 | 5 | ...
 *   2      | 4 | 2 | 6 | ...
 */
public class SortMap {
    private static final SortMap INSTANCE = new SortMap();

    private volatile Map<Integer, Integer[]> scanBoxMap = new TreeMap<>();

    private SortMap() {
    }

    public static SortMap getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the whole map with the one in the file.
     */
    public void load(String path) throws IOException {
        Map<Integer, Integer[]> map = new TreeMap<>();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = new FileInputStream(path); Workbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                Integer scanNo = toInt(formatter, row.getCell(0));
                if (scanNo == null) {
                    continue;
                }
                List<Integer> boxes = new ArrayList<>();
                for (int i = 1; i < row.getLastCellNum(); i++) {
                    Integer boxNo = toInt(formatter, row.getCell(i));
                    if (boxNo != null) {
                        boxes.add(boxNo);
                    }
                }
                map.put(scanNo, boxes.toArray(new Integer[0]));
            }
        }
        scanBoxMap = map;
        // Every box of the map has its state from now on, so the box state view lists them all.
        map.values().forEach(boxes -> Arrays.stream(boxes).forEach(BSCache::getBoxStatus));
    }

    private static Integer toInt(DataFormatter formatter, Cell cell) {
        String text = formatter.formatCellValue(cell).trim();
        return text.matches("\\d+") ? Integer.valueOf(text) : null;
    }

    /**
     * The boxes of the scan head, nearest first; empty for an unknown head. A copy.
     */
    public Integer[] getMapByScanNo(int scanNo) {
        Integer[] boxes = scanBoxMap.get(scanNo);
        return boxes == null ? new Integer[0] : boxes.clone();
    }

    /**
     * Every scan head with its boxes, in head order. A copy: callers may reorder the arrays.
     */
    public Map<Integer, Integer[]> getScanBoxMap() {
        Map<Integer, Integer[]> copy = new TreeMap<>();
        scanBoxMap.forEach((scanNo, boxes) -> copy.put(scanNo, boxes.clone()));
        return copy;
    }
}
