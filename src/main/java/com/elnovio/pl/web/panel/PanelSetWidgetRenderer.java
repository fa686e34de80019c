/*
 * Renders a panel set by flattening its visible descendants into one layout table, so the contents
 * of panel iterators sit directly in that table. renderChildren walks the tree with
 * gatherSectionDescendants. As a side effect, the walk collects paging widgets found among
 * iterator children and records whether an iterator asks for child borders. Both fields are filled
 * only by that walk, so childrenHaveBorders and the paging section depend on renderChildren having
 * gathered first. Paging widgets render in their own section ahead of the table.
 */
package com.elnovio.pl.web.panel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.adaptor.render.TableLayoutWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.iterator.IteratorPagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;

public class PanelSetWidgetRenderer<T extends PanelSetWidget<?>> extends TableLayoutWidgetRenderer<T> {

  /**
   * Set during the walk the first time a visible panel iterator reports child borders; once true
   * it is not set back to false by this renderer.
   */
  private boolean _childPanelIteratorNeedsBorders = false;
  /**
   * The paging widget for any panel iterators below this panel set widget
   */
  private List<IteratorPagingWidget<?>> _pagingWidgetsFromPanelIterators;

  public PanelSetWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected boolean childrenHaveBorders() {
    // Also true when a nested panel iterator asked for child borders, which is known only after
    // gatherSectionDescendants has run.
    return super.childrenHaveBorders() || _childPanelIteratorNeedsBorders;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    }
    List<Widget<?>> descendants = Lists.newArrayList();
    // A null parent editability and isRootPanelSet set to true make the walk descend into the
    // panel set itself rather than adding it as a leaf.
    gatherSectionDescendants(getWidget(), descendants, null, true);

    List<HtmlPart> finalChildren = Lists.newArrayList();
    // Null means no visible iterator had a paging widget child; the list is created lazily, so an
    // empty paging section is never rendered.
    if (_pagingWidgetsFromPanelIterators != null) {
      List<HtmlPart> renderedPagingWidgets = Lists.newArrayList();
      _pagingWidgetsFromPanelIterators.forEach(
          pagingWidget -> renderedPagingWidgets.add(getContext().renderWidget(pagingWidget)));
      // The paging section is added first, so paging controls come before the table rows.
      finalChildren.add(renderConstantTemplateWithChildren("panel/PanelSetPagingSection", renderedPagingWidgets));
    }
    finalChildren.addAll(renderChildrenAsLayoutTable(descendants));
    return finalChildren;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }

  /**
   * Depth-first walk. An invisible element is dropped with its whole subtree. The root panel set
   * and each panel iterator contribute their visible widget children instead of themselves. Any
   * other visible widget becomes a leaf and is added whole, without looking at its children.
   * Example: a root holding a label and an iterator with two inputs yields [label, input1,
   * input2].
   */
  private void gatherSectionDescendants(Widget<?> element, List<Widget<?>> descendants, Boolean parentEditable, boolean isRootPanelSet) {
    if (!element.isWidgetVisible(true, getContext(), parentEditable)) {
      return;
    }
    boolean isPanelIterator = element instanceof PanelIteratorWidget;
    if (isPanelIterator || isRootPanelSet) {
      if (element.getChildren().size() > 0) {
        if (isPanelIterator && !_childPanelIteratorNeedsBorders) {
          _childPanelIteratorNeedsBorders = ((PanelIteratorWidget) element).hasChildBorders();
        }
        // Editability is resolved from the parent's value and passed down, so each child's
        // visibility check sees its container's editable state.
        Boolean isEditable = element.isEditable(parentEditable);
        for (PCFElement pcfElement : element.getChildren()) {
          // Paging widgets are pulled out of the flow instead of becoming table cells; children
          // that are not widgets are ignored.
          if (pcfElement instanceof IteratorPagingWidget) {
            if (_pagingWidgetsFromPanelIterators == null) {
              _pagingWidgetsFromPanelIterators = Lists.newArrayList();
            }
            _pagingWidgetsFromPanelIterators.add((IteratorPagingWidget) pcfElement);
          } else if (pcfElement instanceof Widget) {
            gatherSectionDescendants((Widget) pcfElement, descendants, isEditable, false);
          }
        }
      }
    } else {
      descendants.add(element);
    }
  }
}
