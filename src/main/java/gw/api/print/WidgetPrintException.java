/*
 * Wraps a failure while printing a widget, capturing the widget's string form and its source file
 * and line at construction; toString returns a localized message with those details and the
 * cause's full stack trace instead of the usual class name and message.
 */
package gw.api.print;

import com.google.common.base.Throwables;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.xml.FileNameAndLineNumber;

public class WidgetPrintException extends PrintException {

  String _widgetId;
  FileNameAndLineNumber _lineNumber;

  public WidgetPrintException(Widget widget, Throwable cause) {
    super(cause);
    setWidgetInfo(widget);
  }

  public String toString() {
    return getWidgetLocationAndStack();
  }

  private void setWidgetInfo(Widget widget) {
    _widgetId = widget.toString();
    _lineNumber = widget.getFileAndLineNumber();
  }

  private String getWidgetLocationAndStack() {
    return DisplayKey.get("Java.Print.Error.Details", _widgetId, _lineNumber, Throwables.getStackTraceAsString(getCause()));
  }

}
