/*
 * Renders the response for one web request as a lifecycle step. execute builds a render context on
 * the response writer. For full renders of the frameset or main frame, it first pre-renders the
 * tab bar, each active location and the quickjump widget, and refreshes which worksheets are
 * visible. It then writes either the whole page or only the AJAX view roots named in the request.
 * The request's value cache is switched on for rendering and off again in a finally block, which
 * also post-renders the tab bar and active locations and emits a trace line.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigation.LocationKeys;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.PLConstructors;
import com.elnovio.pl.web.navigation.page.TemplatePage;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for rendering the content given the state of the session/model.
 */
public class RenderStep extends WebLifecycleStep
{

  static final LocationKey MESSAGE_WORKSHEET_KEY = LocationKeys.WEB_MESSAGE_WORKSHEET;

  public void execute( WebRequestInfo requestInfo) throws IOException
  {
    RenderContext renderContext = makeRenderContext( requestInfo );


    try
    {

      RenderFrame renderFrame = renderContext.getFrameToRender();

      // True when the request asks for a partial AJAX render of specific view roots instead of a
      // whole page.
      boolean renderViewRootOnly = LifecycleRequestHandler.isRenderViewRootOnly();

      // Data preparation only happens for full renders of the frameset or main frame; a
      // view-root-only request skips pre-render and the worksheet refresh even when the frame is
      // MAIN_FRAME.
      boolean bPrepareData = !renderViewRootOnly && (renderFrame == RenderFrame.FRAMESET || renderFrame == RenderFrame.MAIN_FRAME);
      if ( bPrepareData )
      {
        preRenderLocations( requestInfo, renderContext );
      }
      // Caching is switched on only after pre-render, which may validate and update the model, so
      // the values cached during rendering come from the updated model.
      requestInfo.getValueCache().setCaching( true );
      if ( bPrepareData )
      {
        refreshMessageWorksheetVisibility( requestInfo );
      }

      renderResponse( requestInfo, renderContext, renderViewRootOnly);

    }
    finally
    {
      // Runs even when rendering throws, so locations still get postRender and caching is turned
      // off again.
      postRenderLocations( requestInfo );
      TraceEventsInfo.processRender( requestInfo.getFrame().toString() );
      requestInfo.getValueCache().setCaching( false );
    }
  }

  private void postRenderLocations( WebRequestInfo requestInfo )
  {
    //CONTRACT: this method is responsible for calling postRender() on any Location/TabBar which has a last-requested
    //  visibility == TRUE.
    // May not rely on the current Navigator _firstLocationInRequest being valid at this point- ie. may not rely on
    //  the Navigator stack order.
    //Note: may not use request-local navigator, as POP actions invalidate the request-local navigator.  get navigator via session.
    Navigator navigator = requestInfo.getSession().getNavigator( requestInfo );

    if (navigator.getTabBar() != null)
    {
      navigator.getTabBar().postRender();
    }


    // Active locations come from the session navigator, which matches the contract above about not
    // using the request-local navigator.
    for (Iterator iter = iterateActiveLocations(requestInfo); iter.hasNext();)
    {
      Location location = (Location) iter.next();
      location.postRender();
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  private void preRenderLocations( WebRequestInfo requestInfo, RenderContext context )
  {
    // The controller's current window is saved here because each location below temporarily
    // becomes current; the finally block restores it.
    WebController controller = PLDependencies.getWebController();
    FrameId oldId = controller.getCurrentWindow();

    //Note: may not use request-local navigator, as POP actions invalidate the request-local navigator.  get navigator via session.
    Navigator navigator = requestInfo.getSession().getNavigator( requestInfo );

    if ( navigator.getTabBar() != null )
    {
      navigator.getTabBar().preRender( context, null );
    }

    try
    {
      for (Iterator iter = iterateActiveLocations(requestInfo); iter.hasNext();)
      {
        Location location = (Location) iter.next();

        // One profiler frame per location, tagged with the location's string form; popping it in
        // the inner finally keeps the profiler stack balanced when a location throws.
        ProfilerFrame profilerFrameToPop = Profiler.push( ProfilerTag.PRE_RENDER_LOCATION);
        profilerFrameToPop.setProperty( location.toString() );

        try
        {
          // Each location pre-renders with its own window set as current.
          controller.setCurrentWindow( location.getWindow() );
          location.preRender( context );
          // A location whose model was not already updated in this request is validated and then
          // model-updated here, after its preRender.
          if (!location.isModelUpdated())
          {
            ValidateStep.validateLocation( navigator, location );
            UpdateModelStep.updateModelForLocation( navigator, location);
          }
        }
        finally
        {
          Profiler.pop( profilerFrameToPop );
        }
      }

      if (navigator.getQuickjumpWidget() != null)
      {
        navigator.getQuickjumpWidget().preRender( context, null );
      }
    }
    catch ( Throwable t)
    {
      // Any throwable from a location or the quickjump widget becomes web messages instead of
      // propagating; locations after the failing one are not pre-rendered in this request.
      LifecycleRequestHandler.convertExceptionToWebMessages( t, null );
    }
    finally
    {
      controller.setCurrentWindow( oldId );
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  private void refreshMessageWorksheetVisibility( WebRequestInfo requestInfo )
  {
    Navigator navigator = requestInfo.getSession().getNavigator( requestInfo );

    // Uses the request's current window, and does nothing if the navigator has no frame for it.
    FrameId frameId = requestInfo.getCurrentWindow();
    if ( navigator.doesFrameExist( frameId ) )
    {
      LocationStack  frame = navigator.getFrame( frameId );
      if ( frame != null )
      {
        Location topLocation = frame.getTopLocation();
        WebMessageContext upperScopeMessageContext;
        // The assignment inside the condition runs only when topLocation is non-null; the
        // worksheet is shown only when the parent message context exists and reports a new message
        // to render.
        if ( topLocation != null && (upperScopeMessageContext = topLocation.getParentWebMessageContext()) != null
            && upperScopeMessageContext.hasNewMessageToRender() )
        {
//          here is where you make message worksheet visible
          navigator.go( FrameType.WORKSPACE, PLConstructors.WebMessageWorksheet.getDestination());
        }
        else
        {
          // With no new messages, the workspace recomputes its visible worksheet list instead.
          navigator.getWorkspace().refreshVisibleWorksheetList();
        }
      }
    }
  }


  /**
   * Writes the html output to the response for the current request
   *
   * @param requestInfo represents the current servlet request
   * @param context render context
   * @param renderViewRootOnly whether to render just the view roots indicated in the request, or the whole page
   *
   * @throws java.io.IOException
   */
  private void renderResponse( WebRequestInfo requestInfo, RenderContext context,
                               boolean renderViewRootOnly)   throws IOException
  {

      // SPECIAL frames produce no output here; makeRenderContext also gives them no writer.
      if (requestInfo.getFrame() != RenderFrame.SPECIAL)
      {
        if (renderViewRootOnly)
        {
          renderViewRoots( requestInfo, context );
        }
        else
        {
          Navigator navigator = PLDependencies.getNavigator();
          // A template page at the top of the stack renders itself and gets no-cache headers; any
          // other top location goes through the main template renderer.
          if (navigator.getTopLocation() instanceof TemplatePage)
          {
            requestInfo.setNoCacheHeadersOnResponse();
            navigator.getTopLocation().render( context );
          }
          else
          {
            PLDependencies.getRenderingKit().getMainTemplateRenderer().render( context, null );
          }
        }
      }
  }


  private void renderViewRoots( WebRequestInfo requestInfo, RenderContext context) throws IOException
  {
    // The parameter holds a JSON array with one object per view root, each with a viewRootId and
    // an optional paramMap; if the parameter is absent, nothing is rendered.
    final String ajaxRequestInfo = requestInfo.getRequestWrapper().getParameterValue( "ajaxRequestInfo");
    if (ajaxRequestInfo != null)
    {
      try
      {
        JSONArray reqInfoArray = new JSONArray( ajaxRequestInfo);
        int numRoots = reqInfoArray.length();

        // An empty array throws IllegalArgumentException, which is not caught by the JSONException
        // handler below.
        if (numRoots <= 0)
        {
          throw new IllegalArgumentException( "Invalid AJAX request - missing viewRoot info");
        }

        // One root is written straight to the response. Several roots are each rendered into their
        // own buffer and sent as a JSON array of strings, so two roots produce a two-element array
        // of markup in request order.
        if (numRoots == 1)
        {
          renderViewRoot( context, context.getOut(), requestInfo, reqInfoArray.getJSONObject( 0));
        }
        else
        {
          JSONArray responseArray = new JSONArray();
          for (int i=0; i<reqInfoArray.length(); i++)
          {
            StringWriter out = new StringWriter();
            renderViewRoot( context, out, requestInfo, reqInfoArray.getJSONObject( i));
            responseArray.put( out.getBuffer().toString());
          }
          context.write( responseArray.toString());
        }
        // The trailing newline and the cheat sheet follow either form of output.
        context.getOut().write( '\n');

        TopLevelRenderer.renderCheatSheet( context );
      }
      catch (JSONException e)
      {
        // Malformed AJAX info is only logged at debug level; the newline and cheat sheet are then
        // not written.
        PLLoggerCategory.UI.debug( "Failed to parse AJAX request info \"" + ajaxRequestInfo + "\"", e);
      }
    }
  }

  private void renderViewRoot( RenderContext context, Writer out, WebRequestInfo requestInfo, JSONObject ajaxInfo)
      throws IOException
  {
    // Throws JSONException when viewRootId is missing; the caller catches it.
    final String viewRootId = ajaxInfo.getString( "viewRootId");
    final Widget viewRoot = findWidgetByRenderId( context, requestInfo, viewRootId);
    // Replaces the context with one scoped to this view root that writes to the given writer,
    // falling back to the original output when the writer is null.
    context = new RenderContextImpl( out == null ? context.getOut() : out, context.getFrameToRender(), viewRootId);

    if (viewRoot != null)
    {
      Location location = viewRoot.getLocation();
      // Makes the widget's location window current, or MAIN when the widget has no location.
      requestInfo.setCurrentWindow( location != null ? location.getWindow() : FrameId.MAIN);

      try
      {
        // With a paramMap, the widget answers an AJAX call with those parameters; without one, the
        // whole view root is re-rendered and its delayed JavaScript is flushed as deferred JS.
        if (ajaxInfo.has( "paramMap"))
        {
          viewRoot.renderAJAXResponse( context, ajaxInfo.getJSONObject( "paramMap"));
        }
        else
        {
          viewRoot.renderAsViewRoot( context);
          AJAXResponseUtil.flushDelayedJsAsDeferredJS( context);
        }
      }
      catch (Throwable e)
      {
        // Any failure becomes an error message in this root's output, so in a multi-root request
        // one failing root does not stop the others.
        renderExceptionToAJAX( context, e, viewRootId);
      }
    }
    else
    {
      // An unknown root id writes nothing; in a multi-root request that root's array entry is an
      // empty string.
      PLLoggerCategory.UI.debug( "Root widget not found: " + viewRootId);
    }
  }

  private void renderExceptionToAJAX( RenderContext context, Throwable e, String viewRootId) throws IOException
  {
    // When the exception carries user-displayable exceptions, the message is rendered without a
    // prefix and not logged. Otherwise it is prefixed with the root id and logged at error level.
    if (UserDisplayableException.getAllDisplayableExceptions( e).length > 0)
    {
      AJAXResponseUtil.renderErrorMessage( context, null, e);
    }
    else
    {
      String errText = "Error occurred when invoking renderAJAXResponse() on \"" + viewRootId + "\":";
      AJAXResponseUtil.renderErrorMessage( context, errText, e);

      PLLoggerCategory.UI.error( errText, e);
    }
  }

  private Widget findWidgetByRenderId( final RenderContext context, WebRequestInfo requestInfo, final String renderId)
  {
    // Matches only widgets that allow a render id and whose render id in this context equals the
    // requested one.
    final PCFElementFindCriteria viewRootFindCriteria = new PCFElementFindCriteria() {
      public boolean isMatch( PCFElement pcfElement) {
        return pcfElement instanceof Widget && ((Widget) pcfElement).allowsRenderId() &&
                renderId.equals( ((Widget) pcfElement).getRenderId( context));
      }
    };
    return PLDependencies.getNavigator().findWidgetByRenderId( renderId, viewRootFindCriteria);
  }

  final RenderContext makeRenderContext(WebRequestInfo requestInfo) throws IOException
  {

    RenderFrame frame = requestInfo.getFrame();
    Writer out = null;

    // SPECIAL frames never obtain the response writer, so their context holds a null writer.
    if (frame != RenderFrame.SPECIAL)
    {
        out = requestInfo.getResponse().getWriter();
    }

    return new RenderContextImpl(out, frame);

  }

}
