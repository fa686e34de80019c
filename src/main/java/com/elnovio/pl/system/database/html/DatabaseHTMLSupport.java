package com.elnovio.pl.system.database.html;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.util.report.HTMLSupport;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.util.FileUtil;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.ConfigurationDumpHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Support for outputting DatabaseParameterSet information in HTML format.
 */
public class DatabaseHTMLSupport extends HTMLSupport {
  public static void writeH2StringWithAnchor(Writer writer, String anchor, String title, String bodyStyleClass)
      throws IOException {
    writer.write("<h2 class=\"" + bodyStyleClass + "\"><a name=\"" + anchor + "\">" + title + "</a></h2>\n");
  }

  public static void writeH2String(Writer writer, String title,
      String bodyStyleClass)
      throws IOException {
    writer.write("<h2 ");
    writer.write(getStyleClassString(bodyStyleClass));
    writer.write(">");
    writer.write(title);
    writer.write("</h2>\n");
  }

  private static String getStyleClassString(String styleClass) {
    // A null style class produces no class attribute at all, rather than an empty one.
    if (styleClass == null) {
      return "";
    }
    return "class=\"" + styleClass + "\"";
  }

  /**
   * Writes the start of a Javascript-enabled sortable HTML table.
   *
   * @deprecated Use {@link com.elnovio.pl.web.render.html.TableRenderUtil#printTableStart} directly instead.
   */
  @Deprecated
  public static void writeSortableHTMLTableStart(Writer writer, String tableID) throws IOException {
    String[][] attributes = {{"id", tableID}, {"class", "sortable"}, {"border", "1"}, {"cellpadding", "2"}, {"cellspacing", "0"}};
    TableRenderUtil.printTableStart(writer, attributes);
  }

  /**
   * Writes out a row of header info in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseHeaderRow(Writer writer, String headerCellContents[]) throws IOException {
    TableRenderUtil.printTableRowStart(writer);
    for (int i = 0; i < headerCellContents.length; i++) {
      String headerCellContent = headerCellContents[i];
      writeDatabaseHeaderCell(writer, headerCellContent);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Writes out a row of header info in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseHeaderRowMarkedAsSortRow(Writer writer, String headerCellContents[], String styleClass) throws IOException {
    TableRenderUtil.printTableRowStart(writer, "sortheaderrow");
    for (int i = 0; i < headerCellContents.length; i++) {
      String headerCellContent = headerCellContents[i];
      writeDatabaseHeaderCell(writer, styleClass, headerCellContent);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Writes out a row of header info in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseHeaderRowWithWidths(Writer writer, String headerCellContents[], String widths[]) throws IOException {
    TableRenderUtil.printTableRowStart(writer);
    for (int i = 0; i < headerCellContents.length; i++) {
      String headerCellContent = headerCellContents[i];
      // widths must have at least as many entries as headerCellContents.
      writeDatabaseHeaderCellWithWidth(writer, headerCellContent, widths[i]);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Writes out a row of header info in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseHeaderRowWithWidthsMarkedAsSortRow(Writer writer, String headerCellContents[], String widths[]) throws IOException {
    TableRenderUtil.printTableRowStart(writer, "sortheaderrow");
    for (int i = 0; i < headerCellContents.length; i++) {
      String headerCellContent = headerCellContents[i];
      writeDatabaseHeaderCellWithWidth(writer, headerCellContent, widths[i]);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Writes out a header cell in an HTML table, along with a particular style class.
   *
   * @deprecated Use {@link TableRenderUtil#printTableHeaderCellStart} instead.
   */
  @Deprecated
  public static void writeDatabaseHeaderCell(Writer writer, String style, String contents) throws IOException {
    TableRenderUtil.printTableHeaderCellStart(writer, 1, style, null, null, null, false);
    writer.write(HTMLRenderUtil.escape(contents));
    TableRenderUtil.printTableHeaderCellEnd(writer);
  }

  /**
   * Writes out a header cell in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseHeaderCell(Writer writer, String contents) throws IOException {
    // The default header cell is top-aligned and left-aligned with a span of 1.
    TableRenderUtil.printTableHeaderCellStart(writer, 1, null, null, "top", Alignment.LEFT, false);
    String str = HTMLRenderUtil.escape(contents);
    // A null from escape is replaced by &nbsp;, so the header cell always has content.
    if (str == null) {
      str = "&nbsp;";
    }
    writer.write(str);
    TableRenderUtil.printTableHeaderCellEnd(writer);
  }

  /**
   * Writes out a header cell in an HTML table.
   *
   * @param width    in pixels. Can be a percentage
   */
  @Deprecated
  public static void writeDatabaseHeaderCellWithWidth(Writer writer, String contents, String width) throws IOException {
    TableRenderUtil.printTableHeaderCellStart(writer, 1, null, width, "top", Alignment.LEFT, false);
    writer.write(HTMLRenderUtil.escape(contents));
    TableRenderUtil.printTableHeaderCellEnd(writer);
  }

  /**
   * Writes out a table cell in an HTML table, with each link on a different line.
   *
   * @param styleClass        may be null
   */
  @Deprecated
  public static void writeDatabaseCellWithLinks(Writer writer, String styleClass, List<NameValuePair<String, String>> contentLinkPairs) throws IOException {
    TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, "top", Alignment.LEFT);
    for (NameValuePair<String, String> pair : contentLinkPairs) {
      String contents = pair.getName();
      String link = pair.getValue();
      LinkPrinter linkPrinter = new LinkPrinter(link, contents);
      linkPrinter.print(writer);
      // Every link, including the last, is followed by a line break.
      writer.write("<br/>");
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a table cell in an HTML table, with each string on a different line
   *
   * @param styleClass may be null
   */
  @Deprecated
  public static void writeDatabaseCellWithCollectionOfStrings(Writer writer, String styleClass, Collection<String> strings) throws IOException {
    TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, "top", Alignment.LEFT);
    for (String string : strings) {
      // Strings are written as-is without escaping, so any markup they contain is rendered.
      writer.write(string);
      writer.write("<br/>");
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a header cell in an HTML table, where the text is linked to a link.
   */
  @Deprecated
  public static void writeDatabaseHeaderCellWithLink(Writer writer, String contents, String link) throws IOException {
    TableRenderUtil.printTableHeaderCellStart(writer, 1, null, null, "top", Alignment.LEFT, false);
    LinkPrinter linkPrinter = new LinkPrinter(link, contents);
    linkPrinter.print(writer);
    TableRenderUtil.printTableHeaderCellEnd(writer);
  }

  /**
   * Writes out a content cell in an HTML table, where the text is linked to a URL.
   */
  @Deprecated
  public static void writeDatabaseCellWithLink(Writer writer, String contents, String link, String styleClass) throws IOException {
    writeDatabaseCellWithLink(writer, contents, link, styleClass, Alignment.LEFT);
  }

  /**
   * Writes out a content cell in an HTML table, where the text is linked to a URL.
   */
  @Deprecated
  public static void writeDatabaseCellWithLink(Writer writer, String contents, String link, String styleClass, Alignment align) throws IOException {
    TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, "top", align);
    LinkPrinter linkPrinter = new LinkPrinter(link, contents);
    linkPrinter.print(writer);
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a content cell in an HTML table, where the text is a named anchor.
   */
  @Deprecated
  public static void writeDatabaseCellWithAnchor(Writer writer, String contents, String anchor) throws IOException {
    TableRenderUtil.printTableCellStart(writer, 1, null, null, null, "top", Alignment.LEFT);
    LinkPrinter linkPrinter = new LinkPrinter(anchor, contents);
    linkPrinter.asName().print(writer);
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a content cell in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseCell(Writer writer, String styleClass, int value) throws IOException {
    // Boxing sends the value into the Number branch, so it is right-aligned and written unescaped.
    writeDatabaseCell(writer, styleClass, new Integer(value));
  }

  /**
   * Writes out a content cell in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseCell(Writer writer, String styleClass, long value) throws IOException {
    writeDatabaseCell(writer, styleClass, new Long(value));
  }

  /**
   * Writes out a content cell in an HTML table.
   */
  @Deprecated
  public static void writeDatabaseCell(Writer writer, Object contents) throws IOException {
    // A null cell is right-aligned and filled with &nbsp;. Numbers are written via toString
    // without escaping, and all other objects are escaped.
    if (contents == null) {
      TableRenderUtil.printTableCellStart(writer, 1, null, null, null, "top", Alignment.RIGHT);
      writer.write("&nbsp;");
    } else if (contents instanceof Number) {
      TableRenderUtil.printTableCellStart(writer, 1, null, null, null, "top", Alignment.RIGHT);
      writer.write(contents.toString());
    } else {
      TableRenderUtil.printTableCellStart(writer, 1, null, null, null, "top", Alignment.LEFT);
      writer.write(HTMLRenderUtil.escape(String.valueOf(contents)));
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a content cell in an HTML table, assuming there is a class attribute
   */
  @Deprecated
  public static void writeDatabaseCell(Writer writer, String styleClass, Object contents) throws IOException {
    // This is the same rule as the two-argument overload, but no vertical alignment is passed.
    if (contents == null) {
      TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, null, Alignment.RIGHT);
      writer.write("&nbsp;");
    } else if (contents instanceof Number) {
      TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, null, Alignment.RIGHT);
      writer.write(contents.toString());
    } else {
      TableRenderUtil.printTableCellStart(writer, 1, null, styleClass, null, null, Alignment.LEFT);
      writer.write(HTMLRenderUtil.escape(String.valueOf(contents)));
    }
    TableRenderUtil.printTableCellEnd(writer);
  }

  /**
   * Writes out a content cell in an HTML table, assuming the width of the column is specified
   */
  @Deprecated
  public static void writeDatabaseCellWithWidth(Writer writer,
      Object contents,
      String width,
      boolean escapeContents)
      throws IOException {
    // Long contents are never shrunk through this overload.
    writeDatabaseCellWithWidth(writer, contents, width, escapeContents, false);
  }

  /**
   * Writes out a content cell in an HTML table, assuming the width of the column is specified
   */
  @Deprecated
  public static void writeDatabaseCellWithWidth(Writer writer,
      Object contents,
      String width,
      boolean escapeContents,
      boolean adjustForLength)
      throws IOException {
    // No link and no style class are passed, so the cell is plain text.
    writeDatabaseCellWithLinkAndWidth(writer, contents, null, null, width, escapeContents, adjustForLength);
  }

  /**
   * Writes out a content cell in an HTML table, assuming the width of the column is specified and
   * potentially with a link.
   */
  @Deprecated
  public static void writeDatabaseCellWithLinkAndWidth(Writer writer,
      Object contents,
      String link,
      String styleClass,
      String width,
      boolean escapeContents,
      boolean adjustForLength)
      throws IOException {
    // Numbers are right-aligned and everything else is left-aligned; a null value counts as
    // non-numeric here.
    if (contents instanceof Number) {
      TableRenderUtil.printTableCellStart(writer, 1, null, null, width, "top", Alignment.RIGHT);
    } else {
      TableRenderUtil.printTableCellStart(writer, 1, null, null, width, "top", Alignment.LEFT);
    }
    String formattedContents = formatContents(contents, escapeContents, adjustForLength);
    if (link != null) {
      // The link is wrapped around the already formatted text, so any <small> tags end up inside
      // the anchor.
      formattedContents = "<a href=\"" + link + "\">" + formattedContents + "</a>";
    }
    writer.write(formattedContents);
    TableRenderUtil.printTableCellEnd(writer);
  }

  private static String formatContents(Object contents, boolean escapeContents, boolean adjustForLength) throws IOException {
    String outputString;
    // Null and empty contents both become &nbsp;, so the cell always has some content. This
    // applies even when escaping is off.
    if (contents == null || contents.toString().equals("")) {
      outputString = "&nbsp;";
    } else {
      String contentsString = contents.toString();
      outputString = escapeContents ? HTMLRenderUtil.escape(contentsString) : contentsString;
      if (adjustForLength) {
        // The 50-character limit is checked on the raw text, not on the escaped output, so
        // entities added by escaping never push a string over it. For example, 48 characters with
        // two '&' escape to 56 but are not shrunk, while 51 plain characters get two nested
        // <small> tags.
        if (contentsString.length() > 50) {
          outputString = "<small><small>" + outputString + "</small></small>";
        }
      }
    }
    return outputString;
  }

  @Deprecated
  public static void writeTableFooter(Writer writer) {
    try {
      // A write failure here is swallowed and the caller is not told.
      writer.write("</table> \n");
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * Renders the info for the given sets into an HTML page.
   *
   * @param createDirectory do we first delete the existing target directory?
   */
  public static void renderDatabaseInfo(DatabaseParameterSet[] paramSets, String dirPath, String reportTitle, boolean createDirectory) {
    renderDatabaseInfo(paramSets, dirPath, reportTitle, createDirectory, "index.html");
  }

  /**
   * As above, writing the page to the given file name in the directory.
   */
  public static void renderDatabaseInfo(DatabaseParameterSet[] paramSets, String dirPath, String reportTitle, boolean createDirectory, String fileName) {
    try {
      // The directory is wiped before the script file and index page are written, because doing it
      // afterwards would delete them.
      if (createDirectory) {
        createDirectory(dirPath);
      }
      // The script file is copied before any page is written, so the directory is complete once
      // the pages exist.
      copyJsFileToTarget(dirPath);
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dirPath + File.separator + fileName));
      writeHTMLHeader(writer, null, reportTitle, true, null);
      writer.write("<h2><a name=\"TOP\">" + reportTitle + "</h2>");
      writer.newLine();

      // Write index of tables
      writer.write("<ul>");
      // The anchor suffix is the array index, not a count of the sets actually written. This keeps
      // the index links and the SET anchors below in step even when some entries are null.
      for (int i = 0; i < paramSets.length; i++) {
        // not all the param sets will be non-null
        //noinspection ConstantConditions
        if (paramSets[i] == null) {
          continue;
        }
        writer.write("<li><a href=\"#SET" + i + "\">" + paramSets[i].getName() + "</a></li>");
      }
      writer.write("</ul>");

      // Write each table
      for (int i = 0; i < paramSets.length; i++) {
        // not all the param sets will be non-null
        //noinspection ConstantConditions
        if (paramSets[i] == null) {
          continue;
        }
        DatabaseParameterSet set = paramSets[i];
        // This anchor name must match the "#SET" + i link written into the index above.
        writer.write("<a name=\"SET" + i + "\">");
        renderOneTable(set, writer);
        writer.write("<a href=\"#TOP\">top</a>");
      }

      writer.write("</body></html>"); // end html.body section
      writer.flush();
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
  }

  public static void renderDatabaseInfoIntoSeparatePages(DatabaseParameterSet[] paramSets, String dirPath, String reportTitle) {
    renderDatabaseInfoIntoSeparatePages(paramSets, dirPath, reportTitle, null, null);
  }

  /**
   * Renders the info contained in the given sets into separate pages, plus an index
   * page.
   */
  public static void renderDatabaseInfoIntoSeparatePages(DatabaseParameterSet[] paramSets, String dirPath, String reportTitle, String[] suppFiles, String[] suppDescs) {
    renderDatabaseInfoIntoSeparatePages(paramSets, dirPath, reportTitle, suppFiles, suppDescs, null, null);
  }

  /**
   * As above; when configFilesDir is given, that subdirectory is filled with the configFiles, or, when
   * they are null, with a dump of the server's configuration files. A supplementary file ending in "/"
   * is linked as a directory.
   */
  public static void renderDatabaseInfoIntoSeparatePages(DatabaseParameterSet[] paramSets, String dirPath, String reportTitle, String[] suppFiles, String[] suppDescs,
                                                         File[] configFiles, String configFilesDir) {
    try {
      // This always clears the target directory first, unlike renderDatabaseInfo, where clearing
      // is optional.
      createDirectory(dirPath);
      copyJsFileToTarget(dirPath);
      if (configFilesDir != null) {
        File configDir = new File(dirPath, configFilesDir);
        if (configFiles == null) {
          new ConfigurationDumpHelper().writeDump(configDir);
        } else {
          configDir.mkdirs();
          for (File configFile : configFiles) {
            FileUtil.copyFile(configFile, new File(configDir, configFile.getName()));
          }
        }
      }
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dirPath + File.separator + "index.html"));
      writeHTMLHeader(writer, null, reportTitle, true, null);
      writer.write("<h2><a name=\"TOP\">" + reportTitle + "</h2>");
      writer.newLine();

      // Write index of tables
      writer.write("<ul>");
      for (int i = 0; i < paramSets.length; i++) {
        // not all the param sets will be non-null
        if (paramSets[i] == null) {
          continue;
        }
        DatabaseParameterSet set = paramSets[i];
        String filename = renderOneTableOnOnePage(set, dirPath, "index.html", set.getName());
        writer.write("<li><a href=\"" + filename + ".html\">" + set.getName() + "</a></li>");
      }
      writer.write("</ul>");

      writer.write("<ul>");
      if (suppFiles != null) {
        for (int i = 0; i < suppFiles.length; i++) {
          // The description falls back to "" when suppDescs is null or shorter than suppFiles.
          String desc = (suppDescs == null || i >= suppDescs.length) ? "" : suppDescs[i];
          // The same escaped name is used for both the link target and the visible text.
          String filename = suppFiles[i].endsWith("/") ? suppFiles[i] : escapeTextFileName(suppFiles[i]);
          writer.write("<li><a href=\"" + filename + "\">" + filename + "</a>: " + desc + "</li>");
        }
      }
      writer.write("</ul>");

      writer.write("</body></html>"); // end html.body section
      writer.flush();
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
  }

  /**
   * Renders the info for the parameter set into its own HTML page. A set that has to be
   * transformed is rendered as a table of links to pages for each of the transformed sets.
   *
   * @return the encoded file name of the rendered file, without extension
   * @deprecated Use {@link #renderDatabaseInfoIntoSeparatePages(DatabaseParameterSet[], String, String)} or similar instead.
   */
  @Deprecated
  public static String renderOneTableOnOnePage(DatabaseParameterSet set, String dirPath, String linkBack, String pageTitle) {
    // Any two set names that differ only in non-alphanumeric characters map to the same file, and
    // the later page overwrites the earlier one. For example, "a-b" and "a b" both become "a_b".
    String filename = makeValidFilename(set.getName());

    String encodedFilename = ZipUtil.encodeFileName(filename);
    try {
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dirPath + File.separator + encodedFilename + ".html"));

      writeHTMLHeader(writer, null, pageTitle, true, null);
      writer.write("<h3><a name=\"TOP\">" + pageTitle + "</h3>");
      writer.write("<a href=\"" + linkBack + "\">back</a>");

      // Each transformed set gets its own page through recursion, and this page becomes a table
      // linking to those pages. The nested pages link back to index.html, not to this page.
      if (set.shouldTransformThisSet()) {
        DatabaseParametersSupport _databaseParametersSupport = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();

        writeSortableHTMLTableStart(writer, set.getName());
        writeDatabaseHeaderRow(writer, new String[]{"Table Name"});
        DatabaseParameterSet[] newSets = _databaseParametersSupport.getTransformedSetArrayToRender(set);
        for (DatabaseParameterSet newSet : newSets) {
          String fileName = renderOneTableOnOnePage(newSet, dirPath, "index.html", newSet.getName());
          // The returned name has no extension, so ".html" is appended here.
          writeDatabaseCellWithLink(writer, newSet.getName(), fileName + ".html", null);
          TableRenderUtil.printTableRowEnd(writer);
        }
        TableRenderUtil.printTableEnd(writer);
      } else {
        renderOneTable(set, writer);
      }

      writer.write("<a href=\"#TOP\">top</a>");

      writer.write("</body></html>");      // end html.body section
      writer.flush();
      writer.close();
      // Callers get the encoded name without ".html" and must add the extension themselves.
      return encodedFilename;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
  }

  /**
   * Renders the info for multiple parameter sets into one HTML page.
   *
   * @return returns the file name of the rendered file
   * @throws RuntimeException
   * @deprecated Use {@link #renderDatabaseInfoIntoSeparatePages(DatabaseParameterSet[], String, String)} or similar instead.
   */
  @Deprecated
  public static String renderMultipleTablesOnOnePage(DatabaseParameterSet[] paramSets, String dirPath, String linkBack, String pageTitle, String filename) {
    try {
      BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(dirPath + File.separator + filename + ".html"));

      writeHTMLHeader(writer, null, pageTitle, true, null);
      writer.write("<h3><a name=\"TOP\">" + pageTitle + "</h3>");
      writer.write("<a href=\"" + linkBack + "\">back</a>");

      // Write index of tables
      writer.write("<ul>");
      for (int i = 0; i < paramSets.length; i++) {
        DatabaseParameterSet set = paramSets[i];
        writer.write("<li><a href=\"#SET" + i + "\">" + set.getName() + "</a></li>");
      }
      writer.write("</ul>");

      // Write each table
      for (int i = 0; i < paramSets.length; i++) {
        writer.write("<a name=\"SET" + i + "\"/>");
        DatabaseParameterSet set = paramSets[i];
        renderOneTable(set, writer);
        writer.write("<a href=\"#TOP\">top</a>");
      }

      writer.write("</body></html>");      // end html.body section
      writer.flush();
      writer.close();

      return filename;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
  }

  /**
   * Character.isLetterOrDigit accepts Unicode letters and digits, so non-ASCII letters are kept.
   * Everything else becomes '_', so "Set #1" becomes "Set__1" and the length stays the same.
   */
  public static String makeValidFilename(String setName) {
    char[] chars = setName.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (!Character.isLetterOrDigit(chars[i])) {
        chars[i] = '_';
      }
    }
    return String.valueOf(chars);
  }

  @Deprecated
  public static void renderOneTable(DatabaseParameterSet set, Writer writer) {
    try {
      writer.write("<h4>" + set.getName() + "</h4>");

      String[] attributeNames = set.getAttributeNames();
      Object[][] attributeValues = set.getAttributeValues();
      String[] widths = set.getWidths();
      boolean[] escapeContents = set.getEscapeContents();

      // Without widths, every column gets a null width; null is also what other callers here pass
      // when a cell should have no width.
      if (widths == null) {
        widths = new String[attributeNames.length];
      }
      // Without per-column flags, every column is escaped.
      if (escapeContents == null) {
        escapeContents = new boolean[attributeNames.length];
        Arrays.fill(escapeContents, true);
      }

      writeSortableHTMLTableStart(writer, set.getName());

      // The super header row, if any, has to come before the column headers. The column header row
      // is then marked "sortheaderrow" because it is no longer the first row of the table.
      boolean usingSuperHeaders = writeSuperHeaders(set, writer);

      if (usingSuperHeaders) {
        writeDatabaseHeaderRowWithWidthsMarkedAsSortRow(writer, attributeNames, widths);
      } else {
        writeDatabaseHeaderRowWithWidths(writer, attributeNames, widths);
      }

      for (int j = 0; j < attributeValues.length; j++) {
        Object[] attributeValue = attributeValues[j];
        TableRenderUtil.printTableRowStart(writer);
        for (int k = 0; k < attributeValue.length; k++) {
          // Widths and escape flags are indexed by value column, so each row may hold no more
          // values than those arrays have entries.
          writeDatabaseCellWithWidth(writer, attributeValue[k], widths[k], escapeContents[k]);
        }
        TableRenderUtil.printTableRowEnd(writer);
      }
      TableRenderUtil.printTableEnd(writer);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Error rendering Database Parameters Info", e);
    }
  }

  private static boolean writeSuperHeaders(DatabaseParameterSet set, Writer writer) throws IOException {
    boolean usingSuperHeaders = false;
    String[] superHeaders = set.getSuperHeaders();
    int[] superHeaderSpanColumns = set.getSuperHeaderSpanColumns();
    // Super headers are used only when both arrays are non-empty. Matching lengths are checked
    // only when assertions are enabled; otherwise a shorter span array throws during the loop.
    if (superHeaders != null && superHeaders.length > 0 && superHeaderSpanColumns != null && superHeaderSpanColumns.length > 0) {
      assert (superHeaders.length == superHeaderSpanColumns.length) : "Invalid super headers passed.";
      usingSuperHeaders = true;
      writeHeadersWithSpans(writer, superHeaders, superHeaderSpanColumns, null);
    }
    return usingSuperHeaders;
  }

  @Deprecated
  public static void writeHeadersWithSpans(Writer writer, String[] headers, int[] spanColumns, String styleClass) throws IOException {
    TableRenderUtil.printTableRowStart(writer);
    for (int i = 0; i < headers.length; i++) {
      String superHeader = headers[i];
      int superHeaderSpanColumn = spanColumns[i];
      // Without a style class, the cell is centered and top-aligned. With one, alignment is left
      // to the class.
      if (styleClass == null) {
        TableRenderUtil.printTableHeaderCellStart(writer, superHeaderSpanColumn, null, null, "top", Alignment.CENTER, false);
      } else {
        TableRenderUtil.printTableHeaderCellStart(writer, superHeaderSpanColumn, styleClass, null, null, null, false);
      }
      writer.write(HTMLRenderUtil.escape(superHeader));
      TableRenderUtil.printTableHeaderCellEnd(writer);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  @Deprecated
  public static void writeHeadersWithStyleClass(Writer writer, String[] headers, String styleClass) throws IOException {
    TableRenderUtil.printTableRowStart(writer);
    for (int i = 0; i < headers.length; i++) {
      String header = headers[i];
      TableRenderUtil.printTableHeaderCellStart(writer, 1, styleClass, null, null, null, false);
      writer.write(HTMLRenderUtil.escape(header));
      TableRenderUtil.printTableHeaderCellEnd(writer);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  /**
   * Everything under an existing target directory is deleted, not just earlier report files.
   */
  public static void createDirectory(String targetDirectory) {
    File rootDirectory = new File(targetDirectory);
    if (rootDirectory.exists()) {
      FileUtil.deleteDirectoryRecursively(rootDirectory);
    }
    //noinspection ResultOfMethodCallIgnored
    rootDirectory.mkdirs();
  }

  public static String escapeTextFileName(String fileName) {
    // Both separator kinds are flattened so the name stays a single file inside the report
    // directory, and ".txt" is always appended. For example, "logs/db.out" becomes
    // "logs_db.out.txt".
    return fileName.replace('/', '_').replace('\\', '_') + ".txt";
  }
}
