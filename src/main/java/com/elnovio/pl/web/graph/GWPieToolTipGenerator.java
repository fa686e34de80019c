/*
 * Builds tooltip text for pie sections by putting the formatted section value in place of %v and
 * the section key in place of %s.
 */
package com.elnovio.pl.web.graph;

import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.data.general.PieDataset;

public class GWPieToolTipGenerator extends AbstractGWToolTipGenerator implements PieToolTipGenerator {

  public GWPieToolTipGenerator(String template) {
    super(template);
  }

  public String generateToolTip(PieDataset pieDataset, Comparable series) {
    String template = getTemplate();

    if (template.indexOf("%v") != -1) {
      Number value = pieDataset.getValue(series);
      template = template.replaceAll("%v", format.format(value));
    }

    // The section key is cast, so it must be a String.
    template = template.replace("%s", (String) series);

    return template;
  }
}
