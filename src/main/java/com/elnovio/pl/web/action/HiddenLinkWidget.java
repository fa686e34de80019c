/*
 * Link widget that adds nothing to LinkWidget beyond its config type.
 */
package com.elnovio.pl.web.action;

public class HiddenLinkWidget<T extends HiddenLinkWidgetConfig> extends LinkWidget<T> {

  public HiddenLinkWidget(T config) {
    super(config);
  }
}
