package gw.api.print;

import com.elnovio.pl.print.PrintActionInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContextImpl;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.print.process.PrintGenerator;
import com.elnovio.pl.web.print.process.PrintProcessorFactory;
import com.elnovio.pl.web.print.process.XslGenerator;
import com.elnovio.pl.web.print.util.PagePrintUtil;

import gw.lang.InternalAPI;
import gw.lang.PublishInGosu;
import gw.pl.util.ScopedThreadLocal;

import java.io.IOException;
import java.io.Writer;

/**
 * print drives a fixed sequence: store settings, pick the processor factory, prePrint, initialize,
 * output, then postPrint in all cases.
 */
@PublishInGosu
public abstract class PrintAction implements XslGenerator {

  static {
    PrintActionInternal.FRIEND_ACCESSOR.init(new PrintActionInternal.FriendAccess() {
      public void generateContent(PrintGenerator pa, PrintContext context) throws IOException {
        pa.generateContent(context);
      }
    });
  }
  
  /**
   * The flag is per thread and is true only while output runs. An unset value reads as false.
   */
  private static ScopedThreadLocal _isPrinting = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);
  private PrintContext _printContext = null;
  private PrintSettings _printSettings = null;
  private PrintContextFactory _contextFactory = null;
  private PrintProcessorFactory _printProcessorFactory;

  
  /**
   * Only this constructor installs the PDF context factory. The other one leaves it null unless a
   * subclass calls setContextFactory.
   */
  protected PrintAction() {
    this(PrintProcessorFactory.PDF_FACTORY);
    setContextFactory(PDF_CONTEXT_FACTORY);
  }

  protected PrintAction(PrintProcessorFactory factory) {
    // A null factory falls back to the PDF processor factory.
    _printProcessorFactory = factory != null ? factory : PrintProcessorFactory.PDF_FACTORY;
  }
  
  final void setOrCreatePrintSettings(PrintSettings printSettings){
    // Null settings are replaced by a default instance, so the processor never receives null.
    _printSettings = (printSettings != null) ? printSettings: new PrintSettings();
  }
  
  final PrintSettings getPrintSettings(){
    return _printSettings;
  }
 
  static boolean isPrinting() {
    return Boolean.TRUE.equals(_isPrinting.get());
  }

  static void setPrinting(boolean print) {
    _isPrinting.set(print);
  }

  protected final void print(PrintSettings settings) {
    
    // customizePrintProcessFactory reads the argument, not the stored settings, so null settings
    // keep the constructor's factory. prePrint runs outside the try, so if it throws, postPrint
    // and close are skipped.
    setOrCreatePrintSettings(settings);
    customizePrintProcessFactory(settings);
    prePrint();
    
    try {
      initialize();
      output();
    } catch(IOException e) {
      // The base method always throws, so the return is reached only if an override does not
      // throw. postPrint runs either way.
      throwPdfGenerationException(e);
      return;
    } finally {
      postPrint();
    }
  }
  /**
   * Throw a UserDisplayableException with a useful error message for PDF 
   * generation.
   */
  protected void throwPdfGenerationException(IOException e) {
    throw new UserDisplayableException(new DisplayKey("Java.Print.Error.CannotGeneratePdf"), new Object[]{e.toString()}, e);
  }
  
  /**
   * Throw a UserDisplayableException with a useful error message for 
   * CSV generation.
   */
  protected void throwCsvGenerationException(IOException e) {
    throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Print.Error.CannotGenerateCsv", new Object[]{e.toString()}), e);
  }
  
  protected final PrintableLocation goAndGetPrintableLocation(Destination destination) {
    // The location is entered and pre-rendered before it is returned, so it can be printed at
    // once.
    PrintableLocation location = (PrintableLocation) PLDependencies.getNavigator().go(FrameType.PRINT, destination);
    ((Location) location).enter();
    ((Location) location).preRender();
    return location;
  }
  
  protected void printLocationAsPage(PdfPrintContext context, PrintableLocation headerLocation, PrintableLocation bodyLocation) throws IOException {
    // Page start, body and page end must stay in this order to bracket the body.
    PagePrintUtil.generatePageStart(context, headerLocation);
    generateBody(context, bodyLocation);
    PagePrintUtil.generatePageEnd(context);
  }
  
  protected void generateBody(PdfPrintContext context, PrintableLocation bodyLocation) throws IOException {
    bodyLocation.print(context);
  }
  
  protected final void output() throws IOException {

    try {
      // finally clears the flag even when processing fails.
      setPrinting( true );
      _printProcessorFactory.newPrintProcessor(this, _printSettings, getContextFactory()).process();
    } finally {
      setPrinting( false );
    }
  }
  
  protected void close() {
    // do nothing, subclasses may extend as required
  }
  
  protected void prePrint() {
    // do nothing, subclasses may extend as required
  }
  
  protected void postPrint() {
    // Overrides that do not call super also skip close.
    close();
  }

  /**
   * Used to retrieve any necessary state held in any framework component and store safely, usually in an instance
   * variable (for later use by "generateContent").
   * In all cases this method is called before generateContent is called.
   *
   */
  protected abstract void initialize();
  
  /**
   * Generates the print content into the given context. Any data used should be
   * stored in an instance variable beforehand (this may be done in the "initialize" method).
   */
  @InternalAPI
  @Deprecated
  public abstract void generateContent(PrintContext context) throws IOException;

  protected final void setPrintContext(PrintContext printContext) {
    _printContext = printContext;
  }
  
  protected final PrintContext getPrintContext() {
    return _printContext;
  }

  protected final PrintContextFactory getContextFactory() {
    return _contextFactory;
  }
  
  protected final void setContextFactory(PrintContextFactory contextFactory){
    _contextFactory = contextFactory;
  }

  protected final void setPrintProcessorFactory(PrintProcessorFactory printProcessorFactory) {
    _printProcessorFactory = printProcessorFactory;
  }

  /**
   * Customize the PrintProcessorFactory. This method is called after
   * setOrCreatePrintSettings and before prePrint, and uses the
   * PrintProcessorFactory of the given settings, if they have one.
   */
  protected final void customizePrintProcessFactory(PrintSettings settings) {
    if (settings != null) {
      // A factory from the settings replaces the constructor's choice only when it is non-null.
      if (settings.getInternalSettings().getPrintProcessorFactory() != null) {
        setPrintProcessorFactory(settings.getInternalSettings().getPrintProcessorFactory());
      }
    }
  }

  private static final PrintContextFactory PDF_CONTEXT_FACTORY = new PrintContextFactory()
  {
    @Override
    public PrintContext newPrintContext(Writer out, PrintSettings settings) {
      return new PdfPrintContextImpl(out, settings);
    }
  };

  
}
