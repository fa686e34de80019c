package com.elnovio.pl.web.graph;

import java.text.NumberFormat;

/**
 *  Abstract class which may be derived from to build new tooltip generators
 */
public abstract class AbstractGWToolTipGenerator {

    /**
     * Placeholders are two-character tokens, and case matters: %m is the box minimum while %M is
     * the maximum, %q the first quartile and %Q the third.
     */
    public static final String CATEGORY = "%c"; // The category label
    public static final String SERIES = "%s"; // The series name
    public static final String VALUE = "%v"; // The dependent value
    public static final String XVALUE = "%x"; // The indepdendent value
    public static final String XDATE = "%d"; // The indepdendent value as a date
    public static final String MIN = "%m"; // The low value of a box-and-whisker item
    public static final String MAX = "%M"; // The high value of a box-and-whisker item
    public static final String MEAN = "%a"; // The mean value of a box-and-whisker item
    public static final String MEDIAN = "%n"; // The median value of a box-and-whisker item
    public static final String FIRST_Q = "%q"; // The 1st quartile value of a box-and-whisker item
    public static final String THIRD_Q = "%Q"; // THe 3rd quartile value of a box-and-whisker item

    /**
     * One instance is shared by every generator, built once at class load with the default locale.
     */
    protected static NumberFormat format = NumberFormat.getNumberInstance();

    // the tooltip string template to use.
    protected String _template;

    public AbstractGWToolTipGenerator( String template ) {
        super();

        _template = stripQuotes( template );
    }

    /**
     * Removes every double and single quote anywhere in the string, not just surrounding ones:
     * "it's %v" becomes "its %v". A null template throws NullPointerException.
     */
    private String stripQuotes( String string ) {
         return string.replaceAll( "\"", "" ).replaceAll( "\'", "" );
    }

    public String getTemplate() { return _template; }
}
