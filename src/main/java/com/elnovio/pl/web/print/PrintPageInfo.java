/*
 * Supplies header values for printed pages: the current user's contact display name, the print
 * timestamp and the render date. String values are passed through escapeForXML, and missing values
 * become "".
 */
package com.elnovio.pl.web.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.Contact;
import entity.User;

import gw.i18n.DateTimeFormat;
import gw.pl.util.StringUtil;

import java.text.Format;
import java.util.Date;

public class PrintPageInfo {

  private
  String _printDate;

  /**
   * The print date is formatted once, in short date and short time form. getRenderDate reads the
   * clock on every call, so later calls can return a time after the stored print date.
   */
  public PrintPageInfo() {
    final Format df = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);
    _printDate = formatStringForOutput(df.format(getRenderDate()));
  }

  /**
   * Returns "" when there is no current user or the user has no contact.
   */
  public String getLoggedInUser() {
    String result = "";
    User userBase = PLDependencies.getCommonDependencies().getCurrentUser();
    if (userBase != null) {
      result = getContactDisplayString(userBase.getContact());
    }
    return result;
  }

  /**
   * @deprecated
   * @see #getRenderDate()
   */
  @Deprecated
  public String getPrintDate() {
    return _printDate;
  }

  public Date getRenderDate() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  protected String getContactDisplayString(Contact contact) {
    if (contact != null) {
      final String displayName = contact.getDisplayName();
      return formatStringForOutput(displayName);
    }

    return "";
  }

  /**
   * Null becomes "". Any other string is escaped with escapeForXML, so it can be placed in XML
   * output.
   */
  protected String formatStringForOutput(String s) {
    if(s != null) {
      return StringUtil.escapeForXML(s);
    }
    else {
      return "";
    }
  }

}
