/*
 * Renders a pageable iterator's pager from a template and never renders its children. The model
 * gets a paging map of page numbers, navigation flags and localized tooltips, plus a disabled flag
 * and, only while the action is disabled, a disabled tooltip. The current page is recorded as the
 * widget's rendered value.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

import java.util.HashMap;

public class IteratorPagingWidgetRenderer<T extends IteratorPagingWidget<?>> extends TemplateBasedWidgetRenderer<T> {
  public IteratorPagingWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected boolean shouldRenderChildren() {
    return false;
  }

  @Override
  protected String getTemplatePath() {
    return "listview/IteratorPagingWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    int current = getWidget().getCurrentPage();
    getContext().rememberRenderedValue(getWidget(), String.valueOf(current));
    int total = getWidget().getTotalPages();
    boolean enabled = getWidget().isActionEnabled();
    // First and previous show only past page 1, and next and last only before the final page, with
    // none shown while the action is disabled; at page 1 of 3, only next and last show.
    boolean showFirst = enabled && current > 1;
    boolean showPrev = enabled && current > 1;
    boolean showNext = enabled && current < total;
    boolean showLast = enabled && current < total;

    HashMap<String, Object> paging = new HashMap<String, Object>();
    paging.put("first", 1);
    // On page 1 this is 0, but the previous link is hidden then.
    paging.put("prev", current - 1);
    paging.put("current", current);
    paging.put("next", current + 1);
    paging.put("last", total);
    paging.put("total", total);
    // Number of digits in the page total; for example, 12 pages gives log10(12) + 1 ≈ 2.08, cast
    // to 2.
    paging.put("maxNumDigits", (int) (Math.log10(total) + 1));
    paging.put("totalEntries", getWidget().getTotalEntries());

    paging.put("showFirst", showFirst);
    paging.put("firstTooltip", DisplayKey.get("Java.ListView.PageFirst"));
    paging.put("showPrev", showPrev);
    paging.put("prevTooltip", DisplayKey.get("Java.ListView.PagePrev"));
    paging.put("showNext", showNext);
    paging.put("nextTooltip", DisplayKey.get("Java.ListView.PageNext"));
    paging.put("showLast", showLast);
    paging.put("lastTooltip", DisplayKey.get("Java.ListView.PageLast"));
    // The paging info text is added only when the iterator asks for it.
    if (getWidget().getIteratorWidget().isAppendPagingInfo())
    {
        paging.put("pagingInfo", getWidget().getIteratorWidget().getPagingInfo());
    }

    // The tooltip is null while paging is enabled.
    model.put("paging", paging)
      .put("tooltip", enabled ? null: DisplayKey.get("Java.ListView.PageDisabled") )
      .put("disabled", !enabled);
  }
}
