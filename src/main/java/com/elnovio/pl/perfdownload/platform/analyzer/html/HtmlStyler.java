package com.elnovio.pl.perfdownload.platform.analyzer.html;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows dynamic manipulation of styles for the class {@link com.elnovio.pl.perfdownload.platform.analyzer.html.HtmlPage}.
 *
 */
public class HtmlStyler {

    /**
     * Gets the instance of the {@link HtmlStyler} for the current thread.
     *
     * @return  The thread bound instance of {@link HtmlStyler}.
     */
    public static HtmlStyler getHtmlStyler() {
        // Each thread gets its own styler, created on first use. Settings made in one thread do
        // not affect pages written in another.
        return INSTANCE.get();
    }

    /**
     * Static method to reset means restoring the thread local styler to its default state.
     */
    public static void resetStyles() {
        // The next getHtmlStyler call on this thread builds a fresh default instance. Without this
        // call, settings stay on a reused thread.
        INSTANCE.remove();
    }

    private static final ThreadLocal<HtmlStyler> INSTANCE = new ThreadLocal<HtmlStyler>() {
        @Override
        protected HtmlStyler initialValue() {
            return new HtmlStyler();
        }
    };

    /**
     * The CSS in DEFAULT_ALTERNATING_BACKGROUND_TABLE uses these row class names. A different row
     * class set through the setters is not matched by that CSS.
     */
    private static final String DEFAULT_ODD_ROW_STYLE_CLASS = "odd";

    private static final String DEFAULT_EVEN_ROW_STYLE_CLASS = "even";

    static final String DEFAULT_ALTERNATING_BACKGROUND_TABLE =
            "tr." + DEFAULT_ODD_ROW_STYLE_CLASS  + " {background:White}\n" +
            "tr." + DEFAULT_EVEN_ROW_STYLE_CLASS + " {background:#FFFFCC}";

    /**
     * DEFAULT_NAVIGATION_MENU_STYLE targets div.navigation, so the two must change together.
     */
    private static final String DEFAULT_NAVIGATION_STYLE_CLASS = "navigation";

    /**
     * HtmlPage adds this rule whenever a navigation menu is set, even if the menu class was
     * changed.
     */
    static final String DEFAULT_NAVIGATION_MENU_STYLE =
            "div.navigation {\n" +
            "    width: 210px;\n" +
            "    padding: 20px 20px;\n" +
            "    background: #efefef;\n" +
            "    border: none;\n" +
            "    border-right: solid 1px #AAA;\n" +
            "    float: left;\n" +
            "    overflow: auto;\n" +
            "}";

    /**
     * Read by every HtmlPage.write on this thread; null means nothing is added.
     */
    private String _additionalStylesPerPage = null;

    /**
     * Prepended by getClassValue to every class returned by the getters below; null adds nothing.
     */
    private String _overallStyleClass = null;

    private String _navigationMenuStyleClass = DEFAULT_NAVIGATION_STYLE_CLASS;

    private String _bodyStyleClass = null;

    /**
     * Null means only the overall class, if any, is returned for that element.
     */
    private String _tableStyleClass = null;
    private String _tableHeaderStyleClass = null;
    private String _tableHeaderFirstRowStyleClass = null;
    private String _tableHeaderSecondRowStyleClass = null;
    private String _tableRowOddStyleClass = DEFAULT_ODD_ROW_STYLE_CLASS;
    private String _tableRowEvenStyleClass = DEFAULT_EVEN_ROW_STYLE_CLASS;
    private String _tableCellStyleClass = null;

    /**
     * Default constructor. <p/>
     * By default, the row style classes {@link #DEFAULT_ODD_ROW_STYLE_CLASS} and
     * {@link #DEFAULT_EVEN_ROW_STYLE_CLASS} and the navigation menu style class
     * {@link #DEFAULT_NAVIGATION_STYLE_CLASS} are in use. All the other style classes are empty.
     */
    private HtmlStyler() {
        // Intentionally Blank.
    }

    /**
     * @return  additional styles added by the user on a per page basis.
     */
    public String getAdditionalStyles() {
        return this._additionalStylesPerPage;
    }

    /**
     * @param additionalStylesPerPage
     *              Set additional styles added by the user on a per page basis.
     */
    public void setAdditionalStylesPerPage(String additionalStylesPerPage) {
        // Takes effect for pages written afterwards on this thread. The same text is merged into
        // each of those pages.
        this._additionalStylesPerPage = additionalStylesPerPage;
    }

    /**
     * @return Returns the class, that is prepended to all named classes on this page. Used for
     *         overall styling of HTML pages that use this HTML library.
     *
     * @see #setNavigationMenuStyleClass
     * @see #setBodyStyleClass
     * @see #setTableStyleClass
     * @see #setTableHeaderStyleClass
     * @see #setTableHeaderFirstRowStyleClass
     * @see #setTableHeaderSecondRowStyleClass
     * @see #setTableRowOddStyleClass
     * @see #setTableRowEvenStyleClass
     * @see #setTableCellStyleClass
     */
    public String getOverallStyleClass() {
        return _overallStyleClass;
    }

    /**
     * Sets the class, that is prepended to all named classes on this page. Used for
     * overall styling of HTML pages that use this HTML library.
     *
     * @param overallStyleClass
     *              The overall style class to use.
     */
    public void setOverallStyleClass(String overallStyleClass) {
        // Changes the result of every class getter in this styler.
        this._overallStyleClass = overallStyleClass;
    }

    /**
     * @return the class, that is prepended to all named navigation menu classes on this page. Used for
     *          styling the navigation menu of HTML pages that use this HTML library.
     */
    public String getNavigationMenuStyleClass() {
        // e.g. with no overall class this gives "navigation"; with overall "report" it gives
        // "report navigation".
        return getClassValue(_overallStyleClass, _navigationMenuStyleClass);
    }

    /**
     * Sets the class, that is prepended to all named navigation menu classes on this page. Used for
     * styling the navigation menu of HTML pages that use this HTML library.
     */
    public void setNavigationMenuStyleClass(String navigationMenuStyleClass) {
        // If both this and the overall class are null, HtmlNavigationMenu.write fails its
        // assertion when assertions are enabled.
        this._navigationMenuStyleClass = navigationMenuStyleClass;
    }

    /**
     * @return the class, that is prepended to all named body classes on this page. Used for
     *          styling the body of HTML pages that use this HTML library.
     *
     * @see #setOverallStyleClass
     */
    public String getBodyStyleClass() {
        // Null unless an overall or body class was set; HtmlPage then writes a bare body tag.
        return getClassValue(_overallStyleClass, _bodyStyleClass);
    }

    /**
     * Sets the class, that is prepended to all named body classes on this page. Used for
     * styling the body of HTML pages that use this HTML library.
     *
     * @see #setOverallStyleClass
     */
    public void setBodyStyleClass(String bodyStyleClass) {
        this._bodyStyleClass = bodyStyleClass;
    }

    /**
     * @return the class, that is prepended to all named table classes on this page. Used for
     *          styling the tables of HTML pages that use this HTML library.
     *
     * @see #setOverallStyleClass
     */
    public String getTableStyleClass() {
        return getClassValue(_overallStyleClass, _tableStyleClass);
    }

    /**
     * Sets the class, that is prepended to all named table classes on this page. Used for
     * styling the tables of HTML pages that use this HTML library.
     *
     * @see #setOverallStyleClass
     */
    public void setTableStyleClass(String tableStyleClass) {
        this._tableStyleClass = tableStyleClass;
    }

    /**
     * @return the style class for the table header. This is the style for the class, which can be used to style each
     *          table header row.
     *
     * @see #getTableHeaderFirstRowStyleClass
     * @see #getTableHeaderSecondRowStyleClass
     */
    public String getTableHeaderStyleClass() {
        return getClassValue(_overallStyleClass, _tableHeaderStyleClass);
    }

    /**
     * Sets the style class for the table header. This is the style for the class, which can be used to style each
     * table header row.
     *
     * @see #setTableHeaderFirstRowStyleClass
     * @see #setTableHeaderSecondRowStyleClass
     */
    public void setTableHeaderStyleClass(String tableHeaderStyleClass) {
        this._tableHeaderStyleClass = tableHeaderStyleClass;
    }

    /**
     * @return the style class for the first table header row. This is the style for the class, which is used for
     * the first row of the table header.
     *
     * @see #getTableHeaderStyleClass
     * @see #getTableHeaderSecondRowStyleClass
     */
    public String getTableHeaderFirstRowStyleClass() {
        return getClassValue(_overallStyleClass, _tableHeaderFirstRowStyleClass);
    }

    /**
     * Sets the style class for the first table header row. This is the style for the class, which is used for the
     * first row of the table header. <p/>
     * If the first table header row is set, the second table header row is recomended to be set too. Otherwise the
     * header will be styled differently (first row styles and normal cells), slightly confusing.
     *
     * @see #setTableHeaderStyleClass
     * @see #setTableHeaderSecondRowStyleClass
     */
    public void setTableHeaderFirstRowStyleClass(String tableHeaderFirstRowStyleClass) {
        this._tableHeaderFirstRowStyleClass = tableHeaderFirstRowStyleClass;
    }

    /**
     * @return the style class for the second table header row. This is the style for the class, which is used for
     * the second row of the table header.
     *
     * @see #getTableHeaderStyleClass
     * @see #getTableHeaderFirstRowStyleClass
     */
    public String getTableHeaderSecondRowStyleClass() {
        return getClassValue(_overallStyleClass, _tableHeaderSecondRowStyleClass);
    }

    /**
     * Sets the style class for the second table header row. This is the style for the class, which is used for the
     * second row of the table header.
     *
     * @see #setTableHeaderStyleClass
     * @see #setTableHeaderFirstRowStyleClass
     */
    public void setTableHeaderSecondRowStyleClass(String tableHeaderSecondRowStyleClass) {
        this._tableHeaderSecondRowStyleClass = tableHeaderSecondRowStyleClass;
    }

    /**
     * @return the row that is primarily used to provide table row contents for odd rows. This style class provides
     *          the styling information for odd rows.
     *
     * @see #getTableRowEvenStyleClass
     */
    public String getTableRowOddStyleClass() {
        // e.g. the default gives "odd"; with overall "x" it gives "x odd".
        return getClassValue(_overallStyleClass, _tableRowOddStyleClass);
    }

    /**
     * Sets the row that is primarily used to provide table row contents for odd rows. This style class provides
     * the styling information for odd rows.
     *
     * @see #setTableRowEvenStyleClass
     */
    public void setTableRowOddStyleClass(String tableRowOddStyleClass) {
        this._tableRowOddStyleClass = tableRowOddStyleClass;
    }

    /**
     * @return the row that is primarily used to provide table row contents for even rows. This style class provides
     *          the styling information for even rows.
     *
     * @see #getTableRowOddStyleClass
     */
    public String getTableRowEvenStyleClass() {
        return getClassValue(_overallStyleClass, _tableRowEvenStyleClass);
    }

    /**
     * Sets the row that is primarily used to provide table row contents for even rows. This style class provides
     * the styling information for even rows.
     *
     * @see #setTableRowOddStyleClass
     */
    public void setTableRowEvenStyleClass(String tableRowEvenStyleClass) {
        this._tableRowEvenStyleClass = tableRowEvenStyleClass;
    }

    /**
     * @return the cell that is primarily used to provide table cell contents for the table. This style class
     *          provides the styling information for the table cells.
     *
     * @see #getTableRowOddStyleClass
     * @see #getTableRowEvenStyleClass
     */
    public String getTableCellStyleClass() {
        return getClassValue(_overallStyleClass, _tableCellStyleClass);
    }

    /**
     * Sets the cell that is primarily used to provide table cell contents for the table. This style class
     * provides the styling information for the table cells.
     *
     * @see #getTableCellStyleClass
     */
    public void setTableCellStyleClass(String tableCellStyleClass) {
        this._tableCellStyleClass = tableCellStyleClass;
    }

    /**
     * Null entries are skipped. If all are null the result is null, and a single entry is returned
     * unchanged. Two or more are joined with single spaces in argument order, e.g. ("report",
     * null, "odd") gives "report odd". Empty strings are kept, so ("", "odd") gives " odd".
     */
    public static String getClassValue( String ... classes ) {
        final List<String> classesList = new ArrayList<String>(classes.length);

        for (final String classStr : classes) {
            if ( classStr != null ) {
                classesList.add( classStr );
            }
        }

        if ( classesList.isEmpty() ) {
            return null;
        } else if ( classesList.size() == 1 ) {
            return classesList.get( 0 );
        } else {
            return Joiner.on(" ").join(classesList);
        }
    }

}
