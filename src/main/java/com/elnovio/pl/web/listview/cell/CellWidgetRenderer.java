/*
 * Renders one list-view cell through a template. The constructor works out three things from the
 * enclosing list-view renderer: the percentage that a growing cell takes, whether the cell is a
 * hidden implicit cell, and whether dragging is offered. These cached values then feed the CSS
 * class, attribute and style builders and the template model that the base template renderer asks
 * for. Outer styles (height, min/max width, grow width) and inner-cell styles (width, min/max
 * height) are built separately, so the template can place them on different elements. The
 * constructor also reports required editable values to an enclosing row iterator's header row
 * info, when one exists.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.listview.ListViewWidgetRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

/**
 * Renderer for a cell widget.
 */
public class CellWidgetRenderer<T extends CellWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {
  private final boolean _isExpansionCell;
  private final boolean _isHiddenImplicitCell;
  /**
   * Percentage written as the inline width of every cell whose isGrow is true. It is read once
   * from the list view, so all grow cells in the list share it.
   */
  private final float _growPercent;
  private final boolean _allowsDragging;

  public CellWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // The constructor needs an enclosing ListViewWidgetRenderer, because the result is
    // dereferenced immediately for the grow percent and the implicit-cell check.
    ListViewWidgetRenderer<?> listViewWidgetRenderer = context.getEnclosingRenderer(ListViewWidgetRenderer.class);
    _growPercent = listViewWidgetRenderer.getCellGrowPercent();
    _isExpansionCell = getWidget().isRowExpansionCell();
    _isHiddenImplicitCell = listViewWidgetRenderer.isHiddenImplicitCell(widget);
    // hasVisibleContent reads _isHiddenImplicitCell, so that field must be assigned before this
    // check. The null test on the value widget comes before isEditable and isRequired so neither
    // is reached without a value widget.
    if(!_isHiddenImplicitCell && hasVisibleContent() && widget.getValueWidget() != null && widget.isEditable(null) && widget.getValueWidget().isRequired()) {
      // findEnclosingRenderer yields an Optional, so a cell outside any row iterator marks nothing
      // and carries on.
      context.findEnclosingRenderer(RowIteratorWidgetRenderer.class)
              .ifPresent(r -> r.getHeaderRowInfo().markCellValueAsRequired(widget.getValueWidget().getId()));
    }
    // Hidden implicit cells never allow dragging, whatever the list view's customization setting
    // says.
    _allowsDragging = _isHiddenImplicitCell
            ? false
            : listViewWidgetRenderer.allowsUserCustomization();
  }

  /**
   * Checks the cheap child count first; with 3 children of which 1 is visible, the result is still
   * false.
   */
  protected boolean hasMoreThanOneVisibleChild() {
    if (getWidget().getNumChildren() <= 1) {
      return false;
    }
    return getWidget().getNumVisibleChildren() > 1;
  }

  protected boolean allowsDragging() {
    return _allowsDragging;
  }

  @Override
  protected String getTemplatePath() {
    return "listview/CellWidgetTemplate";
  }

  @Override
  public String getContentStylingTag() {
    return "CellWidget";
  }

  @Override
  public boolean hasVisibleContent() {
    // A hidden implicit cell reports no visible content even when the base renderer would show it.
    return super.hasVisibleContent() && !_isHiddenImplicitCell;
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    CellWidget cell = getWidget();
    // The two alignment classes are always added, while the others depend on cell flags.
    // gw-required comes from isRequiredSmartHeader, not from the required marking done in the
    // constructor.
    cssBuilder.addConditionalClass(cell.isGrow(), "gw-cell-grow")
            .addConditionalClass(cell.isWrap(), "gw-possibly-wrap-cell-contents")
            .addClass(getAlignmentCssClass(cell.getAlign()))
            .addClass(getVerticalAlignmentCssClass(cell.getVerticalAlign()))
            .addConditionalClass(cell.isBold(), "gw-bold")
            .addConditionalClass(cell.isUseHeaderStyle(), "gw-header")
            .addConditionalClass(_isExpansionCell, "gw-expansion-cell")
            .addConditionalClass(cell.isFirstNonImplicitCell(), "gw-first-cell")
            .addConditionalClass(cell.isLastNonImplicitCell(), "gw-last-cell")
            .addConditionalClass(isRequiredSmartHeader(cell), "gw-required");
    // Only implicit cells get this class, formed by appending the type to gw-impl-cell--.
    getWidget().getImplicitCellType().ifPresent(type -> cssBuilder.addClass("gw-impl-cell--" + type));
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.of("wrapper/WrapperCell");
  }
  
  @Override
  public Optional<String> getPlaceholderTemplateName() {
    //never render a placeholder template for cells
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    CellWidget<?> cell = getWidget();
    int colSpan = cell.getColSpan();
    // colspan is written only for spans of 2 or more, so a span of 1 leaves the attribute out and
    // a span of 3 writes colspan="3".
    attrBuilder.addConditionalAttribute(colSpan >= 2, "colspan", String.valueOf(colSpan));
    // The flag is present only when the config asks for end-of-cell navigation and the cell is
    // editable.
    attrBuilder.addFlagAttribute("data-gw-endcellnav", getWidget().getConfig().isEndOfCellNav() && getWidget().isEditable(null));
  }

  @Override
  protected void buildExtraElementStyles(HtmlStyleBuilder styleBuilder) {
    super.buildExtraElementStyles(styleBuilder);
    buildStylesForCellTd(styleBuilder);
    // Float concatenation gives, for a grow percent of 25, the style width:25.0%.
    styleBuilder.addConditionalStyle(getWidget().isGrow(), "width", _growPercent + "%");
  }

  protected boolean isMultipleContentCell() {
    // An expansion cell counts as multiple-content even with a single visible child.
    return _isExpansionCell || hasMoreThanOneVisibleChild();
  }

  /**
   * Styles for the outer table cell. The builder is returned so callers can chain further styles.
   */
  protected HtmlStyleBuilder buildStylesForCellTd(HtmlStyleBuilder styleBuilder) {
    T widget = getWidget();
    styleBuilder
            .addOptionalStyle("height", widget.getHeight())
            .addOptionalStyle("min-width", widget.getMinWidth())
            .addOptionalStyle("max-width", widget.getMaxWidth());
    return styleBuilder;
  }

  /**
   * Styles for the inner cell element, placed in the model as innerCellStyles.
   */
  protected HtmlStyleBuilder buildStylesForInnerCell(HtmlStyleBuilder styleBuilder) {
    T widget = getWidget();
    styleBuilder
            .addOptionalStyle("width", widget.getWidth())
            .addOptionalStyle("min-height", widget.getMinHeight())
            .addOptionalStyle("max-height", widget.getMaxHeight());
    return styleBuilder;
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);

    // A fresh builder is made per model, so inner classes never mix with the outer element's
    // classes.
    CssClassBuilder innerCellClassBuilder = new CssClassBuilder();
    innerCellClassBuilder.addClass("gw-cell-inner");
    innerCellClassBuilder.addConditionalClass(_isExpansionCell, "gw-rowtree-expansion-cell");

    model.put("innerCellClasses", innerCellClassBuilder)
            .put("innerCellStyles", buildStylesForInnerCell(new HtmlStyleBuilder()))
            .put("isMultipleContentCell", isMultipleContentCell())
            .put("allowsDragging", allowsDragging());
  }

  @Override
  public boolean allowsChildRenderersToShowTooltips() {
    // Child renderers may show tooltips only when the cell's row renders as a smart header.
    return getWidget().getRow().isRenderAsSmartHeader();
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  /**
   * Height and width from config are not added as inline styles by the base renderer; sizing
   * instead comes from buildStylesForCellTd and buildStylesForInnerCell.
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
   * Unlike the constructor's check, this ignores editability: a required value in a smart-header
   * row is enough.
   */
  private boolean isRequiredSmartHeader(CellWidget cell) {
    return cell.getRow().isRenderAsSmartHeader() && cell.getValueWidget() != null && cell.getValueWidget().isRequired();
  }
}
