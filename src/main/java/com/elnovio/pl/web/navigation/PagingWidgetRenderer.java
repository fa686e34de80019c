/*
 * Fills the navigation/PagingWidget template from a PagingWidget and exposes it to assistive
 * technology with the toolbar role.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class PagingWidgetRenderer <T extends PagingWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer
{

  public PagingWidgetRenderer( RenderContext renderContext, T pagingWidget)
  {
    super( renderContext, pagingWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.toolbar);
  }

  @Override
  public String getContentStylingTag()
  {
    return "PagingWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "navigation/PagingWidget";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    T widget = getWidget();

    // An index of -1 means no visitable page in that direction, so the key is left out of the
    // model; for example, next 3 and previous -1 yield nextPage "3" and no prevPage.
    int nextVisitableIndex = widget.getNextVisitableIndex();
    int previousVisitableIndex = widget.getPreviousVisitableIndex();
    model.put("focusIdRoot", widget.getDynamicFocusIdSuffix());

    model
      .putConditional(nextVisitableIndex > -1, "nextPage", Integer.toString(nextVisitableIndex))
      .putConditional(previousVisitableIndex > -1, "prevPage", Integer.toString(previousVisitableIndex));
    
    // isHierarchical is always written, but parentPage and childPage are added only when it is
    // true, so flat paging sends no link flags to the template.
    final boolean isHierarchical = widget.isHierarchical();
    {
      model.put("isHierarchical", isHierarchical);
      if (isHierarchical)
      {
        model
          .put("parentPage", widget.hasParentLink())
          .put("childPage", widget.hasChildLink());
      }
    }
  }

}
