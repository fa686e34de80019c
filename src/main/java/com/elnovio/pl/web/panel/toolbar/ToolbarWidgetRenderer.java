/*
 * Renders a toolbar as a wrapper around its children, and adds the children of each visible
 * mirrored toolbar inside this one. It also marks itself as a style container that nested
 * renderers can find through RenderContext.findEnclosingStyleContainer.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.List;
import java.util.Optional;

public class ToolbarWidgetRenderer<T extends ToolbarWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer
{
  public ToolbarWidgetRenderer( RenderContext context, T widget )
  {
    super(context, widget);
  }

  @Override
  public HtmlPart render()
  {
    // A widget that does not render itself produces no markup, so neither the wrapper nor its
    // children are rendered.
    if ( !getWidget().isRenderingSelf())
    {
      return HtmlPart.EMPTY;
    }
    return super.render();
  }

  @Override
  public List<HtmlPart> renderChildren() {
    // The toolbar's own children come first, and the children of mirrored toolbars are appended
    // after them without their wrappers. The superclass list is appended to in place, so it must
    // be modifiable.
    List<HtmlPart> renderedChildren = super.renderChildren();
    getWidget().getMirroredToolbars().forEach(toolbar -> {
        if ( toolbar.isWidgetVisible(true, getContext(), null )) {
          renderedChildren.addAll(((WidgetRendererBase)getContext().getRenderer(toolbar)).renderChildren() );
        }
    });
    return renderedChildren;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // Toolbars add no ARIA information by default.
    return Optional.empty();
  }

  @Override
  public String getContentStylingTag()
  {
    return "ToolbarWidget";
  }
}
