/*
 * Prints one page location as a PDF by plugging into PrintAction's print sequence. A static block
 * registers a friend accessor whose two entry points each create a fresh instance, from a
 * destination alone or with the location preset, then call print. Within that sequence, initialize
 * settles which location to use before output calls generateContent. generateContent writes one
 * page, with the same location as header and body, between the renderer's root start and end.
 */
package gw.api.print;

import com.elnovio.pl.print.PrintLocationActionInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;

import gw.lang.InternalAPI;
import gw.lang.PublishInGosu;

import java.io.IOException;

import pcf.api.Destination;
import pcf.api.Location;

@PublishInGosu
public class PrintLocationAction extends PrintAction {

  static {
    PrintLocationActionInternal.FRIEND_ACCESSOR.init(new PrintLocationActionInternal.FriendAccess() {
      public void printLocation(Destination destinationId, PrintSettings settings) {
        PrintLocationAction printLocationAction = new PrintLocationAction();
        printLocationAction.print(destinationId, settings);
      }

      public void printLocation(Location location, PrintSettings printSettings) {
        PrintLocationAction printLocationAction = new PrintLocationAction();
        printLocationAction.setPrintableLocation((PrintableLocation) location);
        // The location is set before print runs, so initialize keeps it and does not navigate; the
        // destination still gets stored.
        printLocationAction.print(PCFTypeUtil.getLocationWidget(location).getDestination(), printSettings);
      }
    });
  }

  private Destination _printDestination = null;
  private PrintableLocation _printableLocation = null;
  
  protected PrintLocationAction (){}

  protected void print(Destination dest, PrintSettings settings) {
    // The destination must be stored before print(settings), because print calls initialize, which
    // reads it to decide whether to navigate.
    _printDestination = dest;
    print( settings );
  }

  //===========================================================================
  // method implementations of PrintAction
  //===========================================================================
  @Override
  protected void initialize() {
    // Navigation happens only when a destination is set and no location is. A preset location is
    // kept; otherwise the navigator's top location is used.
    if (_printDestination != null && _printableLocation == null) {
      setPrintableLocation( goAndGetPrintableLocation(PCFTypeUtil.getDestinationImpl(_printDestination)) );
    } else if (_printableLocation == null) {
      setPrintableLocation( (PrintableLocation) PLDependencies.getNavigator().getTopLocation() );
    }
  }

  @Override
  @InternalAPI
  @Deprecated
  public void generateContent(PrintContext context) throws IOException {
    // The casts expect the context from the PDF context factory that the no-argument PrintAction
    // constructor installs, with an FOPRenderer as its renderer.
    PrintableLocation printLocation = getPrintableLocation();
    ((FOPRenderer)context.getPrintRenderer()).printRootStart();
    printLocationAsPage((PdfPrintContext)context, printLocation, printLocation);
    ((FOPRenderer)context.getPrintRenderer()).printRootEnd();
  }

  
  protected final void setPrintableLocation(PrintableLocation printableLocation) {
    _printableLocation = printableLocation;
  }
  
  protected final PrintableLocation getPrintableLocation() {
    return _printableLocation;
  }

}
