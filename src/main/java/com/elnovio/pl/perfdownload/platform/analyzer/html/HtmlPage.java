package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Models an Html page: Adds start and end html &lt;head&gt; and &lt;body&gt; tags.
 *
 */
public final class HtmlPage extends HtmlChunk {

    /**
     * Name of the anchor written when withTOPAnchor(true) is set, the "#TOP" target of
     * addLinkBackToTop, and that link's text.
     */
    private static final String TOP_ANCHOR_NAME = "TOP";
    private final String _pathToRoot;
    private final String _baseFileName;
    private final String _title;
    private final String _linkText;
    private boolean _topAnchor;
    /**
     * Extra CSS, each piece preceded by a newline; an empty builder means no extra style.
     */
    private final StringBuilder _moreStyle;
    private boolean _tableSortSupport;

    private final List<String> _additionalJavascript;

    private HtmlNavigationMenu _navigationMenu;

    /**
     * Creates a HTML page
     *
     * @param title
     *          Both the title of the HTML page and the display text of any links pointing to this page.
     */
    public HtmlPage(String title) {
        this(null, title);
    }

    /**
     * Creates a HTML page
     *
     * @param baseFileName
     *          HTML page file name. A trailing .html is removed.
     * @param title
     *          Both the title of the HTML page and the display text of any links pointing to this page.
     */
    public HtmlPage(String baseFileName, String title) {
        this(null, baseFileName, title);
    }

    /**
     * Creates a HTML page using <code>title</code> both as the page title and as display text for
     * links pointing to this page.
     *
     * @param  pathToRoot
     *             the relative path of the folder where this page will be accessed by user.
     * @param  baseFileName
     *             HTML page file name, "<code>.html</code>" will be attached to this name by {@link #getPageName()}.
     * @param title
     *             the title of the html page.
     */
    public HtmlPage(String pathToRoot, String baseFileName, String title) {
        this(pathToRoot, baseFileName, title, title);
    }

    /**
     * Creates a HTML page.
     *
     * @param  pathToRoot The relative path of the folder where this page will be accessed by
     *                    user.
     * @param  baseFileName HTML page file name minus the extension {@code .html}. That extension
     *                      will be supplied by {@link #getPageName()}.
     * @param  title the page title that appears in the HTML {@code title} element.
     * @param  linkText the link text for links to this page from other pages.
     */
    public HtmlPage(String pathToRoot, String baseFileName, String title, String linkText) {
        // e.g. "reports" becomes "reports/", so getUrl can concatenate without a separator.
        if (pathToRoot != null && !pathToRoot.endsWith("/")) {
            pathToRoot += "/";
        }

        // e.g. "summary.html" becomes "summary"; getPageName adds the extension back, so it is
        // never doubled.
        if (baseFileName != null && baseFileName.endsWith(".html")) {
            baseFileName = baseFileName.substring(0, baseFileName.length() - ".html".length());
        }

        _pathToRoot = pathToRoot;
        _baseFileName = baseFileName;
        // Checked only when assertions are enabled; linkText may be null.
        assert title != null;
        _title = title;
        _linkText = linkText;
        _topAnchor = false;
        _moreStyle = new StringBuilder();
        // Table sorting is on unless turned off with withTableSortSupport(false).
        _tableSortSupport = true;
        _additionalJavascript = new ArrayList<String>();
    }

    /**
     * @return The HTML page name, including: {@code .html}.
     */
    String getPageName() {
        return _baseFileName + ".html";
    }

    /**
     * @return the path to the root of the directory structure for these Html pages. May be {@code null} if the
     *         page has no path.
     */
    public String getPathToRoot() {
        return _pathToRoot;
    }

    /**
     * @return  the full URL, including the path.
     */
    public String getUrl() {
        // e.g. a null path gives "summary.html"; path "reports/" gives "reports/summary.html".
        if (_pathToRoot == null) {
            return getPageName();
        } else {
            return _pathToRoot + getPageName();
        }
    }

    /**
     * @return  title of the HTML page.
     */
    String getTitle() {
        return _title;
    }

    /**
     * @return  the link text for links to this page from other pages.
     */
    String getLinkText() {
        return _linkText;
    }

    /**
     * Adds a "TOP" anchor at the top of the html page.
     *
     * @param topAnchor When true, adds a "TOP" anchor at the top of the html page.
     */
    public HtmlPage withTOPAnchor(final boolean topAnchor) {
        _topAnchor = topAnchor;
        return this;
    }

    /**
     * Add more style-sheet properties to this page. These are added to the default styles.
     * <p/>
     * If the {@code moreStyle} is contained within this page  (when analyzing it against existing style
     * using <code>indexOf</code>), then this call has no effect.
     * <p/>
     * See also {@linkplain com.elnovio.pl.perfdownload.platform.analyzer.html.HtmlStyler HtmlStyler}.
     *
     * @param  moreStyle The additional style on this page.
     */
    public HtmlPage withMoreStyle(String moreStyle) {
        assert moreStyle != null;
        // The duplicate check is a substring search over everything added so far. A style
        // contained in an earlier one is skipped, and repeated write calls do not add the styler's
        // styles twice.
        if (_moreStyle.indexOf(moreStyle) == -1) {
            _moreStyle.append("\n").append(moreStyle);
        }
        return this;
    }

    /**
     * Sets whether table sorting support is to added to the page.
     *
     * @param  tableSortSupport The table sorting support {@code true} indicates that all the tables on the page
     *                          will have sort support {@code false} indicates that all the tables on the page
     *                          will not have sort support.
     */
    public HtmlPage withTableSortSupport(boolean tableSortSupport) {
        _tableSortSupport = tableSortSupport;
        return this;
    }

    boolean isTableSortSupport() {
        return _tableSortSupport;
    }

    /**
     * Add a link to an additional JavaScript file to this page.
     *
     * @param  urlToJavascript An URL to the JavaScript.
     */
    public HtmlPage withAdditionalStyleSheet(String urlToJavascript) {
        // Each entry becomes a script tag in the head, in the order added.
        _additionalJavascript.add(urlToJavascript);
        return this;
    }

    /**
     * Adds a navigation menu to the HTML page.
     *
     * @param navigationMenu A navigation menu definition.
     */
    public HtmlPage withNavigationMenu( final HtmlNavigationMenu navigationMenu ) {
        // A page holds at most one navigation menu.
        HtmlChunkUtil.validateAttributeIsNull(_navigationMenu, "Navigation menu");
        _navigationMenu = navigationMenu;
        // Adds the default div.navigation rule to this page's styles.
        withMoreStyle( HtmlStyler.DEFAULT_NAVIGATION_MENU_STYLE );
        return this;
    }

    public HtmlHeader addHeader() {
        final HtmlHeader header = new HtmlHeader();
        _chunks.add(header);
        return header;
    }

    public void addBreak() {
        _chunks.add(new HtmlBreak());
    }

    public HtmlParagraph addParagraph() {
        final HtmlParagraph paragraph = new HtmlParagraph();
        _chunks.add(paragraph);
        return paragraph;
    }

    public HtmlTable addTable() {
        final HtmlTable table = new HtmlTable(this);
        _chunks.add(table);
        return table;
    }

    /**
     * Adds a link back to the top of the page into this {@link HtmlChunk}.
     * <p/>
     * <i>Note:</i> The {@link #withTOPAnchor(boolean) withTOPAnchor} needs to have been called previously to add a topAnchor
     * at the top of the page. Otherwise the "go back to top" link goes nowhere.
     */
    public void addLinkBackToTop() {
        // Produces an a tag with href "#TOP" and the text "TOP".
        addLink().withLinkURL("#" + HtmlPage.TOP_ANCHOR_NAME).getHtmlTextPortion().withStringLiteral(HtmlPage.TOP_ANCHOR_NAME);
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        // Per-thread styles are merged into this page at write time. This changes _moreStyle, and
        // the indexOf check in withMoreStyle stops duplicates when writing again.
        String additionalStyles = HtmlStyler.getHtmlStyler().getAdditionalStyles();
        if ( additionalStyles != null ) {
            withMoreStyle( additionalStyles );
        }

        // An empty builder is passed as null, so no style block is opened unless table sorting
        // needs one.
        writeHTMLHeader(writer, _moreStyle.length() == 0 ? null : _moreStyle.toString(), _title, _tableSortSupport,
                _pathToRoot, HtmlStyler.getHtmlStyler().getBodyStyleClass(), _additionalJavascript);

        // Output order is head, navigation menu, top anchor, page chunks, then footer.
        if (_navigationMenu != null) {
            _navigationMenu.write(writer, outputType);
        }

        if (_topAnchor) {
            new HtmlAnchor().withAnchorName(HtmlPage.TOP_ANCHOR_NAME).write(writer, outputType);
        }

        super.write(writer, outputType);

        writeHTMLFooter(writer);
    }

    /**
     * A page is always written as HTML.
     */
    public void writeAsHtml(Writer writer) throws IOException {
        write(writer, OutputType.HTML);
    }

    /**
     * IOExceptions are rethrown as UncheckedIOException. pathToSorttable receives the page's
     * pathToRoot.
     */
    private static void writeHTMLHeader(final Writer writer, final String moreStyle, final String title,
                                        final boolean tableSortSupport, final String pathToSorttable,
                                        final String bodyStyleClass, final List<String> additionalJavascript) {
        try {
            // Decided once, so the opening and closing style tags below always come as a pair.
            final boolean hasStyle = tableSortSupport || !StringUtils.isEmpty(moreStyle);
            writer.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
            writer.write("<html>\n" +
                    "<head>\n" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">\n");

            if (title != null) {
                writer.write("<title>" + title + "</title>\n");
            }

            if (tableSortSupport) {
                writer.write("<script type=\"text/javascript\" src=\"");
                // sorttable.js is loaded from the root folder, e.g. path "../" gives
                // "../sorttable.js" and null gives "sorttable.js".
                if (pathToSorttable != null) {
                    writer.write(pathToSorttable);
                    if (!pathToSorttable.endsWith("/")) {
                        writer.write('/');
                    }
                }
                writer.write("sorttable.js\"></script>\n");
            }

            if (hasStyle) {
                writer.write("<style type=\"text/css\">\n");
            }

            if (tableSortSupport) {
                writer.write("a.hidecolumn {\n  cursor:pointer;\n  text-decoration:none;\n  font-weight:lighter;\n}\na:hover.hidecolumn {\n  color:red;\n}\n");
                writer.write("table.sortable a.sortheader {\n    background-color:#e0e0e0;\n    color:#666666;\n    font-weight: bold;\n    text-decoration: none;\n    display: block;\n}\ntable.sortable th {background-color:#e0e0e0;}\ntable.sortable span.sortarrow {\n    color: black;\n    text-decoration: none;\n}\n");
            }

            // Already null when no extra style was added.
            if (moreStyle != null) {
                writer.write(moreStyle + "\n");
            }

            if (hasStyle) {
                writer.write("</style>\n");
            }

            if ( additionalJavascript != null ) {
                for (final String javascript : additionalJavascript) {
                    writer.write("<script type=\"text/javascript\" src=\"");
                    writer.write(javascript);
                    writer.write("\"></script>\n");
                }
            }
            writer.write("</head>\n");
            // The class attribute is left out when the styler yields no body class.
            writer.write("<body" + (bodyStyleClass == null ? "" : (" class=\"" + bodyStyleClass + "\"")) + ">\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes only the closing tags, matching the html and body tags opened in writeHTMLHeader.
     */
    public static void writeHTMLFooter(final Writer writer) {
        try {
            writer.write("</body></html>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
