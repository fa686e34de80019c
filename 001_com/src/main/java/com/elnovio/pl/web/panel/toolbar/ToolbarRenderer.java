/*
 * Renders a toolbar as HTML. renderBegin and renderEnd open and close an outer div only when
 * isRenderToolbar finds something visible, and renderChildren writes the contents between them.
 * The contents are the associated iterator's filter widgets, followed by the toolbar's own
 * children, all inside a toolbarContents div. When the iterator has a paging widget, the contents
 * and the pager sit in two cells of a full-width table row. Everything is rendered through a
 * ToolbarRenderContext, which wraps the caller's context and holds the divider state shared by all
 * items.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorPagingWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.render.ExtendedRenderContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.List;
import java.util.ListIterator;

public class ToolbarRenderer extends WidgetRenderer {
  public void renderBegin(RenderContext context, Widget widget) {
    ToolbarWidget toolbar = (ToolbarWidget)widget;

    if (isRenderToolbar(context, toolbar)) {
      // Reflected copies take toolbar_reflect first. Otherwise a toolbar directly under a screen
      // gets toolbar_top, and a toolbar under any other parent gets plain toolbar.
      String style = context.isReflectedToolbar()
                    ? "toolbar_reflect"
                    : toolbar.getParent() instanceof ScreenWidget
                      ? "toolbar_top"
                      : "toolbar";

      HTMLRenderUtil.openDiv(context.getOut(), widget.getRenderId(context), style);
    }
  }

  protected void renderChildren(RenderContext context, Widget widget) {

    // One wrapper is made per renderChildren call, so filters, children and pager all share the
    // same first-item and divider flags.
    ToolbarRenderContext toolbarRenderContext = new ToolbarRenderContext(context);

    Writer out = context.getOut();

    IteratorWidget iteratorWidget = ((ToolbarWidget)widget).getAssociatedIteratorWidget();
    IteratorPagingWidget paging = iteratorWidget == null ? null : iteratorWidget.getPagingWidget();

    // With a pager, the contents go in the first cell and the pager in a second cell classed
    // paging, inside a one-row table 100% wide.
    if (paging != null) {
      TableRenderUtil.printTableStartWithWidth(out,"100%",null,null);
      TableRenderUtil.printTableRowStart(out);
      TableRenderUtil.printTableCellStart(out);
    }

    HTMLRenderUtil.openDiv(context.getOut(),null,"toolbarContents");

    // Filters are children of the iterator, not of the toolbar, so they are fetched from it and
    // rendered ahead of the toolbar's own children.
    if (iteratorWidget != null) {
      List filters = iteratorWidget.getChildren(PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET);
      for (ListIterator it = filters.listIterator(); it.hasNext();) {        
        ToolbarFilterWidget filter = (ToolbarFilterWidget) it.next();
        filter.render(toolbarRenderContext);
      }
    }

    // Children receive the wrapper rather than the original context, so any divider calls they
    // make use the shared state.
    super.renderChildren(toolbarRenderContext, widget);

    HTMLRenderUtil.closeDiv(context.getOut());

    if (paging != null) {
      TableRenderUtil.printTableCellEnd(out);
      TableRenderUtil.printTableCellStart(out,"paging");

      paging.render(toolbarRenderContext);

      TableRenderUtil.printTableCellEnd(out);
      TableRenderUtil.printTableRowEnd(out);
      TableRenderUtil.printTableEnd(out);
    }
  }

  public void renderEnd(RenderContext context, Widget widget) {
    ToolbarWidget toolbar = (ToolbarWidget)widget;

    // This must mirror renderBegin's test so that a div is closed only when one was opened.
    if (isRenderToolbar(context, toolbar)) {
      HTMLRenderUtil.closeDiv(context.getOut());
    }
  }

  /**
   * Determine if the toolbar has contents to render.  Checks to see if:
   * <ol>
   *   <li>there is an associated iterator configured</li>
   *   <li>the associated iterator has a visible pager</li>
   *   <li>the associated iterator has a visible filter</li>
   *   <li>any direct toolbar children are visible</li>
   * </ol>
   * Allows filter only toolbar filters, but filters will still be rendered
   * out regardless.
   * @param context The current render context
   * @param toolbar The toolbar widget
   * @return true if the toolbar is to be rendered
   */
  private boolean isRenderToolbar(RenderContext context, ToolbarWidget toolbar) {
    // Any visible pager or visible filter on the associated iterator is enough on its own. Only
    // when neither exists does the result depend on the toolbar's visible direct children, so a
    // toolbar with no iterator and no visible children gets no outer div.
    IteratorWidget  iterator = toolbar.getAssociatedIteratorWidget();
    if (iterator != null) {
      IteratorPagingWidget pagingWidget = iterator.getPagingWidget();
      if (pagingWidget != null) {
        if (pagingWidget.isVisible()) {
          return true;
        }
      }

      List<ToolbarFilterWidget> filters = iterator.getChildren(ToolbarFilterWidget.class);
      for (ToolbarFilterWidget filter : filters) {
        if (filter.isVisible()) {
          return true;
        }
      }
    }

    return hasVisibleChildrenToRender(toolbar, context);
  }

  public static class ToolbarRenderContext extends ExtendedRenderContext {

    public ToolbarRenderContext(RenderContext wrappedContext) {
      super(wrappedContext);
      // The flag is taken once from the wrapped context's type and returned by the
      // isReflectedToolbar override below.
      _isReflectedToolbar = wrappedContext instanceof TopLevelRenderer.ReflectedToolbarRenderContext;
    }

    /**
     * This only records a request; nothing is written until the next item calls renderAnyDividers.
     * A mark made before the first item is therefore dropped, and a mark after the last item
     * writes nothing.
     */
    public void markDivider() {
      if (!_isFirstItem)
        _dividerMark = true;
    }

    /**
     * Called before an item is written, it clears the first-item flag and then emits a single
     * empty toolbarDivider div if a mark is pending. Several marks in a row still yield one
     * divider.
     */
    public void renderAnyDividers() {
      _isFirstItem = false;
      if (_dividerMark) {
        HTMLRenderUtil.openDiv(getOut(), null, "toolbarDivider");
        HTMLRenderUtil.closeDiv(getOut());
        _dividerMark = false;
      }
    }


    @Override
    public boolean isReflectedToolbar() {
      return _isReflectedToolbar;
    }

    /**
     * Stays true until the first renderAnyDividers call.
     */
    private boolean _isFirstItem = true;
    private boolean _dividerMark = false;
    private boolean _isReflectedToolbar = false;
  }
}
