/*
 * Renders a list view widget from the "listview/ListViewWidget" template. Its children are split
 * into a UI section and a table wrapper that holds the base rendering of the remaining children.
 * The UI section carries the title, toolbar, filters, paging and an optional columns menu. The
 * constructor records which implicit columns (picker, checkbox) the widget has, its grow percent
 * and whether users may customize it, and later calls read these fields. isFirstHeader keeps state
 * across calls, and container CSS classes, attributes and ARIA info are added on top of what the
 * base renderer builds.
 */
package com.elnovio.pl.web.listview;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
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
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ListViewWidgetRenderer<T extends ListViewWidget<?>> extends TemplateBasedWidgetRenderer<T> implements TemplateRendererMixin, IIconRendererMixin, IStyleTagRenderer {
  /**
   * Holds only the implicit cell types the widget enabled. An implicit cell whose type is missing
   * here is reported as hidden, so an empty set hides every implicit cell.
   */
  private final EnumSet<CellWidgetConfig.ImplicitCellType> _implicitColumns = EnumSet.noneOf(CellWidgetConfig.ImplicitCellType.class);
  /**
   * Set by the first call to isFirstHeader and never reset for the life of this renderer.
   */
  private IteratorHeaderWidget _firstHeader;
  private final float _cellGrowPercent;
  private final boolean _allowsUserCustomization;

  public ListViewWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
    if (widget.hasPickerColumn()) {
      _implicitColumns.add(CellWidgetConfig.ImplicitCellType.PICK);
    }
    if (widget.hasCheckBoxColumn()) {
      _implicitColumns.add(CellWidgetConfig.ImplicitCellType.CB);
    }
    if (widget.hasListDetailPanel()) {
    }
    _cellGrowPercent = widget.getGrowPercent();
    _allowsUserCustomization = getWidget().isAllowUserCustomization();
  }

  public boolean allowsUserCustomization() {
    return _allowsUserCustomization;
  }

  @Override
  protected String getTemplatePath() {
    return "listview/ListViewWidget";
  }

  public float getCellGrowPercent() {
    return _cellGrowPercent;
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Toolbar children are filtered out of ordinary child rendering; the list view toolbar is
    // placed separately through the "lvToolbar" entry in renderUiSection.
    return w -> !(w instanceof ToolbarWidget);
  }

  @Override
  public String getContentStylingTag() {
    return "ListViewWidget";
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // The role is always group. aria-labelledby is added only when a title exists and points at
    // the render id plus "--label", so render id "lv1" gives "lv1--label".
    return Optional.of(AriaInfo.create()
            .with(AriaInfoKey.ROLE, AriaRole.group)
            .withConditional(getTitle().isPresent(),
                    AriaInfoKey.LABELLED_BY, ImmutableList.of(getWidget().getRenderId() + "--label")));
  }

  /**
   * Cells without an implicit type are never hidden. For example, a checkbox cell is hidden when
   * the widget had no checkbox column, because CB was then never added to the set.
   */
  public boolean isHiddenImplicitCell(CellWidget cell) {
    Optional<CellWidgetConfig.ImplicitCellType> implicitCellType = cell.getImplicitCellType();
    return implicitCellType.isPresent() && !_implicitColumns.contains(implicitCellType.get());
  }

  public boolean isFirstHeader(IteratorHeaderWidget header) {
    // The first caller wins, and the comparison is by identity, so any later header that is a
    // different instance returns false.
    if (_firstHeader == null) {
      _firstHeader = header;
    }
    return _firstHeader == header;
  }

  @Override
  public List<HtmlPart> renderChildren() {
    // When children should not render, neither the UI section nor the table wrapper is produced.
    if (!shouldRenderChildren()) {
      return ImmutableList.of();
    }

    // The UI section is always emitted before the table wrapper.
    return ImmutableList.of(
            renderUiSection(),
            renderTableWrapper());
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);

    boolean isEmpty = getWidget().isEmptyTable();
    model.put("isEmpty", isEmpty);
    // emptyTableLabel is put into the model only for an empty table, so the template sees no such
    // entry otherwise.
    if (isEmpty) {
      model.put("emptyTableLabel", getWidget().getEmptyTableLabel());
    }
  }

  /**
   * Applies css classes to the {@code .gw-ListView} container element
   */
  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    T lv = getWidget();
    cssBuilder.addConditionalClass(lv.isStretch(),             "gw-LV-stretch");
    // Maps the configured style to its CSS class, or passes null when the widget has no list view
    // style.
    cssBuilder.addClass(lv.getListViewStyle().map(ListViewStyleEnum::getCssClass).orElse(null));
    cssBuilder.addConditionalClass(_allowsUserCustomization,   "gw-allow-customize");
    cssBuilder.addConditionalClass(lv.isCellNavOnEnter(),      "gw-ListViewWidget--cellNavOnEnter");
    cssBuilder.addConditionalClass(lv.isRowNavOnEnter(),       "gw-ListViewWidget--rowNavOnEnter");
    cssBuilder.addConditionalClass(lv.isQuickAddOnEnter(),     "gw-ListViewWidget--quickAddOnEnter");
  }

  /**
   * Applies HTML attributes to the {@code .gw-ListView} container element
   */
  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    attrBuilder.addFlagAttribute("data-gw-bottom-paging", getWidget().hasBottomPaging());
  }

  private Optional<String> getTitle() {
    // A title exists only when the widget sits in a titled container that supplies one; otherwise
    // this is empty.
    return getWidget().getTitledLVContainer().flatMap(TitledListViewContainer::getListViewTitle);
  }

  private HtmlPart renderUiSection() {
    HtmlTemplate.Model model = getTemplateModel("listview/ListViewUISection");
    model.put("ariaFilterToolbarLabel", DisplayKey.get("Web.Aria.Label.ListViewFilterToolbar"));
    model.put("title", getTitle().orElse(null))
          .put("lvToolbar", getWidget().getLVToolbar().map(this::unescapeRenderedWidget).orElse(null));
    model.put("renderId", getWidget().getRenderId());
    // Filters come from the first pageable or filterable iterator. Each toolbar filter is rendered
    // through the context and wrapped as a children-only part, and lvFilters stays unset when no
    // such iterator exists.
    getWidget().getFirstPagingOrFilterableIterator()
            .ifPresent(iter ->
                    model.put("lvFilters",
                    unescape(HtmlPart.createChildrenOnly(iter.getToolbarFilters().stream()
                            .map(getContext()::renderWidget)
                            .collect(Collectors.toList())))));

    // Two child parts in fixed order: the paging widget of that same first iterator (or EMPTY),
    // then the columns menu only when user customization is allowed.
    return HtmlPart.createFromTemplateModelNoId(model,
        ImmutableList.of(
            getWidget().getFirstPagingOrFilterableIterator()
                    .map(PageableIteratorWidget::getPagingWidget)
                    .map(getContext()::renderWidget)
                    .orElse(HtmlPart.EMPTY),
            _allowsUserCustomization
                    ? columnsMenu()
                    : HtmlPart.EMPTY
        ));
  }

  private HtmlPart renderTableWrapper() {
    HtmlTemplate.Model model = getTemplateModel("listview/ListViewTableWrapper");
    // Width and height inline styles from config are placed on the table wrapper here, while the
    // two overrides at the end return false for the matching should-add checks.
    model.put("tableWrapperStyling", getSizingStylesForTableWrapper());

    return HtmlPart.createFromTemplateModelNoId(model, super.renderChildren());
  }

  private HtmlStyleBuilder getSizingStylesForTableWrapper() {
    HtmlStyleBuilder builder = new HtmlStyleBuilder();
    addWidthRelatedInlineStylesFromConfig(builder);
    addHeightRelatedInlineStylesFromConfig(builder);
    return builder;
  }

  private HtmlPart columnsMenu() {
    // Builds a top-level toggle button with id render id plus "_columnsMenu", an empty icon and
    // sub-menu items shown below it, filled from getColumnsMenuChildren.
    return MenuItems.builder(getRenderId() + "_columnsMenu")
            .withAriaRole(AriaRole.button)
            .withClickToggleSubMenu()
            .neverUseExpandDivider()
            .withToolTip(DisplayKey.get("Java.ListView.ColumnsMenu"))
            .asTopLevel()
            .hasSubMenuItems()
            .withSubMenuItemsBelow()
            .withIconHTML(getEmptyIconHtml())
            .withOuterClasses("gw-ListView--UI--columns-menu")
            .withAriaLabel(DisplayKey.get("Web.Aria.Label.ListViewCustomizeMenuToggle"))
            .render(getContext(), getColumnsMenuChildren());
  }

  private List<HtmlPart> getColumnsMenuChildren() {
    // The columns menu currently holds a single item, the reset-preferences entry.
    return ImmutableList.of(
      getResetTablePrefsMenuItem()
    );
  }

  private HtmlPart getResetTablePrefsMenuItem() {
    return MenuItems.builder(getRenderId() + "_reset_preferences")
            .withLabel(DisplayKey.get("Web.Component.ListView.ResetTablePreferences"))
            .withClickSpec("gwListView.resetTablePreferences id:" + getRenderId())
            .withOuterClasses("gw-ListView--UI--columns-menu--reset-prefs", "gw-custom-menuItem")
            .render(getContext());
  }

  @Override
  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig() {
    return false;
  }

  @Override
  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig() {
    return false;
  }
}
