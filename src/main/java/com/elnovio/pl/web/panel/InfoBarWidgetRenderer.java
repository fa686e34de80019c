/*
 * Renders only the wrapper of an info bar, styled under the "InfoBarWidget" tag. It marks the bar
 * for assistive technology as a group with a localized label.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InfoBarWidgetRenderer<T extends InfoBarWidget> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer {
  public InfoBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // The label text is looked up from the "Web.Aria.Label.InfoBar" display key at render time, so
    // it follows the current locale.
    return Optional.of(AriaInfo.create()
        .with(AriaInfoKey.ROLE, AriaRole.group)
        .with(AriaInfoKey.LABEL, (DisplayKey.get("Web.Aria.Label.InfoBar")))
    );
  }


  @Override
  public String getContentStylingTag() {
    return "InfoBarWidget";
  }
}
