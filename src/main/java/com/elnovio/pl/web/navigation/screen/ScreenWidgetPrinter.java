package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

/**
 * Print the ScreenWidget, ensuring some space between the widget that just
 * finished and next.
 */
public class ScreenWidgetPrinter extends DefaultWidgetPrinter {

  /**
   * Matches section widgets and list-detail panels.
   */
  private static final PCFElementFindCriteria DONT_NEED_SPACING_CRITERIA = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch(PCFElement pcfElement) {
      return pcfElement instanceof SectionWidget || pcfElement instanceof ListDetailPanelWidget;
    }
  };

  /**
   * See if next element could use some breathing room
   */
  @Override
  protected void printEnd(PrintContext context, Widget widget) throws IOException {
    // need some space between sections, but no space between sections in listdetails
    if (null == PCFElementFindUtil.findChild(widget, DONT_NEED_SPACING_CRITERIA)) {
      ((FOPRenderer) context.getPrintRenderer()).printExtraSpacingBetweenSections();
    }
  }
}
