/*
 * Domain axis element that keeps its typed config to expose the label orientation.
 */
package com.elnovio.pl.web.chart;

public class DomainAxisElement extends ChartAxisElement {
    private DomainAxisElementConfig _config;

    public DomainAxisElement(DomainAxisElementConfig config) {
        super(config);
        _config = config;
    }

    /**
     * Falls back to Horizontal when no orientation is configured, so callers never get null.
     */
    String getLabelOrientation() {
        final DomainAxisElementConfig.LabelOrientation labelOrientation = _config.getLabelOrientation();
        if (labelOrientation != null) {
            return labelOrientation.toString();
        }
        return DomainAxisElementConfig.LabelOrientation.Horizontal.toString();
    }
}
