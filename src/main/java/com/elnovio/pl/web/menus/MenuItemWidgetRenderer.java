/*
 * Renders a menu item widget as HTML and picks, through its factory, a west-panel variant when the
 * item sits inside a WestPanelRenderer but not inside a MenuActionsWidgetRenderer. A flattened
 * widget is emitted as its own part followed by its children as siblings. For that reason
 * renderChildren and hasChildren report no children for a flattened item, so they are not rendered
 * nested a second time. The active state and aria-current only apply when the renderer was built
 * with supportsActive true, and the two-argument constructor passes false.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.WestPanelMenuItemWidgetRenderer;
import com.elnovio.pl.web.navigation.screen.WestPanelRenderer;
import com.elnovio.pl.web.render.IDeferredRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;

import static java.util.Optional.of;

public class MenuItemWidgetRenderer<T extends MenuItemWidget<?>> extends MenuItemRenderer<T>
    implements IDeferredRenderer<T>, IStyleTagRenderer
{
  protected ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper( this );
  /**
   * Boxed so that null means "not yet computed". hasChildren fills it on first call and reuses the
   * result afterwards.
   */
  private Boolean _hasChildren;
  private final boolean _supportsActive;
  private final boolean _isFlattened;

  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<MenuItemWidget<?>> createRendererFactory() {
    // The check order matters: a menu item nested in menu actions within the west panel still gets
    // the plain renderer. For example, West present and MenuActions present gives
    // MenuItemWidgetRenderer.
    return ( context, widget ) -> {
      if (context.findEnclosingRenderer( WestPanelRenderer.class ).isPresent() &&
          !context.findEnclosingRenderer( MenuActionsWidgetRenderer.class ).isPresent()) {
        return new WestPanelMenuItemWidgetRenderer<>( context, widget );
      }

      return new MenuItemWidgetRenderer<>( context, widget );
    };
  }

  public MenuItemWidgetRenderer( RenderContext context, T widget )
  {
    this( context, widget, false );
  }

  public MenuItemWidgetRenderer( RenderContext context, T widget, boolean supportsActive ) {
    super( context, widget );
    _isFlattened = widget.isFlattened();
    _supportsActive = supportsActive;
  }

  @Override
  public final String getContentStylingTag() {
    return "MenuItemWidget";
  }

  @Override
  public HtmlPart render()
  {
    if( !shouldRenderThisItem() ) {
      return HtmlPart.EMPTY;
    }
    HtmlPart self = renderAsMenuItem();

    // Flattened items return self plus super's children as one children-only part.
    // super.renderChildren is called directly because this class's own renderChildren returns
    // nothing when flattened.
    if(_isFlattened) {
      List<HtmlPart> selfAndChildren = Lists.newArrayList( self );
      selfAndChildren.addAll( super.renderChildren() );
      return HtmlPart.createChildrenOnly( selfAndChildren );
    } else {
      return self;
    }

  }

  @Override
  public List<HtmlPart> renderChildren() {
    // Children of a flattened item were already emitted beside it by render, so nesting them here
    // would duplicate them.
    if (_isFlattened) {
      return ImmutableList.of();
    }

    return super.renderChildren();
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    AriaInfo info = AriaInfo.create().with( AriaInfoKey.ROLE, AriaRole.menuitem );

    // aria-current is set only when isActive holds, which requires supportsActive.
    if(isActive()) {
      info = info.with( AriaInfoKey.CURRENT, "true" );
    }
    return of(info);
  }

  @Override
  public List<HtmlPart> renderDeferredChildren( RenderContext context ) {
    return renderChildren();
  }

  @Override
  protected boolean hasChildren()
  {
    // The first call's answer is cached. A flattened item always reports false, since its children
    // render as siblings rather than as a submenu.
    if( _hasChildren == null ) {
      if (_isFlattened) {
        _hasChildren = false;
      } else {
        _hasChildren = super.hasChildren();
      }
    }
    return _hasChildren;
  }

  @Override
  protected boolean hasFlattenedLabelStyle() {
    // This calls super.hasChildren to bypass the override above, which always returns false for
    // flattened items.
    return _isFlattened && super.hasChildren();
  }

  @Override
  protected boolean isActive()
  {
    return _supportsActive && getWidget().leadsToCurrentLocationOrAnyDescendentDoes();
  }

  @Override
  protected Optional<String> getLabel()
  {
    return of( getWidget().getLabel() );
  }

  @Override
  protected Optional<ActionWidgetRenderHelper> getActionHelper()
  {
    return of( _actionHelper );
  }

  @Override
  protected Optional<String> getClickAction()
  {
    // An item with no action listener but with a submenu gets toggleSubMenu as its click action.
    // Any other item falls back to the inherited action.
    if( getWidget().getActionListener() == null && getWidget().hasSubMenu() ) {
      return of( "toggleSubMenu" );
    }
    return super.getClickAction();
  }

  protected boolean shouldRenderThisItem()
  {
    // An item is skipped unless it has visible content, is rendered in this context and has a
    // label or sub-label. Subclasses that may return an empty label, such as the title-bar
    // renderer, rely on the label check.
    return hasVisibleContent() && getWidget().isRendered( getContext() ) &&
           (getLabel().isPresent() || getSubLabel().isPresent());
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // gw-checked-menu is added only while the widget reports itself checked.
    cssBuilder.addConditionalClass( getWidget().isChecked(), "gw-checked-menu" );
  }
}
