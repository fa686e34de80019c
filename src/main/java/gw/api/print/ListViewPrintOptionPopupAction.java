/*
 * Opens a print-options popup for a list view instead of printing at once. Each static entry point
 * fills in a default PrintSettings when none is given, builds a new action and calls printWidget.
 * printWidget looks up the named widget on the printable location, rejects anything that is not a
 * list view, and then pushes a popup destination that carries a ListViewPrintOptions built from
 * the widget and settings.
 */
package gw.api.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PLConstructors;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

/**
 * Shows the popup that prompts for the print options of a list view.
 */
@PublishInGosu()
public final class ListViewPrintOptionPopupAction extends ListViewPrintAction {

  /**
   * Shows the print options popup for the given list view, with default settings.
   */
  public final static void printListViewWithOptions( String renderTo ) {
    // Passing null settings makes the two-argument form create a default PrintSettings.
    printListViewWithOptions( renderTo, null );
  }

  public final static void printListViewWithOptions( String renderTo, PrintSettings settings ) {
    ListViewPrintOptionPopupAction listViewPrintOptionPopupAction = new ListViewPrintOptionPopupAction();

    settings = loadDefaultPrintSettingsIfUndefined(settings);

    listViewPrintOptionPopupAction.printWidget(renderTo, settings);
  }
  
  /**
   * Prints only the list view, with no title and default settings.
   */
  public final static void printListViewOnlyWithOptions( String renderTo ) {
    printListViewOnlyWithOptions( renderTo, null, null );
  }

  public final static void printListViewOnlyWithOptions( String renderTo, String title, PrintSettings settings ) {
    // Defaults are loaded first because the list-view-only flag and the title are set on the
    // settings object itself; a null title is passed on as given.
    settings = loadDefaultPrintSettingsIfUndefined(settings);
    settings.getInternalSettings().setPrintListViewOnly( true );
    settings.getInternalSettings().addListViewTitle( renderTo, title );
    ListViewPrintOptionPopupAction listViewPrintOptionPopupAction = new ListViewPrintOptionPopupAction();
    listViewPrintOptionPopupAction.printWidget(renderTo, settings);
  }


  @Override
  protected void printWidget(String printableWidgetId, PrintSettings settings) {

    initialize();

    Location printlocation = (Location) getPrintableLocation();

    Object obj = findWidgetToPrint( printlocation, printableWidgetId, ListViewWidget.class );

    // The instanceof check also catches a null lookup result, which raises a user-visible error
    // naming it.
    if( !(obj instanceof ListViewWidget) ) {
      throw new UserDisplayableException( DisplayKey.get("Java.Print.Error.NotListViewWidgetError", new Object[]{obj}) );
    }

    showListViewOptionsPopupAndGoPrint( (ListViewWidget) obj, settings );

  }
  
  protected void showListViewOptionsPopupAndGoPrint(ListViewWidget listViewWidget, PrintSettings settings) {

    setWidgetToPrint(listViewWidget);

    final ListViewPrintOptions printOptions = new ListViewPrintOptions(listViewWidget, settings);

    // Column headers are refreshed before the popup opens, so the CSV column picker lists the list
    // view's current headers.
    extractListViewHeadersForCsvCustomPicker(printOptions);

    Destination destination = PLConstructors.PrintOptionPopup.getDestination(printOptions);
    PLDependencies.getNavigator().push(destination);
  }

  private void extractListViewHeadersForCsvCustomPicker(ListViewPrintOptions printOptions) {
    printOptions.refreshCsvColumnHeaders();
  }

  /**
   * A given settings object is returned unchanged; only null is replaced.
   */
  private static PrintSettings loadDefaultPrintSettingsIfUndefined(PrintSettings settings) {
    if ( settings == null ) {
      settings = new PrintSettings();
    }
    return settings;
  }

}
