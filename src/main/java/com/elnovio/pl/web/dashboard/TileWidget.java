/*
 * A dashboard tile that, once created, keeps its first TileActionsWidget, ViewMoreLinkWidget and
 * BadgeWidget children so the renderer can place them in their own template slots. The title comes
 * from evaluating the configured title expression against the tile.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.widget.BadgeWidget;
import com.elnovio.pl.web.widget.IWidgetWithBadge;

import java.util.Optional;

public class TileWidget<T extends TileWidgetConfig> extends SectionWidget<T> implements IWidgetWithBadge {
  private TileActionsWidget _actions = null;
  private ViewMoreLinkWidget _link = null;
  private BadgeWidget _badge = null;

  public TileWidget(T config) {
    super(config);
  }

  public String getTitle() {
    return (String) getConfig().getTitle().invoke(this);
  }

  public TileActionsWidget getActions() {
    return _actions;
  }

  public ViewMoreLinkWidget getLink() {
    return _link;
  }

  @Override
  public Optional<BadgeWidget> getBadge() {
    return Optional.ofNullable(_badge);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    // Any missing part stays null, and a missing badge is exposed as an empty Optional. Further
    // children of the same type are not kept.
    _actions = childrenOfType(TileActionsWidget.class).findFirst().orElse(null);
    _link = childrenOfType(ViewMoreLinkWidget.class).findFirst().orElse(null);
    _badge = childrenOfType(BadgeWidget.class).findFirst().orElse(null);
  }
}
