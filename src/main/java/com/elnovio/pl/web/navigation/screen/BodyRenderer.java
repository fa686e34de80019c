/*
 * Renders the page body area "gw-body" and tags it with a CSS class built from the current
 * language. The west and center panels are wrapped together in one "gw-west-center" div, while the
 * north, south, utility, preference and shortcut-help parts sit directly under the body. The parts
 * are rendered in one order and returned in another.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.SouthPanelRenderer;
import com.elnovio.pl.web.navigation.UtilityRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tools.InternalTools;
import gw.api.util.LocaleUtil;

import java.util.List;
import java.util.Optional;

public class BodyRenderer extends AreaRenderer
{
  public static final String RENDER_ID = "gw-body";

  public BodyRenderer(RenderContext context) {
    super(context, RENDER_ID);

    // Example: a current language code "en-US" gives the class "gw-lang-EN". With no language or
    // an empty code the Optional is empty, and addOptionalClass receives nothing to add.
    getCssClasses().addOptionalClass( getCurrentLanguageCode( "gw-lang-" ) );
  }
  
  @Override
  protected List<HtmlPart> renderChildren() {
    final HtmlPart northPanel = getContext().renderUsingRenderer(NorthPanelRenderer::new);
    final HtmlPart westPanel = getContext().renderUsingRenderer(WestPanelRenderer::new);
    final HtmlPart centerPanel = getContext().renderUsingRenderer(CenterPanelRenderer::new);
    final HtmlPart southPanel = getContext().renderUsingRenderer(SouthPanelRenderer::new);
    final HtmlPart prefPanel = getContext().renderUsingRenderer(OnDemandElement.PREF_PANEL::createClosedRenderer);
    // Shortcut help is rendered only when internal tools are enabled. Otherwise HtmlPart.EMPTY
    // holds its place, so the returned list always has six entries.
    final HtmlPart shortcutPopupHelp = InternalTools.isEnabled() ? getContext().renderUsingRenderer(OnDemandElement.SHORTCUT_POPUP_HELP::createClosedRenderer) : HtmlPart.EMPTY;
    final HtmlPart utils = getContext().renderUsingRenderer(UtilityRenderer::new);
    final HtmlPart westCenter = wrapInTemplateWithId("BasicDiv", "gw-west-center",
        westPanel, centerPanel);
    // The returned order sets the output order: north, west/center, south, utilities, then the
    // preference panel and shortcut help, even though the last two were rendered before the
    // utilities.
    return ImmutableList.of( northPanel, westCenter, southPanel, utils, prefPanel, shortcutPopupHelp );
  }

  /**
   * Returns the code of the currently selected language.
   *
   * @return The first two characters of the current language code, upper-cased and prefixed,
   *         or empty if there is no current language or it has no code
   */
  private Optional<String> getCurrentLanguageCode( String optionalPrefix ) {

    final GWLanguage lang = LocaleUtil.getCurrentLanguage();
    
    if ( lang == null ) {
      return Optional.empty();
    }

    String code = lang.getCode();
    if (Strings.isNullOrEmpty(code)) {
      return Optional.empty();
    }

    // Get first two (2) characters from the language code (ex. "en-US" -> "en")
    code = code.substring( 0, ( int ) gw.api.util.Math.min( code.length(), 2.0 ) );

    // A null prefix becomes an empty string, so the result is then just the upper-cased code.
    return Optional.of( Strings.nullToEmpty( optionalPrefix ) + code.toUpperCase() );

  }

}
