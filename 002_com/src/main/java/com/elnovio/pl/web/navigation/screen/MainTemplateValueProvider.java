/*
 * Builds the dynamic parts of the main page template in two ways. Named tag handlers write HTML
 * and JavaScript fragments such as the title, body attributes, the form with its hidden inputs,
 * menus, content and workspace. The Ext methods build client model data: renderInitPageJS writes
 * the initial viewport and app configuration, and updateMainTemplate writes the update commands
 * for a later response. Shared state is the location to render and the frame for the form.
 * Handlers read these from the provider passed to them at render time, not from the instance that
 * registered them. Every Ext scope opened here is closed in the same method, so the client-side
 * structure stays balanced.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWDateFormat;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.commons.metadata.i18n.config.GWTimeFormat;
import com.elnovio.commons.metadata.i18n.config.sizing.HeurisiticsParameters;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.CompiledDisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.internaltools.smoketest.SmokeTestDriver;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget;
import com.elnovio.pl.web.menus.MenuActionsWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.menus.MenuTreeWidget;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.page.PageConfig;
import com.elnovio.pl.web.navigation.page.Popup;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabBarWidget;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabWidget;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.panel.InfoBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.ext.ExtCommand;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.ext.predicate.DocumentAssistantDisplayKeyPredicate;
import com.elnovio.pl.web.render.ext.predicate.ExtJsDisplayKeyPredicate;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.pl.web.value.DateValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;
import gw.api.util.CurrencyUtil;
import gw.document.DocumentsUtilBase;
import org.apache.commons.collections.list.SetUniqueList;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;
import entity.User;
import typekey.VacationStatusType;
import typekey.Currency;
import gw.pl.util.FileUtil;
import gw.pl.util.HTMLEscapeUtil;
import gw.pl.util.ServletProperties;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * The standard value provider for the main page template.
 * <p>
 * Registers the tag handlers that write the dynamic parts of the template.
 * <p>
 * See class AbstractTemplateValueProvider for details
 */
public class MainTemplateValueProvider extends AbstractTemplateValueProvider {

  /**
   * Created on the first getInstance call and returned by every later call. Its constructor is the
   * one that runs all the registerTag calls.
   */
  private static MainTemplateValueProvider _instance;

  //~ Instance fields --------------------------------------------------------------------------------------------------

  private Location _location;
  /**
   * Written as the value of the form's hidden "inFrame" input by the formtag handler.
   */
  private RenderFrame _frameToRender;

  // Hard coded Form Name
  public static final String SCREEN_FORM_NAME = "mainForm";

  /**
   * Holds the result of the theme_ext.css content scan, read through get() by the theme_ext tag
   * handler. The disk read in init is deferred until that first read.
   */
  private LocklessLazyVar<Boolean> _includeThemeExt = new LocklessLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      // Reads theme_ext.css from under the resources directory; see doesFileHaveContent for what
      // counts as content.
      return shouldWriteThemeExt();
    }
  };

  /**
   * Same lazy pattern as the theme file, for customer.js, read by the customer_js tag handler.
   */
  private LocklessLazyVar<Boolean> _includeCustomerJs = new LocklessLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      // The path is relative to the resources directory, so "../../../javascript/customer.js" is
      // resolved three levels above it.
      return shouldWriterCustomerJs();
    }
  };

  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  public static final String RENDER_COUNTER_ID = "rcounter";
  /**
   * Used both as the request parameter read and as the name of the hidden input written back. This
   * lets the left navigation width posted with one request come back in the next page.
   */
  private static final String LEFTNAV_WIDTH_INPUT_ID = "leftnavWidth";

  /**
   * Builds the shared provider on first use; all template tags are registered by that
   * construction.
   */
  public static MainTemplateValueProvider getInstance() {
    if (_instance == null) {
      _instance = new MainTemplateValueProvider();
    }
    return _instance;
  }

  //~ Constructors -----------------------------------------------------------------------------------------------------

  private MainTemplateValueProvider() {
    //The page's title
    registerTag("title", new TemplateValueHandler() {
      // Writes a server-mode label only in dev or test mode, each followed by a space, then
      // "Elnovio", the app name with the user, and the location's browser title. Example in
      // production: "Elnovio <app name> (<user display name>) <browser title>". The empty string
      // is returned because all output goes straight to the context.
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The location comes from the provider argument, so one registered handler serves
        // whichever provider is rendering the page.
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // Dev is tested before test, so at most one of the two labels is written.
        if (PLDependencies.getServerMode().isDev()) {
          context.write(PLDisplayKeys.Java_ServerMode_Label_Dev.localize(getServerVersion().getAppVersion()));
          context.write(' ');
        } else if (PLDependencies.getServerMode().isTest()) {
          context.write(PLDisplayKeys.Java_ServerMode_Label_Test.localize(getServerVersion().getAppVersion()));
          context.write(' ');
        }
        context.write("Elnovio " + getUserNameAndVacationStatus(PLDependencies.getCommonDependencies().getCurrentUser()) + " " + location.getBrowserTitle());
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    // A single handler object backs both the "base" and "head" tags, so both write the same single
    // tag.
    TemplateValueHandler baseProvider = new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // Joins the base URL, "/" and the resources directory. Example: base URL "/app" and
        // resources dir "res" give <base href="/app/res">. Relative links in the template,
        // including theme_ext.css, are resolved against it.
        context.write("<base href=\"" + getBaseURL() + "/" + PLDependencies.getWebController().getResourcesDir() + "\">\n");
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    };
    // These helpers also call registerTag; the ones for theme_ext and customer_js defer their file
    // checks to the lazy fields.
    registerJsDirTag();
    registerAppVersionTag();
    registerThemeDirTag();
    registerTag("base", baseProvider);
    registerThemeExtTag();
    registerCustomerJsTag();

    //inline JavaScript
    registerTag("inlineScript", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        ((MainTemplateValueProvider) valueProvider).renderInitPageJS(context);
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    // Only the <base> tag is written here.
    registerTag("head", baseProvider); //<head> section -- only <base> tag is included by default

    registerTag("skin", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // Produces a name suffix for skin-specific resources: an empty or null skin gives "", and
        // a skin "blue" gives "_blue".
        String skin = PLConfigParameters.UISkin.getValue();
        context.write(StringUtils.isEmpty(skin) ? "" : "_" + skin);
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("bodytag", new TemplateValueHandler() {  //<body> tag
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The internal tools flag is written as the literal true or false inside the call.
        context.write("onLoad=\"EventHandlers.loadHandler(" + InternalTools.isEnabled() + ")\"");
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // Popup is tested first. Anything that is not a wizard, or a wizard using its parent group
        // context, gets "location". Only a wizard with its own group context gets "wizard".
        if (location instanceof Popup) {
          context.write(" class=\"popup\"");
        } else if (!(location instanceof Wizard) ||
            ((Wizard) location).isUseParentGroupContext()) {
            context.write(" class=\"location\"");
        } else {
          context.write(" class=\"wizard\"");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("contentnavtag", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // Uses the same test as the leftnavtag handler, so the content area is widened exactly
        // when the left navigation is hidden.
        if (isHideLeftNavIfEmpty(location)) {
          context.write(" class=\"contentMinusNav\"");
        } else {
          context.write(" class=\"contentPlusNav\"");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("leftnavtag", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // A hidden left navigation gets an inline display:none and no class. Otherwise it gets the
        // resizable leftnav classes.
        if (isHideLeftNavIfEmpty(location)) {
          context.write(" style=\"display:none\"");
        } else {
          context.write(" class=\"leftnav resizeR\"");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("formtag", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The frame value comes from the provider passed in and is appended with its string form
        // into the "inFrame" input.
        final RenderFrame frameToRender = ((MainTemplateValueProvider) valueProvider)._frameToRender;
        final WebController webController = PLDependencies.getWebController();
        // The action is the form URL plus "ts=" and eight random digits, so each rendered form
        // posts to a distinct URL. The event inputs start empty for client script to fill. The
        // render counter is incremented every time this tag renders. Scroll positions and focus id
        // come from request attributes and are attribute-escaped.
        context.write(
            new StringBuilder()
                .append("<form name=\"").append(SCREEN_FORM_NAME).append("\" action=\"")
                .append(TopLevelRenderer.calculateFormURL(getBaseURL(), true)).append("ts=").append(RandomStringUtils.randomNumeric(8)).append("\" method=\"post\">\n")
                .append("<input type=\"hidden\" name=\"").append("inFrame").append("\" value=\"").append(frameToRender).append("\">\n")
                .append("<input type=\"hidden\" name=\"").append("eventSource").append("\" value=\"\">\n")
                .append("<input type=\"hidden\" name=\"").append("eventParam").append("\" value=\"\">\n")
                .append("<input type=\"hidden\" name=\"").append("eventShift").append("\" value=\"\">\n")
                .append("<input type=\"hidden\" name=\"").append(RENDER_COUNTER_ID).append("\" value=\"").append(Integer.toString(webController.getSession().getBrowserHistory().incrementRenderCounter())).append("\">\n")
                .append("<input type=\"hidden\" name=\"").append("scrollPositions").append("\" value=\"").append(HTMLEscapeUtil.escapeAttribute(RequestAttributeUtil.getScrollPositions())).append("\">\n")
                .append("<input type=\"hidden\" name=\"").append("objFocusId").append("\" value=\"").append(HTMLEscapeUtil.escapeAttribute(RequestAttributeUtil.getFocusedRenderId())).append("\">\n")
                .append("<input type=\"hidden\" name=\"").append("__navigator_index").append("\" value=\"").append(webController.getSession().getNavigatorIndex()).append("\">")
                .toString());

        // The request-monitor input is added only while the performance analyzer is enabled.
        if (PerfAnalyzer.isEnabled()) {
          context.write("\n<input type=\"hidden\" name=\"reqMon\" value=\"\">");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("prescript", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The current locale drives both setLocale calls and the currency pattern table written
        // below.
        final GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

        final Writer out = context.getOut();

        JavaScriptRenderUtil.printJavaScriptStart(out);

        // The order inside the script block is: key and back-button handling, DateTime and
        // NumberUtil locale setup, currency patterns, the "More" tab title, then the input-mask
        // placeholder.
        context.write("disableAltKeys();\nEvents.checkBackButton();\n");
        context.write("DateTime.setLocale(" + getDateTimeLocaleArguments(locale) + "); NumberUtil.setLocale(" + getNumberUtilLocaleArguments(locale) + ");\n");
        context.write("NumberUtil.setCurrencyPatterns(" + getNumberUtilCurrencyPatternArguments(locale) + ");\n");
        // The display key is escaped for use inside a double-quoted JavaScript string.
        context.write("Menu.moreTabTitle = \"" + JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Web_TabBar_More) + "\";\n");

        JavaScriptRenderUtil.printDefaultInputMaskPlaceHolderChar(out);

        JavaScriptRenderUtil.printJavaScriptEnd(out);

        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    //Dummy Top Container NavigationBar container custom DIV
    registerTag("topdivision", new TemplateValueHandler() {
      // The workspace is fetched from the navigator on every render, so the division height
      // follows the current divider position.
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Workspace workspace = PLDependencies.getNavigator().getWorkspace();
        context.write("<div id=\"topDivision\"");
        // The workspace class and divider height are written only when at least one worksheet is
        // visible.
        if (!workspace.getVisibleWorksheets().isEmpty()) // when workspace is shown for this athmosphere
        {
          context.write("class=\"workspacePresent\" style=\"height:" + workspace.getDividerBarY() + "\"");
        }
        // This inline height is written in every case, after any attributes written above.
        context.write("style=\"height:100%\">");
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("tabbar", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // A location without a tab bar produces no output here.
        TabBarWidget tabBar = location.getTabBar();
        if (tabBar != null) {
          tabBar.render(context);
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("infobar", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        final InfoBarWidget infoBar = location.getInfoBar();
        // The infobar div is written only when the info bar exists and has at least one Widget
        // child, so an empty info bar leaves no markup.
        if (infoBar != null && infoBar.hasChildrenByType(Widget.class)) {   // InfoBar container is there and has children
          HTMLRenderUtil.openDiv(context.getOut(), "infobar", "infobar");
          infoBar.render(context);
          HTMLRenderUtil.closeDiv(context.getOut());
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("leftnavWidth", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final WebController webController = PLDependencies.getWebController();
        // The value is taken from the current request and attribute-escaped before being written
        // back into the hidden input.
        String value = webController.getRequest().getParameterValue(LEFTNAV_WIDTH_INPUT_ID);
        HTMLRenderUtil.printHiddenInput(context.getOut(), HTMLEscapeUtil.escapeAttribute(value), LEFTNAV_WIDTH_INPUT_ID, null, null, null);
        // Unlike the other handlers this returns null rather than the empty string; the output has
        // already been written.
        return null;
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("menutree", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // A location without a menu tree produces no output.
        MenuTreeWidget navController = location.getMenuTree();
        if (navController != null)
            navController.render(context);
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("menulinks", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // Pre-menu links, menu links and additional links are rendered in that order. Each one is
        // skipped when the location has none.
        MenuItemWidget preMenuLink = location.getPreMenuLinks();
        if (preMenuLink != null) {
          preMenuLink.render(context);
        }
        MenuLinksWidget menuLinks = location.getMenuLinks();
        if (menuLinks != null) {
          menuLinks.render(context);
        }
        MenuLinksWidget additionalMenuLinks = location.getAdditionalMenuLinks();
        if (additionalMenuLinks != null) {
          additionalMenuLinks.render(context);
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("menuactions", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // For an exit point the menus are taken from the navigator's base location instead,
        // matching what renderSideBarContent does.
        if (location instanceof ExitPoint) {
          location = PLDependencies.getNavigator().getBaseLocation();
        }
        MenuActionsWidget menuActions = location.getMenuActions();
        if (menuActions != null) {
          menuActions.render(context);
        }

        AcceleratedMenuActionsWidget acclMenuActions = location.getAcceleratedMenuActions();
        if (acclMenuActions != null) {
          acclMenuActions.render(context);
        }

        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("content", new TemplateValueHandler() {
      public Object handleValue(final RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Writer out = context.getOut();
        // The location's content is always wrapped in the mainContent div.
        HTMLRenderUtil.openDiv(out, "mainContent");
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        location.render(context);
        HTMLRenderUtil.closeDiv(out);
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });


    //this is the entry where active worksheet is being rendered
    registerTag("workspace", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final WebController webController = PLDependencies.getWebController();
        // Nothing is written when there is no active worksheet.
        Location worksheet = webController.getNavigator().getWorkspace().getActiveWorksheet();
        if (worksheet != null) {
          Writer out = context.getOut();
          final Workspace workspace = PLDependencies.getNavigator().getWorkspace();
          // The outer division carries the divider height, a 32 minimum and a resize hook. The
          // hidden dividerBarY input beside it carries the workspace's divider information.
          HTMLRenderUtil.printStartTag(out, "DIV", "id", "workspaceDivision", "class", "resizeT", "min", "32", "onresize", "workspaceResized(this)", "style", "height:" + workspace.getDividerBarYInverse());
          HTMLRenderUtil.printHiddenInput(out, workspace.getDividerBarYHiddenInfo(), "dividerBarY", null, null, null);

          HTMLRenderUtil.openDiv(out, "workspaceContentPlusTabs");
          //here is place to render spreadsheet tabs as the first element inside workspace
          final WorksheetTabBarWidget tabBar = ((Worksheet) workspace.getActiveWorksheetStack().getBaseLocation()).getWSTabBar();
          tabBar.render(context);

          HTMLRenderUtil.openDiv(out, "workspaceContent");
          worksheet.render(context);
          HTMLRenderUtil.closeDiv(out);

          // These two closes end workspaceContentPlusTabs and the workspaceDivision start tag.
          // That matches three opens with three closes.
          HTMLRenderUtil.closeDiv(out);
          HTMLRenderUtil.closeDiv(out);
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("postscript", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        final Location location = ((MainTemplateValueProvider) valueProvider)._location;
        // Writes, in order, the screen's JavaScript footer, the cheat sheet and any request
        // monitor information.
        TopLevelRenderer.renderScreenJavaScriptFooter(context, location.getScreen());
        TopLevelRenderer.renderCheatSheet(context);
        TopLevelRenderer.renderRequestMonitorInfoIfAny(context);
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("baseURL", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        context.write(getBaseURL());
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("resourcesURL", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        context.write(getBaseURL() + "/" + PLDependencies.getWebController().getResourcesDir());
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("topFrame", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        // Unlike formtag, this writes the form URL without an added ts parameter.
        renderContext.write(TopLevelRenderer.calculateFormURL(PLDependencies.getWebController().getBaseURL(), true));
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("frameParam", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        renderContext.write("inFrame");
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("navigatorIndex", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        // ObjectUtils.toString turns a null navigator index into an empty string.
        renderContext.write(ObjectUtils.toString(PLDependencies.getWebController().getSession().getNavigatorIndex()));
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("spellCheckFrame", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        renderContext.write(RenderFrame.SPELL_CHECK_FRAME.toString());
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });

    registerTag("randParam", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        // Writes a fresh eight-digit number each time the tag renders.
        renderContext.write(RandomStringUtils.randomNumeric(8));
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });
  }

  private void registerThemeExtTag() {
    registerTag("theme_ext", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The version query is the application version. When the file has no content, an HTML
        // comment is written instead of the link, so the page records why the stylesheet is
        // absent.
        if (_includeThemeExt.get()) {
          context.write("<link href=\"" + "theme_ext.css?ver=" + getServerVersion().getAppVersion() + "\"" +
                  " rel=\"stylesheet\" type=\"text/css\" >");
        } else {
          context.write("<!-- Excluding theme_ext.css as it has no content -->");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });
  }

  private void registerCustomerJsTag() {
    registerTag("customer_js", new TemplateValueHandler() {
      public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
        // The script tag uses the same relative path that shouldWriterCustomerJs checked, with the
        // application version as query.
        if (_includeCustomerJs.get()) {
          context.write("<script type=\"text/javascript\" src=\"../../../javascript/customer.js?ver=" +
                  getServerVersion().getAppVersion() + "\"></script>");
        } else {
          context.write("<!-- Excluding customer.js as it has no content -->");
        }
        return "";
      }

      public IType getReturnType() {
        return JavaTypes.OBJECT();
      }
    });
  }

  private boolean shouldWriteThemeExt() {
    return doesFileHaveContent("theme_ext.css");
  }

  private boolean shouldWriterCustomerJs() {
    return doesFileHaveContent("../../../javascript/customer.js");
  }

  private boolean doesFileHaveContent(String relativePath) {
    // The file is resolved under the webapp context root, then the resources directory, then the
    // given relative path.
    File themeExtFile = new File(ServletProperties.getWebappContextRootDir(), PLDependencies.getWebController().getResourcesDir() + "/" + relativePath);

    try {
      String contents = FileUtil.readFile(themeExtFile);
      boolean inComment = false;
      for (int i = 0; i < contents.length(); i++) {
        char c = contents.charAt(i);
        if (inComment) {
          // The bounds test keeps the lookahead inside the string; a final '*' leaves the comment
          // open. The i++ skips the closing '/' so it is not read again as content.
          if (c == '*' && (i < contents.length() - 1) && contents.charAt(i + 1) == '/') {
            i++;
            inComment = false;
          }
        } else {
          if (c == '/' && (i < contents.length() - 1) && contents.charAt(i + 1) == '*') {
            i++;
            inComment = true;
          } else {
            if (!Character.isWhitespace(c)) {
              return true;
            }
          }
        }
      }
      return false;
    } catch (IOException e) {
      // an unreadable file is treated as having content
      return true;
    }
  }

  /**
   * The response is an array of commands. Any current exit point is rendered first. The five
   * regions, document assistant cleanup and common commands follow only when there is no exit
   * point, or the exit point is a popup that the request's single action did not just navigate to.
   */
  public void updateMainTemplate(RenderContext context) {
    context.startExtScopeAsArray();

    final ExitPoint currentExitPoint = renderCurrentExitPoint(context);
    // A non-popup exit point, or a popup just reached by the triggering action, leaves the
    // response holding only the exit point output.
    if (currentExitPoint == null || needToRenderAfterShowingExitPoint(currentExitPoint)) {
      updateNorthRegion(context);
      updateWestRegion(context);
      updateCenterRegion(context);
      updateSouthRegion(context);
      updateAppConfig(context);

      ExtRenderUtil.DocumentAssistantCleanupCommand(context);

      ExtRenderUtil.renderCommonCommandsForEachResponse(context, false);
    }

    context.endExtScope();
  }

  /**
   * True only for a popup exit point that was not the destination of the single queued action.
   */
  private boolean needToRenderAfterShowingExitPoint(ExitPoint currentExitPoint) {
    return currentExitPoint.isPopup() && !actionJustWentToExitPoint(currentExitPoint);
  }

  private void updateNorthRegion(RenderContext context) {
    context.startExtScope();
    ExtRenderUtil.target(context, "northPanel");
    // When a tab bar is rendered the panel gets updateProp. Otherwise it is hidden, with
    // keepContent so its existing content stays on the client.
    if (renderTabBar(context)) {
      ExtRenderUtil.command(context, ExtCommand.updateProp);
    } else {
      ExtRenderUtil.command(context, ExtCommand.hide);
      ExtRenderUtil.keepContent(context);
    }
    context.endExtScope();
  }

  private void updateWestRegion(RenderContext context) {
    context.startExtScope();
    ExtRenderUtil.target(context, "westPanel");
    // renderSideBarContent writes the menu scopes either way; only the chosen command differs.
    if (renderSideBarContent(context)) {
      ExtRenderUtil.command(context, ExtCommand.updateProp);
    } else {
      ExtRenderUtil.command(context, ExtCommand.hide);
    }
    context.endExtScope();
  }

  private void updateCenterRegion(RenderContext context) {
    context.startExtScope();
    ExtRenderUtil.target(context, "centerPanel");
    // The command precedes the render so the location's output becomes the panel's new items.
    ExtRenderUtil.command(context, ExtCommand.replaceItems);
    _location.render(context);
    context.endExtScope();
  }

  private void updateSouthRegion(RenderContext context) {
    context.startExtScope();
    ExtRenderUtil.target(context, "southPanel");
    // A negative index means there is no active worksheet, so the panel is hidden instead of
    // replaced.
    int activeWsIndex = renderWorksheets(context);
    if (activeWsIndex >= 0) {
      ExtRenderUtil.command(context, ExtCommand.replaceItems);
      ExtRenderUtil.activeTab(context, activeWsIndex);
    } else {
      ExtRenderUtil.command(context, ExtCommand.hide);
    }
    context.endExtScope();
  }

  private void updateAppConfig(RenderContext context) {
    // Localization data is resent only when the request refreshed localization; otherwise no
    // command is added. The nested "config" scope and the command scope are closed in reverse
    // order.
    if (RequestAttributeUtil.isLocalizationRefreshed()) {
      context.startExtScope();
      ExtRenderUtil.command(context, ExtCommand.updateAppConfig);
      context.startNamedExtScope("config");
      renderExtLocalizedInfo(context);
      context.endExtScope();
      context.endExtScope();
    }
  }

  /**
   * Only a request with exactly one queued event can match. The event's source must be an
   * ActionWidget whose destination equals the exit point's destination. Zero or two events give
   * false.
   */
  private boolean actionJustWentToExitPoint(ExitPoint exitPoint) {
    WidgetEvent[] events = PLDependencies.getWebController().getRequestInfo().getQueuedEvents();
    if (events.length == 1) {
      final Widget source = events[0].getWidgetSource();
      if (source instanceof ActionWidget
          && exitPoint.getDestination().equals(((ActionWidget) source).getDestination())) {
        return true;
      }
    }
    return false;
  }

  /**
   * After rendering, an exit point that was the provider's own location is replaced by the MAIN
   * frame's top location. The region updates that follow therefore render that location instead.
   */
  private ExitPoint renderCurrentExitPoint(RenderContext context) {
    ExitPoint exitPoint = getCurrentExitPoint();
    if (exitPoint != null) {
      exitPoint.render(context);
      if (exitPoint == _location) {
        _location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
      }
    }
    return exitPoint;
  }

  /**
   * The provider's location is tested first; only when it is not an exit point is the workspace's
   * active worksheet considered. Null means neither is an exit point.
   */
  private ExitPoint getCurrentExitPoint() {
    if (_location instanceof ExitPoint) {
      return (ExitPoint)_location;
    } else {
      Workspace workspace = PLDependencies.getNavigator().getWorkspace();
      if (workspace != null) {
        Location worksheet = workspace.getActiveWorksheet();
        if (worksheet instanceof ExitPoint) {
          return (ExitPoint)worksheet;
        }
      }
    }
    return null;
  }

  private void renderInitPageJS(final RenderContext context) {
    final Writer out = context.getOut();

    JavaScriptRenderUtil.printJavaScriptStart(out);
    context.write("gw.app.initPage(");  //  initPage(viewport, appconfig, initCommands)

    // The three arguments are written in the order the call expects, separated by the commas
    // written between them.
    renderExtViewPort(context);

    context.write(',');
    renderAppConfigs(context);

    context.write(',');
    renderInitCommands(context);

    context.write(");\n");
    JavaScriptRenderUtil.printJavaScriptEnd(out);

    // The smoke test script is written after the initPage script block has been closed.
    SmokeTestDriver.insertSmokeTestJavaScript(out);
  }

  private void renderAppConfigs(RenderContext context) {
    context.startExtScope();
    // The form URL here has no ts parameter, unlike the one in the form's action.
    ExtRenderUtil.url(context, TopLevelRenderer.calculateFormURL(getBaseURL(), false));
    renderExtLocalizedInfo(context);
    ExtRenderUtil.FileUploadURL(context, DocumentsUtilBase.FileUploadURL(getBaseURL()));
    ExtRenderUtil.UploadDocumentContentURL(context, DocumentsUtilBase.UploadDocumentContentURL(getBaseURL()));
    ExtRenderUtil.DocumentAssistantJnlpURL(context, DocumentsUtilBase.getDocumentAssistantJnlpURL());
    ExtRenderUtil.enableTools(context, InternalTools.isEnabled());

    // The spell check flag is written only when enabled, so the client sees it absent rather than
    // false.
    if (PLConfigParameters.CheckSpellingOnChange.getValue()) {
      ExtRenderUtil.checkSpellingOnChange(context, true);
    }
    context.endExtScope();
  }

  /**
   * Writes three parts: a named "displayKeys" scope, a named "localeInfo" scope, and optionally a
   * "jpCalendar" entry. The same method serves the initial app config and the config sent by
   * updateAppConfig.
   */
  private void renderExtLocalizedInfo(RenderContext context) {
    GWLanguage language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

    context.startNamedExtScope("displayKeys");
    // These keys are always sent; the predicate-selected keys below are added after them in the
    // same scope.
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Java_UnsavedWork_ConfirmDiscard);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Web_QuickJump);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Java_ListView_GetSum);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_Delete);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_EnterNew);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_OK);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_Cancel);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_Now);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Button_Today);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Java_UnsavedWork_UnloadApp);
    ExtRenderUtil.displayKey(context, PLDisplayKeys.Java_Web_Validation_StepOff_InvalidValue);

    // The label width parameter is taken from the current language's Ext settings.
    ExtRenderUtil.extJsParameter(context, HeurisiticsParameters.LABEL_WIDTH, language.getExtJsParameter(HeurisiticsParameters.LABEL_WIDTH));

    // The predicates select which display keys are rendered client side
    Collection<CompiledDisplayKey> allDisplayKeys = PLDependencies.getLanguages().getAllKeys();
    // Collecting into a Set means a key matched by both predicates is written only once. The
    // HashSet gives no fixed order for those keys.
    Set<CompiledDisplayKey> clientSideDisplayKeys = Sets.newHashSet(Collections2.filter(allDisplayKeys, new ExtJsDisplayKeyPredicate()));

    // Document assistant keys are added only when that feature is enabled.
    if (DocumentsUtilBase.isDocumentAssistantEnabled()) {
      clientSideDisplayKeys.addAll(Collections2.filter(allDisplayKeys, new DocumentAssistantDisplayKeyPredicate()));
    }

    for (CompiledDisplayKey displayKey: clientSideDisplayKeys) {
      ExtRenderUtil.displayKey(context, displayKey);
    }

    context.endExtScope();

    context.startNamedExtScope("localeInfo");
    ExtRenderUtil.write(context, "amPmSymbols", locale.getAmPmStrings());
    ExtRenderUtil.write(context, "monthNames", locale.getMonths());
    ExtRenderUtil.write(context, "dayNames", locale.getWeekdays());
    ExtRenderUtil.write(context, "shortMonths", locale.getIcuShortMonths());
    ExtRenderUtil.write(context, "shortWeekDays", locale.getShortWeekdays());
    ExtRenderUtil.write(context, "narrowMonths", locale.getNarrowMonths());
    ExtRenderUtil.write(context, "narrowWeekDays", locale.getNarrowWeekdays());
    // Example: a first day of 2 is written as 1.
    ExtRenderUtil.write(context, "firstDayOfWeek", locale.getFirstDayOfWeek() - 1 /* JS Dates start with 0 not 1 */);
    ExtRenderUtil.write(context, "twelveHourClock", locale.getTimeFormat().isUse12HourClock());
    ExtRenderUtil.ariaTitleDateFormat(context, locale.getDateFormat().getShort());
    ExtRenderUtil.yearMonthFormat(context, locale.getDateFormat().getYearMonth());
    ExtRenderUtil.longDayFormat(context, locale.getDateFormat().getMedium());
    context.endExtScope();

    // Japanese Calendar Info
    if (DateFormatUtil.isJapaneseImperialCalendarEnabled())
    {
      final JSONObject jpCalendarInfo = new JSONObject();
      // The Japanese imperial input pattern is turned into a template with numbered placeholders
      // for the client.
      final String dateFormat = locale.getJapaneseImperialDateInputPattern();
      // Each first run of letters is replaced in turn: era G to {0}, year y to {1}, month M to
      // {2}, day d or F to {3}. Example: "GGGGy/MM/dd" becomes "{0}{1}/{2}/{3}". The placeholders
      // contain no letters, so later replacements cannot touch earlier ones.
      jpCalendarInfo.put("dateFormatTokenized", dateFormat //
          .replaceFirst("G+", "{0}") //
          .replaceFirst("y+", "{1}") //
          .replaceFirst("M+", "{2}") //
          .replaceFirst("[dF]+", "{3}"));
      // Sent as a string holding a regular expression literal for the client to use.
      jpCalendarInfo.put("datePatternRegex", "/^(.+) (\\d{2})\\/(\\d{2})\\/(\\d{2})( (.+))?$/");
      jpCalendarInfo.put("yearSymbol", locale.getJapaneseImperialYearSymbol());
      jpCalendarInfo.put("monthSymbol", locale.getJapaneseImperialMonthSymbol());
      jpCalendarInfo.put("daySymbol", locale.getJapaneseImperialDaySymbol());
      // Era details are added to the same JSON object before it is written.
      DateValueWidget.addAllEraInfoToJSON(jpCalendarInfo);
      ExtRenderUtil.write(context, "jpCalendar", jpCalendarInfo);
    }
  }

  // extra commands apart from initializing the Ext model like e.g. dynamic menu action/link updates
  private void renderInitCommands(RenderContext context) {
    // The same common commands that update responses carry are written here as the initial command
    // array.
    context.startExtScopeAsArray();
    ExtRenderUtil.renderCommonCommandsForEachResponse(context, false);
    context.endExtScope();
  }

  // Viewport model (Ext config)
  private void renderExtViewPort(RenderContext context) {
    // The viewport config gets north, west, center and south regions in that order, inside one
    // scope.
    context.startExtScope();
    renderNorthRegion(context);
    renderWestRegion(context);
    renderCenterRegion(context);
    renderSouthRegion(context);
    context.endExtScope();
  }

  private void renderSouthRegion(RenderContext context) {
    context.startNamedExtScope("south");
    // Shares renderWorksheets with updateSouthRegion; with no active worksheet the region is
    // marked hidden.
    int activeTab = renderWorksheets(context);
    if (activeTab >= 0) {
      ExtRenderUtil.activeTab(context, activeTab);
    } else {
      ExtRenderUtil.hide(context);
    }
    context.endExtScope();
  }

  /**
   * Writes one scope per worksheet tab and returns the index of the active tab, or -1 when there
   * is none. Example: three tabs with the second active return 1. The tabs come from the base
   * active worksheet, while the content is rendered from the workspace's active worksheet.
   */
  private int renderWorksheets(RenderContext context) {
    int activeTab = -1;
    Workspace workspace = PLDependencies.getNavigator().getWorkspace();
    Worksheet activeWorksheet = workspace.getBaseActiveWorksheet();
    if (activeWorksheet != null) {
      final WorksheetTabBarWidget wsTabBar = activeWorksheet.getWSTabBar();
      List<WorksheetTabWidget> tabs = wsTabBar.getChildren(WorksheetTabWidget.class);
      for (int i = 0; i < tabs.size(); i++) {
        WorksheetTabWidget tab = tabs.get(i);
        context.startExtScope();
        ExtRenderUtil.title(context, tab.getLabel());
        ExtRenderUtil.tabId(context, tab.getRenderId(context));
        ExtRenderUtil.noBorder(context);
        ExtRenderUtil.noFrame(context);
        if (tab.isActive()) {
          activeTab = i;
          // The defaults scope is closed before the worksheet renders, so the content lands in the
          // tab scope, not in its defaults.
          ExtRenderUtil.startDefaultsScope(context);
          ExtRenderUtil.write(context, "fixWidth", true);
          context.endExtScope();
          workspace.getActiveWorksheet().render(context);
        }
        context.endExtScope();
      }
    }
    return activeTab;
  }

  private void renderWestRegion(RenderContext context) {
    context.startNamedExtScope("west");
    // The region is marked hidden when no side bar menu counts as content.
    if (!renderSideBarContent(context)) {
      ExtRenderUtil.hide(context);
    }
    context.endExtScope();
  }

  /**
   * Renders the side bar menus.
   * @return true if there was at least one non-hidden menu - i.e. if West region should be shown
   */
  private boolean renderSideBarContent(RenderContext context) {
    // Each menu either renders itself or writes an empty hidden scope, so the client always
    // receives a slot for every menu. hasContent records whether any real menu was rendered.
    boolean hasContent = false;

    Location location = _location;
    if (location instanceof ExitPoint) {
      location = PLDependencies.getNavigator().getBaseLocation();
    }

    // For an exit point the menus of the navigator's base location are used.
    MenuActionsWidget menuActions = location.getMenuActions();
    // Menu actions count only when visible and either deferring child generation or already
    // holding at least one Widget child.
    if (menuActions != null && menuActions.isVisible() &&
        (menuActions.isDeferGeneratingChildren() || menuActions.getNumChildrenOfType(Widget.class) > 0)) {
        hasContent = true;
        menuActions.render(context);
    } else {
      // we need an empty MenuActions in order to have the label (which becomes panel title)
      ExtRenderUtil.startActionsButtonScope(context);
      ExtRenderUtil.hide(context);
      context.endExtScope();
    }

    AcceleratedMenuActionsWidget acclMenuActions = location.getAcceleratedMenuActions();
    // The accelerated actions have no visibility test, unlike the menu actions above.
    if (acclMenuActions != null &&
        (acclMenuActions.isDeferGeneratingChildren() || acclMenuActions.getNumChildrenOfType(Widget.class) > 0)) {
        hasContent = true;
        acclMenuActions.render(context);
    } else {
      // we need an empty AcceleratedMenuActions in order to have the label (which becomes panel title)
      ExtRenderUtil.startAcceleratedScope(context);
      ExtRenderUtil.hide(context);
      context.endExtScope();
    }

    MenuTreeWidget menuTree = location.getMenuTree();
    // Any menu tree counts as content.
    if (menuTree != null) {
      hasContent = true;
      menuTree.render(context);
    } else {
      ExtRenderUtil.startMenuTreeScope(context);
      ExtRenderUtil.hide(context);
      context.endExtScope();
    }

    MenuLinksWidget menuLinks = location.getMenuLinks();
    if (menuLinks != null) {
      // When the location's own menu links are empty, the location stack of its window is searched
      // from index 1 upward for the first menu links with children. Example: with entries at 1 and
      // 2 having 0 and 2 links, the entry at 2 is used. If none is found, the empty widget is
      // rendered.
      if (menuLinks.getNumChildren() == 0) {
        // If this top most menu links widget has no menu items then try to find some from the location stack that are not 0
        // Instead of faking a label and making something up just find the next non-0 length menu link widget.
        final LocationStack stack = PLDependencies.getNavigator().getFrame(location.getWindow());
        for (int i = 1; i < stack.size(); i++) {
          final Location curLoc = (Location) stack.get(i);
          final MenuLinksWidget curMenuLinks = (MenuLinksWidget)curLoc.getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
          if (curMenuLinks!= null && curMenuLinks.getNumChildren() > 0) {
            menuLinks = curMenuLinks;
            break;
          }
        }
      }
      // Menu links count as content even when no non-empty replacement was found.
      hasContent = true;
      menuLinks.render(context);
    } else {
      ExtRenderUtil.startMenuLinksScope(context);
      ExtRenderUtil.hide(context);
      context.endExtScope();
    }

    MenuLinksWidget additionalMenuLinks = location.getAdditionalMenuLinks();
    if (additionalMenuLinks != null) {
      hasContent = true;
      additionalMenuLinks.render(context);
    } else {
      ExtRenderUtil.startIndependentMenuLinksScope(context);
      ExtRenderUtil.hide(context);
      context.endExtScope();
    }

    // The hide check runs last, so every menu has already been written and only the returned flag
    // changes.
    if (isHideLeftNavIfEmpty(location)) {
      // hide left nav even on valid content.
      // we don't do this at the beginning of the method because we want to generate content to identify whether
      // the menu had valid content
      hasContent = false;
    }

    return hasContent;
  }

  private void renderNorthRegion(RenderContext context) {
    renderTabBar(context);
  }

  private boolean renderTabBar(RenderContext context) {
    // Render scope with just TabBar (the InfoBar will be in a separate ext rendering scope)
    TabBarWidget tabBar = _location.getTabBar();
    // Without a tab bar nothing is written and the info bar scope is not opened, so the north
    // region is hidden by its callers.
    if (tabBar != null) {
      tabBar.render(context);

      context.startNamedExtScope("infoBar");
      final InfoBarWidget infoBar = _location.getInfoBar();
      // As in the infobar tag, the info bar is rendered only when it has at least one Widget
      // child; otherwise its scope is marked hidden.
      if (infoBar != null && infoBar.hasChildrenByType(Widget.class)) {
        infoBar.render(context);
      } else {
        ExtRenderUtil.hide(context);
      }
      // checksum from the "infoBar" request parameter
      final String infoBarChecksum =  PLDependencies.getWebController().getRequest().getParameterValue("infoBar");
      context.endExtScopeWithChecksum(infoBarChecksum, null);

      return true;
    }
    return false;
  }

  private void renderCenterRegion(RenderContext context) {
    context.startNamedExtScope("center");
    // The center region is always written, holding the whole rendering of the location.
    _location.render(context);
    context.endExtScope();
  }

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Creates a new MainTemplateValueProvider
   * @param location com.elnovio.pl.web.navigation.Location Location to render as content
   * @param frameToRender the frame written into the form's hidden frame input
   */
  public MainTemplateValueProvider(Location location, RenderFrame frameToRender) {
    // The handlers read these two fields through the provider argument, so this instance supplies
    // the location and frame for a page render.
    _location = location;
    _frameToRender = frameToRender;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  private String getBaseURL() {
    // Read from the web controller on every call, so the base URL is never held across requests.
    return PLDependencies.getWebController().getBaseURL();
  }

  public void setLocation(Location location) {
    // Replaces the location read by later handler calls and Ext rendering on this provider.
    _location = location;
  }

  /**
   * Returns the localized app name, followed by the user's display name in parentheses when there
   * is a current user. Users on vacation or inactive get the on-vacation title built from their
   * display name. A null vacation status falls to the plain display name.
   */
  private String getUserNameAndVacationStatus(User currentUser) {
    StringBuilder result = new StringBuilder();
    result.append(PLDisplayKeys.Web_Header_AppName.localize());
    if (currentUser != null) {
      result.append(" (");
      if ((currentUser.getVacationStatus() != null &&
           currentUser.getVacationStatus().equals(VacationStatusType.TC_ONVACATION.get())) ||
           (currentUser.getVacationStatus() != null &&
           currentUser.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get()))) {
        result.append(PLDisplayKeys.JSP_Title_OnVacation.localize(currentUser.getDisplayName()));
      } else {
        result.append(currentUser.getDisplayName());
      }
      result.append(")");
    }
    return result.toString();
  }

  /**
   * The array order is the argument order of the generated DateTime.setLocale call. The last entry
   * is the Japanese calendar object or the literal null.
   */
  private String getDateTimeLocaleArguments(GWLocale gwLocale) {
    final GWDateFormat dateFormat = gwLocale.getDateFormat();
    final GWTimeFormat timeFormat = gwLocale.getTimeFormat();
    final String[] arguments = {
        JavaScriptRenderUtil.javaScriptArray(gwLocale.getMonths(), 0, 12),
        JavaScriptRenderUtil.javaScriptArray(gwLocale.getIcuShortMonths(), 0, 12),
        JavaScriptRenderUtil.javaScriptArray(gwLocale.getWeekdays(), 1, 7),
        JavaScriptRenderUtil.javaScriptArray(gwLocale.getShortWeekdays(), 1, 7),
        JavaScriptRenderUtil.javaScriptArray(gwLocale.getAmPmStrings(), 0, 2),
        JavaScriptRenderUtil.stringLiteral(dateFormat.getInputFormat()),
        JavaScriptRenderUtil.stringLiteral(timeFormat.getInputFormat()),
        timeFormat.isUse12HourClock() ? "true" : "false",
        JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Javascript_Calendar_Date.localize()),
        JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Javascript_Calendar_Time.localize()),
        JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Javascript_Calendar_Today.localize()),
        JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Javascript_Calendar_ValidDateCharacters.localize()),
        JavaScriptRenderUtil.stringLiteral("" + PLConfigParameters.TwoDigitYearThreshold.getValue()),
        JavaScriptRenderUtil.stringLiteral(PLDisplayKeys.Button_OK.localize()),
        getJapaneseCalendarInfo(gwLocale)
    };

    // The joined string is inserted between the parentheses of the setLocale call in the prescript
    // handler.
    return JavaScriptRenderUtil.createArgumentList(arguments);
  }

  private String getJapaneseCalendarInfo(GWLocale gwLocale) {
    // Returns a JSON object string with the date pattern, year symbol and input-mask flag. When
    // the calendar is off it returns the JavaScript literal null, so the argument count stays the
    // same.
    if (DateFormatUtil.isJapaneseImperialCalendarEnabled()) {
      final JSONObject info = new JSONObject();
      info.put("dateFormat", gwLocale.getJapaneseImperialDateInputPattern());
      info.put("yearSymbol", gwLocale.getJapaneseImperialYearSymbol());
      info.put("useInputMask", gwLocale.isFixedEraNameLength());
      return info.toString();
    } else {
      return "null";
    }
  }

  private String getNumberUtilLocaleArguments(GWLocale gwLocale) {
    final GWNumberFormat numberFormat = gwLocale.getNumberFormat();

    // By default match the 'default currency'
    final GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(gwLocale, null);

    // The order is thousands symbol, decimal symbol, positive pattern, negative pattern, as used
    // by NumberUtil.setLocale.
    final String[] arguments = {
        JavaScriptRenderUtil.stringLiteral(numberFormat.getThousandsSymbol()),
        JavaScriptRenderUtil.stringLiteral(numberFormat.getDecimalSymbol()),
        JavaScriptRenderUtil.stringLiteral(currencyFormat.getPositivePatternForJavascript()),
        JavaScriptRenderUtil.stringLiteral(currencyFormat.getNegativePatternForJavascript())
    };

    return JavaScriptRenderUtil.createArgumentList(arguments);
  }

  /**
   * Builds one JSON object holding per-currency tables of pattern prefixes, pattern suffixes and
   * storage scales, plus the multi-currency flag and the default currency code. Each table is
   * keyed by currency code, with the key "null" for the default entry.
   */
  private String getNumberUtilCurrencyPatternArguments(GWLocale gwLocale) {
    final JSONObject positivePatternPrefixes = new JSONObject();
    final JSONObject positivePatternSuffixes = new JSONObject();
    final JSONObject negativePatternPrefixes = new JSONObject();
    final JSONObject negativePatternSuffixes = new JSONObject();
    final JSONObject storageScales = new JSONObject();

    // SetUniqueList drops repeated entries, so the default currency appears once even when the
    // type key list also holds it.
    List<Currency> currencies = SetUniqueList.decorate(new ArrayList<Currency>());
    currencies.add(null); // null indicates the 'default currency'
    currencies.add(CurrencyUtil.getDefaultCurrency());   // add the default currency for the 'null' entry
    // In single-currency mode only the null entry and the default currency are described.
    if (CurrencyUtil.isMultiCurrencyMode()) {
      currencies.addAll(Currency.TYPE.get().getTypeKeys(false));
    }

    for (Currency currency : currencies) {
      // String.valueOf makes the null currency's key the text "null", which the client can look up
      // as the default.
      final String currencyCode = currency == null ? null : currency.getCode();
      final GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(gwLocale, currency);

      final String positivePattern = currencyFormat.getPositivePatternForJavascript();
      // The pattern is split around its first '#': for "($#)" the prefix is "($" and the suffix
      // ")". Everything after that '#' is kept as the suffix.
      int poundIndex = positivePattern.indexOf('#');
      positivePatternPrefixes.put(String.valueOf(currencyCode),
          JavaScriptRenderUtil.escapeForJavaScriptString(positivePattern.substring(0, poundIndex)));
      positivePatternSuffixes.put(String.valueOf(currencyCode),
          JavaScriptRenderUtil.escapeForJavaScriptString(positivePattern.substring(poundIndex + 1)));

      final String negativePattern = currencyFormat.getNegativePatternForJavascript();
      // The negative pattern is split in the same way, at its own first '#'.
      poundIndex = negativePattern.indexOf('#');
      negativePatternPrefixes.put(String.valueOf(currencyCode),
          JavaScriptRenderUtil.escapeForJavaScriptString(negativePattern.substring(0, poundIndex)));
      negativePatternSuffixes.put(String.valueOf(currencyCode),
          JavaScriptRenderUtil.escapeForJavaScriptString(negativePattern.substring(poundIndex + 1)));

      storageScales.put(String.valueOf(currencyCode), String.valueOf(CurrencyUtil.getStorageScale(currency)));
    }

    final JSONObject topLevel = new JSONObject();

    topLevel.put("positivePatternPrefixes", positivePatternPrefixes);
    topLevel.put("positivePatternSuffixes", positivePatternSuffixes);
    topLevel.put("negativePatternPrefixes", negativePatternPrefixes);
    topLevel.put("negativePatternSuffixes", negativePatternSuffixes);
    topLevel.put("storageScales", storageScales);

    // Both the flag and the default code are written as strings, for example "true" and the
    // currency's code.
    topLevel.put("multiCurrencyMode", String.valueOf(CurrencyUtil.isMultiCurrencyMode()));
    topLevel.put("defaultCurrency", String.valueOf(CurrencyUtil.getDefaultCurrency().getCode()));

    return topLevel.toString();
  }

  /**
   * Only page configurations can hide the left navigation. It is hidden when the page sets the
   * hide-if-empty flag and its menu links have no ActionWidget or MenuItemWidget children. Any
   * other configuration returns false.
   */
  private boolean isHideLeftNavIfEmpty(Location location) {
    boolean result = false;
    LocationConfig lc = location.getLocationConfig();
    if (lc instanceof PageConfig) {
      PageConfig pc = (PageConfig) lc;
      PCFElementFindCriteria criteria = new PCFElementFindCriteria() {
        @Override
        public boolean isMatch(PCFElement pcfElement) {
          return pcfElement instanceof ActionWidget || pcfElement instanceof MenuItemWidget;
        }
      };
      MenuLinksWidget menuLinks = location.getMenuLinks();
      // The flag is tested first, so the children are counted only for pages that set it.
      result = pc.isHideLeftNavIfEmpty() && (0 == menuLinks.getChildren(criteria).size());
    }
    return result;
  }

}
