/*
 * Renders a list view from templates as two parts in order: a UI section and a table wrapper. The
 * UI section carries the title, the toolbar, the filters, the paging control and, when allowed, a
 * columns menu; the wrapper holds the child widgets with inline sizing styles. The constructor
 * records which implicit columns (picker, checkbox) the widget has, and isHiddenImplicitCell
 * checks cells against that set. The template model gains an empty-table flag and label, and extra
 * CSS classes come from the stretch flag and the configured style.
 */
package com.elnovio.pl.web.listview;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.PageableIteratorWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.ListViewStyleEnum;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Content Renderer for ListViewWidget.
 */
public class ListViewWidgetRenderer<T extends ListViewWidget>
    extends TemplateBasedWidgetRenderer<T>
    implements TemplateRendererMixin, IIconRendererMixin, IStyleContainerRenderer {

  /**
   * Filled only in the constructor; an implicit cell whose type is missing from this set is
   * reported as hidden.
   */
  private final EnumSet<CellWidgetConfig.ImplicitCellType> _implicitColumns = EnumSet.noneOf(CellWidgetConfig.ImplicitCellType.class);
  /**
   * Starts null and is set by the first isFirstHeader call, then never changes for this renderer.
   */
  private IteratorHeaderWidget _firstHeader;
  private final float _cellGrowPercent;

  /**
   * Construct.
   *
   * @param context The render context to use for rendering the widget contents.
   * @param widget  The widget to render.
   */
  public ListViewWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
    if (widget.hasPickerColumn()) {
      _implicitColumns.add(CellWidgetConfig.ImplicitCellType.PICK);
    }
    if (widget.hasCheckBoxColumn()) {
      _implicitColumns.add(CellWidgetConfig.ImplicitCellType.CB);
    }
    if (widget.hasListDetailPanel()) {
      // TODO: add support for this?
    }
    // grow percent from the widget, exposed for rendering the cells
    _cellGrowPercent = widget.getGrowPercent();
  }

  @Override
  protected String getTemplatePath() {
    return "listview/ListViewWidget";
  }

  /**
   * Exposes the grow percent captured from the widget at construction time.
   */
  public float getCellGrowPercent(){
    return _cellGrowPercent;
  }

  private boolean allowsUserCustomization() {
    return ((ListViewWidget)getWidget()).isAllowUserCustomization();
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Toolbar children are left out here; the list view toolbar is rendered into the UI section
    // through getLVToolbar instead.
    return w -> !(w instanceof ToolbarWidget);
  }

  @Override
  public String getContentStylingTag() {
    return "ListViewWidget";
  }

  /**
   * A cell with no implicit type is never hidden. A CB cell, for example, is hidden when the
   * widget has no checkbox column, because CB was then never added to the set.
   */
  public boolean isHiddenImplicitCell(CellWidget cell) {
    Optional<CellWidgetConfig.ImplicitCellType> implicitCellType = cell.getImplicitCellType();
    return implicitCellType.isPresent() && !_implicitColumns.contains(implicitCellType.get());
  }

  /**
   * The first header should determine if we render the table head tag.
   *
   * @param header the header to check
   * @return whether the header is the first in the collection of headers
   */
  public boolean isFirstHeader(IteratorHeaderWidget header) {
    // The first header passed in wins, so the answer depends on call order. The first call always
    // returns true, and later calls return true only for that same instance, compared by identity.
    if(_firstHeader == null){
      _firstHeader = header;
    }
    return _firstHeader == header;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    // When children are not rendered, neither the UI section nor the table wrapper is produced.
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    }
    return ImmutableList.of(
        renderUiSection(),
        renderTableWrapper()
    );
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The label goes into the model only for an empty table, so the template has emptyTableLabel
    // only when isEmpty is true.
    boolean isEmpty = ((ListViewWidget)getWidget()).isEmptyTable();
    model.put("isEmpty", isEmpty);
    if (isEmpty) {
      model.put("emptyTableLabel", ((ListViewWidget)getWidget()).getEmptyTableLabel());
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(((ListViewWidget) getWidget()).isStretch(), "gw-LV-stretch");
    cssBuilder.addClass(((ListViewWidget) getWidget()).getListViewStyle().map(ListViewStyleEnum::getCssClass).orElse(null));
  }

  private HtmlPart renderUiSection() {
    HtmlTemplate.Model model = getTemplateModel("listview/ListViewUISection");
    // Title and toolbar become null when the widget has no titled container or toolbar; the
    // rendered toolbar is unescaped so it is inserted as markup.
    model.put("title", ((ListViewWidget)getWidget()).getTitledLVContainer().flatMap(TitledListViewContainer::getListViewTitle).orElse(null))
        .put("lvToolbar", ((ListViewWidget) getWidget()).getLVToolbar().map(this::unescapeRenderedWidget).orElse(null));
    ((ListViewWidget) getWidget()).getFirstPagingOrFilterableIterator()
        .ifPresent(iter -> model.put("lvFilters", unescape(HtmlPart.createChildrenOnly(
            iter.getToolbarFilters().stream()
            .map(getContext()::renderWidget)
            .collect(Collectors.toList()
            )))));
    // Child parts in order: the paging widget of the first pageable or filterable iterator (or an
    // empty part), then the columns menu only when user customization is allowed.
    return HtmlPart.createFromTemplateModelNoId(model,
        ImmutableList.of(
            ((ListViewWidget) getWidget())
                .getFirstPagingOrFilterableIterator()
                .map(PageableIteratorWidget::getPagingWidget)
                .map(getContext()::renderWidget)
                .orElse(HtmlPart.EMPTY),
            allowsUserCustomization()
            ? columnsMenu()
                : HtmlPart.EMPTY)
        );
  }


  private HtmlPart renderTableWrapper() {
    HtmlTemplate.Model model = getTemplateModel("listview/ListViewTableWrapper");
    model.put("tableWrapperStyling", getSizingStylesForTableWrapper());
    return HtmlPart.createFromTemplateModelNoId(model,
        super.renderChildren());
  }

  /**
   * Collects width and then height styles through the base helpers into a new builder used only
   * for the wrapper.
   */
  private HtmlStyleBuilder getSizingStylesForTableWrapper() {
    HtmlStyleBuilder builder = new HtmlStyleBuilder();
    addWidthRelatedInlineStylesFromConfig(builder);
    addHeightRelatedInlineStylesFromConfig(builder);
    return builder;
  }


  /**
   * The menu id is derived from the render id, so a render id "X" gives "X_columnsMenu". Its only
   * child is the reset-preferences item.
   */
  private HtmlPart columnsMenu() {
    return MenuItems.builder(getRenderId() + "_columnsMenu")
        .withClickToggleSubMenu()
        .neverUseExpandDivider()
        .withToolTip(DisplayKey.get("Java.ListView.ColumnsMenu"))
        .asTopLevel()
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .withIconHTML(getEmptyIconHtml())
        .withOuterClasses("gw-ListView--UI--columns-menu")
        .render(getContext(), getColumnsMenuChildren());
  }

  private List<HtmlPart> getColumnsMenuChildren() {
    return ImmutableList.of(getResetTablePrefsMenuItem());
  }

  private HtmlPart getResetTablePrefsMenuItem() {
    // The click spec passes this list view's render id to the client-side
    // gwListView.resetTablePreferences handler.
    return MenuItems.builder(getRenderId() + "_reset_preferences")
        .withLabel(DisplayKey.get("Web.Component.ListView.ResetTablePreferences"))
        .withClickSpec("gwListView.resetTablePreferences id:" + getRenderId())
        .withOuterClasses("gw-ListView--UI--columns-menu--reset-prefs", "gw-custom-menuItem")
        .render(getContext());
  }

  /**
   * Returning false tells the base renderer not to add configured height styles; sizing for this
   * widget is gathered by getSizingStylesForTableWrapper.
   */
  @Override
  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  @Override
  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig() {
    return false;
  }
}
