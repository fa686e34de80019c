/*
 * Renders a dashboard tile from the TileTemplate as an ARIA region labelled by its title. Actions,
 * the view-more link and the badge are kept out of ordinary child rendering. populateModel places
 * each of them in its own model slot, adding actions and link only when present. It also reports a
 * fixed content styling tag.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.BadgeWidget;
import com.elnovio.pl.web.widget.IBadgeRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.function.Predicate;

public class TileWidgetRenderer<T extends TileWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IBadgeRendererMixin<T>, IStyleTagRenderer {
  public TileWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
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
    // Actions, links and badges are excluded here so they appear only in their model slots and are
    // not rendered twice.
    return w -> !(w instanceof TileActionsWidget) && !(w instanceof LinkWidget) && !(w instanceof BadgeWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Screen readers announce the tile as a region named by its title.
    return Optional.of(AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.region).with(AriaInfoKey.LABEL, getWidget().getTitle()));
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("title", getWidget().getTitle());
    // Each supplier runs only when its widget exists. The rendered output is passed unescaped so
    // the template inserts its HTML as markup.
    model.supplyConditional(getWidget().getActions() != null, "actions", () -> unescapeRenderedWidget(getWidget().getActions()));
    model.supplyConditional(getWidget().getLink() != null, "viewMoreLink", () -> unescapeRenderedWidget(getWidget().getLink()));
    // The badge comes from IBadgeRendererMixin and is stored as optional, so tiles without one
    // have no badge entry.
    model.putOptional("badge", getRenderedBadge(getWidget()));
  }

}
