package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.render.RenderContext;

/**
 * PagingWidget represents the paging controls of a location.
 * <p/>
 * It is only visible when the location has a {@link DrilldownContext}, which it
 * uses to find the previous and next visitable destinations and whether parent
 * and child links exist.
 */
public class PagingWidget<T extends PagingWidgetConfig> extends ActionWidget<T> {

  public PagingWidget(T config) {
    super(config);
  }

  public DrilldownContext getPagingContext() {
    return getLocation().getDrilldownContext();
  }

  @Override
  public boolean isWidgetVisible(boolean forRendering, RenderContext context, Boolean editable) {
    // The getters below dereference the paging context without a null check. They rely on the
    // widget being shown only while a context exists.
    return (getPagingContext() != null)
        && super.isWidgetVisible(forRendering, context, editable);
  }

  /**
   * The renderer treats any index of -1 or below as "no previous page".
   */
  public int getPreviousVisitableIndex() {
    DrilldownContext drilldownContext = getPagingContext();
    return drilldownContext.getIndexOfPreviousVisitableDestination();
  }

  public int getNextVisitableIndex() {
    DrilldownContext drilldownContext = getPagingContext();
    return drilldownContext.getIndexOfNextVisitableDestination();
  }

  public boolean hasParentLink() {
    return getPagingContext().hasParentLink();
  }

  public boolean hasChildLink() {
    return getPagingContext().hasChildLink();
  }

  public boolean isHierarchical() {
    return getPagingContext().isHierarchical();
  }
}
