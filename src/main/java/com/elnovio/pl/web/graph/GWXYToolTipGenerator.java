/*
 * Builds tooltip text for XY points by putting the formatted y value in place of %v, the x value
 * in place of %x, the x value as a short date in place of %d, and the series key in place of %s.
 */
package com.elnovio.pl.web.graph;

import gw.api.util.StringUtil;

import java.util.Date;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class GWXYToolTipGenerator extends AbstractGWToolTipGenerator implements XYToolTipGenerator {

  public GWXYToolTipGenerator(String template) {
    super(template);
  }

  public String generateToolTip(XYDataset xyDataset, int series, int item) {
    String template = getTemplate();

    if (template.indexOf("%v") != -1) {
      Number value = new Double(xyDataset.getYValue(series, item));
      template = template.replaceAll("%v", format.format(value));
    }

    if (template.indexOf("%x") != -1) {
      Number value = new Double(xyDataset.getXValue(series, item));
      template = template.replaceAll("%x", format.format(value));
    }

    // Reads x as epoch milliseconds, matching how convertDataValue turns a Date into a number. For
    // example, an x of 0 is the start of 1970 in UTC.
    if (template.indexOf("%d") != -1) {
      Date value = new Date((long) xyDataset.getXValue(series, item));
      template = template.replaceAll("%d", StringUtil.formatDate(value, "short"));
    }

    // The series key is cast, so it must be a String.
    template = template.replace("%s", (String) xyDataset.getSeriesKey(series));

    return template;
  }
}
