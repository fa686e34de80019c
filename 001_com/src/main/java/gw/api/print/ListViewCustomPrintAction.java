package gw.api.print;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.CsvPrintContextImpl;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.print.process.CsvGenerator;
import com.elnovio.pl.web.print.process.PrintProcessorFactory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Carries out the print after the options popup. PDF goes through the inherited rendering, and any
 * other choice goes through this class's own CSV processor and context factories.
 */
@PublishInGosu()
public final class ListViewCustomPrintAction extends ListViewPrintAction implements CsvGenerator {
  
  private ListViewPrintOptions _printOptions = null;
  private PrintProcessorFactory _csvPrintFactory;
  private PrintContextFactory _csvPrintContextFactory;

  /**
   * The default CSV context ignores the print settings and writes straight to the given writer.
   */
  private static final PrintContextFactory DEFAULT_CSV_CONTEXT_FACTORY = new PrintContextFactory() {
    public PrintContext newPrintContext(Writer out, PrintSettings settings) {
      return new CsvPrintContextImpl(out);
    }
  };

  /**
   * Entry point for print action that uses the print options the user selected in the list view print popup.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void printListViewWithSettings (ListViewPrintOptions listViewakaPrintOptions) {
    ListViewCustomPrintAction printAction = new ListViewCustomPrintAction();
    printAction.print (listViewakaPrintOptions);
  }

  /**
   * Prints with the given processor and context factories.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  static void printListViewWithSettings (ListViewPrintOptions listViewakaPrintOptions, PrintProcessorFactory processorfactory, PrintContextFactory contextFactory) {
    // The context factory set here replaces the default CSV context factory that the constructor
    // installed.
    ListViewCustomPrintAction printAction = new ListViewCustomPrintAction (processorfactory);
    printAction.setContextFactory(contextFactory);
    printAction.setCsvPrintContextFactory(contextFactory);
    printAction.print (listViewakaPrintOptions);
  }

  /**
   * Default Constructor
   */
  ListViewCustomPrintAction () {
    setCsvPrintFactory (PrintProcessorFactory.CSV_FACTORY);
    setCsvPrintContextFactory (DEFAULT_CSV_CONTEXT_FACTORY);
  }

  /**
   * Constructor with a custom print processor factory
   */
  ListViewCustomPrintAction (PrintProcessorFactory factory) {
    // Chains to the default constructor first, so both CSV factories are always set before the
    // custom processor factory.
    this ();
    setPrintProcessorFactory (factory);
  }
  
  /**
   * Prints with the given print processor factory.
   */
  static void printListView (ListViewPrintOptions options, PrintProcessorFactory factory) {
    ListViewCustomPrintAction printAction = new ListViewCustomPrintAction (factory);
    printAction.print (options);
  }
  
  protected void initialize() {
    // Settings are initialized from the print options in print(), so nothing to do here.
  }

  /**
   * Overrides method: Support limiting the PDF printing to be ListView Result Table only
   */
  @Override
  protected void generateBody (PdfPrintContext context, PrintableLocation bodyLocation) throws IOException {
    // In list-view-only mode the parent renders just the list view. Otherwise the whole printable
    // location is printed.
    if (context.getPrintSettings ().getInternalSettings ().isPrintListViewOnly ()) {
      super.generateBody (context, bodyLocation);
    } else {
      bodyLocation.print (context);
    }
  }

  /**
   * Customize the printprocess factory. 
   * @param csvPrintFactory object to set
   */
  void setCsvPrintFactory(PrintProcessorFactory csvPrintFactory) {
    _csvPrintFactory = csvPrintFactory;
  }

  /**
   * Sets the factory that creates the print context used for CSV output.
   * @param csvPrintContextFactory factory
   */
  void setCsvPrintContextFactory (PrintContextFactory csvPrintContextFactory) {
    _csvPrintContextFactory = csvPrintContextFactory;
  }

  // Prints the list view widget directly into the CSV context
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void generateCsvContent (CsvPrintContext context) throws IOException {
    getWidgetToPrint().print(context);
  }

  /**
   * Main worker method
   */
  void print (ListViewPrintOptions options) {
    // Must run first, because getPrintOptions() below is null until initialize stores the options.
    initialize (options);
    // Throws a user-facing error before any output starts.
    parseUserSelectionsFromPopup (options);
    // We've acquired all the user selected printing preferences, lets carry out the actual printing.
    if (getPrintOptions().isPdf()) {
      renderWidgetForOutput();
    } else {
      // Print regular CSV or custom CSV
      renderOutputAsCsv();
    }
  }

  /**
   * Initializes the various print settings from information provided in the
   * {@link ListViewPrintOptions} object.
   *
   * @param options the selectable options from the GUI
   */
  private void initialize (ListViewPrintOptions options) {
    setPrintOptions (options);
    setOrCreatePrintSettings (options.getPrintSettings());
    customizePrintProcessFactory(options.getPrintSettings());

    // Render based on print mode
    setPrintableLocation ((PrintableLocation) options.getListViewWidget ().getLocation());
    setWidgetToPrint (options.getListViewWidget ());
  }

  /**
   * This checks for invalid user input for custom CSV 
   */
  private void parseUserSelectionsFromPopup (ListViewPrintOptions options) {
    // Custom CSV needs at least one checked column. PDF and plain CSV skip this check.
    if (options.isCustomCsv() && options.numCheckedColumns() < 1) {
      throw new UserDisplayableException (PLDisplayKeys.Java_Print_CSV_Error);
    }
  }

  private void renderOutputAsCsv() {
    initialize();
    prePrint();
    // The CSV flag is raised only while processing runs. It is always lowered, and postPrint
    // always runs, in finally, even when generation fails.
    try {
      PrintUtil.setPrintCSV (true);
      if (!ListViewPrintUtils.isPicker()) {
        // Refresh the list view so the CSV reflects its current values.
        forceListViewRefresh();
      }
      // Uses the CSV factories set by the constructor or the setters, with this action passed as
      // the source.
      _csvPrintFactory.newPrintProcessor(this, getPrintSettings(), _csvPrintContextFactory).process();
    } catch (IOException e) {
      // The IOException is handed to throwCsvGenerationException; the finally block still runs
      // afterwards.
      throwCsvGenerationException (e); 
    } finally {
      PrintUtil.setPrintCSV (false);
      postPrint ();
    }
  }

  /**
   * @return the user specified print configuration settings from the ListView Popup
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ListViewPrintOptions getPrintOptions() {
    return _printOptions;
  }

  private void setPrintOptions(ListViewPrintOptions printOptions) {
    _printOptions = printOptions;
  }

  /**
   * Reloads the rows of the list view that is being printed.
   */
  private void forceListViewRefresh () {
    // The cast requires the widget to print to be a ListViewWidget. Only the first row iterator is
    // refreshed, and nothing happens if there is none.
    ListViewWidget listViewWidget = (ListViewWidget) getWidgetToPrint();
    List list = listViewWidget.getChildren (RowIteratorWidget.class);
    if (list != null && !list.isEmpty()) {
      RowIteratorWidget rowIterator = (RowIteratorWidget) list.get(0);
      // Invalidate the cached iterator data before refreshing the entries
      rowIterator.invalidateIteratorData();
      rowIterator.refreshEntries();
    }
  }
}
