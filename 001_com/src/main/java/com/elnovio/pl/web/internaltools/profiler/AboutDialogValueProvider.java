/*
 * Registers a fixed set of named template tags for the about dialog, each backed by a
 * TemplateValueHandler that writes its text straight into the RenderContext and returns an empty
 * string, so the output comes from the write rather than from the returned value. Every tag whose
 * name ends in Key writes a display key through escapeDisplayKey. The other tags write the server
 * version, schema version, resource URL, server id and config environment. Registration happens
 * once, in the private constructor, and getInstance hands out one shared instance.
 */
package com.elnovio.pl.web.internaltools.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.GWEnvironmentLibrary;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.util.HTMLEscapeUtil;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class AboutDialogValueProvider extends AbstractTemplateValueProvider {

  /**
   * Stays null until the first getInstance call creates the provider.
   */
  private static AboutDialogValueProvider _instance;

  /**
   * Private so that instances come only from getInstance; all tags are registered here, so the tag
   * set is fixed once construction finishes.
   */
  private AboutDialogValueProvider() {
    registerTag("PreviewWarning", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            // indexOf returns -1 when "pr" occurs nowhere in the app version, so a version such as
            // "9.0.1" writes an empty string. A version containing "pr" at any position writes the
            // escaped warning, because the check is a substring match and not a prefix match.
            renderContext.write((AboutDialogValueProvider.getServerVersion().getAppVersion().indexOf("pr") == -1) ? "" : escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_PreviewWarning));
            // The empty return is not the rendered value; the visible output is what was just
            // written to renderContext.
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });

    registerTag("BaseURL", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            // Joins the two parts with one slash, e.g. base URL "/app" and resources dir "res"
            // give "/app/res"; the result is written without escaping.
            renderContext.write(PLDependencies.getWebController().getBaseURL() + "/" + PLDependencies.getWebController().getResourcesDir());
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });

    // Registered through an inherited helper instead of an inline handler like the tags around it.
    registerAppVersionTag();

    registerTag("SchemaVersion", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            // Written as returned, without the escaping applied to the Key tags.
            renderContext.write(AboutDialogValueProvider.getServerVersion().getSchemaVersion());
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });

    registerTag("AppVersionKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_AppVersion));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });

    registerPlatformVersionTag();

    registerTag("PlatformVersionKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_PlatformVersion));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });

    registerTag("ServerInstanceKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_ServerInstance));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.STRING;
          }
        });

    registerTag("ServerInstance", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            // Converted through StringUtil.asStringOrEmpty before writing and not passed through
            // HTMLEscapeUtil.
            renderContext.write(StringUtil.asStringOrEmpty(GWEnvironmentLibrary.instance().getServerId()));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.STRING;
          }
        });

    registerTag("ConfigEnvKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_ConfigEnv));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.STRING;
          }
        });

    registerTag("ConfigEnv", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(StringUtil.asStringOrEmpty(GWEnvironmentLibrary.instance().getEnv()));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.STRING;
          }
        });

    registerTag("OnKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_On));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });
    registerTag("OffKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_Off));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });
    registerTag("SchemaVersionKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_SchemaVersion));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });
    registerTag("TitleKey", new TemplateValueHandler() {
          public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider templateValueProvider) {
            renderContext.write(escapeDisplayKey(PLDisplayKeys.Java_AboutDialog_Title));
            return "";
          }
          public IType getReturnType() {
            return IJavaType.OBJECT;
          }
        });
  }

  /**
   * Creates the provider on the first call and returns that same instance on every later call.
   */
  public static RenderTemplateValueProvider getInstance() {
    if(_instance == null) {
      _instance = new AboutDialogValueProvider();
    }
    return _instance;
  }

  /**
   * Localizes the key and passes the localized text through HTMLEscapeUtil.escape before any
   * handler writes it; every Key tag and the preview warning use this.
   */
  private static String escapeDisplayKey(DisplayKey displayKey) {
    return HTMLEscapeUtil.escape(displayKey.localize());
  }
}
