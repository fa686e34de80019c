/*
 * Renders the shared page shell by filling named template tags (title, head, form, scripts, menus,
 * content, workspace and others) with HTML and JavaScript for the location being shown. The
 * private constructor registers one handler per tag, and each handler writes its markup straight
 * to the render context and returns an empty value. Handlers read the location and render frame
 * from the provider instance passed to them, so those fields must be set through the setters
 * before a template render starts. Helper methods build the JavaScript argument lists that pass
 * locale, calendar and currency formatting rules to the client-side DateTime and NumberUtil
 * scripts.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWDateFormat;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.commons.metadata.i18n.config.GWTimeFormat;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget;
import com.elnovio.pl.web.menus.MenuActionsWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.menus.MenuTreeWidget;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.page.Popup;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabBarWidget;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.panel.InfoBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.HTMLEscapeUtil;

import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;
import gw.api.util.CurrencyUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.list.SetUniqueList;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import static com.elnovio.pl.web.render.html.JavaScriptRenderUtil.createArgumentList;
import static com.elnovio.pl.web.render.html.JavaScriptRenderUtil.escapeForJavaScriptString;
import static com.elnovio.pl.web.render.html.JavaScriptRenderUtil.javaScriptArray;
import static com.elnovio.pl.web.render.html.JavaScriptRenderUtil.stringLiteral;

public class MainTemplateValueProvider extends AbstractTemplateValueProvider
{
/**
 * Lazily created single instance returned by getInstance; it is the only object whose constructor
 * registers the tag handlers.
 */
private static MainTemplateValueProvider _instance;
/**
 * Location whose title, menus, bars and content the handlers render; replaced per render through
 * setLocation.
 */
private Location      _location;
/**
 * Frame written into the hidden inFrame input of the main form; replaced per render through
 * setFrameToRender.
 */
private RenderFrame   _frameToRender;
/**
 * Name given to the generated form element, so scripts can look the form up by this name.
 */
public static final String SCREEN_FORM_NAME = "mainForm";
/**
 * Name of the hidden input carrying the browser history render counter, which grows by one on each
 * form render.
 */
public static final String RENDER_COUNTER_ID = "rcounter";

/**
 * Used both as the request parameter read and as the id of the hidden input written, so the left
 * navigation width a client posts is echoed back on the next page.
 */
private static final String LEFTNAV_WIDTH_INPUT_ID = "leftnavWidth";

/**
 * Creates the instance on first call and returns the same one afterwards; callers then set
 * location and frame before rendering.
 */
public static MainTemplateValueProvider getInstance(){
    if (_instance==null){
      _instance = new MainTemplateValueProvider();
    }
    return _instance;
}


/**
 * Registration order follows the rough order of the page shell, but each tag is looked up by name,
 * so the order carries no meaning for rendering.
 */
private MainTemplateValueProvider()
{
    registerTag(
    		"title",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// The location comes from the provider handed in at render time rather than
    				// from this, matching how every other handler here reads state.
    				Location location =
    						((MainTemplateValueProvider) valueProvider)._location;

    				// In dev or test server mode, a mode label with the app version and a trailing
    				// space goes before the rest of the title. In any other mode the title starts
    				// directly with "Elnovio".
    				if (PLDependencies.getServerMode().isDev())
    				{
    					context.write(
    							PLDisplayKeys.Java_ServerMode_Label_Dev
    							.localize(getServerVersion().getAppVersion()));
    					context.write(' ');
    				}
    				else if (PLDependencies.getServerMode().isTest())
    				{
    					context.write(
    							PLDisplayKeys.Java_ServerMode_Label_Test
    							.localize(getServerVersion().getAppVersion()));
    					context.write(' ');
    				}
    				// Produces e.g. "Elnovio <app name> (<user>) <browser title>", with the user
    				// part escaped; with no current user only the app name follows "Elnovio ".
    				context.write("Elnovio "+HTMLEscapeUtil.escapeAttribute(getUserNameAndVacationStatus(
    						PLDependencies.getCommonDependencies()
    						.getCurrentUser()))
    						+" "+location.getBrowserTitle());
    				// Output is already written to the context, so the tag value itself is empty;
    				// the other handlers return "" for the same reason.
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"head",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// Sets the document base to the web controller base URL plus the resources
    				// directory, so relative links in the page resolve against that directory.
    				context.write("<base href=\"" + getBaseURL() + 
    						"/" + PLDependencies.getWebController().getResourcesDir() + "\">\n");
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerJsDirTag();

    registerAppVersionTag();

    registerTag(
        "skin",
        new TemplateValueHandler(){
           public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
              // An empty or null skin value yields no suffix; a value such as "blue" yields
              // "_blue", which the template appends to skin-dependent names.
              String skin = PLConfigParameters.UISkin.getValue();
              context.write(StringUtils.isEmpty(skin) ? "" : "_" + skin) ;
              return "";
           }
           public IType getReturnType() {
              return IJavaType.OBJECT;
           }
        });

    registerTag(
            "bodytag",
            new TemplateValueHandler(){
               public Object handleValue(RenderContext context, RenderTemplateValueProvider valueProvider) {
                  // The load handler gets a boolean telling the client whether internal tools are
                  // enabled.
                  context.write("onLoad=\"EventHandlers.loadHandler(" +
                          (InternalTools.isEnabled() ? "true" : "false")  +
                          ")\"");
                  Location location = ((MainTemplateValueProvider) valueProvider)._location;
                  // Checked in this order: a popup wins first, then a wizard that keeps its own
                  // group context; every other location, including a wizard that uses the parent
                  // context, gets the "location" class.
                  if(location instanceof Popup) {
                    context.write(" class=\"popup\"");
                  } else if(location instanceof Wizard &&
                            !((Wizard) location).isUseParentGroupContext()){
                    context.write(" class=\"wizard\"");
                  } else {
                    context.write(" class=\"location\"");
                  }
                  return "";
               }
               public IType getReturnType() {
                  return IJavaType.OBJECT;
               }
            });

    registerTag(
    		"formtag",
    		new TemplateValueHandler() 
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider) 
    			{
    				// Frame for this render, echoed back in the inFrame hidden input so the next
    				// post identifies which frame it came from.
    				RenderFrame frameToRender =
    						((MainTemplateValueProvider) valueProvider)._frameToRender;
    				WebController webController = PLDependencies.getWebController();

    				// The eight random digits appended as ts make each rendered action URL
    				// distinct. Incrementing the render counter is a side effect of rendering this
    				// tag, so each render of the form moves the session counter forward by one.
    				// Scroll positions and focused id come from the request and are
    				// attribute-escaped before they go into value attributes.
    				context.write(
    						"<form name=\""+ SCREEN_FORM_NAME +"\" "+
    								"action=\""+
    								TopLevelRenderer.calculateFormURL(
    										getBaseURL(),
    										true)+ "ts=" + RandomStringUtils.randomNumeric(8) + "\" " +
    											"method=\"post\">\n"+
    											"<input type=\"hidden\" " +
    											"name=\""+ "inFrame" +"\" "+
    											"value=\""+ frameToRender +"\">\n"+
    											"<input type=\"hidden\" "+
    											"name=\""+ "eventSource" +"\" "+
    											"value=\"\">\n"+
    											"<input type=\"hidden\" "+
    											"name=\""+ "eventParam" +"\" "+
    											"value=\"\">\n"+
    											"<input type=\"hidden\" "+
    											"name=\""+ "eventShift" +"\" "+
    											"value=\"\">\n"+
    											"<input type=\"hidden\" "+
    											"name=\""+ RENDER_COUNTER_ID +"\" "+
    											"value=\""+
    											Integer.toString((webController
    													.getSession()
    													.getBrowserHistory()
    													.incrementRenderCounter()))
    													+"\">\n"+
    													"<input type=\"hidden\" "+
    													"name=\""+ "scrollPositions" +"\" "+
    													"value=\""+ HTMLEscapeUtil.escapeAttribute(RequestAttributeUtil.getScrollPositions()) +
    													"\">\n"+
    													"<input type=\"hidden\" "+
    													"name=\""+ "objFocusId" +"\" "+
    													"value=\""+ HTMLEscapeUtil.escapeAttribute(RequestAttributeUtil.getFocusedRenderId()) +
    													"\">\n"+
    													"<input type=\"hidden\" "+
    													"name=\""+ "__navigator_index" +"\" "+
    													"value=\""+ webController.getSession().getNavigatorIndex() +"\"" +
    													">");

    				// The extra reqMon field is emitted only while the request monitor is on, so
    				// the posted form carries it only in that mode.
    				if (RequestAttributeUtil.isRequestMonitorOn())
    				{
    					context.write(
    							"\n<input type=\"hidden\" name=\"reqMon\" value=\"\">");
    				}

    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"prescript",
    		new TemplateValueHandler() {
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// One locale drives both the date/time and number settings below, so client
    				// parsing matches server formatting for the same user.
    				GWLocale locale = PLDependencies.getCommonDependencies().getLocale();

    				Writer out = context.getOut();
    				// Everything up to printJavaScriptEnd goes inside a single script block, so
    				// the calls run in order as the page loads.
    				JavaScriptRenderUtil.printJavaScriptStart(out);
    				context.write(
    						"disableAltKeys();\n" +
    								"Events.checkBackButton();\n");
    				// Each setLocale call receives the comma-separated literal list built by the
    				// helper methods, so argument order in those helpers must match the client
    				// function signatures.
    				context.write(
    						"DateTime.setLocale(" + getDateTimeLocaleArguments(locale) +
    								"); NumberUtil.setLocale(" + getNumberUtilLocaleArguments(locale) +
    								");\n");
    				// Sends the per-currency prefix, suffix and scale tables built by
    				// getNumberUtilCurrencyPatternArguments as one JSON argument.
    				context.write(
    						"NumberUtil.setCurrencyPatterns(" + getNumberUtilCurrencyPatternArguments(locale) +
    								");\n");
    				context.write(
    						"Menu.moreTabTitle = \"" +
    								JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Web_TabBar_More) + "\";\n");
    				JavaScriptRenderUtil.printDefaultInputMaskPlaceHolderChar(out);
    				JavaScriptRenderUtil.printJavaScriptEnd(out);

    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"topdivision",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// Workspace state decides whether the top division shares the screen with an
    				// open worksheet.
    				Workspace workspace = PLDependencies.getNavigator().getWorkspace();

    				context.write("<div id=\"topDivision\"");

    				// The divider bar position from the workspace gives the top division height
    				// when any worksheet is visible.
    				if (!workspace.getVisibleWorksheets().isEmpty())
    				{
    					// a workspace is open - adjust the height of topDivision
    					context.write("class=\"workspacePresent\" style=\"height:"
    							+ workspace.getDividerBarY()
    							+ "\"");
    				}

    				context.write("style=\"height:100%\">");

    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"tabbar",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// Locations without a tab bar return null here, and then the tag writes
    				// nothing.
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;
    				TabBarWidget tabBar = location.getTabBar();
    				if (tabBar != null)
    				{
    					tabBar.render(context);
    				}
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"infobar",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;
    				InfoBarWidget infoBar = location.getInfoBar();
    				// The wrapping div is emitted only when the info bar has at least one child
    				// widget, so an empty bar leaves no markup.
    				if ((infoBar != null) && infoBar.hasChildrenByType(Widget.class))
    				{
    					HTMLRenderUtil.openDiv(
    							context.getOut(),
    							"infobar",
    							"infobar");
    					infoBar.render(context);
    					HTMLRenderUtil.closeDiv(context.getOut());
    				}
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"leftnavWidth",
    		new TemplateValueHandler() {
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// Taken from the current request; the same id is used on the page, so the
    				// value survives a round trip from the client.
    				String value = PLDependencies
    						.getWebController()
    						.getRequest()
    						.getParameterValue(LEFTNAV_WIDTH_INPUT_ID);

    				// The raw parameter is attribute-escaped before printing because it comes
    				// straight from the posted request.
    				HTMLRenderUtil.printHiddenInput(
    						context.getOut(),
    						HTMLEscapeUtil.escapeAttribute(value),
    						LEFTNAV_WIDTH_INPUT_ID,
    						null,
    						null,
    						null);
    				return null;
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"menutree",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				Location location =
    						((MainTemplateValueProvider) valueProvider)._location;
    				// Renders nothing when the location has no menu tree.
    				MenuTreeWidget menuTree = location.getMenuTree();
    				if ((menuTree != null))
    				{
    					menuTree.render(context);
    				}
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"menulinks",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;
    				// Pre-menu links, main menu links and additional links render in that fixed
    				// order, each skipped when null.
    				MenuItemWidget preMenuLink = location.getPreMenuLinks();
    				if (preMenuLink != null)
    				{
    					preMenuLink.render(context);
    				}

    				MenuLinksWidget menuLinks = location.getMenuLinks();
    				if (menuLinks != null)
    				{
    					menuLinks.render(context);
    				}

    				MenuLinksWidget additionalMenuLinks = location.getAdditionalMenuLinks();
    				if (additionalMenuLinks != null)
    				{
    					additionalMenuLinks.render(context);
    				}
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"menuactions",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;

    				// An exit point does not supply its own menu actions, so the navigator's base
    				// location is used in its place.
    				if (location instanceof ExitPoint)
    				{
    					location = PLDependencies.getNavigator().getBaseLocation();
    				}

    				MenuActionsWidget menuActions = location.getMenuActions();
    				if (menuActions != null)
    				{
    					menuActions.render(context);
    				}

    				// Accelerated menu actions render after the ordinary ones and are skipped when
    				// null.
    				AcceleratedMenuActionsWidget acclMenuActions = location.getAcceleratedMenuActions();
    				if (acclMenuActions != null)
    				{
    					acclMenuActions.render(context);
    				}
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"content",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				// The location's own content is wrapped in the mainContent div, opened before
    				// and closed after rendering.
    				Writer out = context.getOut();
    				HTMLRenderUtil.openDiv(out, "mainContent");
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;
    				((Location) location).render(context);
    				HTMLRenderUtil.closeDiv(out);
    				return "";
    			}

    			@Override
    			public IType getReturnType() 
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"workspace",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				WebController webController = PLDependencies.getWebController();
    				Location worksheet =
    						webController.getNavigator().getWorkspace().getActiveWorksheet();

    				// With no active worksheet the tag writes nothing, so the page has no
    				// workspace area.
    				if (worksheet != null)
    				{
    					Writer out = context.getOut();
    					Workspace workspace = PLDependencies.getNavigator().getWorkspace();
    					// The divider height is the inverse of the value used for the top
    					// division, and the hidden dividerBarY input lets the client post the
    					// divider position back; min and onresize are read by the client resize
    					// script.
    					HTMLRenderUtil.printStartTag(out, "DIV",
    							"id", "workspaceDivision",
    							"class", "resizeT",
    							"min", "32",
    							"onresize", "workspaceResized(this)",
    							"style", "height:" + workspace.getDividerBarYInverse());
    					HTMLRenderUtil.printHiddenInput(out,
    							workspace.getDividerBarYHiddenInfo(),
    							"dividerBarY",
    							null,
    							null,
    							null);
    					HTMLRenderUtil.openDiv(out, "workspaceContentPlusTabs");
    					// The tab bar belongs to the base location of the active worksheet stack,
    					// which must be a Worksheet for this cast to succeed, while the content
    					// below renders the active worksheet itself.
    					WorksheetTabBarWidget tabBar =
    							((Worksheet) workspace.getActiveWorksheetStack().getBaseLocation()).getWSTabBar();
    					tabBar.render(context);
    					HTMLRenderUtil.openDiv(out, "workspaceContent");
    					worksheet.render(context);
    					// Three closes match the three opens in reverse order: workspaceContent,
    					// workspaceContentPlusTabs, then workspaceDivision.
    					HTMLRenderUtil.closeDiv(out);
    					HTMLRenderUtil.closeDiv(out);
    					HTMLRenderUtil.closeDiv(out);
    				}

    				return "";
    			}

    			@Override
    			public IType getReturnType()
    			{
    				return IJavaType.OBJECT;
    			}
    		});

    registerTag(
    		"postscript",
    		new TemplateValueHandler()
    		{
    			@Override
    			public Object handleValue(RenderContext context,
    					RenderTemplateValueProvider valueProvider)
    			{
    				Location location = ((MainTemplateValueProvider) valueProvider)._location;
    				// Footer script for the location's screen comes first, then the cheat sheet
    				// and any request monitor info, all after the page content.
    				TopLevelRenderer.renderScreenJavaScriptFooter(
    						context,
    						location.getScreen());
    				TopLevelRenderer.renderCheatSheet(context);
    				TopLevelRenderer.renderRequestMonitorInfoIfAny(context);
    				return "";
    			}

    			@Override
    			public IType getReturnType()
    			{
    				return IJavaType.OBJECT;
    			}
    		});
}

/**
 * Sets the location and frame directly; unlike the private constructor, it registers no tag
 * handlers itself.
 */
public MainTemplateValueProvider(Location location, RenderFrame frameToRender)
{
    _location = location;
    _frameToRender = frameToRender;
}

/**
 * Base URL of the current web controller, shared by the head and form tags.
 */
private String getBaseURL() {
    return PLDependencies.getWebController().getBaseURL();
}

/**
 * Must be called on the shared instance before each render, since handlers read this field during
 * rendering.
 */
public void setLocation(Location location) {
    _location = location;
}

/**
 * Sets the frame written into the inFrame input of the next rendered form.
 */
public void setFrameToRender(RenderFrame frameToRender) {
    _frameToRender = frameToRender;
}

/**
 * Starts with the localized app name; with a current user it appends a bracketed part, e.g. "App
 * (Jo Smith)", or the on-vacation text built from the display name.
 */
private String getUserNameAndVacationStatus(UserBase currentUser)
{
  final StringBuffer sb = new StringBuffer();
  sb.append(PLDisplayKeys.Web_Header_AppName.localize());
  if( currentUser != null )
  {
    sb.append(" (");
    // Both the on-vacation and the inactive status use the same on-vacation wording; a null status
    // falls through to the plain display name.
    if( ((currentUser.getVacationStatus() != null) && currentUser.getVacationStatus().equals(VacationStatusType.TC_ONVACATION.get())) ||
                ((currentUser.getVacationStatus() != null) && currentUser.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get())) )
    {
      sb.append(PLDisplayKeys.JSP_Title_OnVacation.localize(currentUser.getDisplayName()));
    }
    else
    {
      sb.append(currentUser.getDisplayName());
    }
    sb.append(")");
  }
  return sb.toString();
}

private String getDateTimeLocaleArguments(GWLocale gwLocale)
{
    GWDateFormat dateFormat = gwLocale.getDateFormat();
    GWTimeFormat timeFormat = gwLocale.getTimeFormat();
    // The offsets and lengths passed to javaScriptArray (0 and 12 for months, 1 and 7 for
    // weekdays, 0 and 2 for AM/PM) choose which entries of each locale array reach the script. The
    // position of each element is the argument order DateTime.setLocale receives, so entries must
    // not be reordered.
    String arguments[] = {
        javaScriptArray(gwLocale.getMonths(), 0, 12),
        javaScriptArray(gwLocale.getShortMonths(), 0, 12),
        javaScriptArray(gwLocale.getWeekdays(), 1, 7),
        javaScriptArray(gwLocale.getShortWeekdays(), 1, 7),
        javaScriptArray(gwLocale.getAmPmStrings(), 0, 2),
        stringLiteral(dateFormat.getShort()),
        stringLiteral(timeFormat.getShort()),
        timeFormat.isUse12HourClock()? "true" : "false",
        stringLiteral(PLDisplayKeys.Javascript_Calendar_Date.localize()),
        stringLiteral(PLDisplayKeys.Javascript_Calendar_Time.localize()),
        stringLiteral(PLDisplayKeys.Javascript_Calendar_Today.localize()),
        stringLiteral(PLDisplayKeys.Javascript_Calendar_ValidDateCharacters.localize()),
        stringLiteral(PLConfigParameters.TwoDigitYearThreshold.getValue() + ""),
        stringLiteral(PLDisplayKeys.Button_OK.localize()),
        getJapaneseCalendarInfo(gwLocale)
    };

    // Joins the literals into one comma-separated argument list for the generated script call.
    return createArgumentList(arguments);
}

/**
 * Returns a JSON object with input pattern, year symbol and input-mask flag when the Japanese
 * imperial calendar is on; otherwise the JavaScript literal null, so the argument count stays the
 * same either way.
 */
private String getJapaneseCalendarInfo(GWLocale gwLocale)
{
    if (DateFormatUtil.isJapaneseImperialCalendarEnabled())
    {
      JSONObject obj = new JSONObject();
      obj.put("dateFormat", gwLocale.getJapaneseImperialDateInputPattern());
      obj.put("yearSymbol", gwLocale.getJapaneseImperialYearSymbol());
      obj.put("useInputMask", gwLocale.isFixedEraNameLength());
      return obj.toString();
    }
    else
      return "null";
}

/**
 * Uses the currency format for the null currency, i.e. the locale-level pattern not tied to a
 * specific currency code.
 */
private String getNumberUtilLocaleArguments(GWLocale gwLocale) {
    GWNumberFormat numberFormat = gwLocale.getNumberFormat();
    // The positive and negative patterns here feed NumberUtil.setLocale; per-currency patterns are
    // sent separately by getNumberUtilCurrencyPatternArguments.
    GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(gwLocale, null);

    String arguments[] = {
        stringLiteral(numberFormat.getThousandsSymbol()),
        stringLiteral(numberFormat.getDecimalSymbol()),
        stringLiteral(currencyFormat.getPositivePatternForJavascript()),
        stringLiteral(currencyFormat.getNegativePatternForJavascript())
    };

    return createArgumentList(arguments);
}

private String getNumberUtilCurrencyPatternArguments(GWLocale gwLocale) {
  // positivePatternPrefixes, positivePatternSuffixes, negativePatternPrefixes, negativePatternSuffixes and storageScales
  // are correlated by their keys: the currency code, or "null" for the null currency.
  JSONObject positivePatternPrefixes = new JSONObject();
  JSONObject positivePatternSuffixes = new JSONObject();
  JSONObject negativePatternPrefixes = new JSONObject();
  JSONObject negativePatternSuffixes = new JSONObject();
  JSONObject storageScales = new JSONObject();
  // SetUniqueList keeps insertion order and drops repeats, so the default currency, which may also
  // appear in the full currency list, is processed once.
  List<Currency> currencies = SetUniqueList.decorate(new ArrayList<Currency>());
  // The null currency comes first so the locale-level pattern always has an entry under the key
  // "null".
  currencies.add(null);
  currencies.add(CurrencyUtil.getDefaultCurrency());
  if (CurrencyUtil.isMultiCurrencyMode()) {
    currencies.addAll(Currency.getAllTypeKeys());
  }
  for (Currency currency : currencies) {
    // For example, the null currency becomes key "null" through String.valueOf, while a currency
    // with code "USD" becomes key "USD".
    String currencyCode = currency == null ? null : currency.getCode(); // We want the string "null" if currency is null
    GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(gwLocale, currency);
    String positivePattern = currencyFormat.getPositivePatternForJavascript();
    // Each pattern is split at the first '#': a pattern such as "$#" gives prefix "$" and suffix
    // "", while "-$#" gives prefix "-$". A pattern with no '#' makes indexOf return -1 and
    // substring then throws.
    int poundIndex = positivePattern.indexOf('#');
    positivePatternPrefixes.put(String.valueOf(currencyCode), escapeForJavaScriptString(positivePattern.substring(0, poundIndex)));
    positivePatternSuffixes.put(String.valueOf(currencyCode), escapeForJavaScriptString(positivePattern.substring(poundIndex + 1)));
    String negativePattern = currencyFormat.getNegativePatternForJavascript();
    poundIndex = negativePattern.indexOf('#');
    negativePatternPrefixes.put(String.valueOf(currencyCode), escapeForJavaScriptString(negativePattern.substring(0, poundIndex)));
    negativePatternSuffixes.put(String.valueOf(currencyCode), escapeForJavaScriptString(negativePattern.substring(poundIndex + 1)));
    // Storage scale is stored as a string per currency key, alongside the four pattern tables
    // under the same keys.
    storageScales.put(String.valueOf(currencyCode), String.valueOf(CurrencyUtil.getStorageScale(currency)));
  }
  JSONObject topLevel = new JSONObject();
  topLevel.put("positivePatternPrefixes", positivePatternPrefixes);
  topLevel.put("positivePatternSuffixes", positivePatternSuffixes);
  topLevel.put("negativePatternPrefixes", negativePatternPrefixes);
  topLevel.put("negativePatternSuffixes", negativePatternSuffixes);
  topLevel.put("storageScales", storageScales);
  // The mode flag and default currency code are sent as strings, so the client reads "true" or
  // "false" rather than a JSON boolean.
  topLevel.put("multiCurrencyMode", String.valueOf(CurrencyUtil.isMultiCurrencyMode()));
  // Calls getCode on the default currency, so a default currency must exist whenever this tag
  // renders.
  topLevel.put("defaultCurrency", String.valueOf(CurrencyUtil.getDefaultCurrency().getCode()));
  return topLevel.toString();
}


}
