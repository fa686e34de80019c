/*
 * Renders exceptions and web messages as HTML. A failed render becomes one combined error block; a
 * WebMessage becomes one message div per message it carries. Message text is taken from
 * UserDisplayableExceptions in a throwable's cause chain. Any other throwable is shown as its
 * class name and message. Both the render-failure path and the non-displayable path also feed the
 * ERROR_JS template through ErrorJSValueProvider. Every message div and render failure records a
 * WebMessageDescription on the context for smoke tests.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.commons.smoketest.cheatsheet.WebMessageDescription;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.WebTemplateKeys;
import com.elnovio.pl.web.widget.MessagesRenderer;
import com.elnovio.pl.web.widget.MessagesWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ClassUtil;

import gw.i18n.DateTimeFormat;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 * Utility command rendering user displayable exceptions.
 */
public class ExceptionRenderUtil
{

  /**
   * Logs each throwable in full, then gathers one line per message. When the cause chain holds
   * UserDisplayableExceptions, each of their getLocalizedMessage values is used; otherwise the
   * throwable's own localized message is used.
   */
  public static void renderRenderingException(RenderContext context, Throwable[] errs)
      throws IOException
  {
    final StringBuffer errMsgs = new StringBuffer();

    for (Throwable throwable : errs)
    {
        PLLoggerCategory.UI.error("Unhandled exception during Render", throwable);
        UserDisplayableException[] displayableExceptions = UserDisplayableException
            .getAllDisplayableExceptions(throwable);
        if (displayableExceptions.length > 0)
        {
          for (UserDisplayableException e : displayableExceptions)
          {
            errMsgs.append(e.getLocalizedMessage()).append('\n');
          }
        }
        else
        {
          //while this may not be a user displayable exception, it does not hurt to show the message..
          // in fact, it is helpful for debugging..
          errMsgs.append(throwable.getLocalizedMessage()).append('\n');
        }
      }
    // The joined text goes to the ERROR_JS template as a JavaScript string literal, and the
    // provider writes it only in dev mode.
    context.renderTemplate(WebTemplateKeys.ERROR_JS, new ErrorJSValueProvider(
            JavaScriptRenderUtil.stringLiteral(errMsgs.toString())));
    final Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, "renderError");
    HTMLRenderUtil.openDiv(out, "renderErrorTitle");
    context.write(PLDisplayKeys.Java_Error_Web_ErrorOccurred.localize());
    HTMLRenderUtil.closeDiv(out);
    HTMLRenderUtil.openDiv(out, "renderErrorDescription");
    context.write(PLDisplayKeys.Java_Error_Web_Description.localize());
    HTMLRenderUtil.closeDiv(out);
    // On this path the details show the log notice and are framed by horizontal rules.
    renderErrorMsgWithStackTraceDetails(out, errMsgs.toString(), true, true);
    //add the stack-trace-in-log notice to the message-descriptions element.
    final WebMessageDescription msgDescription = new WebMessageDescription("ErrorDuringRender");
    // The stored text is the log notice, not the messages, and it is flagged non-displayable under
    // the fixed id "ErrorDuringRender".
    msgDescription.setValue(getStackTraceInLogString());
    msgDescription.setNonDisplayable(true);
    context.addElementDescription(msgDescription);
  }

  /**
   * Writes three divs. error_details1 is visible and holds a "show details" link; error_details2
   * is hidden and holds a "hide details" link; error_details3 is hidden and holds the messages in
   * bold plus the optional log notice. Both links invoke the page's toggleDetails() script.
   */
  private static void renderErrorMsgWithStackTraceDetails(final Writer out, String errMsgs, boolean stackTrace,
                                                          boolean showHorizontalLines)
  {
    HTMLRenderUtil.openDiv(out, "error_details", "error_details1", "display:inline");
    //initial error view hides stack trace
    if (showHorizontalLines)
    {
      HTMLRenderUtil.printStartTag(out, "hr");
    }
    HTMLRenderUtil.printTag(out, "a", "href", "javascript:toggleDetails()", PLDisplayKeys.Java_Error_Web_ShowDetails.localize());
    HTMLRenderUtil.closeDiv(out);
    HTMLRenderUtil.openDiv(out, "error_details", "error_details2", "display:none");
    if (showHorizontalLines)
    {
      HTMLRenderUtil.printStartTag(out, "hr");
    }
    HTMLRenderUtil.printTag(out, "a", "href", "javascript:toggleDetails()", PLDisplayKeys.Java_Error_Web_HideDetails.localize());
    HTMLRenderUtil.closeDiv(out);
    HTMLRenderUtil.openDiv(out, "error_details", "error_details3", "display:none");
    //begin hidden error details
    HTMLRenderUtil.printStartTag(out, "pre");
    //add the generic error message
    HTMLRenderUtil.printTag(out, "b", null, null, errMsgs);
    HTMLRenderUtil.printStartTag(out, "br");
    //now point to the stack trace in the log
    if (stackTrace)
    {
      // The notice's timestamp comes from a fresh call, so it is the time of rendering, not the
      // time of the failure.
      HTMLRenderUtil.printTag(out, "span", null, null, getStackTraceInLogString());
    }
    HTMLRenderUtil.printEndTag(out, "pre");
    //end hidden error details
    HTMLRenderUtil.closeDiv(out);
  }

  private static String getStackTraceInLogString()
  {
    // Formats the current time with short date and short time styles and inserts it into the
    // localized notice text.
    String timestamp = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(DateTimeUtil.getNow());
    return PLDisplayKeys.Java_Error_Web_StackTraceInLog.localize(timestamp);
  }


  public static void renderWebError(MessagesWidget messagesWidget, RenderContext context, WebMessage webMessage, String renderId)
  {
    final Throwable exception = webMessage.getThrowable();
    final Widget sourceWidget = webMessage.getSource();
    final WebMessage.Severity severity = webMessage.getSeverity();
    // An action link is built only when the message has an action listener; otherwise href stays
    // null and no anchor is written.
    String href = webMessage.hasActionListener() ? MessagesRenderer.getInvokeMessageActionHref(messagesWidget, context, webMessage) : null;
    String msgSuffixForHref = webMessage.getMessageSuffixForAction();

    if (exception == null)
    {
      // With no throwable, only the message's own text is shown, prefixed by the source widget's
      // label.
      renderDisplayableError(sourceWidget, severity, webMessage.getMessage(), href, msgSuffixForHref, context, renderId);
    }
    else
    {
      final UserDisplayableException[] errors = UserDisplayableException.getAllDisplayableExceptions(exception);
      final boolean isDisplayable = errors.length > 0;

      if (!isDisplayable)
      {
        //while this may not be a user displayable exception, it does not hurt to show the message..
        // in fact, it is helpful for debugging..
        PLLoggerCategory.UI.error("Displaying to the user an exception message that is not a UserDisplayableException", exception);
        // Non-displayable exceptions are logged at error level and then rendered with their hidden
        // details.
        renderNonDisplayableError(exception, sourceWidget, severity, context, renderId);
      }
      else
      {
        // Renders every localized message of every displayable exception in the chain, in order
        // from the outermost exception inward.
        for (int i = 0; i < errors.length; i++)
        {
          final UserDisplayableException ude = errors[i];
          final String[] messages = ude.getLocalizedMessages();
          for (int j = 0; j < messages.length; j++)
          {
            final String message = messages[j];
            renderDisplayableError(sourceWidget, severity, message, href, msgSuffixForHref, context, renderId);
            // Clearing href and its text after the first message means only the first rendered
            // message carries the action link. For example, two messages give a linked first line
            // and a plain second line.
            href = null;
            msgSuffixForHref = null;
            // This check sits inside the per-message loop, so a DBException is logged once per
            // message. In dev mode it logs at error level with the stack trace. Elsewhere it logs
            // a warning without the trace and writes the trace at debug level.
            if (ude instanceof DBException)
            {
              if (PLDependencies.getServerMode().isDev())
              {
                PLLoggerCategory.SERVER_DATABASE.error("Database Exception: " +ude.getMessage(), ude);
              }
              else
              {
                PLLoggerCategory.SERVER_DATABASE.warn("Database Exception: " +ude.getMessage() +
                        "\nThe stack trace is logged in DEBUG level in log category "+ PLLoggerCategory.SERVER_DATABASE);
                PLLoggerCategory.SERVER_DATABASE.debug("Database Exception: " +ude.getMessage(), ude);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns "Label : " as a prefix, or "" when the widget is null or its label is empty.
   */
  private static String getWidgetLabel(Widget widget)
  {
    if (widget != null)
    {
      final String label = widget.getLabel();
      if (! StringUtils.isEmpty(label))
      {
        return new StringBuffer(label).append(" : ").toString();
      }
    }
    return "";
  }

  private static void renderNonDisplayableError(Throwable error, Widget sourceWidget, WebMessage.Severity severity, RenderContext context,
                                                String renderId)
  {
    // For example, a widget labelled "Name" with an IllegalStateException whose message is "bad"
    // gives "Name : IllegalStateException: bad".
    String message = (getWidgetLabel(sourceWidget) + getMessageForNonDisplayableError(error));
    context.renderTemplate(WebTemplateKeys.ERROR_JS,
            new ErrorJSValueProvider(JavaScriptRenderUtil.stringLiteral(message)));

    // Adds the hidden stack-trace details and marks the smoke-test description as non-displayable.
    renderMessageDiv(context, severity, message, true, renderId, true, null, null);
  }

  private static void renderMessageDiv(RenderContext context,
                                       WebMessage.Severity severity,
                                       String message,
                                       boolean stackTrace,
                                       String renderId,
                                       boolean nonDisplayable,
                                       String href,
                                       String hrefText)
  {
    final Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, null, "message");
    writeSeverityIcon(context, severity);

    // Three outcomes follow. With no link, only the message is written. With a link and link text,
    // the message, a space and an anchor showing the link text are written. With a link but no
    // text, only an anchor whose text is the message is written.
    boolean hasLink = !StringUtils.isEmpty(href);
    boolean hasLinkText = !StringUtils.isEmpty(hrefText);
    String msgText = ""; //value of the message description; the text shown for the message

    /** with a link but no link text, the message itself is shown only as the link text */
    if (!hasLink || hasLinkText)
    {
      context.writeEscaped(message);
      // msgText is built up to match exactly the visible text, which is what the smoke-test
      // description records.
      msgText = message;
    }

    if (hasLink)
    {
      if (hasLinkText)
      {
        context.writeEscaped(" ");
        msgText += " ";
      }
      HTMLRenderUtil.printTag(out, "a", "href", href, hasLinkText ? hrefText : message);
      msgText += (hasLinkText ? hrefText : message);
    }

    if (stackTrace)
    {
      // The details repeat the message with the log notice but without horizontal rules.
      renderErrorMsgWithStackTraceDetails(out, message, true, false);
    }

    HTMLRenderUtil.closeDiv(out);

    // These are used for smoketesting messages
    final WebMessageDescription msgDescription = new WebMessageDescription(renderId);
    // The description is keyed by the caller's renderId.
    msgDescription.setValue(msgText);
    msgDescription.setNonDisplayable(nonDisplayable);
    context.addElementDescription(msgDescription);
  }


  public static String getMessageForNonDisplayableError(Throwable error)
  {
    // For example, new IllegalStateException("bad") gives "IllegalStateException: bad".
    return ClassUtil.getClassNameNoPackage(error.getClass()) + ": " + error.getLocalizedMessage();
  }

  private static void renderDisplayableError(Widget widget, WebMessage.Severity severity, String message, String href, String hrefText,
                                             RenderContext context, String renderId)

  {
    final StringBuffer displayMsg = new StringBuffer(getWidgetLabel(widget));
    displayMsg.append(message);

    // Displayable messages get no stack-trace details and are not flagged non-displayable.
    renderMessageDiv(context, severity, displayMsg.toString(), false, renderId, false, href, hrefText);
  }

  private static void writeSeverityIcon(RenderContext context, WebMessage.Severity severity)
  {
    // Writes an empty span marked warning_icon or info_icon. Every other severity, including null,
    // gets error_icon.
    if (severity == WebMessage.Severity.WARNING)
    {
      HTMLRenderUtil.openSpan(context.getOut(), null, "warning_icon");
      HTMLRenderUtil.closeSpan(context.getOut());
    }
    else if (severity == WebMessage.Severity.INFO)
    {
      HTMLRenderUtil.openSpan(context.getOut(), null, "info_icon");
      HTMLRenderUtil.closeSpan(context.getOut());
    }
    else
    {
      HTMLRenderUtil.openSpan(context.getOut(), null, "error_icon");
      HTMLRenderUtil.closeSpan(context.getOut());
    }
  }

}
