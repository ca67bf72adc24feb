/*
 * Tests the Configuration singleton against the real file ./conf/config.properties and the mapping
 * workbook copied in before all tests. Each test changes the shared instance, the file or the box
 * states in BSCache. restore then clears those states and the flow map, rewrites a default file
 * and saves it with the PLC host set to loopback, so the next test starts from the same state. The
 * flow tests depend on the loaded map, in which scan head 1 reaches boxes 1..6 and head 2 reaches
 * boxes 7..12.
 */
package com.sf.wcs.isort.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.map.SortMap;
import com.sf.wcs.isort.util.FlowUtils;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings the setting tabs read and write, in ./conf/config.properties of the working dir.
 */
class ConfigurationTest {
    /**
     * loadProperties, save and the file checks all use this one path, so the tests share one file.
     */
    private static final String PATH = Constant.CONFIG_PATH + "/" + Constant.CONFIG_FILE;

    /**
     * This is the process-wide instance, so settings left by one test are seen by the next unless
     * restore resets them.
     */
    private final Configuration config = Configuration.getInstance();

    @BeforeAll
    static void mapAndConfDir() throws Exception {
        // The directories may not exist in a fresh working dir, and the copy and the load below
        // need them.
        Files.createDirectories(Path.of(Constant.CONFIG_PATH));
        Files.createDirectories(Path.of(Constant.MAPDATA_PATH));
        Path map = Path.of(Constant.MAPDATA_PATH, Constant.CONFIG_MAP_FILE);
        // The basedir system property must be set, as the build does, or Path.of fails on a null
        // segment.
        Files.copy(Path.of(System.getProperty("basedir"), "mapdata", Constant.CONFIG_MAP_FILE), map,
                StandardCopyOption.REPLACE_EXISTING);
        // Scan head 1 reaches boxes 1..6 and head 2 boxes 7..12, nearest first.
        SortMap.getInstance().load(map.toString());
    }

    @AfterEach
    void restore() throws Exception {
        // Box locks set in the flow tests would otherwise change which box the next
        // getDestByFlowCode picks.
        BSCache.getBoxStatusMap().clear();
        config.setFlowMap("");
        // Deleting before the load makes loadProperties write the defaults again, as the first
        // test shows.
        Files.deleteIfExists(Path.of(PATH));
        config.loadProperties(PATH);
        config.setPLCHost("127.0.0.1");
        config.save();
    }

    @Test
    void missingFileGetsTheDefaultsWrittenAndLoaded() throws Exception {
        Files.deleteIfExists(Path.of(PATH));
        config.loadProperties(PATH);

        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(PATH))) {
            saved.load(in);
        }
        Map<String, String> defaults = Map.ofEntries(Map.entry("plcHost", "192.168.3.30"),
                Map.entry("plcReqPort", "2000"), Map.entry("plcStatePort", "2001"), Map.entry("wmsPort", "59000"),
                Map.entry("boxCount", "80"), Map.entry("sortType", "0"), Map.entry("maxLoops", "1"),
                Map.entry("maxScan", "1"), Map.entry("mccHost", ""), Map.entry("mccPort", "8090"),
                Map.entry("startMode", "0"), Map.entry("mqtt-mode", "close"));
        // The key is passed as the assertion message, so a failure names the setting that differs.
        defaults.forEach((key, value) -> assertEquals(value, saved.getProperty(key), key));
        assertEquals(2001, config.getPLCStatePort());
        assertEquals(1, config.getMaxScan());
        assertEquals(8090, config.getMccPort());
        assertEquals("close", config.getKeyMqttMode());
    }

    @Test
    void savedSettingsAreReadBackByTheNextLoad() {
        // Loads first so that save writes the state restore left behind plus the setters below.
        config.loadProperties(PATH);
        config.setPLCHost("127.0.0.1");
        config.setWMSPort("24001");
        config.setMaxScan("3");
        config.setSortType(2);
        config.setKeyMqttMode("sit");
        config.setFlowMap("FF00=[3, 4];FFF1=[5];");
        config.save();
        // Memory drifts from the file; the next start must see the file.
        config.setWMSPort("1");
        config.setFlowMap("");

        // Only the file can give back 24001 and the flow map here, because memory was changed to 1
        // and "" after the save.
        config.loadProperties(PATH);

        assertEquals("127.0.0.1", config.getPLCHost());
        assertEquals(24001, config.getWMSPort());
        assertEquals(3, config.getMaxScan());
        assertEquals(2, config.getSortType());
        assertEquals("sit", config.getKeyMqttMode());
        assertEquals(List.of(3, 4), config.getBoxListByFlowCode(0xFF00));
        assertEquals(List.of(5), config.getBoxListByFlowCode(0xFFF1));
    }

    @Test
    void badOrEmptyNumbersFallBackToTheirDefaults() {
        // "59x" and "abc" do not parse and "" is empty, and the getters return 59000, 1 and 0 for
        // them.
        config.setWMSPort("59x");
        config.setMaxLoops("");
        config.setMaxScan("abc");
        assertEquals(59000, config.getWMSPort());
        assertEquals(1, config.getMaxLoops());
        assertEquals(0, config.getMaxScan());
    }

    @Test
    void reflowTabTextRoundTripsAndBadSegmentsAreSkipped() {
        // As the reflow tab's save builds it: codes with the box text typed per row.
        Map<Integer, List<Integer>> rows = new HashMap<>();
        // The non-numeric "x" is dropped, so this row gives [1, 2], as the assert on 0xFF00 shows.
        rows.put(0xFF00, FlowUtils.getFlowList("1, 2,x"));
        rows.put(0xFFF1, FlowUtils.getFlowList("9"));
        // An empty row gives a code without boxes, and lookups of it return null.
        rows.put(0xFFF2, FlowUtils.getFlowList(""));
        String merged = FlowUtils.mergeFlowMap(rows);
        config.setFlowMap(merged);
        assertEquals(merged, config.getFlowMap());
        assertEquals(List.of(1, 2), config.getBoxListByFlowCode(0xFF00));
        assertEquals(List.of(9), config.getBoxListByFlowCode(0xFFF1));
        assertNull(config.getBoxListByFlowCode(0xFFF2));

        // The text is trimmed and read segment by segment: non-numbers inside the brackets are
        // dropped, an empty list or a second "=[..]" gives no entry, and the new text replaces the
        // whole map, so FF00 is gone.
        config.setFlowMap(" FFF1=[5, x, 6];bad;ZZ=[1];FFF2=[];FFF3=[7]=[8];FFF4=[4, 5] ");
        assertEquals(List.of(5, 6), config.getBoxListByFlowCode(0xFFF1));
        assertEquals(List.of(4, 5), config.getBoxListByFlowCode(0xFFF4));
        assertNull(config.getBoxListByFlowCode(0xFF00));
        assertNull(config.getBoxListByFlowCode(0xFFF2));
        assertNull(config.getBoxListByFlowCode(0xFFF3));
        // What the param tab and the PLC link send as reflow boxes: every flow box once.
        List<Integer> all = config.getAllFlowBoxes();
        // FFF1 gives 5 and 6 and FFF4 gives 4 and 5, so 5 is counted once and three boxes remain.
        assertEquals(3, all.size());
        assertEquals(new TreeSet<>(List.of(4, 5, 6)), new TreeSet<>(all));
    }

    @Test
    void flowCodeGoesToTheNearestOpenBoxOfItsFlow() {
        config.setFlowMap("FF00=[12, 2];FFF1=[5, 2, 9];");

        // 40 is not in the flow map, and it comes back as itself rather than as the default 0.
        assertEquals(40, config.getDestByFlowCode(1, 40, 0));
        // Nearness follows the scan head's map, not the order typed in the flow.
        assertEquals(2, config.getDestByFlowCode(1, 0xFFF1, 0));
        // Head 2 reaches boxes 7..12, so 9 is the only box of FFF1 it can pick.
        assertEquals(9, config.getDestByFlowCode(2, 0xFFF1, 0));
        BSCache.getBoxStatus(2).setWcsLocked(true);
        // Each of the three lock kinds set below takes its box out of the choice, one after
        // another.
        assertEquals(5, config.getDestByFlowCode(1, 0xFFF1, 0));
        BSCache.getBoxStatus(5).setFullLocked(true);
        assertEquals(9, config.getDestByFlowCode(1, 0xFFF1, 0));
        BSCache.getBoxStatus(9).setBoxLocked(true);
        // With 2, 5 and 9 all locked, no box of FFF1 is left, so the default 77 comes back.
        assertEquals(77, config.getDestByFlowCode(1, 0xFFF1, 77));
        // A code without boxes uses 全部回流 (FF00), then the default.
        assertEquals(12, config.getDestByFlowCode(1, 0xFFF4, 0));
        config.setFlowMap("FFF1=[5];");
        // Once FF00 is gone as well, there is no box to fall back on and the default 33 is
        // returned.
        assertEquals(33, config.getDestByFlowCode(1, 0xFFF4, 33));
    }
}
