/*
 * Renders an iterator as its children only, with no markup of its own, and renders nothing when
 * the iterator has no visible content. Children are rendered in groups by type: header widgets,
 * then entry widgets, then footer widgets. Its default aria role is group.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class IteratorWidgetRenderer<T extends IteratorWidget<?>> extends WidgetRendererBase<T>
{
  public IteratorWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public HtmlPart render() {
    return hasVisibleContent() ? HtmlPart.createChildrenOnly(renderChildren()) : HtmlPart.EMPTY;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    IteratorWidget widget = getWidget();
    List<PCFElement> children = widget.getChildren();

    List<HtmlPart> childParts = new ArrayList<HtmlPart>();
    // Grouping by type puts headers before entries and entries before footers, whatever order the
    // child list has.
    childParts.addAll( renderWidgetsOfType( children, IteratorHeaderWidget.class ) );
    childParts.addAll( renderWidgetsOfType( children, IteratorEntryWidget.class ) );
    childParts.addAll( renderWidgetsOfType( children, IteratorFooterWidget.class ) );

    return childParts;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }
}
