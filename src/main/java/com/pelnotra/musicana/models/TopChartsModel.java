/*
 * Pairs a chart's name with an artwork string, both set in the constructor and replaceable through
 * setters; nothing is validated or derived.
 */
package com.pelnotra.musicana.models;

public class TopChartsModel {
    private String chartName;
    private String artwork;

    public TopChartsModel(String chartName, String artwork) {
        this.chartName = chartName;
        this.artwork = artwork;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getChartName() {
        return chartName;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }
}
