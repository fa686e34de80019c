package gw.api.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;

/**
 * Generates the PDF output
 */
@PublishInGosu
public class PrintLocationAction extends PrintAction
{
  @Scriptable (ScriptabilityModifier.HIDDEN)
  public static void printLocation( Destination destinationId, PrintSettings settings ) {
    PrintLocationAction printLocationAction = new PrintLocationAction();
    printLocationAction.print(destinationId, settings);
  }

  @Scriptable (ScriptabilityModifier.HIDDEN)
  public static void printLocation(Location location, PrintSettings printSettings)
  {
    PrintLocationAction printLocationAction = new PrintLocationAction();
    // The location must be a PrintableLocation. initialize() keeps this preset location
    // rather than navigating to the destination or using the navigator's top location.
    printLocationAction.setPrintableLocation( (PrintableLocation) location );
    printLocationAction.print(location.getDestination(), printSettings);
  }

  private Destination _printDestination = null;
  private PrintableLocation _printableLocation = null;

  protected PrintLocationAction()
  {
  }

  /**
   * The destination is stored first so that initialize(), called from print(settings), can
   * navigate to it.
   */
  protected void print(Destination dest, PrintSettings settings)
  {
    _printDestination = dest;
    print(settings);
  }

  @Override
  protected void initialize()
  {
    // Navigation happens only when a destination is set and no location is preset. A preset location
    // is kept; otherwise the top location on the navigator's stack is printed.
    if (_printDestination != null  && _printableLocation == null) {
      //printing with a destination
      setPrintableLocation(goAndGetPrintableLocation(_printDestination));
    } else if (_printableLocation == null) {
      //print the current PrintableLocation (Hierarchy) on the location stack
      setPrintableLocation( (PrintableLocation) PLDependencies.getNavigator().getTopLocation() );
    }
  }

  @Override
  public void generateContent(PrintContext context) throws IOException
  {
    PrintableLocation printLocation = getPrintableLocation();
    ((FOPRenderer) context.getPrintRenderer()).printRootStart();
    // The same location is used as both header and body.
    printLocationAsPage((PdfPrintContext) context, printLocation, printLocation);
    ((FOPRenderer) context.getPrintRenderer()).printRootEnd();
  }

  protected final void setPrintableLocation(PrintableLocation printableLocation)
  {
    _printableLocation = printableLocation;
  }

  protected final PrintableLocation getPrintableLocation()
  {
    return _printableLocation;
  }

}
