package com.elnovio.pl.web.panel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.adaptor.render.TableLayoutWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.iterator.IteratorPagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

/**
 * Renders a <code>PanelSet</code>, a panel that lays out its widgets using a
 * table-based layout.
 */
public class PanelSetWidgetRenderer<T extends PanelSetWidget<?>>
  extends TableLayoutWidgetRenderer<T>
{

  /**
   * Stays null until a paging widget is found; while null, no paging section is rendered.
   */
  private List<IteratorPagingWidget<?>> _pagingWidgetsFromPanelIterators;
  /**
   * Set while gathering descendants; once true, it is never reset by this renderer.
   */
  private boolean _childPanelIteratorNeedsBorders = false;

  public PanelSetWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected boolean childrenHaveBorders() {
    // Descendant PanelIteratorWidgets may need borders as well; use the aggregate flag for that:
    return super.childrenHaveBorders() || _childPanelIteratorNeedsBorders;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    };
    // Gathering must run before the paging check below, because it is what fills the paging list
    // and the border flag.
    List<Widget<?>> descendants = Lists.newArrayList();
    // ROOT CALL - recursively find all widget children in a PanelSetWidget
    // (because widgets in PanelIterators can be nested under other widgets)
    gatherSectionDescendants(getWidget(), descendants, null, true);

    List<HtmlPart> finalChildren = Lists.newArrayList();

    if (_pagingWidgetsFromPanelIterators != null) {
      List<HtmlPart> renderedPagingWidgets = Lists.newArrayList();
      _pagingWidgetsFromPanelIterators.forEach(pagingWidget -> renderedPagingWidgets.add(getContext().renderWidget(pagingWidget)));
      // All collected paging widgets are rendered together in one section placed before the layout
      // table rows.
      finalChildren.add(renderConstantTemplateWithChildren("panel/PanelSetPagingSection", renderedPagingWidgets));
    }
    finalChildren.addAll(renderChildrenAsLayoutTable(descendants));
    return finalChildren;
  }

  /**
   * Recursively grabs the widget hierarchy and chains the descendants
   */
  private void gatherSectionDescendants(Widget<?> element, List<Widget<?>> descendants, Boolean parentEditable, boolean isRootPanelSet) {
    // Skip elements that are not visible
    if (!element.isWidgetVisible(true, getContext(), parentEditable)) {
      return;
    }

    boolean isPanelIterator = element instanceof PanelIteratorWidget;
    // The root panel set and panel iterators are flattened: their children are laid out, not the
    // containers. A container with no children contributes nothing.
    if (!isPanelIterator && !isRootPanelSet) {
      // Widgets other than panel iterators are laid out directly
      descendants.add(element);
    } else if (element.getChildren().size() > 0) {
      // The first iterator that reports child borders sets the flag; later iterators cannot clear
      // it.
      if (isPanelIterator && !_childPanelIteratorNeedsBorders) {
        _childPanelIteratorNeedsBorders = ((PanelIteratorWidget)element).hasChildBorders();
      }

      // Editability is resolved once per container and passed to each child's visibility check.
      Boolean isEditable = element.isEditable(parentEditable);
      // The root panel set or a panel iterator: gather its children instead.
      for (PCFElement pcfElement : element.getChildren()) {
        if (pcfElement instanceof IteratorPagingWidget) {
          // Skip adding paging widgets to the descendants list to keep them from
          // rendering between PanelIterator rows

          // Collect all of the paging widgets from the child PanelIterator widgets so
          // that we can render them in a section above the PanelSetWidget rows
          if (_pagingWidgetsFromPanelIterators == null) {
            _pagingWidgetsFromPanelIterators = Lists.newArrayList();
          }
          _pagingWidgetsFromPanelIterators.add((IteratorPagingWidget<?>) pcfElement);
        } else if (pcfElement instanceof Widget) {
          gatherSectionDescendants((Widget<?>) pcfElement, descendants, isEditable, false);
        }
      }
    }
  }
}
