package com.elnovio.pl.web.navigation.screen;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.internaltools.smoketest.SmokeTestDriver;
import com.elnovio.pl.web.internaltools.smoketest.cheatsheet.WebCheatSheet;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.ExtendedRenderContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.WebTemplateKeys;
import com.elnovio.pl.web.widget.Widget;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;

import java.io.BufferedWriter;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The root-level renderer for the application.  This determines which overall kind of page to render (the main
 * application page, a frameset, or an auxiliary page such as an inspector or a popup).
 */
public class TopLevelRenderer extends WidgetRenderer {
  /**
   * For an app name "app", this is "app.do". It is used both to build form URLs and to recognise
   * requests already aimed at the screen URL.
   */
  final static String SCREEN_URL_SUFFIX = Version.getAppName() + ".do";
  public static final String SET_WARN_UNSAVED_WORK_BEFORE_UNLOAD_HANDLER = "EventHandlers.setWarnUnsavedWorkBeforeUnload";

  private static final String STEP_ID_JS_VAR = "stepId";

  @Override
  protected final void renderBegin(RenderContext context, Widget widget) {
    // Based on the current frame to render, determine which kind of page to render
    RenderFrame frame = context.getFrameToRender();
    // Each known frame gets its own template. BLANK_FRAME renders nothing, and any other unmatched
    // frame falls through to the frameset.
    if (frame == RenderFrame.MAIN_FRAME) {
      renderMainTemplate(context);
    } else if (frame == RenderFrame.JS_INSPECTOR) {
      context.renderTemplate(WebTemplateKeys.JS_INSPECTOR, null);
    } else if (frame == RenderFrame.RECORDER) {
      context.renderTemplate(WebTemplateKeys.RECORDER, null);
    } else if (frame == RenderFrame.WIDGET_INSPECTOR) {
      // The inspector frames require internal tools. Without them, an
      // InsufficientPermissionException is thrown before anything is rendered.
      if (!InternalTools.isEnabled()) {
        throw new InsufficientPermissionException("inspectPage");
      }
      context.renderTemplate(WebTemplateKeys.WIDGET_INSPECTOR, null);
    } else if (frame == RenderFrame.LOCATION_INSPECTOR) {
      if (!InternalTools.isEnabled()) {
        throw new InsufficientPermissionException("inspectLocation");
      }
      context.renderTemplate(WebTemplateKeys.LOCATION_INSPECTOR, null);
    } else if (frame == RenderFrame.ABOUT) {
      context.renderTemplate(WebTemplateKeys.ABOUT_POPUP, null);
    } else if (frame == RenderFrame.DOCUMENT_FRAME) {
      context.renderTemplate(WebTemplateKeys.DOCUMENT_FRAME, new DocumentControlValueProvider(false, null));
    } else if (frame == RenderFrame.FILE_UPLOAD_FRAME) {
      FileUploadFrame.renderFileUploadFrame(context, false, null);
    }else if (frame == RenderFrame.SPELL_CHECK_FRAME) {
      context.renderTemplate(WebTemplateKeys.SPELL_CHECK, null);
    } else if (frame != RenderFrame.BLANK_FRAME) {
      renderFrames(context);
    }
  }

  @Override
  protected boolean isRenderChildren(RenderContext context, Widget widget) {
    // Children are never rendered through the normal traversal. The chosen template decides what
    // is output.
    return false;
  }

  private void renderMainTemplate(RenderContext context) {
    // Set the rcounter cookie to the incremented render counter
    WebController webController = PLDependencies.getWebController();
    // Every main-frame render increments the session's render counter and sends the new value in
    // the "rcounter" cookie.
    webController.getResponse().addCookie(new Cookie("rcounter",
        Integer.toString(webController.getSession().getBrowserHistory().incrementRenderCounter())));

    webController.getRequestInfo().setNoCacheHeadersOnResponse();

    // Delegate to the appropriate main template based on the current location
    Location location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
    // If the main frame has no top location, only the cookie and no-cache headers are produced and
    // no template is rendered.
    if (location != null) {
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.RENDER_LOCATION);
      profilerFrame.setProperty(location.toString());
      try {
        WebTemplateKeys.WebTemplateKey template;
        if (location instanceof LoginPage) {
          template = WebTemplateKeys.LOGIN_TEMPLATE;
        } else {
          template = WebTemplateKeys.MAIN_TEMPLATE;
        }

        context.renderTemplate(template, new MainTemplateValueProvider(location, context.getFrameToRender()));
      } finally {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /**
   * Example with base "/ctx", suffix "app.do" and navigator index 2. With multiple tabs and
   * allowParams it returns "/ctx/app.do?__navigator_index=2&". With single tab and allowParams it
   * returns "/ctx/app.do?". With single tab and no params it returns "/ctx/app.do".
   */
  static String calculateFormURL(String baseURL, boolean allowParams) {
    String formURL = baseURL + "/" + SCREEN_URL_SUFFIX;
    if (PLConfigParameters.AllowMultipleTabs.getValue()) {
      formURL += "?__navigator_index=" + PLDependencies.getWebController().getSession().getNavigatorIndex();
      if (allowParams) {
        formURL += "&";
      }
    } else if (allowParams) {
      formURL += "?";
    }

    return formURL;
  }

  /**
   * The result always ends in "?" or "&", so callers can append parameters directly.
   */
  static String calculateDocFrameURL(String baseURL) {
    return calculateFormURL(baseURL, true);
  }

  private void renderFrames(RenderContext context) {
    PLDependencies.getWebController().getRequestInfo().setNoCacheHeadersOnResponse();
    String baseURL = PLDependencies.getWebController().getBaseURL();

    String formURL = calculateFormURL(baseURL, false);

    String uri = PLDependencies.getWebController().getRequest().getRequest().getRequestURI();

    // Requests not aimed at the .do URL are redirected in the browser to the form URL instead of
    // receiving the frameset. The frameset is therefore only served at SCREEN_URL_SUFFIX.
    if (!uri.endsWith(SCREEN_URL_SUFFIX)) {
      context.write("<script>window.location.href = \"" + formURL + "\";</script>");
      return;
    }

    context.renderTemplate(WebTemplateKeys.FRAMESET, null);
  }

  /**
   * If timing information has been collected for this request, include the information to be displayed to the user.
   */
  static void renderRequestMonitorInfoIfAny(RenderContext context) {
    Long timer = RequestAttributeUtil.getMillisSinceServerRequestStarts();

    // A null timer means no timing was collected, and then no script block is written at all.
    if (timer != null) {
      Writer out = context.getOut();
      JavaScriptRenderUtil.printJavaScriptStart(out);

      context.write("var __serverTime = ");
      context.write(timer.toString());
      context.write(';');

      JavaScriptRenderUtil.printJavaScriptEnd(out);
    }
  }

  /**
   * Render any JavaScript code that needs to appear at the end of the screen within a script block.
   */
  static void renderScreenJavaScriptFooter(RenderContext context, ScreenWidget screen) {
    Writer out = context.getOut();
    JavaScriptRenderUtil.printJavaScriptStart(out);

    boolean bUnsavedWork = PLDependencies.getNavigator().hasUnsavedWorkInSession();
    // The unload warning is registered only while the session holds unsaved work.
    if (bUnsavedWork) {
      context.write(SET_WARN_UNSAVED_WORK_BEFORE_UNLOAD_HANDLER);
      context.write("(");
      context.write(JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Java_UnsavedWork_UnloadApp));
      context.write(");\n");
    }
    context.renderRegisteredKeyShortcuts();

    // Without a screen, the scroll, active scope and smoke test step id variables are all omitted.
    if (screen != null) {
      if (RequestAttributeUtil.isRestoreClientScrollPosition()) {
        context.write("var __restoreScrollPosition = true;\n");
      }
      String activeScopeId = RequestAttributeUtil.getActiveScopeRenderId();
      if (activeScopeId != null) {
        context.write("var __activeScopeId = " + JavaScriptRenderUtil.stringLiteral(activeScopeId) + ";\n");
      }
      context.write(STEP_ID_JS_VAR + " = " +
          JavaScriptRenderUtil.stringLiteral(screen.getLocation().getSmokeTestStepId()) + ";\n");
    }

    // Delayed script output is appended inside the same block, after shortcuts and screen
    // variables, so it can use them.
    String queuedJavaScript = context.getDelayedOutputAsString();
    if (!StringUtils.isBlank(queuedJavaScript)) {
      context.write(queuedJavaScript);
    }

    context.getReflectionContext().flushReflectionInfoJS(out);

    // See if any fields on the screen have encrypted values
    Map<String, String> encryptedFields = context.getEncryptedFieldValues();
    // A null map means the screen has no encrypted fields, and no encryption call is emitted.
    if (encryptedFields != null) {
      // Include the JSON object of field names to encrypted values.
      // The second argument is the menu choice options to present to the user to allow editing of an existing value
      context.write("EncryptedField.encryptFields(");
      context.write(new JSONObject(encryptedFields).toString());
      context.write(',');
      
      // The menu options are given in this order: delete first, then enter new.
      JSONArray menuItems = new JSONArray();
      menuItems.put(JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Button_Delete));
      menuItems.put(JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Button_EnterNew));
      context.write(menuItems.toString());
      context.write(");\n");
    }

    // Some values may have masks, generate the proper JS for those
    String inputMasksJS = context.getInputMasksJS();
    if (inputMasksJS != null) {
      context.write(inputMasksJS);
    }

    JavaScriptRenderUtil.printJavaScriptEnd(out);
    // This is written after the script block is closed, so its output falls outside that block.
    SmokeTestDriver.insertSmokeTestJavaScript(out);
  }

  /**
   * Render the cheat sheet if extra web info is enabled.
   *
   * @see #isExtraWebInfoEnabled()
   */
  public static void renderCheatSheet(RenderContext context) {
    if (isExtraWebInfoEnabled()) {
      Writer out = new BufferedWriter(context.getOut());
      WebCheatSheet.writeCheatSheet(out);
    }
  }

  /**
   * Returns true if the extraWebInfo request parameter is set to true.
   */
  private static boolean isExtraWebInfoEnabled() {
    WebRequestWrapper request = PLDependencies.getWebController().getRequest();
    String extraWebInfoParamValue = request.getParameterValue("extraWebInfo");
    // Only the exact lower-case value "true" enables the feature. "TRUE", other values or an
    // absent parameter leave it off.
    return Boolean.TRUE.toString().equals(extraWebInfoParamValue);
  }

  /**
   * A RenderContext wrapper designed to flip the value of the isReflectedToolbar() method to true.
   */
  public static class ReflectedToolbarRenderContext extends ExtendedRenderContext {
    public ReflectedToolbarRenderContext(RenderContext wrappedContext) {
      super(wrappedContext);
    }

    public boolean isReflectedToolbar() {
      return true;
    }
  }
}
