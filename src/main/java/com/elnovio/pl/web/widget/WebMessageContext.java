package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.WebMessage.Severity;

import gw.api.locale.DisplayKey;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationIssue;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.pl.util.ExceptionUtil;

import java.util.Iterator;
import java.util.List;

/**
 * This interface is used to store context for {@link WebMessage}s.
 * <p>
 * {@link WebMessageContextImpl} keeps request scope messages using {@link RequestAttributeUtil}.
 * 
 * @see WebMessage
 * @see WebMessageContextProvider
 * @see WebMessageContextImpl
 * @see RequestAttributeUtil
 */
public interface WebMessageContext
{
  /**
   * Add a message
   */
  void addMessage(WebMessage message);

  /**
   * Add a message to the parent context if it exists. Otherwise add it to the current context.
   */
  void addMessageToParent(WebMessage message);

  /**
   * Add a request scope message to the parent context if it exists. Otherwise add it to the current context.
   * This message can be viewed for only the duration of the current request.
   */
  void addRequestScopeMessageToParent(WebMessage message);

  /**
   * Add a message that will be available only for the duration of the current request.
   */
  void addRequestScopeMessage(WebMessage message);
  
  /**
   * Take all messages for the current context out of view from next render (including any that were sent into the parent scope)
   * & setting the "hasNewMessageToRender" flag to false
   */
  void clearMessages();

  /**
   * Take messages that originated from this context out of view from next render (including any that were sent into
   * the parent scope), but leave messages from child contexts alone (and don't reset the "hasNewMessageToRender" flag).
   */
  void clearMessagesExcludingThoseFromChildren();

  /**
   * Remove messages that have been retired, including those this context sent into the parent scope.
   */
  void removeRetiredMessages();

  /**
   * Remove this context's messages that have source widgets in the section being cleared
   */
  void clearMessages(Widget rootOfSectionToClear);

  /**
   * @return All of this context's messages (and that of possible parent if present)
   */
  Iterator<WebMessage> getMessages();

  /**
   * Get messages of the specified severity or higher.
   */
  Iterator<WebMessage> getMessages(Severity severity);

  /**
   * Get messages of the specified severity or higher for the specified source widget.
   */
  Iterator<WebMessage> getMessages(Widget source, Severity severity);

  /**
   * Get this context's messages to be displayed, without those it sent into the parent scope.
   */
  Iterator<WebMessage> getMessagesToRender();

  /**
   * Used to know if a new message was added to this context during the current request.
   */
  boolean hasNewMessageToRender();
  
  /**
   * Get the context id.
   */
  String getContextId();
  
  /**
   * @return True if this context (or parent context if present) has messages of the specified severity or more for the specified source.
   */
  boolean hasMessages(Widget source, Severity severity);

  /** 
   * Short-cut method for {@link #hasMessages(Widget, com.elnovio.pl.web.widget.WebMessage.Severity)} as any source is allowed.
   * 
   */
  boolean hasMessages(Severity severity);

  /**
   * In WebMessageContextImpl this switches caching on each message kept beyond the request;
   * request scope messages are not touched.
   */
  void enableWidgetSourceCaching();

  void disableWidgetSourceCaching();

  public static class Util
  {
    /**
     * Adds one message per validation issue, sent to the parent context when one is available. If
     * neither e nor its found cause is an EntityValidationException, e is rethrown unchanged.
     */
    public static boolean addMessagesFromEntityException(WebMessageContext webMessageContext, RuntimeException e)
    {
      Throwable cause;
      // These two types are checked as they are, without searching for a nested cause. An
      // IEvaluationException that is not also an EntityValidationException is therefore rethrown.
      if (e instanceof EntityValidationException || e instanceof IEvaluationException)
      {
        cause = e;
      }
      else
      {
        cause = ExceptionUtil.findExceptionCause(e);
      }
      if (! (cause instanceof EntityValidationException))
      {
        throw e;
      }
  
      EntityValidationException ex = (EntityValidationException) cause;
      List<ValidationExecutionResult> results = ex.getResults();
      for (ValidationExecutionResult result : results)
      {
        ValidationIssue[] issues = result.getIssues();
        for (int j = 0; j < issues.length; j++)
        {
          webMessageContext.addMessageToParent(new WebMessage(issues[j]));
        }
      }
      // The result covers every message of WARNING severity or more that this context can see,
      // including earlier ones, not only the issues just added.
      return webMessageContext.hasMessages(WebMessage.Severity.WARNING);
    }
    
    
    public static void addNoIssueMessage(WebMessageContext msgContext)
    {
      // Request scope, so it is shown for this request only; the null source ties it to no widget.
      msgContext.addRequestScopeMessageToParent(new WebMessage(null, Severity.INFO, DisplayKey.get("Java.Web.Validation.NoIssues")));
    }
    
    
    /**
     * Get the parent message context of the main frame's top location, or null if it is not available.
     */
    public static WebMessageContext getGroupMessageContext()
    {
      Location mainTopLocation = getMainTopLocation();
      return mainTopLocation == null ? null : mainTopLocation.getParentWebMessageContext();
    }
   

    /*
     * Top location of the main frame, or null if there is no navigator.
     */
    public static Location getMainTopLocation()
    {
      Navigator navigator = PLDependencies.getNavigator();
      return navigator == null ? null : navigator.getFrame(FrameId.MAIN).getTopLocation();
    }
  }
}
