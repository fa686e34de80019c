/*
 * Renders a list header cell whose children, except the filter widget, are rendered. The cell is
 * tagged with an index taken from the enclosing iterator header renderer, and CSS classes mark
 * implicit header cells and required columns. Implicit header cells switch to their own template.
 * Min and max widths go on the table cell only in the cell-growth row, while the width always goes
 * on the inner cell.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorHeaderWidgetRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowIteratorWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.Optional;
import java.util.function.Predicate;

public class HeaderCellWidgetRenderer<T extends HeaderCellWidget<?>>
  extends CellWidgetRenderer<T>
  implements IStyleContainerRenderer
{
  /**
   * Suffix stripped from the header cell id to get the column id that is checked for being
   * required.
   */
  private static final String HEADER_CELL_ID_SUFFIX = "Header_Cell";

  public HeaderCellWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate()
  {
    // The filter widget is skipped here; the value widget's renderer reads it through the header
    // cell instead.
    return w -> w != getWidget().getFilterValueWidget();
  }

  @Override
  public boolean allowsChildRenderersToShowTooltips()
  {
    return true;
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );

    // Each call asks the enclosing iterator header renderer for its next cell index. No attribute
    // is added when there is no such renderer or it returns no index.
    getContext()
      .findEnclosingRenderer( IteratorHeaderWidgetRenderer.class )
      .flatMap( IteratorHeaderWidgetRenderer::nextCellIndex )
      .ifPresent( i -> attrBuilder.addAttribute( "data-gw-cellindex", String.valueOf( i ) ) );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // Only implicit header cells get a type class, formed by appending the type to the class
    // prefix.
    getWidget().getImplicitCellType().ifPresent( type -> cssBuilder.addClass( "gw-ImplicitHeader--" + type ) );
    cssBuilder.addConditionalClass( shouldDisplayRequired( getContext() ), "gw-required" );
  }

  private boolean isImplicitHeaderCell()
  {
    return getWidget().getImplicitCellType().isPresent();
  }

  @Override
  protected String getTemplatePath()
  {
    if( isImplicitHeaderCell() )
    {
      return "listview/ImplicitHeaderCellWidgetTemplate";
    }
    else
    {
      return super.getTemplatePath();
    }
  }

  @Override
  public String getContentStylingTag()
  {
    return "HeaderCellWidget";
  }

  @Override
  protected HtmlStyleBuilder buildStylesForCellTd( HtmlStyleBuilder styleBuilder )
  {
    // Min and max width limits apply only when the cell's row is the cell-growth row.
    if( getWidget().getRow().isCellGrowthRow() ) {
      styleBuilder.addOptionalStyle( "min-width", getWidget().getMinWidth() )
                  .addOptionalStyle( "max-width", getWidget().getMaxWidth() );
    }

    return styleBuilder;
  }

  @Override
  protected HtmlStyleBuilder buildStylesForInnerCell( HtmlStyleBuilder styleBuilder )
  {
    styleBuilder.addOptionalStyle( "width", getWidget().getWidth() );
    return styleBuilder;
  }

  /**
   * Required only when the cell is inside a row iterator, has an id, and the enclosing row
   * iterator renderer's header row info marks that column as required.
   */
  private boolean shouldDisplayRequired( RenderContext context )
  {
    RowIteratorWidget rowIterator = PCFElementFindUtil.findAncestorByClass( getWidget(),
                                                                            PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    if( rowIterator == null )
    {
      return false;
    }

    Optional<RowIteratorWidgetRenderer> iteratorWidgetRenderer =
      context.findEnclosingRenderer( RowIteratorWidgetRenderer.class );
    String id = getWidget().getId();
    if( id == null )
    {
      return false;
    }
    // For example, the id "NameHeader_Cell" gives "Name"; an id without the suffix is used as it
    // is.
    String cellId = id.endsWith( HEADER_CELL_ID_SUFFIX )
                    ? id.substring( 0, id.length() - HEADER_CELL_ID_SUFFIX.length() )
                    : id;
    return iteratorWidgetRenderer
      .map( iter -> iter.getHeaderRowInfo().isColumnRequired( cellId ) )
      .orElse( false );
  }
}
