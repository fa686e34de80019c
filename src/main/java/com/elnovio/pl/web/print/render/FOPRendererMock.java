/*
 * Writes a short fixed tag to the writer for each print call, with no templates involved, so that
 * the order and nesting of calls can be read back as plain text. Start and end calls write
 * matching open and close tags, and some argument values are written as attributes. String
 * arguments are joined in as they are, without escaping, and several arguments are ignored. The
 * tree-node methods read their values out of the parameter set through getParameter.
 */
package com.elnovio.pl.web.print.render;

import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.render.html.WebImage;

import entity.Group;

import gw.api.print.PrintTemplateParameter;
import gw.api.print.PrintTemplateParameterSet;
import gw.api.print.PrintUserTreeNode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class FOPRendererMock extends FOPRenderer {

  public FOPRendererMock( PrintContext context, Writer writer ) {
    super( context, writer );
  }

  /**
   * Uses a new StringWriter, so the output builds up in memory rather than going to an outside
   * stream.
   */
  public FOPRendererMock( PrintContext context ) {
    super( context, new StringWriter() );
  }

  @Override
  public void printRootStart() throws IOException {
    getWriter().write( "<r>" );
  }

  @Override
  public void printRootEnd() throws IOException {
    getWriter().write( "</r>" );
  }

  @Override
  public void printPageSequenceStart() throws IOException {
    getWriter().write( "<ps>" );
  }

  @Override
  public void printPageSequenceEnd() throws IOException {
    getWriter().write( "</ps>" );
  }

  @Override
  public void printLabel(String label) throws IOException {
    getWriter().write( "<l label='" + label + "'/>" );
  }

  @Override
  public void printPageHeaderStart() throws IOException {
    getWriter().write( "<ph>" );
  }

  @Override
  public void printPageHeaderCellStart(String align) throws IOException {
    getWriter().write( "<phc align='" + align + "'>" );
  }

  @Override
  public void printPageHeaderCellEnd() throws IOException {
    getWriter().write( "</phc>" );
  }

  @Override
  public void printPageHeaderEnd() throws IOException {
    getWriter().write( "</ph>" );
  }

  @Override
  public void printPageFooter() throws IOException {
    getWriter().write( "<pf/>" );
  }

  @Override
  public void printPageSequenceBodyStart() throws IOException {
    getWriter().write( "<psb>" );
  }

  @Override
  public void printPageSequenceBodyEnd() throws IOException {
    getWriter().write( "</psb>" );
  }

  @Override
  public void printListViewRowEnd() throws IOException {
    getWriter().write( "</lvr>" );
  }

  @Override
  public void printListViewRowStart(boolean isEven, ListViewPrintUtils.RowStyle rowStyle) throws IOException {
    // Only isEven is written. rowStyle does not affect the output.
    getWriter().write( "<lvr isEven='" + isEven + "'>" );
  }

  @Override
  public void printListViewEnd() throws IOException {
    getWriter().write( "</lv>" );
  }

  @Override
  public void printMessage(String message) throws IOException {
    getWriter().write( "<m message='" + message + "'/>" );
  }

  @Override
  public void printDetailViewItemStart(boolean isBold, String label) throws IOException {
    getWriter().write( "<dvi isBold='" + isBold + "' label='" + label + "'>" );
  }

  @Override
  public void printDetailViewListViewItemStart(boolean isBold, String label) throws IOException {
    getWriter().write( "<dvi lvi='true' isBold='" + isBold + "' label='" + label + "'>" );
  }

  @Override
  public void printDetailViewDivider() throws IOException {
    getWriter().write( "<dvd/>" );
  }

  @Override
  public void printDetailViewItemEnd() throws IOException {
    getWriter().write( "</dvi>" );
  }

  @Override
  public void printListViewCellStart(String color, boolean isBold, WidgetAlignment alignment) throws IOException {
    // The color attribute is left out only when color is null. An empty string still gives
    // color=''. The alignment is written through its toString.
    getWriter().write( "<lvc " + (color != null ? "color='" + color + "' " : "") + "isBold='" + isBold + "' align='" + alignment + "'>" );
  }

  @Override
  public void printListViewCellEnd() throws IOException {
    getWriter().write( "</lvc>" );
  }

  @Override
  public void printNameValueViewItemStart(boolean isEmbedded) throws IOException {
    // isEmbedded is ignored, and every name-value item writes the same tag.
    getWriter().write( "<nvvi>" );
  }

  @Override
  public void printNameValueViewItemEnd() throws IOException {
    getWriter().write( "</nvvi>" );
  }

  @Override
  public void printTitle(String title, boolean spaceAfter) throws IOException {
    getWriter().write( "<t title='" + title + "' spaceAfter='" + spaceAfter + "' />" );
  }

  @Override
  public void printToolbarStart() throws IOException {
    getWriter().write( "<ts>" );
  }

  @Override
  public void printToolbarEnd() throws IOException {
    getWriter().write( "</ts>" );
  }

  @Override
  public void printCardTitle(String title) throws IOException {
    getWriter().write( "<ct title='" + title + "'/>" );
  }

  @Override
  public void printCheckBoxGroupStart() throws IOException {
    getWriter().write( "<cbgs>" );
  }

  @Override
  public void printCheckBoxGroupItem( String label, WebImage optionIcon ) throws IOException {
    // A null label is written as the text null, by plain string joining. The icon attribute
    // appears only when an icon is given.
    getWriter().write( "<cbgi label='" + label + "'" + (optionIcon != null ? "icon='" + optionIcon.getSource() + "'" : "") +  "/>" );
  }

  @Override
  public void printCheckBoxGroupEnd() throws IOException {
    getWriter().write( "</cbgs>" );
  }

  @Override
  public void printTreeNodeGroupEnd() throws IOException {
    getWriter().write( "</tng>" );
  }

  @Override
  public void printTreeNodeUnassignedGroupStart() throws IOException {
    getWriter().write( "<tnuag>" );
  }

  @Override
  public void printImage(WebImage image) throws IOException {
    getWriter().write( "<img src='" + image.getSource() + "'/>" );
  }

  @Override
  public void printExtraSpacingBetweenSections() throws IOException {
    getWriter().write( "<gap/>" );
  }

  @Override
  public void printTreeNodeOrganizationStart(String label) throws IOException {
    // The label is written as text right after the opening tag, through the inherited write method
    // rather than getWriter.
    write( "<tno>" + label );
  }

  @Override
  public void printTreeNodeOrganizationEnd() throws IOException {
    write( "</tno>" );
  }

  @Override
  public void printListViewTruncationMessage(int cellsPerRow, int printableListSize, int fullListSize) throws IOException {
    // Only a marker is written. The column count and list sizes are not recorded.
    getWriter().write( "<dvitrunc/>" );
  }

  @Override
  public void printListViewStart(PrintTemplateParameterSet params) throws IOException {
    getWriter().write( "<lv>" );
  }

  @Override
  public void printTreeNodeGroupStart(PrintTemplateParameterSet params) throws IOException {
    // Expects a parameter with id "group" holding a Group. If none is present, getParameter
    // returns null and the following line throws NullPointerException.
    Group group = (Group)getParameter( params, "group" );
    // The tng element stays open until printTreeNodeGroupEnd writes its closing tag.
    getWriter().write( "<tng><id>" + group.getDisplayName() + "</id>" );

  }

  @Override
  public void printTreeNodeUser(PrintTemplateParameterSet params) throws IOException {
    // Expects a "node" parameter of type PrintUserTreeNode. The user name is reached through the
    // node's user and credential.
    PrintUserTreeNode node = (PrintUserTreeNode)getParameter( params, "node" );
    getWriter().write( "<tnu><id>" + node.getUser().getCredential().getUserName() + "</id></tnu>");
  }

  /**
   * Notes write nothing, so they leave no trace in the output.
   */
  @Override
  public void printNote(PrintTemplateParameterSet params) throws IOException {
  }

  /**
   * Searches the set from the start and returns the value of the first parameter whose id matches,
   * so a repeated id resolves to its first entry. It returns null when no id matches.
   */
  protected Object getParameter( PrintTemplateParameterSet params, String id ) {
    for( PrintTemplateParameter param : params ) {
      if( param.getId().equals( id )) {
        return param.getValue();
      }
    }
    return null;
  }

}
