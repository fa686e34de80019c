/*
 * Renders a list-view header cell. The filter value widget is left out of the normal child pass.
 * The cell gets the ARIA columnheader role and an aria-sort taken from the sort direction of a
 * HeaderCellValueWidget child. It also gets a cell index from the enclosing iterator header
 * renderer and CSS classes for implicit header types and required columns. Width styles are split
 * between the td and the inner cell. Implicit header cells use their own template.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorHeaderWidgetRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowIteratorWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.function.Predicate;

public class HeaderCellWidgetRenderer <T extends HeaderCellWidget<?>> extends CellWidgetRenderer<T> implements IStyleTagRenderer {

  public HeaderCellWidgetRenderer(RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Compares by identity with the widget's filter child, so only that one child is skipped and
    // every other child renders as usual.
    return w -> w != getWidget().getFilterValueWidget();
  }

  @Override
  public boolean allowsChildRenderersToShowTooltips() {
    return true;
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // The data-gw-cellindex attribute is added only when an enclosing IteratorHeaderWidgetRenderer
    // exists and its nextCellIndex yields a value.
    getContext().findEnclosingRenderer(IteratorHeaderWidgetRenderer.class)
      .flatMap(IteratorHeaderWidgetRenderer::nextCellIndex)
      .ifPresent(i -> attrBuilder.addAttribute("data-gw-cellindex", String.valueOf(i)));
    HeaderCellValueWidget headerCell = getWidget().getChild(HeaderCellValueWidget.class);
    // aria-sort is only emitted for a sortable HeaderCellValueWidget child; other headers get no
    // sort attribute.
    if (headerCell != null && headerCell.isSortable()) {
      WidgetSortDirection sortDir = headerCell.getSortDirection();
      // A null direction is mapped to NULL, because switching on a null enum throws. NULL and any
      // other value add no aria-sort.
      switch(sortDir != null ? sortDir : WidgetSortDirection.NULL) {
      case DESCENDING:
        attrBuilder.addAttribute("aria-sort", "descending");
        break;
      case ASCENDING:
        attrBuilder.addAttribute("aria-sort", "ascending");
        break;
      default:
        break;
      }
    }
  }


  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The implicit type is appended to a fixed prefix, so type "X" yields the class
    // "gw-ImplicitHeader--X".
    getWidget().getImplicitCellType().ifPresent(type -> cssBuilder.addClass("gw-ImplicitHeader--" + type));
    cssBuilder.addConditionalClass(shouldDisplayRequired(getContext()), "gw-required");
  }

  private boolean isImplicitHeaderCell(){
    return getWidget().getImplicitCellType().isPresent();
  }

  @Override
  protected String getTemplatePath() {
    if (isImplicitHeaderCell()){
      return "listview/ImplicitHeaderCellWidgetTemplate";
    }

    return super.getTemplatePath();
  }
  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.columnheader);
  }

  @Override
  public String getContentStylingTag() {
    return "HeaderCellWidget";
  }

  @Override
  protected HtmlStyleBuilder buildStylesForCellTd(HtmlStyleBuilder styleBuilder) {
    // For growth rows, the min/max widths are set on the td
    if (getWidget().getRow().isCellGrowthRow()) {
      // min-width and max-width go on the td only for cell-growth rows. Width itself is always set
      // on the inner cell in buildStylesForInnerCell.
      styleBuilder.addOptionalStyle("min-width", getWidget().getMinWidth())
                  .addOptionalStyle("max-width", getWidget().getMaxWidth());
    }
    return styleBuilder;
  }

  @Override
  protected HtmlStyleBuilder buildStylesForInnerCell(HtmlStyleBuilder styleBuilder) {

    // The width is set on the inner cell rather than on the td
    styleBuilder.addOptionalStyle("width", getWidget().getWidth());

    return styleBuilder;
  }

  private boolean shouldDisplayRequired(RenderContext context) {
    // The required marker only applies inside a row iterator; a header without one is never marked
    // required.
    RowIteratorWidget rowIterator = PCFElementFindUtil.findAncestorByClass( getWidget(), PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    if( rowIterator == null ) {
      return false;
    }

    Optional<RowIteratorWidgetRenderer> iteratorWidgetRenderer = context.findEnclosingRenderer(RowIteratorWidgetRenderer.class);
    String id = getWidget().getId();

    if( id == null ) {
      return false;
    }

    // The header suffix is stripped to get the column id. For example "AmountHeader_Cell" becomes
    // "Amount", while an id without the suffix is used unchanged.
    String cellId = id.endsWith(HEADER_CELL_ID_SUFFIX) ? id.substring(0, id.length() - HEADER_CELL_ID_SUFFIX.length()) : id;
    // Returns false when no RowIteratorWidgetRenderer encloses this render; otherwise the header
    // row info decides by column id.
    return iteratorWidgetRenderer
      .map(iter -> iter.getHeaderRowInfo().isColumnRequired(cellId))
      .orElse(false);
  }

  private static final String HEADER_CELL_ID_SUFFIX = "Header_Cell";
}
