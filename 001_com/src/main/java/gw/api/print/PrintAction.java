/*
 * Drives one print run for a subclass. print() fixes the settings, lets those settings swap the
 * processor factory, then calls prePrint, initialize, output and postPrint in that order. output()
 * raises the printing flag that PrintUtil.isPrintingPDF reads. While the flag is up, it hands this
 * action, the settings and the context factory to a processor built by the current factory.
 * Subclasses build pages with goAndGetPrintableLocation and printLocationAsPage. The factories and
 * settings are per instance, while the printing flag is static.
 */
package gw.api.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContextImpl;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintContextFactory;
import com.elnovio.pl.web.print.process.PrintProcessorFactory;
import com.elnovio.pl.web.print.process.XslGenerator;
import com.elnovio.pl.web.print.util.PagePrintUtil;
import com.elnovio.util.ScopedThreadLocal;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.io.Writer;

/**
 * Base class for print actions.
 * <p/>
 * Subclasses supply initialize() and generateContent(); print() sets up the
 * settings and runs the print processor through output().
 */
@PublishInGosu
public abstract class PrintAction implements XslGenerator
{
  // Whether a print is in progress on the current thread.
  private static ScopedThreadLocal _isPrinting = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);
  private PrintContext _printContext = null;
  private PrintSettings _printSettings = null;
  /**
   * Null unless a subclass sets it: the constructor taking a processor factory leaves it unset,
   * and output() passes whatever is here to the processor.
   */
  private PrintContextFactory _contextFactory = null;
  /**
   * Chosen by the constructor, then possibly replaced by customizePrintProcessFactory before
   * output() uses it.
   */
  private PrintProcessorFactory _printProcessorFactory;

  /**
   * One shared factory for every instance built with the no-argument constructor; each call wraps
   * the given writer and settings in a new PdfPrintContextImpl.
   */
  private static final PrintContextFactory PDF_CONTEXT_FACTORY = new PrintContextFactory()
  {
    @Override
    public PrintContext newPrintContext(Writer out, PrintSettings settings)
    {
      return new PdfPrintContextImpl(out, settings);
    }
  };

  protected PrintAction()
  {
    this( PrintProcessorFactory.PDF_FACTORY );
    setContextFactory(PDF_CONTEXT_FACTORY);
  }

  protected PrintAction(PrintProcessorFactory factory)
  {
    // A null factory falls back to the PDF processor factory, so output() has a processor factory
    // unless one is later set to null.
    _printProcessorFactory = factory != null ? factory : PrintProcessorFactory.PDF_FACTORY;
  }

  final void setOrCreatePrintSettings(PrintSettings printSettings)
  {
    _printSettings = (printSettings != null) ? printSettings : new PrintSettings();
  }

  @Scriptable(ScriptabilityModifier.UI)
  final PrintSettings getPrintSettings()
  {
    return _printSettings;
  }

  @Scriptable(ScriptabilityModifier.UI)
  static final boolean isPrinting()
  {
    // Comparing against Boolean.TRUE makes a never-set flag read as false rather than failing on
    // null.
    return Boolean.TRUE.equals(_isPrinting.get());
  }

  static final void setPrinting(boolean print)
  {
    _isPrinting.set(print);
  }

  /**
   * Runs a print with the given settings (or defaults from the configuration
   * when null). An IOException during output is reported through
   * throwPdfGenerationException(); postPrint() is always called.
   */
  protected final void print( PrintSettings settings )
  {
    //initialize settings
    setOrCreatePrintSettings(settings);

    // Reads the caller's settings, not the created defaults. With null settings nothing changes,
    // and a factory inside non-null settings replaces the constructor's choice for this and later
    // runs of the instance.
    customizePrintProcessFactory(settings);

    // prePrint runs outside the try, so if it throws, initialize, output and postPrint are all
    // skipped.
    prePrint();

    try
    {
      initialize();
      output();
    }
    catch (IOException e)
    {
      // The default implementation throws UserDisplayableException, and the finally block still
      // runs postPrint before it propagates. Runtime exceptions from initialize or output pass
      // through unchanged.
      throwPdfGenerationException(e);
    }
    finally
    {
      postPrint();
    }
  }

  protected void throwPdfGenerationException(IOException e)
  {
    throw new UserDisplayableException( PLDisplayKeys.Java_Print_Error_CannotGeneratePdf, new Object[]{e.toString()}, e );
  }

  protected void throwCsvGenerationException(IOException e)
  {
    throw new UserDisplayableException(
            PLDisplayKeys.Java_Print_Error_CannotGenerateCsv.localize(e.toString()), e);
  }

  protected final PrintableLocation goAndGetPrintableLocation(Destination destination)
  {
    // The navigator's result must implement both PrintableLocation and Location or a
    // ClassCastException follows; enter() runs before preRender(null).
    PrintableLocation location = (PrintableLocation) PLDependencies.getNavigator().go(FrameType.PRINT, destination);
    ((Location) location).enter();
    ((Location) location).preRender(null);
    return location;
  }

  /**
   * Writes a page: the page start with the header location, the body,
   * then the page end.
   */
  protected void printLocationAsPage(PdfPrintContext context, PrintableLocation headerLocation, PrintableLocation bodyLocation) throws IOException
  {
    PagePrintUtil.generatePageStart(context, headerLocation);
    generateBody(context, bodyLocation);
    PagePrintUtil.generatePageEnd(context);
  }

  protected void generateBody(PdfPrintContext context, PrintableLocation bodyLocation) throws IOException
  {
    bodyLocation.print(context);
  }

  /**
   * Runs the print processor with the printing flag set for this thread.
   */
  protected final void output() throws IOException
  {
    try
    {
      setPrinting(true);  // Let the widget know we are printing
      // The finally block resets the flag even when process() throws, so a failed run never leaves
      // isPrinting true for the thread's next request.
      _printProcessorFactory.newPrintProcessor(this, _printSettings, getContextFactory()).process();
    }
    finally
    {
      setPrinting(false);
    }
  }

  protected void close()
  {
  }

  protected void prePrint()
  {
  }

  protected void postPrint()
  {
    // Subclasses overriding postPrint must call super or close() is skipped.
    close();
  }

  protected abstract void initialize();

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract void generateContent(PrintContext context) throws IOException;

  protected final void setPrintContext(PrintContext printContext)
  {
    _printContext = printContext;
  }

  protected final PrintContext getPrintContext()
  {
    return _printContext;
  }

  protected final PrintContextFactory getContextFactory()
  {
    return _contextFactory;
  }

  protected final void setContextFactory(PrintContextFactory contextFactory)
  {
    _contextFactory = contextFactory;
  }

  protected final void setPrintProcessorFactory(PrintProcessorFactory printProcessorFactory)
  {
    _printProcessorFactory = printProcessorFactory;
  }

  protected final void customizePrintProcessFactory(PrintSettings settings)
  {
    //SDK allows for this customization by setting internal setting in the PrintSettings
    if (settings != null && settings.getInternalSettings().getPrintProcessorFactory() != null)
    {
      setPrintProcessorFactory(settings.getInternalSettings().getPrintProcessorFactory());
    }
  }
}
