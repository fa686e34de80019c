package com.elnovio.pl.web.print;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.util.StringUtil;

import org.apache.velocity.context.Context;

/**
 * Handles access to the i18n properties from within the template of an XSL.  Creates an inspectable POJO that can be
 * accessed to retrieve a property and process parameterized properties.
 *
 */
public class HTMLProcessor {

  public static final HTMLProcessor INSTANCE = new HTMLProcessor();
  public static final String TEMPLATE_NAME = "html";

  /**
   * Registers the shared instance under "html" so that templates can call its process methods by
   * that name.
   */
  public static void addToContext( Context context ) {
    context.put( TEMPLATE_NAME, INSTANCE );
  }

  public String process( DisplayKey displayKey ) {
    // A null argument array means the property is formatted without parameters.
    return process( displayKey, null );
  }

  public String process( DisplayKey displayKey, Object[] args ) {
    return process( displayKey.getTag(), args );
  }

  public String process( String displayKey ) {
    return process( displayKey, null );
  }

  public String process( String displayKey, Object[] args ) {
    Languages locales = PLDependencies.getLanguages();
    String processedString = locales.getProperty( displayKey );
    // Arguments are substituted before escaping, so text passed in args is escaped for XML
    // together with the property text.
    return StringUtil.escapeForXML( locales.formatProperty( processedString, args ) );
  }

  private HTMLProcessor() {
  }
}
