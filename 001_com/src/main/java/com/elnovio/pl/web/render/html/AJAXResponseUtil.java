package com.elnovio.pl.web.render.html;

import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ExceptionUtil;

import gw.api.system.PLConfigParameters;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Defines miscellaneous methods for rendering Ajax responses.
 */
public class AJAXResponseUtil {

  // If adding properties to this JSON object, *remember* that the client (Javascript)
  // code assumes the literal property values (indicated by the constants below).
  private static final String RETURN_VALUE_PROP_NAME = "__returnValue";
  private static final String ERROR_MSG_PROP_NAME = "__errorMsgs";
  private static final String FORMATTED_PROP_VALUE = "__formatted";
  private static final String EVAL_CMD_PROP_VALUE = "__eval";

  /**
   * Only static helpers; the class is never instantiated.
   */
  private AJAXResponseUtil() { }

  private static JSONObject createJSONResponse() {
    JSONObject jsonObj = new JSONObject();
    // Every response built here carries the formatted flag, whatever else it holds.
    jsonObj.put(FORMATTED_PROP_VALUE, true);
    return jsonObj;
  }

  private static void addReturnValueToJSONResponse(JSONObject jsonResponse, Object returnValue) {
    jsonResponse.put(RETURN_VALUE_PROP_NAME, returnValue);
  }

  private static void addErrorMessageToJSONResponse(JSONObject jsonResponse, String[] errorMsg) {
    JSONArray errorMsgs;
    // isNull is also true when the key is absent, so the first call creates the array and later
    // calls append to it in order.
    if (jsonResponse.isNull(ERROR_MSG_PROP_NAME)) {
      errorMsgs = new JSONArray();
      jsonResponse.put(ERROR_MSG_PROP_NAME, errorMsgs);
    } else {
      errorMsgs = (JSONArray) jsonResponse.get(ERROR_MSG_PROP_NAME);
    }
    for (String msg : errorMsg) {
      errorMsgs.put(msg);
    }
  }

  /**
   * Renders the JSON object used when responding a server Ajax request that should merely
   * execute some JavaScript in the browser.
   *
   * Write a JSON object to the context's output with one property (in addition to the formatted
   * flag): the __eval property, the value of which is the string representing JavaScript
   * that the client should execute in the browser.
   *
   * @param context The render context.
   * @param js The JavaScript for the client to execute.
   */
  public static void renderJavaScriptToEval(RenderContext context,
                                            String js) throws IOException {
    JSONObject jsonResponse = createJSONResponse();
    jsonResponse.put(EVAL_CMD_PROP_VALUE, js);
    context.getOut().write(jsonResponse.toString());
  }

  /**
   * Renders the JSON object used when responding to a server Ajax request that returned 
   * some value (which could be null).
   *
   * Write a JSON object to the context's output with one property (in addition to the formatted
   * flag): the __returnValue property, the value of which is the object returned from the server.
   *
   * @param context The render context.
   * @param returnValue The object returned from the server. The value will be serialized into a
   *                    a string value, which will be deserialized on the client. The serialization
   *                    happens implicitly through the JSONObject.toString() call.
   */
  public static void renderReturnValue(RenderContext context, Object returnValue) throws IOException {
    JSONObject jsonResponse = createJSONResponse();
    addReturnValueToJSONResponse(jsonResponse, returnValue);
    context.getOut().write(jsonResponse.toString());
  }

  /**
   * Renders the JSON object used when responding a server Ajax request that threw an exception.
   *
   * Write a JSON object to the context's output with one property (in addition to the formatted
   * flag): the __errorMsgs property, the value of which is an array of strings that represent the
   * error message(s). If the throwable carries user displayable exceptions, the messages will be
   * extracted from them. Otherwise, a generic error message for the throwable's cause is used.
   *
   * @param context The render context.
   * @param throwable The exception that caused the error, or null.
   * @param errorMsg A custom error message to be displayed, as an alternative or in addition
   *                 to the message obtained from the throwable.
   */
  public static void renderErrorMessage(RenderContext context, String errorMsg, Throwable throwable)
  throws IOException {
    JSONObject jsonResponse = createJSONResponse();
    if (throwable != null) {
      // Displayable exceptions take precedence. The custom message, if any, goes first, followed
      // by every localized message of each exception in order.
      UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions(throwable);
      if (displayableExceptions != null && displayableExceptions.length > 0) {
        List<String> errList = new ArrayList<String>();
        if (!StringUtils.isEmpty(errorMsg)) {
          errList.add(errorMsg);
        }
        for (UserDisplayableException displayableException : displayableExceptions) {
          String[] msgs = displayableException.getLocalizedMessages();
          errList.addAll(Arrays.asList(msgs));
        }
        addErrorMessageToJSONResponse(jsonResponse, errList.toArray(new String[errList.size()]));
      } else {
        // No displayable exception was found, so a single generic message is built from the cause
        // returned by findExceptionCause. It follows the custom message when one is given.
        String msgFromThrowable = ExceptionRenderUtil.getMessageForNonDisplayableError(
          ExceptionUtil.findExceptionCause(throwable));
        addErrorMessageToJSONResponse(jsonResponse,
                                      StringUtils.isEmpty(errorMsg) ?
                                        new String[] { msgFromThrowable } :
                                        new String[] { errorMsg, msgFromThrowable } );
      }
    } else if (!StringUtils.isEmpty(errorMsg)) {
      // With no throwable and an empty or null errorMsg, no __errorMsgs property is added and only
      // the formatted flag is written.
      addErrorMessageToJSONResponse(jsonResponse, new String[] { errorMsg });
    }
    context.getOut().write(jsonResponse.toString());
  }

  /**
   * @param context the current context
   * @param viewRootWidget the widget being rendered as a view root
   * @param htmlOut output for HTML code
   * @param delayedJsOut output for JavaScript to be performed *after* HTML code has been inserted
   * in the document.
   */
  public static void renderViewRootToBuffer( RenderContext context, Widget viewRootWidget,
                                             StringWriter htmlOut, StringWriter delayedJsOut ) {
    // This context writes HTML and delayed JS into the caller's two writers, not into the outer
    // context's output.
    RenderContextImpl buffContext = new RenderContextImpl( htmlOut, delayedJsOut,
                                                           context.getFrameToRender(),
                                                           viewRootWidget.getRenderId( context ) );
    // The reflection JS is read only after rendering, so it includes whatever the render added.
    viewRootWidget.renderAsViewRoot( buffContext );
    // Add any additional reflection JS (assumes only Ajax generated dynamic JS page elements are
    // added in web.render.html package).
    delayedJsOut.write( buffContext.getReflectionContext().getAdditionalReflectionJS() );
  }

  public static void renderUpdateWidgetJSToBuffer( RenderContext context,
                                                   Widget widget,
                                                   String renderId,
                                                   StringBuffer buf ) {
    StringWriter htmlWriter = new StringWriter();
    StringWriter jsWriter = new StringWriter();
    renderViewRootToBuffer( context, widget, htmlWriter, jsWriter );
    // Produces DHTML.updateElement(id, html, js); with all three arguments quoted through
    // stringLiteral. A null renderId falls back to the widget's own render id.
    buf.append( "DHTML.updateElement(" )
      .append( JavaScriptRenderUtil.stringLiteral(renderId != null ? renderId : widget.getRenderId(context)) )
      .append( ", " )
      .append( JavaScriptRenderUtil.stringLiteral(htmlWriter.getBuffer().toString()) )
      .append( ", " )
      .append( JavaScriptRenderUtil.stringLiteral(jsWriter.getBuffer().toString()) )
      .append( ");" );
  }
  
  public static String getOpenPopupPanelJS(String renderId, String jsonParam, String styleClass, boolean bCachePanelAtClient) {
    // jsonParam is inserted unquoted and must already be a valid JavaScript expression. A null
    // styleClass becomes "popupPanel".
    return "DHTML.openPopupPanel('" + renderId + "', " + jsonParam + ", " + JavaScriptRenderUtil.stringLiteral(styleClass == null ? "popupPanel" : styleClass) + ", " + bCachePanelAtClient + ")";
  }

  /**
   * Returns 2 when internal debug tools are enabled and 0 otherwise.
   */
  public static int getJSONIndent() {
    return PLConfigParameters.EnableInternalDebugTools.getValue()
      ? 2 // indent JSON with 2 spaces for better debug readability
      : 0; // don't waste time indenting JSON since it'll be sent to network...
  }

  public static void flushDelayedJsAsDeferredJS(RenderContext context) {
    String delayedJS = context.getDelayedOutputAsString();
    // Add any additional reflection JS (assumes only Ajax generated dynamic JS page elements are
    // added in web.render.html package).
    delayedJS += context.getReflectionContext().getAdditionalReflectionJS();

    // The script block is written only when the combined delayed and reflection JS is non-empty.
    if (!StringUtils.isEmpty(delayedJS)) {
      context.write("<script defer>");
      context.write(delayedJS);
      context.write("</script>");
    }
  }
}
