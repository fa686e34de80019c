/*
 * Shared constants and checks for list-view printing. It holds template variable names, row style
 * kinds, a criteria matching rows rendered as smart headers, and a test for whether a picker is
 * open in the current navigation frame.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.navigation.LocationStack;

public final class ListViewPrintUtils {
  
  private ListViewPrintUtils() {
  }

  public final static String TEMPLATE_VARIABLE_COLUMNGROUP = "columnGroups";
  public final static String TEMPLATE_VARIABLE_COLUMNS = "columns";
  public final static String TEMPLATE_VARIABLE_ALTCOLOR = "altcolor";
  public final static String TEMPLATE_VARIABLE_EMBEDDED = "embedded";
  public final static String TEMPLATE_VARIABLE_GHOSTHEADER = "ghostheader";

  /**
   * Scans the current frame's location stack from the last index down and stops at the first
   * location with a picker listener; an empty stack gives false.
   */
  public static boolean isPicker() {
    LocationStack currentFrame = PLDependencies.getNavigator().getCurrentFrame();
    boolean result = false;
    for (int i = currentFrame.size() - 1; i >= 0; i--) {
      if (currentFrame.get(i).getPickerListener() != null) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static enum RowStyle {
    TITLE,
    HEADER,
    SUBHEADER
  }

  /**
   * Matches only RowWidget elements flagged to render as a smart header; any other element type
   * fails the instanceof check.
   */
  public final static PCFElementFindCriteria HEADER_COLUMN_WIDGET_CRITERIA = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {
      return pcfElement instanceof RowWidget && ((RowWidget) pcfElement).isRenderAsSmartHeader();
    }
  };
}
