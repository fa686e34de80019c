package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.render.RenderContext;

public class ViewMoreLinkWidget<T extends ViewMoreLinkWidgetConfig> extends LinkWidget<T> {
  public ViewMoreLinkWidget(T config) {
    super(config);
  }

  /**
   * Shown only when the base link is visible and the short-list rule does not hide it.
   */
  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext context,
      Boolean parentEditable) {
    return super.isWidgetVisible(renderedOnly, context, parentEditable) && !shouldHideViewMoreIfShortList();
  }

  /**
   * Hides the link when configured to and the row iterator under the same parent fits on one page.
   * For example, 8 filtered rows with page size 10 hide it, while 11 rows keep it. With no row
   * iterator the link stays.
   */
  private boolean shouldHideViewMoreIfShortList() {
    if (getConfig().shouldHideViewMoreIfShortList()) {
      // we need to consult the row iterator widget, if any, to determine if the results are short enough to hide the link
      RowIteratorWidget rowIterator = PCFElementFindUtil.findDescendentByClass(getParent(), RowIteratorWidget.class);
      if (rowIterator != null) {
        int rowsCount = rowIterator.getIteratorData().getNumFilteredEntries();
        int pageSize = rowIterator.getPageSize();
        if (rowsCount <= pageSize) {
          // If the number of results is less than or equal to the page size that list is short enough
          return true;
        }
      }
    }
    return false;
  }
}
