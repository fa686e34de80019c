/*
 * Base renderer for menus that hold other menu items. render draws the menu itself only when
 * shouldRenderThisItem allows. renderChildren, which deferred rendering also uses, gathers the
 * children that pass the child render predicate, dropping location group items that have no menu
 * items. When entries per column is positive, it expands set refs into MenuItemWidgets and splits
 * them into column wrappers; otherwise it renders the children as they are. The column count is
 * read from the widget once and cached on the renderer.
 */
package com.elnovio.pl.web.menus;

import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidget;
import com.elnovio.pl.web.panel.AbstractSectionRefWidget;
import com.elnovio.pl.web.render.IDeferredRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The renderer for the a generic menu container
 */
public abstract class MenuContainerRenderer<T extends Widget<?> & MenuContainer & IMinimizableWidgetWithIcon> extends MenuItemRenderer<T> implements IDeferredRenderer<T>, IStyleContainerRenderer {

  /**
   * Null until the first getNumEntriesPerColumn call; after that the widget's value is kept for
   * the life of this renderer.
   */
  private Integer _numEntriesPerColumn;

  public MenuContainerRenderer(final RenderContext context, final T widget) {
    super(context, widget);
  }

  @Override
  public HtmlPart render() {
    return shouldRenderThisItem() ? renderAsMenuItem() : HtmlPart.EMPTY;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    final List<Widget> childMenuItems = gatherWidgetsToRender();

    // A column count of 0 or less gives a flat list of rendered children; a positive count gives
    // one HtmlPart per column.
    return isMultiColumn() ? renderMenuItemsIntoColumns(
            getMultiColumnWidgets(childMenuItems)) :
            renderWidgetsOfType(childMenuItems, Widget.class);
  }

  @Override
  public String getContentStylingTag() {
    return "MenuItemWidget";
  }

  @Override
  public List<HtmlPart> renderDeferredChildren(final RenderContext context) {
    // The context passed in is not used; children render with this renderer's own context.
    return renderChildren();
  }

  @Override
  protected Optional<String> getLabel() {
      return Optional.of(getWidget().getLabel());
  }

  /**
   * @return true if the MenuItem should render (it has visible content, is rendered and has a label or sub-label)
   */
  protected boolean shouldRenderThisItem() {
    // All three conditions must hold; visible content and being rendered are checked before the
    // label.
    return hasVisibleContent() && getWidget().isRendered(getContext()) && (getLabel().isPresent() || getSubLabel().isPresent());
  }

  /**
   * Gathers the child widgets of this menu that pass the child render predicate, leaving out location group
   * menu items without menu item children. The order of the children is preserved.
   *
   * @return A List<Widget> of all children in the Menu.
   */
  private List<Widget> gatherWidgetsToRender() {
    final List<Widget> targetWidgets = Lists.newArrayList();
    final Widget<?> parentWidget = getWidget();
    // The child render predicate runs before the empty-location-group filter, and child order is
    // kept in the new list.
    targetWidgets.addAll(parentWidget.childrenOfType(Widget.class).filter(getChildRenderPredicate()::test).filter(widget -> !isEmptyLocationGroupMenuItem(widget)).collect(
            Collectors.toList()));
    return targetWidgets;
  }

  private List<MenuItemWidget> getMultiColumnWidgets(final List<Widget> targetWidgets) {
    List<MenuItemWidget> expandedWidgets = Lists.newArrayList();

    for (Widget<?> targetWidget : targetWidgets) {
      // A set ref is replaced by its first Widget child repeatedly until a non-set-ref is reached.
      // For example, SetRef to SetRef to a set holding items A and B adds A and B in place of the
      // ref.
      if (targetWidget instanceof MenuItemSetRefWidget) {
        //Follow the chain of set refs
        while (targetWidget instanceof MenuItemSetRefWidget) {
          targetWidget = targetWidget.getChild(Widget.class);
        }
        List<MenuItemWidget> expandedMenuItems = targetWidget.getChildren(PCFElementByClassCriteria.MENU_ITEM_WIDGET);
        expandedWidgets.addAll(expandedMenuItems);
      } else if (targetWidget instanceof MenuItemWidget) {
        expandedWidgets.add((MenuItemWidget) targetWidget);
      } else {
        // Any other widget type is logged and left out of the columns.
        PLLoggerCategory.UI.error("Invalid item in SubMenu: " + targetWidget);
      }
    }

    return expandedWidgets;
  }

  private List<HtmlPart> renderMenuItemsIntoColumns(final List<MenuItemWidget> widgets) {
    final int numEntriesPerColumn = getNumEntriesPerColumn();
    final List<List<HtmlPart>> renderedMenuItemColumns = divideMenuItemsIntoColumns(widgets, numEntriesPerColumn);

    final List<HtmlPart> renderedColumns = Lists.newArrayList();

    for (int menuColumnIdx = 0; menuColumnIdx < renderedMenuItemColumns.size(); menuColumnIdx++) {
      // Each column gets its own MenuColumnWrapper model carrying its zero-based index.
      final HtmlTemplate.Model model = getTemplateModel("menu/MenuColumnWrapper");
      model.put("index", menuColumnIdx);
      renderedColumns.add(HtmlPart.createFromTemplateModelNoId(model, renderedMenuItemColumns.get(menuColumnIdx)));
    }

    return renderedColumns;

  }

  /**
   * Render a list of MenuItems as columns as divided by numEntriesPerColumn
   * @param menuColumnItems A list of MenuItems
   * @param numEntriesPerColumn the number of counted entries in each column
   * @return A list of columns containing divided the menuColumnItems by numEntriesPerColumn and rendered accordingly
   */
  private List<List<HtmlPart>> divideMenuItemsIntoColumns(final List<MenuItemWidget> menuColumnItems, final int numEntriesPerColumn) {
    // Only reached when the count is positive (isMultiColumn), so the modulo never divides by
    // zero.
    final List<List<HtmlPart>> menuColumns = Lists.newArrayList();

    int currentColumnIdx = 0;

    List<HtmlPart> currentColumn = null;
    for (int menuColumnItemIdx = 0; menuColumnItemIdx < menuColumnItems.size(); menuColumnItemIdx++) {
      // A new column starts whenever the counted entries reach a multiple of the count. With 3 per
      // column and five items, the columns hold items 1 to 3 and items 4 to 5; every item here is
      // a MenuItemWidget, so each one counts.
      if (currentColumnIdx % numEntriesPerColumn == 0) {
        currentColumn = Lists.newArrayList();
        menuColumns.add(currentColumn);
      }

      final MenuItemWidget currentWidget = menuColumnItems.get(menuColumnItemIdx);

      // An item that is this renderer's own widget is drawn through render() here rather than
      // through the context.
      final HtmlPart renderedMenuItem = currentWidget == getWidget() ? render() : getContext().renderWidget(currentWidget);

      currentColumn.add(renderedMenuItem);
      if (shouldCountTowardColumnCount(currentWidget)) {
        currentColumnIdx++;
      }
    }

    return menuColumns;
  }

  private static boolean shouldCountTowardColumnCount(final Widget widget) {
    // Section refs and menu items count toward a column's size.
    if (widget instanceof AbstractSectionRefWidget) {
      return true;
    }
    return widget instanceof MenuItemWidget;
  }

  protected int getNumEntriesPerColumn() {
    if (_numEntriesPerColumn == null) {
      _numEntriesPerColumn = getWidget().getNumEntriesPerColumn();
    }
    return _numEntriesPerColumn;
  }

  private boolean isEmptyLocationGroupMenuItem(final Widget widget) {
    return widget instanceof LocationGroupMenuItemWidget && !widget.hasChildrenByType(MenuItemWidget.class);
  }

  @Override
  protected boolean isMultiColumn() {
    // Here 0 or a negative count means single-column rendering.
    return getNumEntriesPerColumn() > 0;
  }

  @Override
  public boolean shortcutOpensSubMenu() {
    // A shortcut opens a sub-menu only when the menu reports children.
    return hasChildren();
  }

  @Override
  protected boolean isTopLevelMenu() {
    // Every menu container is treated as top level and opens on click, not on hover.
    return true;
  }

  @Override
  protected boolean isOpenOnHover() {
    return false;
  }
}
