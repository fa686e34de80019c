/*
 * Builds the hidden utility block that hands per-request state to the client. render first runs
 * populateModel, which fills _inputs and _divs through the addInfo helpers, and only then collects
 * them as children of the Utility template. Server events, client commands and the first-render
 * flag are read through get-and-reset or get-and-clear calls, so each is taken from its source
 * once.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.controller.csrf.CSRFTokenUtils;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.WindowTitle;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;
import com.elnovio.pl.web.render.client.Event;
import com.elnovio.pl.web.value.FileValueWidgetRenderer;
import com.elnovio.pl.web.value.ImperialCalendarHelper;
import com.elnovio.pl.web.value.MoneyWidgetRenderer;

import entity.User;

import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;
import gw.api.web.prefs.UserPreferences;
import gw.document.DocumentsUtilBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders the utility section of the page: hidden inputs and divs that carry session, locale,
 * preference, server event and client command data to the client side.
 * 
 * @see com.elnovio.pl.web.render.client.Command
 */
public class UtilityRenderer implements Renderer, TemplateRendererMixin {

  private final RenderContext _context;
  /**
   * Filled during populateModel; in the output all inputs precede all divs, whatever order the
   * helpers were called in.
   */
  private final List<HtmlPart> _inputs = new ArrayList<HtmlPart>();
  private final List<HtmlPart> _divs = new ArrayList<HtmlPart>();

  public UtilityRenderer(RenderContext context)
  {
    _context = context;
  }

  private void addAllInformationElements()
  {
    addInfoInput(CSRFTokenUtils.CSRF_TOKEN_REQUEST_PARAM, _context.getSecurityContext().getCurrentCsrfToken());

    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // Set only when internal tools are enabled and a service token for an authenticated user
    // exists; a false flag is emitted as null info, not "false".
    addFlagInfoDiv("gw-internalTools-flag", InternalTools.isEnabled() && serviceToken != null && serviceToken.isAuthenticatedUser());
    
    FileValueWidgetRenderer.registerDeferredDownloads(_context);
    // Events are drained from the context at this point and serialized as a JSON array of their
    // JSON objects.
    List<Event> serverEvents = _context.getAndResetEvents();
    List<JSONObject> eventJSON = serverEvents.stream().map(Event::asJSONObject).collect(Collectors.toList());
    addInfoDiv("gw-serverEvents", new JSONArray(eventJSON).toString());
    
    // The returned part is ignored here; the call matters because it appends the gw-clientCommands
    // div to _divs.
    renderClientCommands();

    UserPreferences preferences = _context.getUserUIPreferences();
    addFlagInfoDiv("gw-preferenceState", preferences.isPersisted());
    // Null is sent when there are no preferences to render, leaving the div without info.
    addInfoDiv("gw-preferences", (!_context.getPreferencesToRender().isEmpty()) ? _context.getPreferencesToRender().serialize() : null);

    addInfoInput("fileUploadUrl", DocumentsUtilBase.FileUploadURL(PLDependencies.getWebController().getBaseURL()));

    addInfoInput("gw-language", MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage().getCode());
    addInfoInput("gw-locale", MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getCode());
    
    if (PerfAnalyzer.isEnabled())
    {
      // With the performance analyzer on, reqMon is an input carrying the monitoring request id as
      // data-gw-request-id; otherwise it is an empty div with the same id.
      addInfoInput("reqMon", null, new HtmlAttributeBuilder().addAttribute("data-gw-request-id", Integer.toString(RequestAttributeUtil.getRequestIdForMonitoring())));
    }
    else
    {
      addInfoDiv("reqMon", null);
    }

    addFlagInfoDiv("gw-hasUnsavedWork", UnsavedWork.exists());
    addInfoDiv("gw-eraInfo", ImperialCalendarHelper.getEraInfoJSON().toString());

    // Locale data
    GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    // Each locale list is joined with "++", so ["AM", "PM"] becomes "AM++PM"; with no current
    // locale, every such div gets null.
    addInfoDiv("gw-amPmInfo", locale == null ? null : String.join("++", locale.getAmPmStrings()));
    addInfoDiv("gw-minDays", locale == null ? null : String.join("++", locale.getNarrowWeekdays()));
    addInfoDiv("gw-shortDays", locale == null ? null : String.join("++", locale.getShortWeekdays()));
    addInfoDiv("gw-days", locale == null ? null : String.join("++", locale.getWeekdays()));
    addInfoDiv("gw-shortMonths", locale == null ? null : String.join("++", locale.getShortMonths()));
    addInfoDiv("gw-months", locale == null ? null : String.join("++", locale.getMonths()));
    addInfoDiv("gw-decimal-symbol", locale == null ? null : locale.getNumberFormat().getDecimalSymbol());
    addInfoDiv("gw-thousands-symbol", locale == null ? null : locale.getNumberFormat().getThousandsSymbol());
    // Shifted down by one, so a first day of 1 is sent as "0"; a null locale also yields "0".
    addInfoDiv("gw-firstDayOfWeek", String.valueOf(locale == null ? 0 : locale.getFirstDayOfWeek() - 1));
    addInfoDiv("gw-currencyMacros", MoneyWidgetRenderer.getCurrencyMacroCharacters().toString());
    addInfoDiv("gw-twoDigitYearThreshold", Integer.toString(PLConfigParameters.TwoDigitYearThreshold.getValue().intValue()));
    // These two lines yield the century prefixes "20" and "19", taken from the first two digits of
    // 2000 and 1900.
    addInfoDiv("gw-twoDigitYearLate", Integer.toString(2000).substring(0,2));
    addInfoDiv("gw-twoDigitYearEarly", Integer.toString(1900).substring(0,2));

    addInfoDiv("gw-keepAlive", new JSONArray(PLDependencies.getMultiClusterSessionTracker().getKeepAliveUrls()).toString());
    addInfoDiv("gw-customPerCharacterRegex1", PLConfigParameters.CustomPerCharacterRegex1.getValue());
    addInfoDiv("gw-customPerCharacterRegex2", PLConfigParameters.CustomPerCharacterRegex2.getValue());

    WebSession webSession = PLDependencies.getWebController().getSession();
    User currentUser = User.util.getCurrentUser();
    // isNew comes from getAndClearIsFirstRender, so only the first render of a session reports
    // true; userId is the empty string when there is no current user.
    JSONObject sessionInfo = new JSONObject()
            .put("appId", webSession.getAppId())
            .put("isNew", webSession.getAndClearIsFirstRender())
            .put("userId", (currentUser != null) ? currentUser.getCredential().getUserName() : "");
    addInfoDiv("gw-sessionInfo", sessionInfo.toString());
    
    // Ids arrive sorted and deduplicated from a TreeSet and are joined with commas, so {b, a}
    // becomes "a,b".
    addInfoDiv("gw-editableControllers", Joiner.on(',').join(getEditControllersIdsInEditMode()));

    String title = WindowTitle.get();

    addInfoDiv("gw-title", title);
  }
  
  public HtmlPart renderClientCommands() {
    List<Command> clientOps = _context.getAndResetClientCommands();
    List<JSONObject> clientCmdJSONObjects = clientOps
        .stream()
        .map(Command::asJSONObject)
        .collect(Collectors.toList());
    return addInfoDiv("gw-clientCommands", new JSONArray(clientCmdJSONObjects).toString());
  }

  private HtmlPart addInfoDiv(String id, String info) {
    HtmlTemplate.Model model = getTemplateModel("UtilityDiv");
    model.put("id", id);
    model.put("info", info);
    // The part is keyed by the element's own id, and it is both stored in _divs and returned.
    HtmlPart div = HtmlPart.createFromTemplateModel(id, model);
    _divs.add(div);
    return div;
  }

  private void addInfoInput(String id, String value) {
    addInfoInput(id, value, null);
  }
  
  private void addInfoInput(String id, String value, HtmlAttributeBuilder extraAttributes)
  {
    HtmlTemplate.Model model = getTemplateModel("UtilityInput");
    model.put("id", id);
    model.put("value", value);
    model.put("attr", extraAttributes);
    _inputs.add(HtmlPart.createFromTemplateModel(id, model));
    // Only non-null values are recorded with the context as rendered for this id.
    if (value != null) {
      getContext().rememberRenderedValuesForId(id, ImmutableList.of(value));
    }
  }
  
  private void addFlagInfoDiv(String id, boolean flag)
  {
    // Encodes false as null, so the div carries either "true" or no info at all.
    addInfoDiv(id, flag ? "true" : null);
  }

  @Override
  public String getRenderId()
  {
    return "gw-Utility";
  }

  @Override
  public HtmlPart render() {
    // populateModel is evaluated before buildChildrenParts because Java evaluates arguments left
    // to right; reversing them would collect the lists before they are filled.
    return (HtmlPart.createFromTemplateModel(getRenderId(), populateModel(), buildChildrenParts()));
  }
  
  @Override
  public RenderContext getContext()
  {
    return _context;
  }

  private List<HtmlPart> buildChildrenParts()
  {
    List<HtmlPart> childrenParts = new ArrayList <HtmlPart> ();
    childrenParts.addAll(_inputs);
    childrenParts.addAll(_divs);
    return childrenParts;
  }
  
  private HtmlTemplate.Model populateModel()
  {
    addAllInformationElements();
    HtmlTemplate.Model model = getTemplateModel("Utility");
    model.put("renderId", getRenderId());
    return model;
  }
  
  private Set<String> getEditControllersIdsInEditMode() {
    Set<String> ids = Sets.newTreeSet();
    List<Location> locations = PLDependencies.getNavigator().getAllLocations();
    for (Location location : locations) {
      EditControllerImpl ec = location.getEditController();
      // A location counts when its edit controller is in edit mode itself or through a parent; its
      // edit cycle id, not its location id, is collected.
      if (ec.isInEditOrParentInEdit()) {
        ids.add(location.getEditCycleId());
      }
    }
    return ids;
  }
}
