package com.elnovio.pl.web.controller.lifecycle;

import com.google.common.collect.Lists;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.validation.DisplayableEntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.web.adaptor.WebClientAdaptor;
import com.elnovio.pl.web.adaptor.update.HttpEventInfo;
import com.elnovio.pl.web.config.metadata.callhandler.NonDisplayableException;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.RootCauseToRender;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.WebMessageContextImpl;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.InternalToolsUtil;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationIssue;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.pl.util.ArgCheck;
import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class LifecycleRequestHandler implements WebRequestHandler {

  private static final String SKIP_STEP = "SkipStep";
  private static final String RELOAD_PCF_EVENT = "_reloadPCF_";

  /**
   * These instances are shared by every handler and request, and skip settings refer to them.
   */
  static WebLifecycleStep[] DEFAULT_LIFECYCLE_STEPS = new WebLifecycleStep[]{
      new LoginStep(),
      new ProcessRequestStep(),
      new ValidateStep(),
      new UpdateModelStep(),
      new ExecuteEventsStep(),
      new RenderStep()
  };

  private WebLifecycleStep[] _lifecycleSteps;

  public LifecycleRequestHandler() {
    _lifecycleSteps = DEFAULT_LIFECYCLE_STEPS;
  }

  LifecycleRequestHandler(WebLifecycleStep[] lifecycleSteps) {
    _lifecycleSteps = lifecycleSteps;
  }

  public static WebLifecycleStep[] getDefaultLifecycleSteps() {
    return DEFAULT_LIFECYCLE_STEPS;
  }

  /**
   * Always searches the default steps, even when this handler was built with other steps, and
   * returns the first instance of the class or a subclass.
   */
  static WebLifecycleStep getStep(Class<? extends WebLifecycleStep> stepClass) {
    ArgCheck.nonNull(stepClass, "stepClass");
    for (WebLifecycleStep webLifecycleStep : DEFAULT_LIFECYCLE_STEPS) {
      if (stepClass.isInstance(webLifecycleStep)) {
        return webLifecycleStep;
      }
    }
    throw new UnsupportedOperationException("Unknown step class: " + stepClass);
  }

  /**
   * Set the mechanism to skip processing of earlier lifecycle steps for this request
   *
   * @param stepClass The lifecycle step before which all lifecycle steps
   *                  will be skipped by this request.
   */
  public static void skipBefore(Class<? extends WebLifecycleStep> stepClass) {
    // skipBefore, skipAll and skipOnly all write the same request attribute, so the most recent
    // call wins and settings never combine.
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.before(getStep(stepClass)));
  }

  public static void skipAll() {
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.all());
  }

  public static void skipOnly(Class<? extends WebLifecycleStep> stepClass) {
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.only(getStep(stepClass)));
  }

  /**
   * Return the set of steps that are currently set to be skipped.
   */
  public static List<Class<? extends WebLifecycleStep>> getSkippedSteps() {
    // No skip attribute means nothing is skipped.
    Skip skip = (Skip) RequestAttributeUtil.getRequestAttribute(SKIP_STEP);
    if (skip == null) {
      return Collections.emptyList();
    }
    List<? extends WebLifecycleStep> steps;
    switch (skip.getType()) {
      case All:
        steps = Arrays.asList(DEFAULT_LIFECYCLE_STEPS);
        break;
      case Only:
        steps = Lists.newArrayList(skip.getStep());
        break;
      case Before:
        // Before is measured against the default step list, not against this handler's own steps.
        steps = stepsBefore(skip.getStep());
        break;
      default:
        steps = new ArrayList<>();
        break;
    }
    return steps.stream().map(step -> step.getClass()).collect(Collectors.toList());
  }

   private static List<WebLifecycleStep> stepsBefore(WebLifecycleStep step) {
       List<WebLifecycleStep> steps = new ArrayList<>();
       for (WebLifecycleStep lifecycleStep: DEFAULT_LIFECYCLE_STEPS) {
         if (lifecycleStep.earlier(step)) {
           steps.add(lifecycleStep);
         }
       }
       return steps;
  }

  /**
   * Evaluation exceptions are kept whole; otherwise the chain is searched for a RootCauseToRender,
   * and the result can be null.
   */
  private static Throwable getCause(Throwable exception) {
    Throwable cause;
    if (exception instanceof IEvaluationException) {
      cause = exception;
    } else {
      cause = ExceptionUtil.findExceptionCause(exception, new Class[]{RootCauseToRender.class}); // may be null
    }
    return cause;
  }

  public static void convertExceptionToWebMessages(Throwable exception, Throwable cause, Location location) {
    // Null cause and location are filled in here, so callers may pass null for either.
    if (cause == null) {
      cause = getCause(exception);
    }
    if (location == null) {
      location = getCurrentLocation();
    }

    // Without a location, messages go to the empty context.
    WebMessageContext webMessageContext = location == null ? WebMessageContextImpl.EMPTY_CONTEXT : location.getWebMessageContext();

    // Special handling for the big validation exceptions that are not display keyed.
    Throwable exceptionCause = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, exception);
    // This branch has to stay ahead of the EntityValidationException branch, which would also
    // match, because the cast below requires the same object to be an EntityValidationException.
    if (exceptionCause instanceof DisplayableEntityValidationException) {
      List<ValidationExecutionResult> results = ((EntityValidationException) exceptionCause).getResults();
      for (ValidationExecutionResult result : results) {
        ValidationIssue[] issues = result.getIssues();
        for (ValidationIssue issue : issues) {
          WebMessage message = new WebMessage(issue);
          webMessageContext.addRequestScopeMessage(message);
        }
      }
    } else if (exceptionCause instanceof EntityValidationException) {
      WebMessageContext.Util.addMessagesFromEntityException(webMessageContext, (EntityValidationException) exceptionCause);
    } else if (exceptionCause instanceof UserDisplayableException) {
      webMessageContext.addRequestScopeMessage(new WebMessage(null, exceptionCause));
    } else {
      // The fallback uses the rendered cause, which can still be null.
      webMessageContext.addRequestScopeMessage(new WebMessage(null, cause));
    }
  }

  private static Location getCurrentLocation() {
    return PLDependencies.getNavigator().getTopLocation();
  }

  public boolean shouldHandleRequest(WebRequestInfo request) {
    return true;
  }

  public void handleRequest(WebRequestInfo request) {
    WebRequestInfo.Util.setNoCacheHeader(request.getResponse());

    PLDependencies.getBrowserHistory().enableHistoryRecording();
    try {
      // Release is in finally, so it runs even when reserve itself or any step throws.
      ConnectionHandlerFactory.reserve();
      runLifecycleSteps(request);
    } finally {
      ConnectionHandlerFactory.release();
    }
  }

  private void runLifecycleSteps(WebRequestInfo requestInfo) {
    RequestLogger logger = RequestLogger.start();

    // An unauthenticated targeted render gets only the unauthorized response; an authenticated one
    // skips straight to rendering.
    boolean unauthorized = false;
    if (WebClientAdaptor.getInstance().isTargetedRender(requestInfo)) {
      if (!loggedIn()) {
        unauthorized = true;
        try {
          WebClientAdaptor.getInstance().handleUnauthorizedAjaxRequest(requestInfo);
        } catch (IOException e) {
          throw new IllegalStateException(ExceptionUtil.findExceptionCause(e, new Class[]{RootCauseToRender.class}));
        } finally {
          // Runs even when the unauthorized response fails, before the wrapped exception
          // propagates.
          skipAll();  // there is nothing more to do
        }
      } else {
        skipBefore(RenderStep.class);
      }
    } // end Ajax

    // Short-circuit: the reload event is only examined, and the PCFs only reloaded, when the
    // external reload check returned false. An unauthorized request keeps its skipAll.
    if (!unauthorized && (InternalToolsUtil.reloadCurrentLocationIfPCFServiceReloadedExternally() || processPcfReloadEvent(requestInfo))) {
      // skip everything before rendering if the PCFs were reloaded
      skipBefore(RenderStep.class);
    }

    for (WebLifecycleStep lifecycleStep : _lifecycleSteps) {
      // The skip setting is read again for every step, so a step can change which later steps run.
      if (skipping(lifecycleStep)) {
        continue;
      }
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.RUN_LIFECYCLE_STEPS);
      profilerFrame.setProperty(lifecycleStep.getClass().getSimpleName());
      try {
        lifecycleStep.execute(requestInfo);
      } catch (Throwable t) {
        // Exceptions are handled per step and the loop continues, unless handleException rethrows,
        // in which case the request is not logged.
        handleException(lifecycleStep, t);
      } finally {
        Profiler.pop(profilerFrame);
      }
    }

    logger.log(requestInfo);
  }

  private boolean processPcfReloadEvent(WebRequestInfo requestInfo) {
    String event = HttpEventInfo.getEventSourceFromRequest(requestInfo.getRequestWrapper());
    if (!RELOAD_PCF_EVENT.equals(event)) {
      return false;
    }

    InternalToolsUtil.reloadPCFsAndCurrentLocation();
    return true;
  }

  private boolean skipping(WebLifecycleStep step) {
    Skip skip = (Skip) RequestAttributeUtil.getRequestAttribute(SKIP_STEP);
    return skip != null && skip.shouldSkip(step);
  }

  private boolean loggedIn() {
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    return serviceToken != null && serviceToken.isAuthenticatedUser();
  }

  void handleException(WebLifecycleStep lifecycleStep, Throwable exception) {
    assert lifecycleStep != null;

    // Non-displayable exceptions are only logged; no message is shown and no download failure is
    // recorded.
    if (ExceptionUtil.findExceptionCause(exception) instanceof NonDisplayableException) {
      PLLoggerCategory.SERVER.error("Non-displayable exception was thrown", exception);
      return;
    }

    Throwable cause = getCause(exception);
    Location currentLocation = getCurrentLocation();

    // The rethrow means a download failure in rendering is never recorded below.
    if (lifecycleStep instanceof RenderStep) { // Exception occurred in render method, so rethrow it
      throw new IllegalStateException(cause);
    } else if (lifecycleStep.earlierInclusive(getStep(UpdateModelStep.class))) {
      // only display the message to let the user retry/correct input
      currentLocation.getWebMessageContext().addMessage(new WebMessage(null, WebMessage.Severity.REQUEST_VALIDATION_ERROR, cause));
    } else {
      convertExceptionToWebMessages(exception, cause, null); // Put the message out on the screen
    }
    // The recorded cause makes RenderStep answer a download request with an error instead of
    // rendering.
    if (RequestAttributeUtil.isDownload()) {
      RequestAttributeUtil.setDownloadException(cause);
    }
  }

  private static class Skip {
    private final WebLifecycleStep _step;
    private final Type _type;

    private static enum Type {
      All, Only, Before
    }

    public static Skip before(WebLifecycleStep step) {
      return new Skip(step, Type.Before);
    }

    public static Skip all() {
      // All carries no step, so getStep returns null for this type.
      return new Skip(null, Type.All);
    }

    public static Skip only(WebLifecycleStep step) {
      return new Skip(step, Type.Only);
    }

    private Skip(WebLifecycleStep step, Type type) {
      _step = step;
      _type = type;
    }

    public WebLifecycleStep getStep() {
      return _step;
    }

    public Type getType() {
      return _type;
    }

    public boolean shouldSkip(WebLifecycleStep step) {
      switch (_type) {
        case All:
          return true;
        case Only:
          // Matches by equals against the stored step instance.
          return step.equals(_step);
        case Before:
          return step.earlier(_step);
        default:
          return false;
      }
    }
  }

}
