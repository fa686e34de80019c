/*
 * Renders one list-view cell through a template, reading the cell's grow share and whether it is a
 * hidden implicit cell from the enclosing list-view renderer once, at construction. The outer cell
 * element gets CSS classes, a colspan attribute and height and min/max-width styles. The inner
 * element's classes, width and height limits, and a flag for cells with several pieces of content,
 * go into the template model. A cell with a required, editable value widget reports that widget's
 * id to the enclosing row iterator's header info while it is being constructed. Size styles from
 * the config are turned off, so the cell's own size methods supply them instead.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.listview.ListViewWidgetRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class CellWidgetRenderer<T extends CellWidget<?>> extends TemplateBasedWidgetRenderer<T>
  implements IStyleContainerRenderer
{
  /**
   * Percent width given to growing cells, taken from the enclosing list view; for example 25.0
   * produces the style width: 25.0%.
   */
  private final float _growPercent;
  private final boolean _isExpansionCell;
  private final boolean _isHiddenImplicitCell;
  
  /**
   * The render context must supply an enclosing ListViewWidgetRenderer, because its grow percent
   * and implicit-cell check are read here with no fallback.
   */
  public CellWidgetRenderer( RenderContext c, T widget ) {
    super( c, widget );
  
    ListViewWidgetRenderer<?> enclosingRenderer = c.getEnclosingRenderer( ListViewWidgetRenderer.class );
    _growPercent = enclosingRenderer.getCellGrowPercent();

    _isExpansionCell = getWidget().isRowExpansionCell();
    // This must be set before the check below, because hasVisibleContent reads it and a hidden
    // implicit cell must never mark its column as required.
    _isHiddenImplicitCell = enclosingRenderer.isHiddenImplicitCell( widget );
    // Let the enclosing row iterator know that this column holds a required editable value
    if( !_isHiddenImplicitCell && hasVisibleContent() && widget.getValueWidget() != null && widget.isEditable( null )
        && widget.getValueWidget().isRequired() ) {
      // When no row iterator encloses the cell, the Optional is empty and nothing is marked.
      c.findEnclosingRenderer( RowIteratorWidgetRenderer.class )
        .ifPresent( r -> r.getHeaderRowInfo().markCellValueAsRequired(
          widget.getValueWidget().getId() ) );
    }
  }

  /**
   * Counting visible children is skipped when the cell has at most one child. For example, three
   * children with two visible gives true, and three children with one visible gives false.
   */
  protected boolean hasMoreThanOneVisibleChild()
  {
    if( getWidget().getNumChildren() <= 1 )
    {
      return false;
    }

    return getWidget().getNumVisibleChildren() > 1;
  }

  @Override
  protected String getTemplatePath()
  {
    return "listview/CellWidgetTemplate";
  }

  @Override
  public String getContentStylingTag() {
    return "CellWidget";
  }

  @Override
  public boolean hasVisibleContent() {
    // A hidden implicit cell reports no visible content even when the superclass would report
    // some.
    return super.hasVisibleContent() && !_isHiddenImplicitCell;
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );

    CellWidget cell = getWidget();
    cssBuilder.addConditionalClass( cell.isGrow(), "gw-cell-grow" )
      .addConditionalClass( cell.isWrap(), "gw-possibly-wrap-cell-contents" )
      .addClass( getAlignmentCssClass( cell.getAlign() ) )
      .addConditionalClass( cell.isBold(), "gw-bold" )
      .addConditionalClass( cell.isUseHeaderStyle(), "gw-header" )
      .addConditionalClass( _isExpansionCell, "gw-expansion-cell" )
      .addConditionalClass( cell.isFirstNonImplicitCell(), "gw-first-cell" )
      .addConditionalClass( cell.isLastNonImplicitCell(), "gw-last-cell" )
      .addConditionalClass( isRequiredSmartHeader( cell ), "gw-required");
    // Only cells that have an implicit type get this extra class, which is the type appended to
    // gw-impl-cell--.
    getWidget().getImplicitCellType().ifPresent( type -> cssBuilder.addClass("gw-impl-cell--" + type ) );
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.of( "wrapper/WrapperCell" );
  }

  @Override
  public Optional<String> getPlaceholderTemplateName() {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );
    CellWidget cell = getWidget();
    int colSpan = cell.getColSpan();
    // The attribute is written only for spans of two or more, so a span of 3 gives colspan="3" and
    // a span of 1 or 0 leaves it out.
    attrBuilder.addConditionalAttribute( colSpan >= 2, "colspan", String.valueOf(colSpan) );
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder ) {
    super.buildExtraElementStyles( styleBuilder );

    buildStylesForCellTd( styleBuilder );

    // Growing cells also get a percent width on the outer element, added after the height and
    // width limits.
    styleBuilder.addConditionalStyle( getWidget().isGrow(), "width", _growPercent + "%" );
  }

  /**
   * The template receives this as isMultipleContentCell. It is true for an expansion cell, or when
   * more than one child is visible.
   */
  protected boolean isMultipleContentCell() {
    return _isExpansionCell || hasMoreThanOneVisibleChild();
  }

  /**
   * The outer element carries height and horizontal limits, while buildStylesForInnerCell puts
   * width and vertical limits on the inner element.
   */
  protected HtmlStyleBuilder buildStylesForCellTd( HtmlStyleBuilder styleBuilder ) {
    T widget = getWidget();
    styleBuilder
      .addOptionalStyle( "height", widget.getHeight() )
      .addOptionalStyle( "min-width", widget.getMinWidth() )
      .addOptionalStyle( "max-width", widget.getMaxWidth() );
    return styleBuilder;
  }

  protected HtmlStyleBuilder buildStylesForInnerCell( HtmlStyleBuilder styleBuilder ) {
    T widget = getWidget();
    styleBuilder
    .addOptionalStyle( "width", widget.getWidth() )
    .addOptionalStyle( "min-height", widget.getMinHeight() )
    .addOptionalStyle( "max-height", widget.getMaxHeight() );
    return styleBuilder;
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel( model );
    // A new builder on each call. The inner element always gets gw-cell-inner, and expansion cells
    // also get the row-tree expansion class.
    final CssClassBuilder innerCellClassBuilder = new CssClassBuilder();
    innerCellClassBuilder.addClass( "gw-cell-inner" );
    innerCellClassBuilder.addConditionalClass( _isExpansionCell, "gw-rowtree-expansion-cell" );
    model
      .put( "innerCellClasses", innerCellClassBuilder )
      .put( "innerCellStyles", buildStylesForInnerCell( new HtmlStyleBuilder() ) )
      .put( "isMultipleContentCell", isMultipleContentCell() );
  }

  @Override
  public boolean allowsChildRenderersToShowTooltips()
  {
    // Child renderers may show tooltips only when the row renders as a smart header.
    return getWidget().getRow().isRenderAsSmartHeader();
  }

  /**
   * Both size flags return false, so the config's size values reach the page only through
   * buildStylesForCellTd and buildStylesForInnerCell.
   */
  @Override
  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  @Override
  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  /**
   * Unlike the check in the constructor, this ignores editability. It needs only a smart-header
   * row and a value widget that is required.
   */
  private boolean isRequiredSmartHeader(CellWidget cell) {
    return cell.getRow().isRenderAsSmartHeader() && cell.getValueWidget() != null && cell.getValueWidget().isRequired();
  }

}
