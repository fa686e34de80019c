/*
 * Renders one menu item widget, either in the normal way or "flattened", where the item's children
 * are emitted next to it rather than nested under it. The factory returns the west-panel variant
 * when rendering happens inside a WestPanelRenderer but not inside a MenuActionsWidgetRenderer;
 * otherwise it returns this class. For a flattened widget, render outputs the item and then the
 * superclass's children as siblings in a children-only part. renderChildren and hasChildren then
 * report no children, so the superclass does not nest them a second time. Deferred rendering
 * reuses renderChildren.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.WestPanelMenuItemWidgetRenderer;
import com.elnovio.pl.web.navigation.screen.WestPanelRenderer;
import com.elnovio.pl.web.render.IDeferredRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;
import java.util.Optional;

/**
 * Renderer that allows configuration of content styling
 */
public class MenuItemWidgetRenderer<T extends MenuItemWidget<?>>
    extends MenuItemRenderer<T>
    implements IDeferredRenderer<T>, IStyleContainerRenderer
{
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<MenuItemWidget<?>> createRendererFactory()
  {
    return ( context, widget ) -> {
      if( context.findEnclosingRenderer( WestPanelRenderer.class ).isPresent() &&
          !context.findEnclosingRenderer( MenuActionsWidgetRenderer.class ).isPresent() )
      {
        return new WestPanelMenuItemWidgetRenderer<>( context, widget );
      }
      else
      {
        return new MenuItemWidgetRenderer<>( context, widget );
      }
    };
  }

  protected ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );
  /**
   * A Boolean rather than a boolean, so that null can mean "not yet computed"; once set, the value
   * is never recomputed for this renderer.
   */
  private Boolean _hasChildren; // computed lazily on first call to hasChildren()

  private final boolean _supportsActive;
  /**
   * Read from the widget once in the constructor; it fixes how render, renderChildren, hasChildren
   * and hasFlattenedLabelStyle behave for the renderer's whole lifetime.
   */
  private final boolean _isFlattened;

  public MenuItemWidgetRenderer( RenderContext context, T widget )
  {
    this( context, widget, false );
  }

  public MenuItemWidgetRenderer( RenderContext context, T widget, boolean supportsActive )
  {
    super( context, widget );
    _isFlattened = widget.isFlattened();
    _supportsActive = supportsActive;
  }

  @Override
  public final String getContentStylingTag()
  {
    return "MenuItemWidget";
  }

  @Override
  public HtmlPart render()
  {
    // A skipped item returns EMPTY, so a flattened item's children are dropped along with it.
    if( shouldRenderThisItem() )
    {
      HtmlPart self = renderAsMenuItem();
      if( _isFlattened )
      {
        List<HtmlPart> selfAndChildren = Lists.newArrayList( self );
        // Calls super.renderChildren directly, because this class's own override returns an empty
        // list when the item is flattened.
        selfAndChildren.addAll( super.renderChildren() );
        return HtmlPart.createChildrenOnly(selfAndChildren);
      }
      else
      {
        return self;
      }
    }
    else
    {
      return HtmlPart.EMPTY;
    }
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    // Flattened children are already output by render next to the item, so returning them here too
    // would render them twice.
    if( _isFlattened )
    {
      return ImmutableList.of();
    }
    return super.renderChildren();
  }

  /**
   * Override this method to produce deferred content below menu item: content that is unsafe to render on first render
   */
  @Override
  public List<HtmlPart> renderDeferredChildren( RenderContext context )
  {
    return renderChildren();
  }

  @Override
  protected boolean hasChildren()
  {
    if( _hasChildren == null )
    {
      // A flattened item reports no children even when it has some, which keeps the superclass
      // from treating it as a parent of a submenu.
      if( _isFlattened )
      {
        _hasChildren = false;
      }
      else
      {
        _hasChildren = super.hasChildren();
      }
    }
    return _hasChildren;
  }

  @Override
  protected boolean hasFlattenedLabelStyle()
  {
    // Uses the superclass's check on purpose: true only when the item is flattened and really has
    // children, which hasChildren here hides.
    return _isFlattened && super.hasChildren();
  }

  @Override
  protected boolean isActive()
  {
    // Only renderers built with supportsActive true can be active; the two-argument constructor
    // passes false.
    return _supportsActive && getWidget().leadsToCurrentLocationOrAnyDescendentDoes();
  }

  @Override
  protected Optional<String> getLabel()
  {
    return Optional.of( getWidget().getLabel() );
  }

  @Override
  protected Optional<NestedTemplate> getHtmlLabel()
  {
    return Optional.empty();
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper()
  {
    return Optional.of( _actionHelper );
  }

  /**
   * In case there is no action listener, the widget acts as a submenu toggle. This kicks in if there is a submenu.
   */
  @Override
  protected Optional<String> getClickAction()
  {
    // toggle submenu if there is no action listener and there is a submenu
    if( getWidget().getActionListener() == null && getWidget().hasSubMenu() )
    {
      // Example: an item with no action listener and a submenu gets "toggleSubMenu"; an item with
      // a listener, or with no submenu, falls through to the superclass action.
      return Optional.of( "toggleSubMenu" );
    }
    else
    {
      return super.getClickAction();
    }
  }

  protected boolean shouldRenderThisItem()
  {
    // getLabel in this class always returns a present value, so the label-or-sub-label test only
    // filters subclasses that override getLabel with a value that may be empty.
    return hasVisibleContent()
           && getWidget().isRendered( getContext() )
           && ( getLabel().isPresent() || ( getSubLabel().isPresent() ) );
  }

}
