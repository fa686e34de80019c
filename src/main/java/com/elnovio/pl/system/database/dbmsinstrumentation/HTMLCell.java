/*
 * Renders one value as an HTML table cell. The first match wins, in this order: a custom display
 * object, a Collection rendered as comma-separated links to query plan pages, a value wrapped in a
 * named anchor, and finally the plain value, with Dates formatted as Timestamps.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class HTMLCell {
  private Object _value;
  private String _anchor;
  private HTMLCellDisplay _htmlCellDisplay;
  private OracleCommonInstrumentationSupport _ocis;
  private boolean _wrappable;

  public HTMLCell(OracleCommonInstrumentationSupport ocis,
                  Object value,
                  String anchor,
                  HTMLCellDisplay htmlCellDisplay,
                  boolean wrappable) {
    _ocis = ocis;
    _value = value;
    _anchor = anchor;
    _htmlCellDisplay = htmlCellDisplay;
    _wrappable = wrappable;
  }

  public Object getValue() {
    return _value;
  }

  public String getHTMLString(boolean useRelativePath) {
    StringBuffer sb = new StringBuffer();
    // Cells that must not wrap get an inline nowrap style.
    String tdElement = _wrappable ? "<td>" : "<td style=\"white-space:nowrap;\">";
    sb.append(tdElement);
    if (_htmlCellDisplay != null) {
      sb.append(_htmlCellDisplay.getHTMLString(this));
    } else if (_value instanceof Collection) {
      Collection plans = (Collection) _value;
      if (!plans.isEmpty()) {
        Iterator iterator = plans.iterator();
        int ctr = 0;
        while (iterator.hasNext()) {
          Object plan = iterator.next();
          if (ctr > 0) {
            sb.append(", ");
          }
          ctr++;
          // With useRelativePath true, a plan 42 and link extension "html" give href query42.html
          // and link text [42]. Otherwise the details directory and "/" are prefixed to the href.
          // An empty Collection renders as &nbsp;.
          sb.append("<a href=\"" + (useRelativePath ? "" : _ocis.getDetailsDir() + "/") + "query"
              + plan.toString() + "." + _ocis.getQueryPlanLinkExtension() + "\">");
          sb.append("[" + plan.toString() + "]");
          sb.append("</a>");
        }
      } else {
        sb.append("&nbsp;");
      }
    } else if (_anchor != null) {
      sb.append("<a name=\"" + _anchor + "\">").append(_value).append("</a>");
    } else {
      sb.append(getValueAsString(_value));
    }
    sb.append("</td>");
    return sb.toString();
  }

  /**
   * Any Date, including its subclasses, prints in Timestamp form, yyyy-mm-dd hh:mm:ss.fffffffff. A
   * null value returns null, which the StringBuffer appends as "null".
   */
  private String getValueAsString(Object value) {
    if (_value instanceof Date) {
      return (new Timestamp(((Date) value).getTime()).toString());
    } else {
      return _value != null ? _value.toString() : null;
    }
  }
}
