/*
 * Each test builds a one-value JFreeChart dataset whose keys contain a dollar sign and checks that
 * the pie, category and XY generators put those keys into their formats unchanged.
 */
package com.elnovio.pl.web.graph;

import static org.junit.Assert.assertEquals;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.DefaultXYDataset;
import org.junit.Test;

/**
 * Chart tooltips fill the %s and %c placeholders with the series and category keys as they are.
 */
public class GWToolTipGeneratorTest {

  @Test
  public void pieToolTipKeepsDollarInSectionKey() {
    DefaultPieDataset dataset = new DefaultPieDataset();
    dataset.setValue("Cost in $", 1);
    assertEquals("Cost in $", new GWPieToolTipGenerator("%s").generateToolTip(dataset, "Cost in $"));
  }

  @Test
  public void categoryToolTipKeepsDollarInKeys() {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    dataset.addValue(1, "Paid $", "Q1 $");
    // %s takes the row (series) key and %c the column (category) key, giving "Paid $ / Q1 $".
    assertEquals("Paid $ / Q1 $", new GWCategoryToolTipGenerator("%s / %c").generateToolTip(dataset, 0, 0));
  }

  @Test
  public void xyToolTipKeepsDollarInSeriesKey() {
    DefaultXYDataset dataset = new DefaultXYDataset();
    dataset.addSeries("Paid $", new double[][] {{1}, {2}});
    assertEquals("Paid $", new GWXYToolTipGenerator("%s").generateToolTip(dataset, 0, 0));
  }
}
