/*
 * Shared renderer for top-level menus that open a submenu. It renders the container as a menu item
 * only when it has visible content and a label. It renders the children either as a flat list or
 * split into fixed-size columns. Children are gathered by the child render predicate, and
 * location-group items with no menu items are dropped. In column mode, menu item set refs are
 * unwrapped to their menu items, each item is rendered, and each run of numEntriesPerColumn
 * counted items is wrapped in a column template. The per-column count is read once from the widget
 * and cached on the renderer.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidget;
import com.elnovio.pl.web.panel.AbstractRefWidget;
import com.elnovio.pl.web.render.IDeferredRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class MenuContainerRenderer<T extends Widget<?> & MenuContainer & IMinimizableWidgetWithIcon> extends MenuItemRenderer<T> implements IDeferredRenderer<T>, IStyleTagRenderer {

  /**
   * Filled on the first call to getNumEntriesPerColumn; null means the value has not been read
   * yet.
   */
  private Integer _numEntriesPerColumn;

  public MenuContainerRenderer( RenderContext cxt, T widget ) {
    super( cxt, widget );
  }

  @Override
  public HtmlPart render() {
    if( shouldRenderThisItem() ) {
      return renderAsMenuItem();
    }
    else {
      return HtmlPart.EMPTY;
    }
  }

  @Override
  public List<HtmlPart> renderChildren() {
    // Column mode works on MenuItemWidgets, so set refs are expanded first. Otherwise the filtered
    // children render as they are.
    List<Widget> childMenuItems = gatherWidgetsToRender();
    if( isMultiColumn() ) {
      return renderMenuItemsIntoColumns( getMultiColumnWidgets( childMenuItems ) );
    }
    else {
      return renderWidgetsOfType( childMenuItems, Widget.class );
    }
  }

  @Override
  public String getContentStylingTag() {
    return "MenuItemWidget";
  }

  @Override
  public List<HtmlPart> renderDeferredChildren( RenderContext cxt ) {
    // Deferred rendering produces the same child parts as an immediate render.
    return renderChildren();
  }

  @Override
  protected Optional<String> getLabel() {
    return Optional.of( getWidget().getLabel() );
  }

  protected boolean shouldRenderThisItem() {
    return hasVisibleContent() && getWidget().isRendered( getContext() ) && (getLabel().isPresent() || getSubLabel().isPresent());
  }

  private List<Widget> gatherWidgetsToRender() {
    List<Widget> targetWidgets = Lists.newArrayList();
    Widget<?> parentWidget = getWidget();
    targetWidgets.addAll(
      parentWidget.childrenOfType( Widget.class ).filter( getChildRenderPredicate() ::test )
        .filter( widget-> !isEmptyLocationGroupMenuItem( widget ) ).collect( Collectors.toList() )
    );
    return targetWidgets;
  }

  /**
   * Children that are neither set refs nor menu items are logged as errors and left out of the
   * columns.
   */
  private List<MenuItemWidget> getMultiColumnWidgets( List<Widget> targetWidgets ) {
    List<MenuItemWidget> expandedWidgets = Lists.newArrayList();
    for( Widget<?> targetWidget : targetWidgets ) {
      // expand the set of MenuItemWidgets
      if( targetWidget instanceof MenuItemSetRefWidget ) {
        // Nested set refs are followed down one Widget child at a time until a non-ref widget is
        // reached. That widget's menu-item children are then added in its place.
        while( targetWidget instanceof MenuItemSetRefWidget ) {
          // MenuItemSetRefWidget should have exactly one normal Widget child -- the parent of the menu items
          targetWidget = targetWidget.getChild( Widget.class );
        }
        List<MenuItemWidget> expandedMenuItems = targetWidget.getChildren( PCFElementByClassCriteria.MENU_ITEM_WIDGET );
        expandedWidgets.addAll( expandedMenuItems );
      }
      else if( targetWidget instanceof MenuItemWidget ) {
        expandedWidgets.add( (MenuItemWidget)targetWidget );
      }
      else {
        PLLoggerCategory.UI.error( "Invalid item in SubMenu: " + targetWidget );
      }
    }
    return expandedWidgets;
  }

  private List<HtmlPart> renderMenuItemsIntoColumns( List<MenuItemWidget> widgets ) {
    int numEntriesPerColumn = getNumEntriesPerColumn();
    List<List<HtmlPart>> renderedMenuItemColumns = divideMenuItemsIntoColumns( widgets, numEntriesPerColumn );
    List<HtmlPart> renderedColumns = Lists.newArrayList();
    for( int menuColumnIdx = 0; menuColumnIdx < renderedMenuItemColumns.size(); menuColumnIdx++ ) {
      // Each column's wrapper model gets its zero-based index.
      HtmlTemplate.Model model = getTemplateModel( "menu/MenuColumnWrapper" );
      model.put( "index", menuColumnIdx );
      renderedColumns.add( HtmlPart.createFromTemplateModelNoId( model, renderedMenuItemColumns.get( menuColumnIdx ) ) );
    }
    return renderedColumns;
  }

  private List<List<HtmlPart>> divideMenuItemsIntoColumns( List<MenuItemWidget> menuColumnItems, int numEntriesPerColumn ) {
    List<List<HtmlPart>> menuColumns = Lists.newArrayList();
    int currentColumnIdx = 0;
    List<HtmlPart> currentColumn = null;
    for( int menuColumnItemIdx = 0; menuColumnItemIdx < menuColumnItems.size(); menuColumnItemIdx++ ) {
      // A new column starts whenever the counted-item total is a multiple of numEntriesPerColumn,
      // including zero for the first item. Example with 2 per column and items A, B, C: A opens
      // column one, B joins it, and C opens column two. isMultiColumn ensures the divisor is
      // positive on the renderChildren path.
      if( currentColumnIdx % numEntriesPerColumn == 0 ) {
        currentColumn = Lists.newArrayList();
        menuColumns.add( currentColumn );
      }

      MenuItemWidget currentWidget = menuColumnItems.get( menuColumnItemIdx );
      // The container itself may appear among the items. In that case it is rendered by this
      // renderer instead of being dispatched through the context.
      HtmlPart renderedMenuItem = currentWidget == getWidget()
        ? render()
        : getContext().renderWidget( currentWidget );
      currentColumn.add( renderedMenuItem );
      if( shouldCountTowardColumnCount( currentWidget ) ) {
        currentColumnIdx++;
      }
    }
    return menuColumns;
  }

  /**
   * Ref widgets and menu items advance the column count; any other widget does not.
   */
  private static boolean shouldCountTowardColumnCount( Widget widget ) {
    if( widget instanceof AbstractRefWidget ) {  // Can be anything like a menuitem or a title...
      return true;
    }

    return widget instanceof MenuItemWidget;
  }

  protected int getNumEntriesPerColumn() {
    // The widget is cast to MenuContainer and asked once per renderer, and later calls reuse the
    // cached value.
    if( _numEntriesPerColumn == null ) {
      _numEntriesPerColumn = ((MenuContainer)getWidget()).getNumEntriesPerColumn();
    }
    return _numEntriesPerColumn;
  }

  /**
   * A location group with no MenuItemWidget children would be an empty entry, so
   * gatherWidgetsToRender drops it.
   */
  private boolean isEmptyLocationGroupMenuItem( Widget widget ) {
    return widget instanceof LocationGroupMenuItemWidget && !widget.hasChildrenByType( MenuItemWidget.class );
  }

  @Override
  protected boolean isMultiColumn() {
    // Zero or a negative count means a single flat list with no column wrappers.
    return getNumEntriesPerColumn() > 0;
  }

  @Override
  protected boolean isTopLevelMenu() {
    return true;
  }

  @Override
  protected boolean isOpenOnHover() {
    return false;
  }
}
