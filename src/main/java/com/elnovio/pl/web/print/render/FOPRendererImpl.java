/*
 * Turns each print call into a piece of print markup by running a named template. Each public
 * method picks a template key from PrintTemplateKeys and may build a PrintTemplateParameterSet
 * from its arguments. It then goes through the renderTemplate overloads, which fetch the Template
 * from PrintTemplateHelper and add symbols to it. The symbols are the print settings, the html and
 * escape helpers, the call's parameters and finally the user render parameters from the print
 * settings. The executed result is written to the renderer's writer. Callers must pair each start
 * call with its end call in nested order, because every call writes only its own fragment.
 */
package com.elnovio.pl.web.print.render;

import com.elnovio.pl.system.gosu.util.Template;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.print.HTMLProcessor;
import com.elnovio.pl.web.print.PrintPageInfo;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.util.PrintTemplateHelper;
import com.elnovio.pl.web.print.util.PrintTemplateKeys;
import com.elnovio.pl.web.render.html.WebImage;

import gw.api.locale.DisplayKey;
import gw.api.print.PrintSettings;
import gw.api.print.PrintTemplateParameter;
import gw.api.print.PrintTemplateParameterSet;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class FOPRendererImpl extends FOPRenderer {

  /**
   * Symbol names that the templates use to read each call's values. SYMBOL_TITLE serves as a
   * string in printTitle and printCardTitle, and as a boolean row flag in printListViewRowStart.
   */
  private static final String SYMBOL_SETTINGS = "settings";
  private static final String SYMBOL_TITLE = "title";
  private static final String SYMBOL_SPACEAFTER = "spaceAfter";
  private static final String SYMBOL_BOLD = "bold";
  private static final String SYMBOL_LABEL = "label";
  private static final String SYMBOL_HEADER_CELL_ALIGN = "headerCellAlign";
  private static final String SYMBOL_PAGEINFO = "pageInfo";
  private static final String SYMBOL_MESSAGE = "message";
  private static final String SYMBOL_ALIGNMENT = "alignment";
  private static final String SYMBOL_HEADER = "header";
  private static final String SYMBOL_SUBHEADER = "subheader";
  private static final String SYMBOL_EVEN = "even";
  private static final String SYMBOL_COLOR = "color";
  private static final String SYMBOL_EMBEDDED = "embedded";
  private static final String SYMBOL_COLSPAN = "colspan";
  private static final String SYMBOL_OPTIONICON = "optionIcon";
  private static final String SYMBOL_OPTIONLABEL = "optionLabel";
  private static final String SYMBOL_ORGLABEL = "orgLabel";
  private static final String SYMBOL_IMAGE_PATH = "imagepath";
  
  public FOPRendererImpl( PrintContext context, Writer writer ) {
    super( context, writer );
  }

  @Override
  public void printRootStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_ROOT_START );
  }

  @Override
  public void printRootEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_ROOT_END );
  }

  @Override
  public void printPageSequenceStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_SEQUENCE_START );
  }

  @Override
  public void printPageSequenceEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_SEQUENCE_END );
  }

  @Override
  public void printLabel(String label) throws IOException {
    // The label is XML-escaped before it reaches the template, so characters such as '<' or '&' in
    // the text do not break the generated markup.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_LABEL, StringUtil.escapeForXML( label ) );
    renderTemplate( PrintTemplateKeys.PRINT_NVV_LABEL, params );
  }

  @Override
  public void printPageHeaderStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_HEADER_START );
  }

  @Override
  public void printPageHeaderCellStart(String align) throws IOException {
    // The alignment string is passed as given, without escaping, and the template reads it as
    // headerCellAlign.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_HEADER_CELL_ALIGN, align );
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_HEADER_CELL_START, params );
  }

  @Override
  public void printPageHeaderCellEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_HEADER_CELL_END );
  }

  @Override
  public void printPageHeaderEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_HEADER_END );
  }

  @Override
  public void printPageFooter() throws IOException {
    // A fresh PrintPageInfo is built for each footer. It is registered with its type from
    // TypeSystem so that the template can use its members.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .add( new PrintTemplateParameter( SYMBOL_PAGEINFO, new PrintPageInfo(), TypeSystem.get( PrintPageInfo.class ) ) );
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_FOOTER, params );
  }

  @Override
  public void printPageSequenceBodyStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_SEQUENCE_BODY_START );
  }

  @Override
  public void printPageSequenceBodyEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_PAGE_SEQUENCE_BODY_END );

  }

  @Override
  public void printListViewRowEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_LV_ROW_END );
  }

  @Override
  public void printListViewRowStart(boolean isEven, ListViewPrintUtils.RowStyle rowStyle) throws IOException {
    // Each of the three style flags is true only for its own RowStyle, so at most one is true. For
    // example, SUBHEADER gives header=false, subheader=true, title=false. Any other style leaves
    // all three false, and only the even flag then varies.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .addBoolean( SYMBOL_HEADER, rowStyle == ListViewPrintUtils.RowStyle.HEADER )
      .addBoolean( SYMBOL_SUBHEADER, rowStyle == ListViewPrintUtils.RowStyle.SUBHEADER )
      .addBoolean( SYMBOL_TITLE, rowStyle == ListViewPrintUtils.RowStyle.TITLE )
      .addBoolean( SYMBOL_EVEN, isEven );
    renderTemplate( PrintTemplateKeys.PRINT_LV_ROW_START, params );
  }

  @Override
  public void printListViewStart(PrintTemplateParameterSet params) throws IOException {
    // The caller builds the parameter set, and it goes to the template unchanged.
    renderTemplate( PrintTemplateKeys.PRINT_LV_START, params );
  }

  @Override
  public void printListViewEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_LV_END );
  }

  @Override
  public void printMessage(String message) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_MESSAGE, StringUtil.escapeForXML( message ) );
    renderTemplate( PrintTemplateKeys.PRINT_MESSAGE, params );
  }

  @Override
  public void printDetailViewItemStart(boolean isBold, String label) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addBoolean( SYMBOL_BOLD, isBold ).addString( SYMBOL_LABEL, StringUtil.escapeForXML( label ) );
    renderTemplate( PrintTemplateKeys.PRINT_DV_ITEM_START, params );
  }

  @Override
  public void printDetailViewListViewItemStart(boolean isBold, String label) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addBoolean( SYMBOL_BOLD, isBold ).addString( SYMBOL_LABEL, StringUtil.escapeForXML( label ) );
    renderTemplate( PrintTemplateKeys.PRINT_DV_LV_ITEM_START, params );
  }

  @Override
  public void printDetailViewDivider() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_DV_DIVIDER );
  }

  @Override
  public void printDetailViewItemEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_DV_ITEM_END );
  }

  @Override
  public void printListViewCellStart(String color, boolean isBold, WidgetAlignment alignment) throws IOException {
    // A null or empty color becomes null, so the template sees one "no color" value: "" becomes
    // null and "red" stays "red". The alignment is passed as a typed object rather than a string.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .addBoolean( SYMBOL_BOLD, isBold )
      .addString( SYMBOL_COLOR, !StringUtils.isEmpty( color ) ? color : null )
      .add( new PrintTemplateParameter( SYMBOL_ALIGNMENT, alignment, TypeSystem.get( WidgetAlignment.class ) ) );
    renderTemplate( PrintTemplateKeys.PRINT_LV_CELL_START, params );
  }

  @Override
  public void printListViewCellEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_LV_CELL_END );
  }

  @Override
  public void printNameValueViewItemStart(boolean isEmbedded) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addBoolean( SYMBOL_EMBEDDED, isEmbedded );
    renderTemplate( PrintTemplateKeys.PRINT_NVV_START, params );
  }

  @Override
  public void printNameValueViewItemEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_NVV_END );
  }

  @Override
  public void printTitle(String title, boolean spaceAfter) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .addString( SYMBOL_TITLE, StringUtil.escapeForXML( title ) )
      .addBoolean( SYMBOL_SPACEAFTER, spaceAfter );
    renderTemplate( PrintTemplateKeys.PRINT_TITLE, params );
  }

  @Override
  public void printToolbarStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TOOLBAR_START );
  }

  @Override
  public void printToolbarEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TOOLBAR_END );
  }

  @Override
  public void printCardTitle(String title) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_TITLE, StringUtil.escapeForXML( title ) );
    renderTemplate( PrintTemplateKeys.PRINT_CARD_TITLE, params );
  }

  @Override
  public void printCheckBoxGroupStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_CHECKBOX_GROUP_START );
  }

  @Override
  public void printCheckBoxGroupItem( String label, WebImage icon ) throws IOException {
    // The icon is resolved to a full resource URL, and a null icon gives null. A null or empty
    // label also becomes null. Otherwise the label is XML-escaped.
    String optionIcon = icon != null ? getFullResourceUrl( icon.getSource() ) : null;
    String optionLabel = !StringUtils.isEmpty( label ) ? StringUtil.escapeForXML( label ) : null;
    // An item with neither icon nor label writes no output at all, so a group can hold fewer items
    // than there were calls.
    if( optionIcon == null && optionLabel == null ) {
      return; // Nothing to print for this item
    }
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .addString( SYMBOL_OPTIONICON, optionIcon )
      .addString( SYMBOL_OPTIONLABEL, optionLabel );
    renderTemplate( PrintTemplateKeys.PRINT_CHECKBOX_GROUP_ITEM, params );
  }

  @Override
  public void printCheckBoxGroupEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_CHECKBOX_GROUP_END );
  }

  @Override
  public void printTreeNodeGroupStart(PrintTemplateParameterSet params) throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_GROUP_START, params );
  }

  @Override
  public void printTreeNodeUser(PrintTemplateParameterSet params) throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_USER, params );
  }

  @Override
  public void printTreeNodeGroupEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_GROUP_END );
  }

  @Override
  public void printTreeNodeOrganizationStart(String label) throws IOException {
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_ORGLABEL, StringUtil.escapeForXML( label ) );
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_ORG_START, params );
  }

  @Override
  public void printTreeNodeOrganizationEnd() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_ORG_END );
  }

  @Override
  public void printTreeNodeUnassignedGroupStart() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_TREE_NODE_UNASSIGNED_GROUP );
  }

  @Override
  public void printImage(WebImage image) throws IOException {
    // The image must be non-null, because its source is read directly. Its path is resolved to a
    // full resource URL before the template sees it.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet().addString( SYMBOL_IMAGE_PATH, getFullResourceUrl( image.getSource() ) );
    renderTemplate( PrintTemplateKeys.PRINT_IMAGE, params );
  }

  @Override
  public void printExtraSpacingBetweenSections() throws IOException {
    renderTemplate( PrintTemplateKeys.PRINT_SECTION_PADDING );
  }

  @Override
  public void printListViewTruncationMessage(int cellsPerRow, int printableListSize, int fullListSize) throws IOException {
    // The localized message is formatted with the printable count and the full count, for example
    // 50 shown of 120.
    String message = DisplayKey.get( "Java.Print.ListViewTruncated", printableListSize, fullListSize );
    // cellsPerRow is turned into a string for colspan, so a value of 5 becomes "5" and the message
    // row spans all five cells of the list view.
    PrintTemplateParameterSet params = new PrintTemplateParameterSet()
      .addString( SYMBOL_COLSPAN, String.valueOf( cellsPerRow ) )
      .addString( SYMBOL_MESSAGE, message );
    renderTemplate( PrintTemplateKeys.PRINT_LV_TRUNCATED, params );
  }

  @Override
  public void printNote(PrintTemplateParameterSet params) throws IOException {
    // Each note is wrapped in its own notes start and end templates, so consecutive printNote
    // calls give separate note containers.
    renderTemplate( PrintTemplateKeys.PRINT_NOTES_START );
    renderTemplate( PrintTemplateKeys.PRINT_NOTE, params );
    renderTemplate( PrintTemplateKeys.PRINT_NOTES_END );
  }

  /**
   * Used by calls with no parameters. It passes null so that renderTemplate skips the
   * call-specific parameters.
   */
  private void renderTemplate(PrintTemplateKeys.PrintTemplateKey templateKey) throws IOException {
    renderTemplate( PrintTemplateHelper.getTemplate( templateKey ), null );
  }

  /**
   * Resolves the key to its Template through PrintTemplateHelper and passes the caller's
   * parameters along.
   */
  private void renderTemplate(PrintTemplateKeys.PrintTemplateKey templateKey, PrintTemplateParameterSet params) throws IOException {
    renderTemplate( PrintTemplateHelper.getTemplate( (templateKey) ), params );
  }

  /**
   * Every fragment goes through here, and the order is fixed. First come settings, then the html
   * and escape helpers, then the call's parameters. The user render parameters from the print
   * settings come last, and each user parameter is registered by its own id. The template is
   * executed only after all symbols are added, so that it can refer to any of them.
   */
  private void renderTemplate(final Template template, PrintTemplateParameterSet params) throws IOException {
    // Settings are added first, so that every template can read the current PrintSettings whatever
    // the call.
    addOmnipresentParameters( template );

    // Both helpers are added on every render under the fixed names "html" and "escape", each with
    // its type from TypeSystem.
    template.addSymbol( "html", TypeSystem.get( HTMLProcessor.class ), HTMLProcessor.INSTANCE );
    template.addSymbol( "escape", TypeSystem.get( PrintTemplateHelper.Escape.class ), PrintTemplateHelper.ESCAPE );

    // The null check covers the key-only overload, which passes null.
    if( params != null ) {
      addParameters( template, params );
    }

    // Add any user defined run-time parameters.
    addParameters( template, getPrintContext().getPrintSettings().getUserRenderParameters().values() );

    // The execution result is turned into a string and written in one call. Nothing is written to
    // the writer before the template has run.
    getWriter().write( template.execute().toString() );
  }

  /**
   * Registers the PrintSettings from the print context under "settings", together with its
   * TypeSystem type.
   */
  private void addOmnipresentParameters(final Template template) {
    template.addSymbol( SYMBOL_SETTINGS, TypeSystem.get( PrintSettings.class), getPrintContext().getPrintSettings() );
  }

  /**
   * Registers each parameter under its own id, with its declared type and value, in the order the
   * iterable gives them.
   */
  private void addParameters(final Template template, final Iterable<PrintTemplateParameter> params) {
    for( PrintTemplateParameter p : (params) ) {
      template.addSymbol( p.getId(), p.getType(), p.getValue() );
    }
  }
}
