/*
 * Abstract base for renderers that write print output as XML-based markup, holding the writer
 * given to the constructor through AbstractPrintRenderer. Subclasses implement the abstract hooks,
 * most of them in Start/End pairs, covering the page root and sequences, headers and footers, list
 * views, detail views, name-value items, toolbars, checkbox groups and tree nodes. The two
 * concrete output methods differ only in escaping: print escapes text for XML and skips empty
 * input, while write passes markup through unchanged.
 */
package com.elnovio.pl.web.print.render;

import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.render.html.WebImage;

import gw.api.print.PrintTemplateParameterSet;
import gw.api.web.WebUtil;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public abstract class FOPRenderer extends AbstractPrintRenderer
{
  /**
   * The context and writer are passed unchanged to AbstractPrintRenderer.
   */
  public FOPRenderer(PrintContext context, Writer writer) {super( context, writer );}
  abstract public void printRootStart() throws IOException;
  abstract public void printRootEnd() throws IOException;
  abstract public void printPageSequenceStart() throws IOException;
  abstract public void printPageSequenceEnd() throws IOException;
  /**
   * disWidget is passed as given; its form is left to each subclass.
   */
  abstract public void printLabel(String disWidget) throws IOException;
  abstract public void printPageHeaderStart() throws IOException;
  abstract public void printPageHeaderCellStart(String sTitle) throws IOException;
  abstract public void printPageHeaderCellEnd() throws IOException;
  abstract public void printPageHeaderEnd() throws IOException;
  abstract public void printPageFooter() throws IOException;
  abstract public void printPageSequenceBodyStart() throws IOException;
  abstract public void printPageSequenceBodyEnd() throws IOException;

  //Start of List-View Control
  abstract public void printListViewRowEnd() throws IOException;
  /**
   * bHeaderRow separates header rows from data rows, and rowStyle carries the styling choice from
   * ListViewPrintUtils.
   */
  abstract public void printListViewRowStart( boolean bHeaderRow, ListViewPrintUtils.RowStyle rowStyle) throws IOException;
  abstract public void printListViewEnd() throws IOException;

  abstract public void printMessage( String message ) throws IOException;

  //Start Detail-View Control
  abstract public void printDetailViewItemStart(boolean bIsHeaderItem, String sTitle) throws IOException;
  abstract public void printDetailViewListViewItemStart(boolean bIsHeaderItem, String sTitle) throws IOException;
  abstract public void printDetailViewDivider() throws IOException;
  abstract public void printDetailViewItemEnd() throws IOException;

  /**
   * The cell value arrives as a raw string, so an implementation that emits it through print gets
   * XML escaping.
   */
  abstract public void printListViewCellStart( String value, boolean bIsHeader, WidgetAlignment alignment ) throws IOException;
  abstract public void printListViewCellEnd() throws IOException;

  /**
   * The flag lets the implementation add a line break after the item.
   */
  abstract public void printNameValueViewItemStart( boolean hasLineBreakAfter ) throws IOException;
  abstract public void printNameValueViewItemEnd() throws IOException;

  abstract public void printTitle(String sTitle, boolean titleBar) throws IOException;
  abstract public void printToolbarStart() throws IOException;
  abstract public void printToolbarEnd() throws IOException;
  abstract public void printCardTitle(String sTitle) throws IOException;
  abstract public void printCheckBoxGroupStart() throws IOException;
  /**
   * Each item carries both its title and an image.
   */
  abstract public void printCheckBoxGroupItem(String sTitle, WebImage img) throws IOException;
  abstract public void printCheckBoxGroupEnd() throws IOException;

  abstract public void printTreeNodeGroupEnd() throws IOException;
  abstract public void printTreeNodeOrganizationStart( String title ) throws IOException;
  abstract public void printTreeNodeOrganizationEnd() throws IOException;
  abstract public void printTreeNodeUnassignedGroupStart() throws IOException;

  /**
   * These hooks take a PrintTemplateParameterSet instead of separate arguments.
   */
  abstract public void printListViewStart(PrintTemplateParameterSet parameters) throws IOException;
  abstract public void printTreeNodeGroupStart(PrintTemplateParameterSet parameters) throws IOException;
  abstract public void printTreeNodeUser(PrintTemplateParameterSet parameters) throws IOException;
  abstract public void printNote(PrintTemplateParameterSet parameters) throws IOException;
  abstract public void printImage(WebImage img) throws IOException;
  abstract public void printExtraSpacingBetweenSections() throws IOException;
  /**
   * Receives the count of printed rows, the total row count and the row maximum, so the message
   * can report all three.
   */
  abstract public void printListViewTruncationMessage( int printedRows, int totalRows, int rowMax ) throws IOException;

  public void print( String value ) throws IOException
  {
    // StringUtils.isEmpty is true for both null and "", so neither writes anything.
    if (!StringUtils.isEmpty( value ))
    {
      // Characters with XML meaning are escaped so plain text cannot break the surrounding markup.
      write( StringUtil.escapeForXML( value ));
    }
  }

  /**
   * Nothing is escaped here, so callers must pass text that is already valid markup.
   */
  public void write( String value ) throws IOException
  {
    getWriter().write( value );
  }

  public static String getFullResourceUrl( String resourcePath )
  {
    // The resources path and resourcePath are joined with one inserted slash, e.g. "/res" and
    // "img/a.png" give "/res/img/a.png".
    return WebUtil.getResourcesPath() + "/" + resourcePath;
  }
}
