/*
 * Prints a single self-printable widget, found by id under the printable location or passed in
 * directly, through the print flow inherited from PrintLocationAction. Both printWidget overloads
 * apply settings and initialize before choosing the widget, then renderWidgetForOutput runs
 * prePrint, output and postPrint. generateBody writes the chosen widget between its printer's
 * begin and end calls, and fails with a user-facing error when no widget was chosen.
 */
package gw.api.print;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.SelfPrintable;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

import java.io.IOException;
import java.util.List;

@PublishInGosu
public abstract class PrintWidgetAction extends PrintLocationAction
{
  private static class PrintWidgetSearchCriteria implements PCFElementFindCriteria
  {
    private String _id;
    private Class _clazz;

    public PrintWidgetSearchCriteria(String id, Class clazz)
    {
      _id = id;
      _clazz = clazz;
    }

    public boolean isMatch(PCFElement o)
    {
      // Ids compare case-insensitively, so "Detail" matches "detail"; a null search id matches
      // only elements whose own id is null.
      String id = o.getId();
      // A null class matches elements of any type
      return (id == null && _id == null || (id != null && id.equalsIgnoreCase(_id))) && (_clazz == null || _clazz.isInstance(o));
    }
  }

  private Widget _widgetToPrint = null;

  protected void verifyIsSelfPrintableWidget(Widget widget)
  {
    if (!(widget.getPrinter() instanceof SelfPrintable)) {
      throw new UserDisplayableException(DisplayKey.get("Java.Print.Error.WidgetNotSelfPrintable", widget.getId(), widget.getLocation().getId()));
    }
  }

  protected void printWidget(String widgetId, PrintSettings settings)
  {
    setOrCreatePrintSettings(settings);
    initialize();
    // The search root is the printable location cast to Location; the null type lets a widget of
    // any class match.
    Location printLocation = (Location) getPrintableLocation();
    _widgetToPrint = findWidgetToPrint(printLocation, widgetId, null);
    renderWidgetForOutput();
  }

  protected void printWidget(Widget widget, PrintSettings settings)
  {
    setOrCreatePrintSettings(settings);
    initialize();
    _widgetToPrint = widget;
    renderWidgetForOutput();
  }

  protected void setWidgetToPrint(Widget widgetToPrint)
  {
    _widgetToPrint = widgetToPrint;
  }

  protected Widget getWidgetToPrint()
  {
    return _widgetToPrint;
  }

  protected final void renderWidgetForOutput()
  {
    // postPrint runs in finally even when output fails, and an IOException goes to
    // throwPdfGenerationException instead of propagating.
    prePrint();
    try {
      output();
    }
    catch (IOException e) {
      throwPdfGenerationException(e);
    }
    finally {
      postPrint();
    }
  }

  protected Widget findWidgetToPrint(PCFElement root, String widgetToPrintId, Class widgetType)
  {
    // Fails with a user-displayable error naming the id and root when nothing matches, and also
    // when the found widget's printer is not SelfPrintable.
    Widget widget = (Widget)PCFElementFindUtil.findDescendantByCriteria(root, new PrintWidgetSearchCriteria(widgetToPrintId, widgetType));

    if (widget == null) {
      throw new UserDisplayableException(DisplayKey.get("Java.Print.Error.CannotFindWidgetAtLocationError", widgetToPrintId, root.getId()));
    }

    verifyIsSelfPrintableWidget(widget);
    return widget;
  }

  protected final List getAllChildren(Widget widget) {return widget.getChildren(PCFElementFindUtil.MATCH_ALL_CRITERION);}

  protected void generateBody(PdfPrintContext context, PrintableLocation bodyLocation)
    throws IOException
  {
    if (_widgetToPrint == null) {
      throw new UserDisplayableException(DisplayKey.get("Java.Print.Error.NoWidgetDefinedError", bodyLocation));
    }

    // Checked here as well because setWidgetToPrint and printWidget(Widget, ...) take widgets
    // without the check, and the casts below depend on it.
    WidgetPrinter printer = _widgetToPrint.getPrinter();
    verifyIsSelfPrintableWidget(_widgetToPrint);
    ((SelfPrintable) printer).printSelfBegin(context, _widgetToPrint);
    _widgetToPrint.print(context);
    ((SelfPrintable) printer).printSelfEnd(context, _widgetToPrint);
  }
}
