/*
 * Describes a list view widget for smoke-test generation; it contributes one property named by the
 * widget id, typed and pathed through PCFElementInfo.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;

import java.util.List;

public class ListViewWidgetInfo extends PCFElementInfo<ListViewWidgetConfig>
{

  public ListViewWidgetInfo(ListViewWidgetConfig element, List<PCFElementConfigWrapper> parents)
  {
    super(element, parents);
  }

  public void writeProperties(StringBuilder sb)
  {
    new GSProperty(_element.getId(), getElementTypeName(), getPathToElement(), null).printProperty(sb);
  }

  /**
   * Strips a trailing "LV" and then one trailing "s", so "ClaimsLV" becomes "Claim" and "NotesLV"
   * becomes "Note".
   */
  private String getMethodPrefix()
  {
    String prefix = _element.getId();
    if (prefix.endsWith("LV"))
    {
      prefix = prefix.substring(0, prefix.length() - 2);
    }
    if (prefix.endsWith("s"))
    {
      prefix = prefix.substring(0, prefix.length() - 1);
    }
    return prefix;
  }
}
