package com.elnovio.pl.web.print;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.util.StringUtil;

import gw.i18n.DateTimeFormat;

import java.text.Format;

/**
 * Provides information that is used to format the header, footer of the print page.
 * The information in this class is used by the stylesheet  manager.
 *
 */
public class PrintPageInfo {

  private String _printDate;

  public PrintPageInfo() {
    Format df = DateFormatUtil.getOutputDateFormat( DateTimeFormat.SHORT, DateTimeFormat.SHORT );
    // The date is taken once, at construction, so every call to getPrintDate on this object
    // returns the same escaped timestamp.
    _printDate = formatStringForOutput( df.format( PLDependencies.getSystemClock().getDateTime() ) );
  }

  public String getLoggedInUser() {
    // Returns an empty string when there is no current user or the user has no contact.
    String result = "";
    UserBase userBase = PLDependencies.getCommonDependencies().getCurrentUser();
    if ( userBase != null ) {
      result = getContactDisplayString( userBase.getContact() );
    }
    return result;
  }

  public String getPrintDate() {
    return _printDate;
  }

  /**
   * Return a string we can safely display
   * @param contact a contact
   * @return a string we can safely display for contact
   */
  protected String getContactDisplayString( Contact contact ) {
    if (contact != null)
    {
      String displayName = contact.getDisplayName();
      // The display name is XML-escaped, and a null name becomes an empty string.
      return formatStringForOutput( displayName );
    }
    return "";
  }

  /**
   * This ensures that special characters like &amp; are encoded properly to the xml, creating valid XML.
   * &lt; &gt; &quot; &#39; or &amp; are encoded as &amp;lt; &amp;gt; &amp;quot; &amp;#39; or
   * &amp;amp;. This is a MUST for input to the fo transformation to avoid fatal xml parser errors.
   * @param s a string to convert to XML
   * @return s formatted to be output to the screen
   */
  protected String formatStringForOutput( String s )
  {
    // A null input yields an empty string, so "null" never reaches the FO output.
    if (s != null)
    {
      return StringUtil.escapeForXML( s );
    }
    return "";
  }

}
