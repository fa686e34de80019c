/*
 * Builds tooltip text for category chart items by filling in placeholders in the template. %v is
 * the item value, %s the row key and %c the column key. For box-and-whisker datasets, %a, %n, %m,
 * %M, %q and %Q give the mean, median, minimum and maximum regular values, and first and third
 * quartiles. Numbers are written with the inherited format.
 */
package com.elnovio.pl.web.graph;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class GWCategoryToolTipGenerator extends AbstractGWToolTipGenerator implements CategoryToolTipGenerator {

  public GWCategoryToolTipGenerator(String template) {
    super(template);
  }

  public String generateToolTip(CategoryDataset categoryDataset, int series, int category) {
    String template = getTemplate();

    // A value is fetched only when its placeholder is present. For example, the template "%s: %v"
    // with row key "Sales" and value 12 gives "Sales: " followed by 12 as formatted.
    if (template.indexOf("%v") != -1) {
      Number value = categoryDataset.getValue(series, category);
      template = template.replaceAll("%v", format.format(value));
    }

    // Row and column keys must be Strings. They are inserted literally, so a $ or \ in a key is
    // kept as is.
    template = template.replace("%s", (String) categoryDataset.getRowKey(series));
    template = template.replace("%c", (String) categoryDataset.getColumnKey(category));

    // Placeholders are case sensitive, so %m and %M, and %q and %Q, are replaced separately with
    // different statistics.
    if (categoryDataset instanceof DefaultBoxAndWhiskerCategoryDataset) {
      DefaultBoxAndWhiskerCategoryDataset dataset = (DefaultBoxAndWhiskerCategoryDataset) categoryDataset;

      if (template.indexOf("%a") != -1) {
        Number value = dataset.getMeanValue(series, category);
        template = template.replaceAll("%a", format.format(value));
      }

      if (template.indexOf("%n") != -1) {
        Number value = dataset.getMedianValue(series, category);
        template = template.replaceAll("%n", format.format(value));
      }

      if (template.indexOf("%m") != -1) {
        Number value = dataset.getMinRegularValue(series, category);
        template = template.replaceAll("%m", format.format(value));
      }

      if (template.indexOf("%M") != -1) {
        Number value = dataset.getMaxRegularValue(series, category);
        template = template.replaceAll("%M", format.format(value));
      }

      if (template.indexOf("%q") != -1) {
        Number value = dataset.getQ1Value(series, category);
        template = template.replaceAll("%q", format.format(value));
      }

      if (template.indexOf("%Q") != -1) {
        Number value = dataset.getQ3Value(series, category);
        template = template.replaceAll("%Q", format.format(value));
      }
    }

    return template;
  }
}
