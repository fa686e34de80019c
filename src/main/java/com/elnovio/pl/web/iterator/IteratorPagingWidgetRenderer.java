/*
 * Renders an iterator's paging toolbar from a template and does not render child elements. Its
 * aria role is toolbar, and its label is the iterator's paging info in aria-readable form.
 * populateModel builds a map of page numbers, show flags and tooltips from the widget's current
 * page, total pages and whether actions are enabled. It then adds a disabled flag and a tooltip
 * that is set only when actions are disabled. The current page is recorded as the rendered value.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.HashMap;
import java.util.Optional;

public class IteratorPagingWidgetRenderer<T extends IteratorPagingWidget<?>> extends TemplateBasedWidgetRenderer<T>
{

  public IteratorPagingWidgetRenderer(RenderContext ctx, T widget) {
    super(ctx, widget);
  }

  @Override
  protected boolean shouldRenderChildren() {
    return false;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.toolbar)
        .with(AriaInfoKey.LABEL, getWidget().getIteratorWidget().getPagingInfo(true)));
  }

  @Override
  protected String getTemplatePath() {
    return "listview/IteratorPagingWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    int currentPage = getWidget().getCurrentPage();
    getContext().rememberRenderedValue(getWidget(), String.valueOf(currentPage));
    int totalPages = getWidget().getTotalPages();
    boolean actionEnabled = getWidget().isActionEnabled();
    // Example: on page 1 of 3 with actions enabled, afterFirst is false and beforeLast is true, so
    // first and prev are hidden and next and last are shown. With actions disabled, all four are
    // hidden.
    boolean afterFirst = actionEnabled  && (currentPage > 1);
    boolean beforeLast = actionEnabled && (currentPage < totalPages);
    HashMap<String, Object> paging = new HashMap<String, Object>();
    paging.put("first",   1);
    // prev and next are not clamped, so page 1 gives prev 0. The show flags below mark when each
    // one applies.
    paging.put("prev",    currentPage - 1);
    paging.put("current", currentPage);
    paging.put("next",    currentPage + 1);
    paging.put("last",    totalPages);
    paging.put("total",   totalPages);
    // Digit count of the total page count: 9 gives 0.95 + 1, which casts to 1; 10 gives 2; 250
    // gives 3.
    paging.put("maxNumDigits", (int) (Math.log10(totalPages) + 1));
    paging.put("totalEntries", getWidget().getTotalEntries());
    paging.put("showFirst", afterFirst);
    paging.put("firstTooltip", DisplayKey.get("Java.ListView.PageFirst"));
    paging.put("showPrev",  afterFirst);
    paging.put("prevTooltip", DisplayKey.get("Java.ListView.PagePrev"));
    paging.put("showNext",  beforeLast);
    paging.put("nextTooltip", DisplayKey.get("Java.ListView.PageNext"));
    paging.put("showLast",  beforeLast);
    paging.put("lastTooltip", DisplayKey.get("Java.ListView.PageLast"));
    // The plain, not aria-readable, paging info is added only when the iterator asks for it to be
    // appended.
    if (getWidget().getIteratorWidget().isAppendPagingInfo()) {
      paging.put("pagingInfo", getWidget().getIteratorWidget().getPagingInfo(false));
    }
    paging.put("ariaLabel", DisplayKey.get("Java.ListView.PageInputAriaLabel"));

    model
        .put("paging", paging)
        .put("tooltip", actionEnabled ? null : DisplayKey.get("Java.ListView.PageDisabled"))
        .put("disabled", !actionEnabled);
  }

}
