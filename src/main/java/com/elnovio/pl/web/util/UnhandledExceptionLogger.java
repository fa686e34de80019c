/*
 * Builds an error report for one or more throwables through chained with and as calls, then logs
 * them and renders the report as a server error page, basic HTML, a JSON update or plain text. The
 * as presets fill the title, message and log message from display keys; since each call only sets
 * fields, a later call overwrites an earlier one. Every rendering method logs first, so rendering
 * twice logs the errors twice. Stack traces reach the output only in dev mode for the template
 * page, or in dev and test mode for basic HTML.
 */
package com.elnovio.pl.web.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;

import gw.api.locale.DisplayKey;
import gw.api.system.server.ServerUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UnhandledExceptionLogger
{
  /**
   * Static, so it is shared by all instances and threads; asUncaught increments it once per call,
   * so the first uncaught error gets number 1.
   */
  private static AtomicInteger _numUncaughtExceptions = new AtomicInteger();
  private String _title;
  private String _message;
  private boolean _renderReloadButton;
  /**
   * HTML by default; asText switches getAsString to returning the bare message.
   */
  private boolean _isHtml = true;
  private boolean _isFullPage = false;
  private List<Throwable> _errors;
  private String _logMessage;

  public UnhandledExceptionLogger( Throwable error )
  {
    // The list is mutable so withError can append; errors are logged and traced in the order they
    // were added.
    _errors = Lists.newArrayList( error );
  }

  public UnhandledExceptionLogger withError( Throwable error )
  {
    _errors.add( error );
    return this;
  }

  public UnhandledExceptionLogger withTitle( String title )
  {
    _title = title;
    return this;
  }

  public UnhandledExceptionLogger withMessage( String message )
  {
    _message = message;
    return this;
  }

  public UnhandledExceptionLogger withReloadButton()
  {
    _renderReloadButton = true;
    return this;
  }

  public UnhandledExceptionLogger withLogMessage( String logMessage )
  {
    _logMessage = logMessage;
    return this;
  }

  public UnhandledExceptionLogger asRender()
  {
    String serverId = ServerUtil.getServerId();
    String date = LocalDateTime.now().format( DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss,SSS" ) );
    // Sets all three texts and turns on the reload button; a later with call can still replace any
    // of them.
    withLogMessage( DisplayKey.get( "Java.Web.RenderException.Log", serverId ) );
    withTitle( DisplayKey.get( "Java.Web.RenderException.Title" ) );
    withMessage( DisplayKey.get( "Java.Web.RenderException.Message", serverId, date ) );
    withReloadButton();
    return this;
  }

  public UnhandledExceptionLogger asFullPage()
  {
    _isFullPage = true;
    return this;
  }

  public UnhandledExceptionLogger asUncaught()
  {
    String num = String.valueOf( _numUncaughtExceptions.incrementAndGet() );
    String serverId = ServerUtil.getServerId();
    String date = LocalDateTime.now().format( DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss,SSS" ) );

    // In production the user message carries no number, server id or time, while other modes show
    // all three; the log message carries the number and server id in both cases.
    if( PLDependencies.getServerMode().isProduction() )
    {
      withTitle( DisplayKey.get( "Java.Web.UncaughtException.Title" ) );
      withMessage( DisplayKey.get( "Java.Web.UncaughtException.Message" ) );
      withLogMessage( DisplayKey.get( "Java.Web.UncaughtException.Log", num, serverId ) );
    }
    else
    {
      withTitle( DisplayKey.get( "Java.Web.InternalServerException.Title" ));
      withMessage( DisplayKey.get( "Java.Web.InternalServerException.Message", num, serverId, date ) );
      withLogMessage( DisplayKey.get( "Java.Web.InternalServerException.Log", num, serverId ) );
    }
    return this;
  }

  public UnhandledExceptionLogger asText()
  {
    _isHtml = false;
    return this;
  }

  private String getErrorMessage()
  {
    StringWriter writer = new StringWriter();
    PrintWriter pw = new PrintWriter( writer );
    // A PrintWriter over a StringWriter passes writes straight through, so the buffer holds every
    // trace without an explicit flush.
    _errors.forEach( e ->  e.printStackTrace( pw ) );
    return writer.toString();
  }

  public String getAsString()
  {
    logErrorMessages();
    if( _isHtml )
    {
      HtmlTemplate template = WebTemplateFinderImpl.get().findTemplate( "ServerErrorPage" );
      HtmlTemplate.Model model = template.createModel();
      // Blank title and message become null, so the template receives them as absent rather than
      // empty.
      model.put( "title", Strings.emptyToNull( _title ) );
      model.put( "message", Strings.emptyToNull( _message ) );
      // The reload label is passed only when the reload button was requested, and the stack traces
      // only in dev mode.
      model.putConditional( _renderReloadButton, "reloadApp", DisplayKey.get( "Java.Web.RenderException.Action" ) );
      model.putConditional( PLDependencies.getServerMode().isDev(), "error", getErrorMessage() );
      model.put( "fullPage", _isFullPage );
      return model.render().start();
    }
    else
    {
      // Text mode returns only the message, which is null if neither a preset nor withMessage set
      // it.
      return _message;
    }
  }

  public void logErrorMessages()
  {
    // Without a log message nothing is logged; otherwise each error is logged separately under the
    // same message.
    if( !Strings.isNullOrEmpty( _logMessage ) )
    {
      _errors.forEach( e -> PLLoggerCategory.SERVER.error( _logMessage, e ) );
    }
  }

  public String getAsBasicHtml()
  {
    logErrorMessages();
    StringBuffer htmlOutput = new StringBuffer();
    htmlOutput.append( "<html><head>" );
    if( !Strings.isNullOrEmpty( _title ) )
    {
      htmlOutput.append( "<title>" ).append( _title ).append( "</title>" );
    }
    htmlOutput.append( "</head>" );
    htmlOutput.append( "<body>" );

    if( !Strings.isNullOrEmpty( _message ) )
    {
      htmlOutput.append( _message );
    }

    // Traces are shown in both dev and test mode here, whereas the template page shows them only
    // in dev mode.
    if( PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest() )
    {
      htmlOutput.append( "<br><pre>" ).append( getErrorMessage() ).append( "</pre><br>" );
    }

    if( _renderReloadButton )
    {
      // Clearing window.onbeforeunload before reassigning location reloads the page without
      // triggering any leave-page handler.
      String reloadButtonHtml =
        "<input type=\"button\" onclick=\"window.onbeforeunload = null; location = location.href\" value=\"" +
        DisplayKey.get( "Java.Web.RenderException.Action" ) + "\">";
      htmlOutput.append( "<br>" ).append( reloadButtonHtml ).append( "<br>" );
    }

    htmlOutput.append( "</body>" );
    htmlOutput.append( "</html>" );

    return htmlOutput.toString();
  }

  public JSONObject getAsJson()
  {
    Map<String, String> targetMap = new HashMap<>();
    // The rendered page becomes a single target, giving
    // {"targets":[{"id":"gw-serverError","content":...}]}.
    targetMap.put( "id", "gw-serverError" );
    targetMap.put( "content", getAsString() );
    JSONArray targetArray = new JSONArray();
    targetArray.add( new JSONObject( targetMap ) );
    JSONObject clientJSONObj = new JSONObject();
    clientJSONObj.put( "targets", targetArray );
    return clientJSONObj;
  }

  public void print( PrintWriter writer )
  {
    writer.write( getAsString() );
  }

}
