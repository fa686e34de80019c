package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * How one y-axis series is drawn. It is chosen per value function in HtmlChartBuilder.
 */
public enum HtmlChartType {
    /**
     * A bar chart.
     */
    Bar,

    /**
     * A line chart.
     */
    Line,
}
