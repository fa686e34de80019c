/*
 * Renders the outermost page. On a partial refresh it returns only the body child. On a full page
 * refresh it fills the "TopLevelWidgetTemplate" model with the window title, app code, a JSON
 * config string, theme, resource and base paths, header tags and a short language code, and wraps
 * the same body child in it. Meta, link and script tags from the client header each become a
 * nested template of attribute builders. A static helper builds entry-point URLs and adds the
 * session's navigator index when multiple tabs are allowed.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.client.ClientHeader;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ImperialCalendarHelper;

import gw.api.system.PLConfigParameters;
import gw.api.web.DisplayKeyValuesServletHelper;
import gw.api.web.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopLevelRenderer
    implements Renderer, TemplateRendererMixin
{
  /**
   * Appended to the entry-point name in calculateEntryPointURL, so an entry point "Desktop"
   * becomes ".../Desktop.do".
   */
  private static final String ENTRY_POINT_SUFFIX = ".do";
  private final RenderContext _context;

  public TopLevelRenderer(RenderContext context)
  {
    _context = context;
  }

  @Override
  public String getRenderId()
  {
    return "gw-top-level";
  }

  @Override
  public HtmlPart render()
  {
    // On a partial refresh only the body children are returned, so the template model, header tags
    // and config below are not built.
    if (!_context.isFullPageRefresh()) {
      return HtmlPart.createChildrenOnly(children());
    }

    ClientHeader header = ClientHeader.get();

    // 1. Render the static page skeleton
    HtmlTemplate.Model model = getTemplateModel("TopLevelWidgetTemplate");

    model.put("title", WindowTitle.get());
    model.put("appCode", Version.getAppCode());
    model.put("config", config());
    model.put("displayKeyChecksum", RenderUtil.urlEncodeUTF8(DisplayKeyValuesServletHelper.checksum()));
    model.put("currentTheme", getCurrentTheme());
    model.put("webResourcesUrl", WebUtil.getResourcesPath());
    model.put("baseUrl", WebUtil.getBasePath());

    model.put("metaTags", buildHeaders(header.metaTags(), "MetaTags"));
    model.put("linkTags", buildHeaders(header.linkTags(), "LinkTags"));
    model.put("scriptTags", buildHeaders(header.scriptTags(), "ScriptTags"));

    model.put("languageCode", getShortLangCode());

    // Uses the same children() list as the partial refresh, so full and partial renders carry
    // identical body content.
    return HtmlPart.createFromTemplateModelNoId(model, children());
  }

  @Override
  public RenderContext getContext()
  {
    return _context;
  }

  private ImmutableList<HtmlPart> children()
  {
    // Holds one child, produced by passing the BodyRenderer constructor reference to the context's
    // renderUsingRenderer.
    return ImmutableList.of(
      _context.renderUsingRenderer(BodyRenderer::new)
    );
  }

  /**
   * Builds baseURL + "/" + name + ".do" and then an optional query string; allowParams leaves a
   * trailing "?" or "&" so callers can append parameters directly. For example, base "/app", URI
   * "Desktop", multiple tabs off and allowParams true give "/app/Desktop.do?"; with multiple tabs
   * on and navigator index 2 they give "/app/Desktop.do?__navigator_index=2&".
   */
  public static String calculateEntryPointURL(String baseURL, String entryPointURI, boolean allowParams) {
    // The "*" value is replaced by the application name.
    if (entryPointURI.equals("*")) {
      entryPointURI = Version.getAppName();
    }

    String url = baseURL + "/" + entryPointURI + ENTRY_POINT_SUFFIX;
    if (PLConfigParameters.AllowMultipleTabs.getValue()) {
      // With multiple tabs the query string has already started, so any further parameters need
      // "&" rather than "?".
      url = url + "?__navigator_index=" + PLDependencies.getWebController().getSession().getNavigatorIndex();
      if (allowParams) {
        url = url + "&";
      }
    } else if (allowParams) {
      url = url + "?";
    }

    return url;
  }

  private NestedTemplate buildHeaders(List<Map<String,String>> attributesList, String template)
  {
    // Loads "header/<template>" and gives it one HtmlAttributeBuilder per map, each holding that
    // map's key/value pairs as attributes; an empty list yields an empty "attrs" list.
    HtmlTemplate.Model model = _context.getTemplate("header/" + template).createModel();
    List<HtmlAttributeBuilder> attrBuilders = new ArrayList<>(attributesList.size());
    for(Map<String,String> attributes : attributesList){
      HtmlAttributeBuilder builder = new HtmlAttributeBuilder();
      for(Map.Entry<String,String> entry : attributes.entrySet()){
        builder.addAttribute(entry.getKey(), entry.getValue());
      }
      attrBuilders.add(builder);
    }
    model.put("attrs", attrBuilders);
    return NestedTemplate.create(model);
  }

  private String getCurrentTheme()
  {
    String theme = _context.getPrefPanelPrefOrDefault("theme", null);
    // A missing preference, or one naming a theme absent from the configured theme files, falls
    // back to the default theme file name.
    if (theme == null || !ClientProperties.getThemeFileNamesAndDisplayKeys().containsKey(theme)) {
      theme = ClientProperties.getDefaultThemeFileName();
    }
    return theme;
  }

  private String getShortLangCode()
  {
    String LongLanguageCode = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage().getCode();

    if (LongLanguageCode != null) {
      // A code with no '_' gives -1, and one starting with '_' gives 0; both fail the > 0 test, so
      // the whole code is returned.
      int shortLangCodeEnd = LongLanguageCode.indexOf('_');

      // If the locale contains a '_' character, then it is a compound code, such as
      // pt_BR.  We only want the first part 'pt' as the shortLangaugeCode.
      return shortLangCodeEnd > 0 ? LongLanguageCode.substring(0, shortLangCodeEnd) : LongLanguageCode;
    }

    return null;
  }

  private String config()
  {
    // The result is serialized to a string and stored in the page model under "config".
    JSONObject config = new JSONObject();
    config.put("timeout", PLConfigParameters.WebUIAJAXTimeout.getValue());
    config.put("prefPanelDefaults", ClientProperties.getAllPrefPanelDefaults());
    config.put("jicEraPrefixes", ImperialCalendarHelper.getEraPrefixes());
    return config.toString();

  }
}
