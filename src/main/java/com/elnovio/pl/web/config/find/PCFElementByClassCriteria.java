/*
 * Named predicates that classify runtime element objects, each written as a lambda for the one
 * abstract method this interface inherits from PCFElementFindCriteria. Most accept any instance of
 * a single type, and a few also test state on the cast object or accept several types. The type
 * parameter only labels what a match can be cast to and plays no part in the test. Constants that
 * accept more than one type are declared with the plain PCFElementFindCriteria type instead.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderAndFooterWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.PageableIteratorWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.wizard.IWizardStepSet;
import com.elnovio.pl.web.navigation.wizard.WizardButtonsRefWidget;
import com.elnovio.pl.web.navigation.wizard.WizardMenuLinkWidget;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.panel.PanelIteratorEntryWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

@SuppressWarnings({"GosuDiagnosticsInspection"})
public interface PCFElementByClassCriteria<T> extends PCFElementFindCriteria {

  // Every constant here begins with an instanceof test, so none of them accepts a null argument.
  public static PCFElementByClassCriteria<Widget> WIDGET =
      pcfElement -> pcfElement instanceof Widget;

  public static PCFElementByClassCriteria<ValueWidget> VALUE_WIDGET =
      pcfElement -> pcfElement instanceof ValueWidget;

  public static PCFElementByClassCriteria<RowWidget> ROW_WIDGET =
      pcfElement -> pcfElement instanceof RowWidget;

  // The instanceof check short-circuits before either cast, so other types give false instead of
  // throwing; a row must return true from both isNotHeaderSmartFooterOrSpacer and isVisible.
  public static PCFElementByClassCriteria<RowWidget> STANDARD_VISIBLE_ROW_WIDGET =
      pcfElement -> pcfElement instanceof RowWidget && ((RowWidget) pcfElement).isNotHeaderSmartFooterOrSpacer() && ((RowWidget) pcfElement).isVisible();

  public static PCFElementByClassCriteria<Location> LOCATION =
      pcfElement -> pcfElement instanceof Location;

  public static PCFElementByClassCriteria<RowIteratorWidget> ROW_ITERATOR_WIDGET =
      pcfElement -> pcfElement instanceof RowIteratorWidget;

  public static PCFElementByClassCriteria<AcceleratedMenuActionsWidget> ACCELERATED_MENU_ACTIONS_WIDGET =
      pcfElement -> pcfElement instanceof AcceleratedMenuActionsWidget;

  public static PCFElementByClassCriteria<MenuLinksWidget> MENU_LINKS_WIDGET =
      pcfElement -> pcfElement instanceof MenuLinksWidget;

  public static PCFElementByClassCriteria<IteratorEntryWidget> ITERATOR_ENTRY_WIDGET =
      pcfElement -> pcfElement instanceof IteratorEntryWidget;

  public static PCFElementByClassCriteria<PanelIteratorEntryWidget> PANEL_ITERATOR_ENTRY_WIDGET =
      pcfElement -> pcfElement instanceof PanelIteratorEntryWidget;

  // Accepts iterator entries except those whose isBlankEntry returns true.
  public static PCFElementByClassCriteria<IteratorEntryWidget> NON_BLANK_ITERATOR_ENTRY_WIDGET =
      pcfElement -> (pcfElement instanceof IteratorEntryWidget) && !((IteratorEntryWidget) pcfElement).isBlankEntry();

  public static PCFElementByClassCriteria<IteratorWidget> ITERATOR_WIDGET =
      pcfElement -> pcfElement instanceof IteratorWidget;

  public static PCFElementByClassCriteria<PageableIteratorWidget> PAGING_ITERATOR_WIDGET =
      pcfElement -> pcfElement instanceof PageableIteratorWidget;

  // Any row iterator qualifies at once; any other iterator qualifies only if its config's element
  // name is exactly "InputIterator", so a name of "ListIterator" is rejected. No type parameter is
  // given because a match is not tied to one subtype.
  public static PCFElementFindCriteria ROW_OR_INPUT_ITERATOR_WIDGET =
      pcfElement -> {
        if (!(pcfElement instanceof IteratorWidget)) {
          return false;
        }
        if (pcfElement instanceof RowIteratorWidget) {
          return true;
        }
        // This line is reached only for non-row iterators; calling equals on the literal gives
        // false instead of failing when the name is null.
        String elemName = pcfElement.getConfig().getElementName();
        return "InputIterator".equals(elemName);
      };

  public static PCFElementByClassCriteria<IteratorHeaderAndFooterWidget> ITERATOR_FACET_WIDGET =
      pcfElement -> pcfElement instanceof IteratorHeaderAndFooterWidget;

  public static PCFElementByClassCriteria<MenuItemWidget> MENU_ITEM_WIDGET =
      pcfElement -> pcfElement instanceof MenuItemWidget;

  public static PCFElementByClassCriteria<WizardMenuLinkWidget> WIZARD_MENU_LINK_WIDGET =
      pcfElement -> pcfElement instanceof WizardMenuLinkWidget;

  public static PCFElementByClassCriteria<ToolbarFilterWidget> TOOLBAR_FILTER_WIDGET =
      pcfElement -> pcfElement instanceof ToolbarFilterWidget;

  public static PCFElementByClassCriteria<IWizardStepSet> WIZARD_STEP_SET =
      pcfElement -> pcfElement instanceof IWizardStepSet;

  public static PCFElementByClassCriteria<WizardStep> WIZARD_STEP =
      pcfElement -> pcfElement instanceof WizardStep;

  public static PCFElementByClassCriteria<CardViewWidget> CARD_VIEW_WIDGET =
      pcfElement -> pcfElement instanceof CardViewWidget;

  // Matches action widgets whose leadsToCurrentLocation returns true.
  public static PCFElementByClassCriteria<ActionWidget> ACTION_WIDGET_LEADS_TO_CURRENT_LOCATION =
      pcfElement -> (pcfElement instanceof ActionWidget) && ((ActionWidget) pcfElement).leadsToCurrentLocation();

  // True for iterator entries, for cards, and for sections whose isTopLevel returns true; a
  // section that is not top level fails all three tests.
  public static PCFElementFindCriteria REFLECTION_BOUNDARY =
      pcfElement -> (pcfElement instanceof IteratorEntryWidget)
          || (pcfElement instanceof CardWidget)
          || ((pcfElement instanceof SectionWidget) && ((SectionWidget) pcfElement).isTopLevel());

  public static PCFElementByClassCriteria<CellWidget> CELL_WIDGET =
      pcfElement -> pcfElement instanceof CellWidget;

  public static PCFElementByClassCriteria<ScreenWidget> SCREEN_WIDGET =
      pcfElement -> pcfElement instanceof ScreenWidget;

  public static PCFElementByClassCriteria<ToolbarWidget> TOOLBAR_WIDGET =
      pcfElement -> pcfElement instanceof ToolbarWidget;

  public static PCFElementByClassCriteria<WizardButtonsRefWidget> WIZARD_BUTTON_REF_WIDGET =
      pcfElement -> pcfElement instanceof WizardButtonsRefWidget;

  public static PCFElementByClassCriteria<CardWidget> CARD_WIDGET =
      pcfElement -> pcfElement instanceof CardWidget;

  public static PCFElementByClassCriteria<ListViewWidget> LIST_VIEW_WIDGET =
      pcfElement -> pcfElement instanceof ListViewWidget;

  // Builds a criterion from a Class at runtime, with the method reference clazz::isInstance as the
  // test, so subclasses match and null does not. Interface members are implicitly public, so this
  // factory can be called from any package.
  static <T> PCFElementByClassCriteria<T> forClass(Class<T> clazz) {
    return clazz::isInstance;
  }

}
