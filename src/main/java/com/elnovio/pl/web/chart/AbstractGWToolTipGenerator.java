/*
 * Base for chart tooltip generators: it defines the placeholder tokens a template may contain and
 * keeps the template with every single and double quote removed. For example, "'%s': %v" becomes
 * "%s: %v". A null template throws a NullPointerException in stripQuotes. A single NumberFormat
 * for the default locale is shared by all subclasses.
 */
package com.elnovio.pl.web.chart;

import java.text.NumberFormat;

public abstract class AbstractGWToolTipGenerator {
  public static final String CATEGORY = "%c";
  public static final String SERIES = "%s";
  public static final String VALUE = "%v";
  public static final String XVALUE = "%x";
  public static final String XDATE = "%d";
  public static final String XTIME = "%t";
  public static final String MIN = "%m";
  public static final String MAX = "%M";
  public static final String MEAN = "%a";
  public static final String MEDIAN = "%n";
  public static final String FIRST_Q = "%q";
  public static final String THIRD_Q = "%Q";
  protected static NumberFormat format = NumberFormat.getNumberInstance();

  protected String _template;

  public AbstractGWToolTipGenerator(String template) {
    _template = stripQuotes(template);
  }

  /*
   * Removes all double and single quotes from the template.
   */
  private String stripQuotes(String s) {
    return s.replaceAll("\"", "").replaceAll("'", "");
  }

  public String getTemplate() {
    return _template;
  }
}
