package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.bundle.validation.BundleValidationResult;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.util.ExceptionUtil;

import gw.api.validation.ValidationIssue;
import gw.lang.parser.exceptions.IEvaluationException;

import java.util.Iterator;

/**
 * A handler for both transient and persistent web messages.
 */
public interface WebMessageContext {
  public void addMessage( WebMessage message );

  public void addMessageToParent( WebMessage message );

  public void addRequestScopeMessage( WebMessage message );

  public void addRequestScopeMessageToParent( WebMessage message );

  public void clearMessages();

  public void clearMessagesExcludingThoseFromChildren();

  public void removeRetiredMessages();

  public void clearMessages( Widget source );

  public Iterator getMessages();

  public Iterator getMessages( WebMessage.Severity severity );

  public Iterator getMessages( Widget source, WebMessage.Severity severity );

  public Iterator getMessagesToRender();

  public boolean hasNewMessageToRender();

  public String getContextId();

  /**
   * @return True if any of the message associated with the specified source are higher than or
   * equal to the specified severity.
   */
  public boolean hasMessages( Widget source, WebMessage.Severity severity );

  /**
   * @return True if any of the messages are higher than or equal to the specified severity.
   */
  public boolean hasMessages( WebMessage.Severity severity );

  /**
   * MessagesRenderer enables this around one render pass and disables it in a finally block.
   */
  void enableWidgetSourceCaching();

  void disableWidgetSourceCaching();

  public static class Util
  {
    /**
     * Adds entity validation issues as messages to the parent context. Any other exception is
     * rethrown unchanged. Returns whether the whole context, earlier messages included, now holds
     * warnings or worse.
     */
    public static boolean addMessagesFromEntityException( WebMessageContext webMessageContext, RuntimeException e )
    {
      // The given exception may not be the one that we want, if it wasn't directly caught, so search for the cause.
      Throwable cause;
      // An IEvaluationException is taken as is, so it fails the check below and is rethrown
      // without a cause search.
      if ( e instanceof EntityValidationException || e instanceof IEvaluationException )
      {
        cause = e;
      }
      else
      {
        cause = ExceptionUtil.findExceptionCause( e );
      }

      if ( !( cause instanceof EntityValidationException ) )
      {
        throw e;
      }

      EntityValidationException entityValEx = (EntityValidationException) cause;
      BundleValidationResult[] results = entityValEx.getResults();
      // Empty results or issues add nothing, and the return value then reflects only messages that
      // were already there.
      for ( int i = 0; i < results.length; i++ )
      {
        BundleValidationResult result = results[ i ];

        ValidationIssue[] issues = result.getIssues();
        for ( int j = 0; j < issues.length; j++ )
        {
          ValidationIssue issue = issues[ j ];
          webMessageContext.addMessageToParent( new WebMessage( issue ) );
        }
      }

      // By the hasMessages contract, errors count here as well as warnings.
      return webMessageContext.hasMessages( WebMessage.Severity.WARNING );
    }

    /**
     * Add an information message, to the parent message group, indicating that the user's validation request
     * found no validation issues.  This message is always added to request scope.
     */
    public static void addNoIssueMessage( WebMessageContext msgContext )
    {
      // A null source, so the message is tied to no widget.
      msgContext.addRequestScopeMessageToParent( new WebMessage( null, WebMessage.Severity.INFO,
                                                                 PLDisplayKeys.Java_Web_Validation_NoIssues.localize() ) );
    }

    /**
     * @return The message context for the current main page/wizard/etc.  Note that "main" refers to the main frame,
     *         and not the main content area.  May return null.
     */
    public static WebMessageContext getGroupMessageContext()
    {
      Location mainTopLocation = getMainTopLocation();
      return ( mainTopLocation == null ) ? null : mainTopLocation.getParentWebMessageContext();
    }

    /**
     * @return the top-level location currently presented in the main frame.
     */
    public static Location getMainTopLocation()
    {
      Navigator navigator = PLDependencies.getNavigator();
      // Null when no navigator is available.
      return ( navigator == null ) ? null : navigator.getFrame( FrameId.MAIN ).getTopLocation();
    }
  }
}
