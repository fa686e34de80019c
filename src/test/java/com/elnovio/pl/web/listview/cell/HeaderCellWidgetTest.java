package com.elnovio.pl.web.listview.cell;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.web.config.types.WidgetAlignment;

import org.junit.Test;

/**
 * A header cell takes its alignment from its value widget and is left-aligned without one.
 */
public class HeaderCellWidgetTest {

  @Test
  public void headerCellWithoutChildrenIsLeftAligned() {
    HeaderCellWidget<HeaderCellWidgetConfig> cell = new HeaderCellWidget<>(new HeaderCellWidgetConfig());
    cell.onPostCreate(null);
    assertEquals(WidgetAlignment.LEFT, cell.getAlign());
  }
}
