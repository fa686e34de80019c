package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.web.config.metadata.callhandler.NonDisplayableException;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ExceptionUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.InternalToolsUtil;
import gw.lang.debugger.StandardDebugManager;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.TypeSystem;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lifecycle of a given request is determined by running through a chain of
 * lifecycle steps.  This handler class just delegates to the lifecycle steps
 * that make up the request processing lifecycle.
 * <p/>
 * The top level steps that are instantiated and called by this class can be configured
 * by how the lifecycle chain is specified explicitly in the constructor.  In normal
 * processing (see the default constructor) these steps correspond to:
 * <li>{@link LoginStep}      handles initial entry (login) and re-entry into the application.
 * </li>
 * <li>{@link ProcessRequestStep}     handles actually putting values into the widgets and getting events
 * triggered.
 * </li>
 * <li>{@link ValidateStep} handles validation of edited inputs
 * </li>
 * <li>{@link UpdateModelStep}
 * </li>
 * <li>
 * {@link ExecuteEventsStep}   handles actually executing the queued events in order.
 * </li>
 * <li>
 * {@link RenderStep} handles rendering the response.
 * </li>
 * <p/>
 * After all the steps in the lifecycle chain are complete the
 * handler is done with its work.
 */
public final class LifecycleRequestHandler implements WebRequestHandler
{

  /**
   * This is a request parameter. We only render the view root and nothing else.
   */
  public static final String RENDER_VIEWROOT_ONLY_PARAM = "renderViewRootOnly"; //NON-NLS

  /**
   * This is a request parameter.
   * Indicates that the request is an AJAX-style request.
   */
  public static final String AJAX_REQUEST_INFO_PARAM = "ajaxRequestInfo";//NON-NLS

  /**
   * This is a request parameter.
   * Indicates that the request is an AJAX-style request with the given view root id
   */
  public static final String VIEW_ROOT_ID_PARAM = "viewRootId";

  /**
   * This is a request parameter.
   */
  public static final String PARAM_MAP_PARAM = "paramMap";

  /**
   * Tells whether the request wants to render the view root only
   */
  static boolean isRenderViewRootOnly()
  {
    final String renderViewRootOnlyParamName = LifecycleRequestHandler.RENDER_VIEWROOT_ONLY_PARAM;
    String renderOnlyViewRootString = PLDependencies.getWebController().getRequest().getParameterValue(renderViewRootOnlyParamName);
    // Boolean.valueOf gives false for a missing parameter and true only for "true", ignoring case.
    return Boolean.valueOf(renderOnlyViewRootString);
  }

  /**
   * The order defines the step ids that jumps and the "up to UpdateModelStep" test compare. These
   * instances are shared by every default handler and every request.
   */
  static WebLifecycleStep[] DEFAULT_LIFECYCLE_STEPS = {
          new LoginStep(),
          new ProcessRequestStep(),
          new ValidateStep(),
          new UpdateModelStep(),
          new ExecuteEventsStep(),
          new RenderStep()
  };

  /**
   * Only classes in DEFAULT_LIFECYCLE_STEPS are known. Steps given to the other constructor but
   * absent here throw.
   */
  static WebLifecycleStep.StepId getStepId(Class stepClass)
  {
    ArgCheck.nonNull(stepClass, "stepClass");
    for (int i = 0; i < DEFAULT_LIFECYCLE_STEPS.length; i++)
    {
      WebLifecycleStep webLifecycleStep = DEFAULT_LIFECYCLE_STEPS[i];
      if (stepClass.isInstance(webLifecycleStep))
        return webLifecycleStep.getStepId();
    }
    throw new UnsupportedOperationException("Unknow step class: " + stepClass); //NON-NLS
  }

  private WebLifecycleStep[] _lifecycleSteps;

  private static final String JUMP_TO_STEP_ID = "JumpToStepId"; //NON-NLS

  public LifecycleRequestHandler()
  {
    _lifecycleSteps = DEFAULT_LIFECYCLE_STEPS;
  }

  LifecycleRequestHandler(WebLifecycleStep[] lifecycleSteps)
  {
    _lifecycleSteps = lifecycleSteps;
  }

  public boolean shouldHandleRequest(WebRequestInfo requestInfo)
  {
    return true;
  }

  public void handleRequest(WebRequestInfo requestInfo)
  {
    // The headers are set before any step runs, so they are in place before any output is written.
    WebRequestInfo.Util.setNoCacheHeader(requestInfo.getResponse());
    requestInfo.getResponse().setHeader("Content-Type", "text/html"); //NON-NLS
    PLDependencies.getBrowserHistory().enableHistoryRecording();
    try
    {
      // The finally block pops the debug manager and releases the connection reservation even if a
      // step's exception escapes handleException.
      ConnectionHandlerFactory.reserve();
      TypeSystem.pushOuterDebugManager(StandardDebugManager.instance());
      runLifecycleSteps(requestInfo);
    }
    finally
    {
      TypeSystem.popOuterDebugManager();
      ConnectionHandlerFactory.release();
    }
  }

  private void runLifecycleSteps(WebRequestInfo requestInfo)
  {
    // skipping over to render step, bypassing the other steps.
    if (isRenderViewRootOnly())
    {
      // The jump target is stored as a request attribute, so it lasts only for this request.
      setJumpToStepForRequest(RenderStep.class);
    }

    if (InternalToolsUtil.wasPCFServiceReloadedExternally())
    {
      InternalToolsUtil.reloadCurrentLocation();
    }

    for (int i = 0; i < _lifecycleSteps.length; i++)
    {
      WebLifecycleStep lifecycleStep = _lifecycleSteps[i];
      // skip over this step if it has been determined that we must jump
      // over it to reach our destination step
      if (skipping(lifecycleStep, requestInfo))
      {
        continue;
      }
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.RUN_LIFECYCLE_STEPS);
      profilerFrame.setProperty(lifecycleStep.getClass().getSimpleName());
      try
      {
        lifecycleStep.execute(requestInfo);
      }
      catch (Throwable t)
      {
        // handle exceptions gracefully and continue looping
        handleException(lifecycleStep, t, requestInfo);
      }
      finally
      {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /**
   * Determines what step to jump to for this request
   */
  public static void setJumpToStepForRequest(Class stepClass)
  {
    RequestAttributeUtil.setRequestAttribute(JUMP_TO_STEP_ID, getStepId(stepClass));
  }

  public static Class getJumpToStepForRequest()
  {
    WebLifecycleStep.StepId jumpToStepId = (WebLifecycleStep.StepId) RequestAttributeUtil.getRequestAttribute(JUMP_TO_STEP_ID);
    if (jumpToStepId != null)
    {
      for (WebLifecycleStep webLifecycleStep : DEFAULT_LIFECYCLE_STEPS)
      {
        // Ids are compared by identity against the default steps. An id with no match gives null,
        // as does no jump at all.
        if (webLifecycleStep.getStepId() == jumpToStepId)
        {
          return webLifecycleStep.getClass();
        }
      }
    }
    return null;
  }

  private boolean skipping(WebLifecycleStep step, WebRequestInfo requestInfo)
  {
    WebLifecycleStep.StepId jumpToStep = (WebLifecycleStep.StepId) RequestAttributeUtil.getRequestAttribute(JUMP_TO_STEP_ID);
    // Steps whose id orders before the target are skipped. The target and every later step run.
    return jumpToStep != null && step.getStepId().compareTo(jumpToStep) < 0;
  }

  /**
   * An exception was thrown while running one of the steps of the lifecycle chain.
   */
  void handleException(WebLifecycleStep lifecycleStep, Throwable exception, WebRequestInfo requestInfo)
  {
    // Exceptions that are not meant to be displayed are ignored.
    if (ExceptionUtil.findExceptionCause(exception) instanceof NonDisplayableException)
      return;

    Throwable cause = getCause(exception);
    Location currentLocation = null;
    Throwable currentLocationNullException = null;
    try
    {
      currentLocation = getCurrentLocation();
    } catch (Exception e) {
        // Keep the failure of getCurrentLocation() so it is rendered along with the original exception.
        currentLocationNullException = e;
    }

    WebMessageContext mctx = currentLocation == null?null:currentLocation.getWebMessageContext();

    // With no screen to show messages on, or a failure in rendering itself, an error page is
    // written directly. Pending message throwables come first, then the cause, then any location
    // failure.
    if ((lifecycleStep instanceof RenderStep) || (currentLocation == null) || (currentLocation.getScreen() == null))
    {
      List<Throwable> throwables = collectMessagesToRender(mctx);

      // attempt to render this message even though things may be in a bad state
      throwables.add(cause);
      if (currentLocationNullException != null) {
        throwables.add(currentLocationNullException);
      }
      try
      {
        PrintWriter w = requestInfo.getResponse().getWriter();
        ExceptionRenderUtil.renderRenderingException(new RenderContextImpl(w, RenderFrame.MAIN_FRAME),
                                                     throwables.toArray(new Throwable[throwables.size()]));
      }
      catch (Exception e)
      {
        // A failure to write the error page propagates and aborts the lifecycle.
        throw new RuntimeException("Exception when trying to render exception to browser", e); //NON-NLS
      }
    }
    else if (lifecycleStep.getStepId().compareTo(getStepId(UpdateModelStep.class))
        <= 0)
    {
      // If the exception occurred up to and including the update model step, add
      // a request_validation_error web message.
      mctx.addMessage(new WebMessage(null, WebMessage.Severity.REQUEST_VALIDATION_ERROR, cause));
    }
    else
    {
      convertExceptionToWebMessages(exception, cause);
    }
  }

  public static List<Throwable> collectMessagesToRender(WebMessageContext mctx)
  {
    List<Throwable> throwables = new ArrayList<Throwable>();
    // With no context or no new message, the list is empty but mutable, so callers may add to it.
    if ((mctx != null) && (mctx.hasNewMessageToRender()))
    {
      for (Iterator<WebMessage> iterator = mctx.getMessagesToRender(); iterator.hasNext();)
      {
        WebMessage wm = iterator.next();
        Throwable e = wm.getThrowable();
        if (e != null)
        {
          throwables.add(e);
        }
      }
    }
    return throwables;
  }

  private static Throwable getCause(Throwable exception)
  {
    Throwable cause;
    // Gosu evaluation exceptions keep their own message instead of being unwrapped to the root
    // cause.
    if (exception instanceof IEvaluationException)
    {
      // Gosu evaluation exceptions are reported as-is.
      cause = exception;
    }
    else
      cause = ExceptionUtil.findExceptionCause(exception);
    return cause;
  }

  /**
   * Converts an exception thrown after the update model step into web messages of the
   * current location. Entity validation exceptions add their messages, other user
   * displayable exceptions are added as a request scope message, and anything else is
   * added as a request scope message for the cause.
   */
  static void convertExceptionToWebMessages(Throwable exception, Throwable cause)
  {
    // Callers may pass a null cause; it is then derived from the exception the same way
    // handleException does.
    if (cause == null)
      cause = getCause(exception);
    Location currentLocation = getCurrentLocation();
    WebMessageContext mctx = currentLocation == null ? null : currentLocation.getWebMessageContext();

    Throwable absoluteCause = null;
    // EntityValidationException is tested before the general UserDisplayableException case, so it
    // adds its own messages instead of a single message.
    if ((absoluteCause = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, exception)) instanceof EntityValidationException)
    {
      WebMessageContext.Util.addMessagesFromEntityException(mctx, (EntityValidationException) absoluteCause);
    }
    else if (absoluteCause instanceof UserDisplayableException)
    {
      mctx.addRequestScopeMessage(new WebMessage(null, absoluteCause));
    }
    else
    {
      // With no user-displayable exception in the chain, the derived cause becomes the message.
      mctx.addRequestScopeMessage(new WebMessage(null, cause));
    }
  }

  private static Location getCurrentLocation()
  {
    return PLDependencies.getNavigator().getTopLocation();
  }
}
