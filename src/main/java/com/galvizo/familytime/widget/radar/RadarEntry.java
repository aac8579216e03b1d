/*
 * Immutable pair of an axis label and its value for one spoke of the radar chart.
 */
package com.galvizo.familytime.widget.radar;

public class RadarEntry {

    private String label;
    private double value;

    public RadarEntry(String label, double value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }
}
