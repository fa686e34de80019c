/*
 * Renders the body area. The constructor tags the body with the web session hash and a language
 * class. renderChildren first tells the client which edit controllers are in edit mode, then
 * renders the north, west, center, south, utility, preferences and optional shortcut-help parts.
 * The west and center panels are wrapped together in one div. Browser actions registered through
 * addBrowserAction are stored by render id and handed to the utility renderer.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.EditControllerImpl;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.SouthPanelRenderer;
import com.elnovio.pl.web.navigation.UtilityRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;

import gw.api.tools.InternalTools;
import gw.api.util.LocaleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class BodyRenderer extends AreaRenderer {
  public static final String RENDER_ID = "gw-body";

  /**
   * Keyed by each action's render id; addBrowserAction rejects a second action with the same id.
   */
  private final Map<String, ActionWidgetRenderHelper.BrowserAction> _browserActionMap = new HashMap<>();

  public BodyRenderer(RenderContext context) {
    super(context, RENDER_ID);
    WebSession session = PLDependencies.getWebController().getSession();
    String idForClient = session.getWebSessionHash();
    // The session hash reaches the client as a data attribute on the body element.
    getAttributes().addAttribute("data-gw-session-id", idForClient);
    // Adds a class only when a language code exists; for code "en" the class is "gw-lang-EN".
    getCssClasses().addOptionalClass(getCurrentLanguageCode("gw-lang-"));
  }

  @Override
  protected List<HtmlPart> renderChildren() {
    Set<String> ids = getEditControllersIdsInEditMode();
    // The command is sent only when at least one controller is in edit mode. The ids are joined
    // with single spaces, e.g. "a1 b2"; their order follows the hash set, so it is not fixed.
    if (ids.size() > 0) {
      Map<String, Object> args = new HashMap<>();
      args.put("ec_ids", String.join(" ", ids));
      getContext().addClientCommand(Command.EDITABLE_CONTROLLERS.build(args));
    }

    HtmlPart northPanel = getContext().renderUsingRenderer(NorthPanelRenderer::new);
    HtmlPart westPanel = getContext().renderUsingRenderer(WestPanelRenderer::new);
    HtmlPart centerPanel = getContext().renderUsingRenderer(CenterPanelRenderer::new);
    HtmlPart southPanel = getContext().renderUsingRenderer(SouthPanelRenderer::new);
    HtmlPart prefPanel = getContext().renderUsingRenderer(OnDemandElement.PREF_PANEL::createClosedRenderer);
    // Shortcut help renders only when internal tools are enabled; otherwise an empty part takes
    // its slot.
    HtmlPart shortcutPopupHelp = (InternalTools.isEnabled())
        ? getContext().renderUsingRenderer(OnDemandElement.SHORTCUT_POPUP_HELP::createClosedRenderer)
        : HtmlPart.EMPTY;
    HtmlPart utils = getContext().renderUsingRenderer((context) -> new UtilityRenderer(context, _browserActionMap.values()));

    HtmlPart westCenter = wrapInTemplateWithId("BasicDiv", "gw-west-center", westPanel, centerPanel);

    // Guava's ImmutableList.of rejects null elements, so every renderer above must yield a
    // non-null part.
    return ImmutableList.of(northPanel, westCenter, southPanel, utils, prefPanel, shortcutPopupHelp);
  }

  /**
   * Returns the ids of the edit controllers that are in edit mode (or whose
   * parent is in edit mode)
   * @return the set of edit controller ids in edit mode
   */
  private Set<String> getEditControllersIdsInEditMode() {
    // A set, so a hash shared by several locations is sent once.
    Set<String> ids = Sets.newHashSet();
    List<Location> locations = PLDependencies.getNavigator().getAllLocations();
    for (Location location : locations) {
      EditControllerImpl ec = location.getEditController();
      // A location counts if its own controller or its parent is in edit mode.
      if (ec.isInEditOrParentInEdit()) {
        ids.add(ec.getEditControllerHash());
      }
    }
    return ids;
  }

  public void addBrowserAction(ActionWidgetRenderHelper.BrowserAction browserAction) {
    // A duplicate render id throws instead of replacing the earlier action.
    if (_browserActionMap.containsKey(browserAction.getRenderId())) {
      throw new IllegalArgumentException(browserAction.getRenderId() + " already has a registered Browser Action");
    } else {
      _browserActionMap.put(browserAction.getRenderId(), browserAction);
    }
  }

  private Optional<String> getCurrentLanguageCode(String optionalPrefix) {
    GWLanguage lang = LocaleUtil.getCurrentLanguage();
    if (lang == null) {
      return Optional.empty();
    } else {
      String code = lang.getCode();
      if (Strings.isNullOrEmpty(code)) {
        return Optional.empty();
      } else {
        // Keeps at most two characters: "en_US" becomes "en", and "e" stays "e"; the value is
        // upper-cased below.
        code = code.substring(0, (int)Math.min(code.length(), 2));
      }
      // A null prefix is treated as empty.
      return Optional.of(Strings.nullToEmpty(optionalPrefix) + code.toUpperCase());
    }
  }
}
