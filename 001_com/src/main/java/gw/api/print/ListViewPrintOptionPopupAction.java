package gw.api.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PLConstructors;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Starts list view printing by finding the list view widget and pushing the print options popup.
 * The actual print happens later, from the popup.
 */
@PublishInGosu()
public final class ListViewPrintOptionPopupAction extends ListViewPrintAction {
  /**
   * Entry point for advanced print action that displays a popup that allows a user select various print options.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static final void printListViewWithOptions (String id) {
    printListViewWithOptions (id, null);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static final void printListViewWithOptions (String id, PrintSettings settings) {
    ListViewPrintOptionPopupAction printAction = new ListViewPrintOptionPopupAction ();
    // Null settings are replaced with a new PrintSettings, so later steps never see null.
    settings = loadDefaultPrintSettingsIfUndefined (settings);
    printAction.printWidget (id, settings);
  }

  /**
   * Entry point for print action where the ListView is printed by itself.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static final void printListViewOnlyWithOptions (String id) {
    printListViewOnlyWithOptions (id, null, null);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static final void printListViewOnlyWithOptions (String id, String title, PrintSettings settings) {
    settings = loadDefaultPrintSettingsIfUndefined (settings);
    // List-view-only mode and the title are recorded on the settings before the popup opens. The
    // title may be null.
    settings.getInternalSettings().setPrintListViewOnly (true);
    settings.getInternalSettings().addListViewTitle (id, title);

    ListViewPrintOptionPopupAction printAction = new ListViewPrintOptionPopupAction ();
    printAction.printWidget (id, settings);
  }

  @Override
  protected void printWidget (String id, PrintSettings settings) {
    // Runs before the printable location is read below.
    initialize ();
    // Using the given the Widget ID find the Widget that we are trying to print
    Location printlocation = (Location) getPrintableLocation();
    Object obj = findWidgetToPrint (printlocation, id, ListViewWidget.class);

    // If we can't find the Widget to print OR its not a LVWidget, we need to show error; otherwise show popup
    if (!(obj instanceof ListViewWidget)) {
      // obj may be null here and is passed as is to the message.
      throw new UserDisplayableException (PLDisplayKeys.Java_Print_Error_NotListViewWidgetError.localize (obj));
    }
    showListViewOptionsPopupAndGoPrint ((ListViewWidget) obj, settings);
  }

  protected void showListViewOptionsPopupAndGoPrint (ListViewWidget listViewWidget, PrintSettings settings) {
    setWidgetToPrint (listViewWidget);
    ListViewPrintOptions listViewPrintOptions = new ListViewPrintOptions (listViewWidget, settings);
    // Headers are collected now so the custom CSV column picker in the popup can list them.
    extractListViewHeadersForCsvCustomPicker (listViewPrintOptions);
    // This method returns once the popup is pushed. Nothing is printed here.
    Destination dest = PLConstructors.PrintOptionPopup.getDestination (listViewPrintOptions);
    PLDependencies.getNavigator().push (dest);
  }

  /**
   * Fetches the list view column headers for the custom CSV column picker.
   */
  private void extractListViewHeadersForCsvCustomPicker (ListViewPrintOptions listViewPrintOptions) {
    listViewPrintOptions.refreshCsvColumnHeaders ();
  }

  private static PrintSettings loadDefaultPrintSettingsIfUndefined (PrintSettings settings) {
    if (settings == null) {
      settings = new PrintSettings ();
    }
    return settings;
  }
}
