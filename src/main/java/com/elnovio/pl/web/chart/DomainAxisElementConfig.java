/*
 * Configuration of a domain axis adding the label orientation, which stays null unless set.
 */
package com.elnovio.pl.web.chart;

public class DomainAxisElementConfig extends ChartAxisElementConfig {
    private LabelOrientation _labelOrientation;

    public enum LabelOrientation {
        Horizontal,
        Vertical,
        Down45,
        Up45,
    }

    public LabelOrientation getLabelOrientation() {
        return _labelOrientation;
    }
}
