/*
 * Toolbar widget for stepping between drilldown destinations. It reads the DrilldownContext of its
 * location and exposes previous and next indices and parent and child link flags to its renderer,
 * and it is hidden when the location has no such context.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.render.RenderContext;

public class PagingWidget<T extends PagingWidgetConfig> extends ActionWidget<T>
{

  private long _focusIdSuffix = -1;

  public PagingWidget ( T widgetConfig )
  {
    super( widgetConfig);
  }

  public DrilldownContext getPagingContext()
  {
    return getLocation().getDrilldownContext();
  }

  @Override
  public boolean isWidgetVisible(boolean alwaysRenderedOnly, RenderContext renderContext, Boolean parentEditable)
  {
    // Only this visibility check tolerates a null context; the accessors below call the context
    // directly and throw if it is null.
    return getPagingContext() != null && super.isWidgetVisible(alwaysRenderedOnly, renderContext, parentEditable);
  }

  public int getPreviousVisitableIndex()
  {
    DrilldownContext context = getPagingContext();
    return context.getIndexOfPreviousVisitableDestination();
  }
  
  public int getNextVisitableIndex()
  {
    DrilldownContext context = getPagingContext();
    return context.getIndexOfNextVisitableDestination();
  }

  public boolean hasParentLink()
  {
    return getPagingContext().hasParentLink();
  }

  public boolean hasChildLink()
  {
    return getPagingContext().hasChildLink();
  }

  public boolean isHierarchical()
  {
    return getPagingContext().isHierarchical();
  }

  /**
   * Lazily cached with -1 as the unset marker; a negative unique id from the location would be
   * fetched again on every call.
   */
  public final long getDynamicFocusIdSuffix() {
    if (_focusIdSuffix < 0) {
      _focusIdSuffix = getLocation().getLocationUniqueId();
    }
    return _focusIdSuffix;
  }
}
