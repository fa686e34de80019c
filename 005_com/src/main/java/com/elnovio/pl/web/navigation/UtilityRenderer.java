/*
 * Produces the gw-Utility block of hidden inputs and data divs that carry page state to the
 * client, followed by a script part defining browser action handlers. In render, Java evaluates
 * arguments left to right, so populateModel fills _inputs and _divs through
 * addAllInformationElements before buildChildrenParts copies them. Nothing clears the lists, so
 * rendering the same instance twice appends a second full set of elements.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.csrf.CSRFTokenUtils;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;
import com.elnovio.pl.web.render.client.Event;
import com.elnovio.pl.web.value.FileValueWidgetRenderer;
import com.elnovio.pl.web.value.ImperialCalendarHelper;
import com.elnovio.pl.web.value.MoneyWidgetRenderer;

import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;
import gw.api.web.prefs.UserPreferences;
import gw.document.DocumentsUtilBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a set of utility horizontal divs to the page. These are used as a rough information bag
 * for the client<br/>
 *   - server events<br/>
 *   - client commands<br/>
 *   - preference information<br/>
 *   - document upload urls<br/>
 *   - locale information<br/>
 *   - browser actions<br/>
 */
public class UtilityRenderer implements Renderer, TemplateRendererMixin {
  private final RenderContext _context;
  private final Collection<ActionWidgetRenderHelper.BrowserAction> _browserActions;
  /**
   * Filled only by addInfoInput and emitted before _divs, so inputs precede divs in the output
   * whatever order they were added in.
   */
  private final List<HtmlPart> _inputs = new ArrayList<>();

  /**
   * Filled by addInfoDiv, directly or through addFlagInfoDiv.
   */
  private final List<HtmlPart> _divs = new ArrayList<>();

  /**
   * browserActions must not be null, since browserActionJavaScript calls isEmpty on it.
   */
  public UtilityRenderer(RenderContext context, Collection<ActionWidgetRenderHelper.BrowserAction> browserActions) {
    _context = context;
    _browserActions = browserActions;
  }

  /**
   * Collects the hidden inputs and info divs that carry the page state to the client.
   */
  private void addAllInformationElements() {

    // Add the CSRF token to the page
    addInfoInput(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM, _context.getSecurityContext().getCurrentCsrfToken());

    /*
      Add internal tools flag to the page
      The Internal Tools option should only be present if the Internal Tools are enabled
      and an authenticated user is logged in.
     */
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // The flag is set only when all three conditions hold; a null token short-circuits to false,
    // which addFlagInfoDiv turns into null info rather than the text "false".
    addFlagInfoDiv("gw-internalTools-flag", (InternalTools.isEnabled() && serviceToken != null && serviceToken.isAuthenticatedUser()));

    FileValueWidgetRenderer.registerDeferredDownloads(_context);

    // Each event becomes one JSON object, and an empty list serialises as "[]", so the div is
    // present even when there are no events.
    List<Event> serverEvents = _context.getAndResetEvents();
    // use the data from each event to build up some JSON for the new page
    List<JSONObject> serverEventJSONObjects = serverEvents.stream()
      .map(Event::asJSONObject).collect(Collectors.toList());
    addInfoDiv("gw-serverEvents", new JSONArray(serverEventJSONObjects).toString());

    // client commands
    List<Command> clientOps = _context.getAndResetClientCommands();
    // Commands follow the same pattern as events, giving "[]" when there are none.
    List<JSONObject> clientCmdJSONObjects = clientOps.stream()
      .map(Command::asJSONObject).collect(Collectors.toList());
    addInfoDiv("gw-clientCommands", new JSONArray(clientCmdJSONObjects).toString());

    // preferences added here
    UserPreferences userPrefs = _context.getUserUIPreferences();
    addFlagInfoDiv("gw-preferenceState", userPrefs.isPersisted());
    // An empty preference set gives null info instead of a serialised empty set;
    // getPreferencesToRender is called twice here, once to test and once to serialise.
    addInfoDiv("gw-preferences",
        !_context.getPreferencesToRender().isEmpty() ? _context.getPreferencesToRender().serialize() : null);

    // Add the file upload url so the web client can correctly direct file uploads.
    addInfoInput("fileUploadUrl",
        DocumentsUtilBase.FileUploadURL(PLDependencies.getWebController().getBaseURL()));

    addInfoInput("gw-language",
        MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage().getCode());
    addInfoInput("gw-locale",
        MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getCode());

    // Request id, if needed for request monitor.
    if (PerfAnalyzer.isEnabled()) {
      // With monitoring on, the request id goes in a data-gw-request-id attribute of an input
      // whose value is null, so addInfoInput does not remember it. With monitoring off, a reqMon
      // div with null info is emitted instead, so the id exists either way.
      addInfoInput("reqMon", null,
          new HtmlAttributeBuilder()
              .addAttribute("data-gw-request-id", Integer.toString(RequestAttributeUtil.getRequestIdForMonitoring())));
    } else {
      addInfoDiv("reqMon", null);
    }

    addFlagInfoDiv("gw-hasUnsavedWork", PLDependencies.getNavigator().hasUnsavedWorkInSession());

    // -- [begin] Locale stuff ----------------------------------------------------------------------------------------
    addInfoDiv("gw-eraInfo", ImperialCalendarHelper.getEraInfoJSON().toString());

    // When the locale is null, every locale-derived div below carries null info rather than
    // failing.
    GWLocale curLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

    // Arrays are joined with "++"; for example, entries "AM" and "PM" become "AM++PM".
    addInfoDiv("gw-amPmInfo", (curLocale == null) ? null : String.join("++", curLocale.getAmPmStrings()));
    addInfoDiv("gw-minDays", (curLocale == null) ? null : String.join("++", curLocale.getNarrowWeekdays()));
    addInfoDiv("gw-shortDays", (curLocale == null) ? null : String.join("++", curLocale.getShortWeekdays()));
    addInfoDiv("gw-days", (curLocale == null) ? null : String.join("++", curLocale.getWeekdays()));
    addInfoDiv("gw-shortMonths", (curLocale == null) ? null : String.join("++", curLocale.getShortMonths()));
    addInfoDiv("gw-months", (curLocale == null) ? null : String.join("++", curLocale.getMonths()));
    addInfoDiv("gw-decimal-symbol", (curLocale == null) ? null : curLocale.getNumberFormat().getDecimalSymbol());
    addInfoDiv("gw-thousands-symbol", (curLocale == null) ? null : curLocale.getNumberFormat().getThousandsSymbol());
    addInfoDiv("gw-currencyMacros", MoneyWidgetRenderer.getCurrencyMacroCharacters().toString());
    // -- [end] Locale stuff ------------------------------------------------------------------------------------------

    // two digit year internal config
    addInfoDiv("gw-twoDigitYearThreshold", Integer.toString(PLConfigParameters.TwoDigitYearThreshold.getValue()));
    // Integer.toString(2000) is "2000" and its first two characters are "20"; the next line gives
    // "19" from 1900.
    addInfoDiv("gw-twoDigitYearLate", Integer.toString(2000).substring(0, 2));
    addInfoDiv("gw-twoDigitYearEarly", Integer.toString(1900).substring(0, 2));
  }

  private void addInfoDiv(String id, String info) {
    // Every div is built from the UtilityDiv template and named by its id in the resulting part.
    HtmlTemplate.Model model = getTemplateModel("UtilityDiv");
    model.put("id", id);
    model.put("info", info);
    _divs.add(HtmlPart.createFromTemplateModel(id, model));
  }

  private void addInfoInput(String id, String value) {
    addInfoInput(id, value, null);
  }

  private void addInfoInput(String id, String value, HtmlAttributeBuilder extraAttributes) {
    HtmlTemplate.Model model = getTemplateModel("UtilityInput");
    model.put("id", id);
    model.put("value", value);
    model.put("attr", extraAttributes);
    _inputs.add(HtmlPart.createFromTemplateModel(id, model));
    // The guard is needed because Guava's ImmutableList.of rejects null elements; a non-null value
    // is remembered as a one-element list under its id.
    if (value != null) {
      getContext().rememberRenderedValuesForId(id, ImmutableList.of(value));
    }
  }

  private void addFlagInfoDiv(String id, boolean flag) {
    // False maps to null rather than "false", so a flag carries either "true" or no info.
    addInfoDiv(id, flag ? "true" : null);
  }

  @Override
  public String getRenderId() {
    return "gw-Utility";
  }

  @Override
  public HtmlPart render() {
    return HtmlPart.createFromTemplateModel(getRenderId(), populateModel(), buildChildrenParts());
  }

  @Override
  public RenderContext getContext() {
    return _context;
  }

  private List<HtmlPart> buildChildrenParts() {
    // Output order is inputs, then divs, then the browser-action script as the last child.
    List<HtmlPart> children = new ArrayList<>();
    children.addAll(_inputs);
    children.addAll(_divs);
    children.add(getBrowserActionsHtmlPart());
    return children;
  }

  private HtmlPart getBrowserActionsHtmlPart() {
    String js = browserActionJavaScript(_browserActions);
    HtmlTemplate.Model model = getTemplateModel("UtilityBrowserActions");
    model.put("js", js);
    // The script part always exists under gw-browserActions, even when its js is empty.
    return HtmlPart.createFromTemplateModel("gw-browserActions", model);
  }

  private HtmlTemplate.Model populateModel() {
    addAllInformationElements();
    HtmlTemplate.Model model = getTemplateModel("Utility");
    model.put("renderId", getRenderId());
    return model;
  }

  //todo - validate javascript content if necessary
  private String browserActionJavaScript(Collection<ActionWidgetRenderHelper.BrowserAction> browserActions) {
    // With no actions the script body is the empty string.
    if (browserActions.isEmpty()) {
      return "";
    }

    StringBuilder js = new StringBuilder();
    for (ActionWidgetRenderHelper.BrowserAction browserAction : browserActions) {
      // Each action becomes one line that binds a function to ba under its render id; for example,
      // id "b1" and action "go()" give "ba['b1'] = function(event) { go(); }".
      js.append("ba['").append(browserAction.getRenderId()).append("'] = function(event) { ").append(browserAction.getAction()).append("; }\n");
    }

    return js.toString();
  }
}
