/*
 * Renders a tile through the dashboard tile template. Ordinary children go through the default
 * child rendering, but the tile's actions, view-more link and badge are left out of it and placed
 * into named template slots instead. The title is always put into the model. The actions and link
 * slots depend on the widgets the tile found when it was created, and the badge slot is filled
 * only when a badge is present.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.BadgeWidget;
import com.elnovio.pl.web.widget.IBadgeRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import java.util.function.Predicate;

/**
 * <code>Badge</code>, <code>TileActions</code>, and <code>ViewMoreLink</code> widgets allowed.
 */
public class TileWidgetRenderer<T extends TileWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
    implements IBadgeRendererMixin<T>, IStyleContainerRenderer {

  public TileWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/TileTemplate";
  }

  @Override
  public String getContentStylingTag() {
    return "TileWidget";
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Do not render the actions, link or badge
    return w -> !((w instanceof TileActionsWidget)
        || (w instanceof LinkWidget)
        || w instanceof BadgeWidget
    );
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("title", ((TileWidget) getWidget()).getTitle());
    // Each part is rendered inside a supplier paired with a non-null check on the child that
    // TileWidget stored during onPostCreate. For example, a tile without a TileActionsWidget child
    // gets a false condition for the actions slot.
    model.supplyConditional(((TileWidget) getWidget()).getActions() != null, "actions",
        () -> unescapeRenderedWidget(((TileWidget) getWidget()).getActions()));
    model.supplyConditional(((TileWidget) getWidget()).getLink() != null, "viewMoreLink",
        () -> unescapeRenderedWidget(((TileWidget) getWidget()).getLink()));
    model.putOptional("badge", getRenderedBadge(getWidget()));
  }
}
