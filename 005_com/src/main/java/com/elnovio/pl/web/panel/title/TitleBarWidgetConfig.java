/*
 * Holds the title and subtitle expressions and the list-view-paging flag that the title bar widget
 * reads. Only the paging flag has a setter here, and it defaults to false. A null title makes the
 * widget fall back to its location's title.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.icon.MinimizableActionWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

@SuppressWarnings("UnusedDeclaration")
public class TitleBarWidgetConfig extends MinimizableActionWidgetWithIconConfig {

  private IMethodHandle _title;

  private IMethodHandle _subtitle;

  private boolean _appendListViewPaging;

  public boolean isAppendListViewPaging() {
    return _appendListViewPaging;
  }

  public IMethodHandle getSubtitle() {
    return _subtitle;
  }

  public IMethodHandle getTitle() {
    return _title;
  }

  /**
   * @param appendListViewPaging whether list view paging is appended to the title bar.
   */
  @Deprecated
  public void setAppendListViewPaging(boolean appendListViewPaging) {
    _appendListViewPaging = appendListViewPaging;
  }

}
