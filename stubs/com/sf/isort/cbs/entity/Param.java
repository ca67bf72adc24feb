// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.entity;

/**
 * One PLC parameter. A parameter file line is {@code <type in hex> <value>}, e.g. "1A 300";
 * blank lines and lines starting with # are skipped.
 */
public class Param {
    private int type;
    private int value;

    public Param() {
    }

    public Param(int type, int value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The parameter of one file line, or null when the line holds none.
     */
    public static Param parse(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return null;
        }
        String[] tokens = text.split("[\\s,=]+");
        if (tokens.length != 2) {
            return null;
        }
        try {
            return new Param(Integer.parseInt(tokens[0], 16), Integer.parseInt(tokens[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The file line form, e.g. "1A 300".
     */
    @Override
    public String toString() {
        return String.format("%X %d", type, value);
    }
}
