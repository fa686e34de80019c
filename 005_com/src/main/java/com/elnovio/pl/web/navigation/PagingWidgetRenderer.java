/*
 * Renders a PagingWidget through the navigation/PagingWidget template, filling the model with the
 * next and previous visitable indexes as strings and the parent and child link flags read from the
 * widget's drilldown context.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class PagingWidgetRenderer<T extends PagingWidget<?>>
    extends TemplateBasedWidgetRenderer<T> implements IStyleContainerRenderer {

  public PagingWidgetRenderer(RenderContext context, T pagingWidget) {
    super(context, pagingWidget);
  }

  @Override
  public String getContentStylingTag() {
    return "PagingWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "navigation/PagingWidget";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    int nextIndex = getWidget().getNextVisitableIndex();
    int previousIndex = getWidget().getPreviousVisitableIndex();

    // Each index is offered only under the condition that it is above -1; for example, next index
    // 4 gives "4", while -1 fails the condition.
    model
        .putConditional(nextIndex > -1, "nextPage", Integer.toString(nextIndex))
        .putConditional(previousIndex > -1, "prevPage", Integer.toString(previousIndex))
        .put("parentPage", getWidget().hasParentLink())
        .put("childPage", getWidget().hasChildLink())
    ;

  }

}
