package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

/**
 * ToolbarWidget rendering control
 * - directly rendering its children, the buttons
 * - if the toolbar is reflecting other toolbars, it renders their children as well
 */
public class ToolbarWidgetRenderer< T extends ToolbarWidget<?> > extends WrapperOnlyWidgetRenderer<T> implements IStyleContainerRenderer {
  public ToolbarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /** Renders nothing when the toolbar is rendered by the one mirroring it */
  @Override
  public HtmlPart render() {
    // The mirroring toolbar renders this toolbar's children, so rendering here would show them
    // twice.
    if( !getWidget().isRenderingSelf() ) {
      return HtmlPart.EMPTY;
    }
    return super.render();
  }

  /** Renders also all toolbars reflected by this one */
  @Override
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> renderedChildren = super.renderChildren();

    // Children of visible mirrored toolbars follow this toolbar's own children, in mirror order.
    // The list from super is appended to, so it must be mutable.
    getWidget().getMirroredToolbars().forEach( toolbar -> {
      if( toolbar.isWidgetVisible( true, getContext(), null ) )
      {
        renderedChildren.addAll( ((WidgetRendererBase) getContext().getRenderer( toolbar )).renderChildren() );
      }
    });

    return renderedChildren;
  }

  @Override
  public String getContentStylingTag( ) {
    return "ToolbarWidget";
  }
}
