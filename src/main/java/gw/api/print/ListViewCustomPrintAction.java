package gw.api.print;

import com.elnovio.pl.print.ListViewCustomPrintActionInternal;
import com.elnovio.pl.print.ListViewPrintOptionsInternal;
import com.elnovio.pl.system.locale.DisplayKey;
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

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Prints a list view with the options chosen by the user, either as PDF or as CSV.
 */
@PublishInGosu()
public final class ListViewCustomPrintAction extends ListViewPrintAction implements CsvGenerator {

  /**
   * Default CSV print context factory
   */
  private static final PrintContextFactory CSV_CONTEXT_FACTORY;
  /**
   * The ListViewPrintOptions used to build this action.
   */
  private ListViewPrintOptions _printOptions = null;
  /**
   * PrintProcessorFactory used to create CSV print processors
   */
  private PrintProcessorFactory _csvPrintFactory;
  /**
   * Both this initializer and the no-argument constructor install the default CSV context factory;
   * setCsvPrintContextFactory may replace it afterwards.
   */
  private PrintContextFactory _csvPrintContextFactory = CSV_CONTEXT_FACTORY;

  static {
    // Runs once at class load, so the internal print code can reach generateCsvContent and
    // getPrintOptions through the registered accessor.
    ListViewCustomPrintActionInternal.FRIEND_ACCESSOR.init( new ListViewCustomPrintActionInternal.FriendAccess() {
      @Override
      public void generateCsvContent( ListViewCustomPrintAction lvcp, CsvPrintContext context )
        throws IOException {
        lvcp.generateCsvContent( context );
      }

      @Override
      public ListViewPrintOptions getPrintOptions(ListViewCustomPrintAction lvcp) {
        return lvcp.getPrintOptions();
      }
    } );

    CSV_CONTEXT_FACTORY = new PrintContextFactory() {
      public PrintContext newPrintContext( Writer out, PrintSettings settings ) {
        return new CsvPrintContextImpl( out );
      }
    };
  }

  /**
   * Prints the list view with the given options.
   */
  public static void printListViewWithSettings(ListViewPrintOptions options ) {
    new ListViewCustomPrintAction().print( options );
  }


  /**
   * Prints the list view using the given processor and context factories.
   */
  static void printListViewWithSettings(ListViewPrintOptions options, PrintProcessorFactory processorfactory, PrintContextFactory contextFactory) {
    // Unlike the public overload, this one lets the caller replace the processor factory and the
    // context factory before printing.
    ListViewCustomPrintAction action = new ListViewCustomPrintAction(processorfactory);
    action.setContextFactory(contextFactory);
    action.setCsvPrintContextFactory(contextFactory);
    action.print(options);
  }

  ListViewCustomPrintAction() {
    setCsvPrintFactory(PrintProcessorFactory.CSV_FACTORY);
    setCsvPrintContextFactory(CSV_CONTEXT_FACTORY);
  }

  ListViewCustomPrintAction(PrintProcessorFactory factory) {
    // this() installs the default CSV factories first; only the processor factory is then
    // replaced.
    this();
    setPrintProcessorFactory(factory);
  }

  static void printListView(ListViewPrintOptions options, PrintProcessorFactory factory) {
    new ListViewCustomPrintAction(factory).print(options);
  }
  
  /**
   * Override base implementation to avoid setting default PrintProcessor processes.
   */
  @Override
  protected void initialize() {
    // nothing
  }

  /**
   * This is where the override checks if the ListViewPrintAction should print the entire
   * pcf page or just the listview.  Based on this setting, generateBody would be called
   * on the super class or the location directly.
   */
  @Override
  protected void generateBody(PdfPrintContext context, PrintableLocation bodyLocation) throws IOException {
    if (context.getPrintSettings().getInternalSettings().isPrintListViewOnly()) {
      super.generateBody(context, bodyLocation);
    } else {
      bodyLocation.print(context);
    }
  }

  /**
   * Override CSV Print Process Factory
   */
  void setCsvPrintFactory(PrintProcessorFactory csvPrintFactory) {
    _csvPrintFactory = csvPrintFactory;
  }

  void setCsvPrintContextFactory(PrintContextFactory csvPrintContextFactory) {
    _csvPrintContextFactory = csvPrintContextFactory;
  }

  public void generateCsvContent(CsvPrintContext context) throws IOException {
    getWidgetToPrint().print(context);
  }

  /**
   * Prints as PDF or CSV, depending on the options.
   */
  void print(ListViewPrintOptions options) {
    // Options must be stored first because isPdf reads them through getPrintOptions. The selection
    // check can throw before any output is produced.
    initialize(options);
    parseUserSelectionsFromPopup(options);

    if (ListViewPrintOptionsInternal.isPdf(getPrintOptions())) {
      renderWidgetForOutput();
    }
    else {
      renderOutputAsCsv();
    }
  }

  private void initialize(ListViewPrintOptions options) {
    setPrintOptions(options);
    setOrCreatePrintSettings( options.getPrintSettings() );
    customizePrintProcessFactory( options.getPrintSettings() );
    setPrintableLocation( (PrintableLocation)options.getListViewWidget().getLocation() );
    setWidgetToPrint(options.getListViewWidget());
  }

  private void parseUserSelectionsFromPopup(ListViewPrintOptions options) {
    if (ListViewPrintOptionsInternal.isCustomCsv(options)) {
      // A custom CSV with no checked columns stops printing with a user-visible error.
      if (options.numCheckedColumns() < 1) {
        throw new UserDisplayableException(new DisplayKey("Java.Print.CSV.Error"));
      }
    }
  }

  private void renderOutputAsCsv() {
    // The no-argument initialize is overridden in this class to do nothing, so no default print
    // processes are set.
    initialize();
    prePrint();

    try {

      // The flag is set inside the try, so the finally block always clears it and calls postPrint,
      // even when CSV generation fails.
      PrintUtil.setPrintCSV(true);

      // Picker list views are not refreshed before export.
      if (!ListViewPrintUtils.isPicker()) {
        forceListViewRefresh();
      }

      _csvPrintFactory.newPrintProcessor(this, getPrintSettings(), _csvPrintContextFactory).process();

    }
    catch (IOException e) {
      // The IOException is passed to throwCsvGenerationException instead of being declared by this
      // method.
      throwCsvGenerationException(e);
    }
    finally {
      PrintUtil.setPrintCSV(false);
      postPrint();
    }
  }

  public ListViewPrintOptions getPrintOptions() {
    return _printOptions;
  }

  private void setPrintOptions(ListViewPrintOptions printOptions) {
    this._printOptions = printOptions;
  }

  private void forceListViewRefresh() {
    // special handling to ensure the list view gets fully exported even if all of the rows haven't been viewed yet
    ListViewWidget listViewWidget = (ListViewWidget) getWidgetToPrint();
    List list = listViewWidget.getChildren( RowIteratorWidget.class );
    // A list view with no row iterator has nothing to refresh; when there are several, only the
    // first is refreshed.
    if (list == null || list.isEmpty()) {
      return;
    }
    RowIteratorWidget rowIterator = (RowIteratorWidget) list.get(0);
    // The cached iterator data is invalidated before refreshEntries, so the entries are reloaded
    // and not taken from the cache.
    rowIterator.invalidateIteratorData();
    rowIterator.refreshEntries();
  }
}
