/*
 * Drives each web request through an ordered list of lifecycle steps, which by default are login,
 * request processing, validation, model update, event execution and render. handleRequest marks
 * the response no-cache, turns on history recording and holds a reserved connection while
 * runLifecycleSteps runs. Which steps run is decided per request by a Skip value stored as a
 * request attribute: the static skip methods set it, skipping() reads it before each step, and
 * getSkippedSteps reports it. A throwing step goes to handleException, which either logs it, adds
 * a request validation message, converts it to web messages, or, during render, rethrows it as
 * fatal.
 */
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

/**
 * Runs the request processing lifecycle.  The way errors are handled depends on which step the error occurred in:
 * <ul>
 * <li>Up to and including model update - Request validation error added to message queue</li>
 * <li>Later steps - Exception converted to messages in the message queue</li>
 * <li>Render - Fatal error</li>
 * </ul>
 */
public final class LifecycleRequestHandler implements WebRequestHandler {

  /**
   * Request attribute key under which the single Skip for the current request is stored and read
   * back.
   */
  private static final String SKIP_STEP = "SkipStep";
  /**
   * Event source value that asks runLifecycleSteps to reload the PCFs and the current location
   * before rendering.
   */
  private static final String RELOAD_PCF_EVENT = "_reloadPCF_";

  /**
   * The same step instances serve every handler and every request. getStep, stepsBefore and
   * getSkippedSteps look steps up here, not in _lifecycleSteps, so Skip compares against these
   * instances.
   */
  static WebLifecycleStep[] DEFAULT_LIFECYCLE_STEPS = new WebLifecycleStep[]{
          new LoginStep(),
          new ProcessRequestStep(),
          new ValidateStep(),
          new UpdateModelStep(),
          new ExecuteEventsStep(),
          new RenderStep()
  };

  /**
   * Steps run in array order by runLifecycleSteps; the default constructor shares
   * DEFAULT_LIFECYCLE_STEPS rather than copying it.
   */
  private WebLifecycleStep[] _lifecycleSteps;

  public LifecycleRequestHandler() {
    _lifecycleSteps = DEFAULT_LIFECYCLE_STEPS;
  }

  /**
   * Package-private so a caller in this package can supply its own step sequence; skipping is
   * still decided against the default step instances.
   */
  LifecycleRequestHandler(WebLifecycleStep[] lifecycleSteps) {
    _lifecycleSteps = lifecycleSteps;
  }

  public static WebLifecycleStep[] getDefaultLifecycleSteps() {
    return DEFAULT_LIFECYCLE_STEPS;
  }

  /**
   * Returns the first default step that is an instance of stepClass, so a subclass instance would
   * also match. Any class with no match throws UnsupportedOperationException instead of returning
   * null.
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
   * Marks every step that earlier() reports as coming before the given one;
   * skipBefore(RenderStep.class) thus lets only render and anything after it run.
   */
  public static void skipBefore(Class<? extends WebLifecycleStep> stepClass) {
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.before(getStep(stepClass)));
  }

  /**
   * Skip.all carries no step, and shouldSkip returns true for every step, so no further lifecycle
   * step runs in this request.
   */
  public static void skipAll() {
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.all());
  }

  /**
   * Only the one step whose instance equals the default instance of stepClass is skipped; all
   * others still run.
   */
  public static void skipOnly(Class<? extends WebLifecycleStep> stepClass) {
    RequestAttributeUtil.setRequestAttribute(SKIP_STEP, Skip.only(getStep(stepClass)));
  }

  /**
   * Translates the stored Skip back into step classes. With no Skip set, the result is an empty
   * list, not null.
   */
  public static List<Class<? extends WebLifecycleStep>> getSkippedSteps() {
    Skip skip = (Skip) RequestAttributeUtil.getRequestAttribute(SKIP_STEP);
    if (skip != null) {
      List<? extends WebLifecycleStep> steps;
      switch (skip.getType()) {
        case All:
          // For All, every default step is reported, matching shouldSkip returning true
          // unconditionally.
          steps = Arrays.asList(DEFAULT_LIFECYCLE_STEPS);
          break;
        case Only:
          steps = Lists.newArrayList(skip.getStep());
          break;
        case Before:
          // For Before, the list is rebuilt with the same earlier() test that shouldSkip uses, so
          // the report and the actual skipping agree.
          steps = stepsBefore(skip.getStep());
          break;
        default:
          steps = new ArrayList<>();
          break;
      }
      // Each step instance is mapped to its runtime class; for Only(RenderStep) the result is a
      // one-element list holding RenderStep.class.
      return steps.stream().map(step -> step.getClass()).collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Keeps the default steps for which earlier(step) is true, preserving their order in
   * DEFAULT_LIFECYCLE_STEPS.
   */
  private static List<WebLifecycleStep> stepsBefore(WebLifecycleStep step) {
    List<WebLifecycleStep> steps = new ArrayList<>();
    for (WebLifecycleStep lifecycleStep : DEFAULT_LIFECYCLE_STEPS) {
      if (lifecycleStep.earlier(step)) {
        steps.add(lifecycleStep);
      }
    }
    return steps;
  }

  /**
   * An IEvaluationException is kept as is; any other exception is replaced by the cause
   * ExceptionUtil picks with RootCauseToRender.
   */
  private static Throwable getCause(Throwable exception) {
    Throwable cause;
    if (exception instanceof IEvaluationException) {
      cause = exception;
    }
    else {
      cause = ExceptionUtil.findExceptionCause(exception, RootCauseToRender.class);
    }
    return cause;
  }

  /**
   * Both cause and location may be null and are then derived: cause via getCause, location as the
   * navigator's top location. The message type depends on the UserDisplayableException-typed cause
   * found in the exception chain.
   */
  public static void convertExceptionToWebMessages(Throwable exception, Throwable cause, Location location) {
    if (cause == null) {
      cause = getCause(exception);
    }
    if (location == null) {
      location = getCurrentLocation();
    }
    // With no location at all, messages go to the empty context instead of failing on a null
    // location.
    WebMessageContext webMessageContext = location == null ? WebMessageContextImpl.EMPTY_CONTEXT : location.getWebMessageContext();
    // absoluteCause decides the branch below, while cause is only used in the final fallback.
    Throwable absoluteCause = ExceptionUtil.findExceptionTypeOrCause(UserDisplayableException.class, exception);
    // Tested first so that this exception type has each validation issue of each result added as
    // its own request-scope message.
    if (absoluteCause instanceof DisplayableEntityValidationException) {
      List<ValidationExecutionResult> results = ((EntityValidationException) absoluteCause).getResults();
      for (ValidationExecutionResult result : results) {
        ValidationIssue[] issues = result.getIssues();
        for (ValidationIssue issue : issues) {
          WebMessage message = new WebMessage(issue);
          webMessageContext.addRequestScopeMessage(message);
        }
      }
    }
    else if (absoluteCause instanceof EntityValidationException) {
      WebMessageContext.Util.addMessagesFromEntityException(webMessageContext, (EntityValidationException) absoluteCause);
    }
    else if (absoluteCause instanceof UserDisplayableException) {
      webMessageContext.addRequestScopeMessage(new WebMessage(null, absoluteCause));
    }
    else {
      // Fallback when no displayable exception is in the chain: the message is built from cause,
      // which for an IEvaluationException is the exception itself.
      webMessageContext.addRequestScopeMessage(new WebMessage(null, cause));
    }
  }

  private static Location getCurrentLocation() {
    return PLDependencies.getNavigator().getTopLocation();
  }

  public boolean shouldHandleRequest(WebRequestInfo request) {
    return true;
  }

  /**
   * Handles request. Runs the lifecycle steps one by one.
   */
  public void handleRequest(WebRequestInfo request) {
    //Don't let the browser cache any of the requests to help with history
    WebRequestInfo.Util.setNoCacheHeader(request.getResponse());
    // Turn on history recording
    PLDependencies.getBrowserHistory().enableHistoryRecording();

    // The reservation is released in finally, so it is returned even when a render failure escapes
    // as an IllegalStateException.
    try {
      ConnectionHandlerFactory.reserve();
      runLifecycleSteps(request);
    }
    finally {
      ConnectionHandlerFactory.release();
    }
  }

  /**
   * Skips are decided before the loop: a targeted render by a user who is not logged in skips
   * everything, a targeted render by a logged-in user, or a PCF reload, jumps straight to render.
   */
  private void runLifecycleSteps(WebRequestInfo requestInfo) {
    RequestLogger logger = RequestLogger.start();

    boolean unauthorized = false;
    // For a targeted render, loggedIn() decides between the unauthorized response and rendering
    // only.
    if (WebClientAdaptor.getInstance().isTargetedRender(requestInfo)) {
      if (!loggedIn()) {
        unauthorized = true;
        try {
          WebClientAdaptor.getInstance().handleUnauthorizedAjaxRequest(requestInfo);
        }
        catch (IOException e) {
          throw new IllegalStateException(ExceptionUtil.findExceptionCause(e, RootCauseToRender.class));
        }
        finally {
          // In finally, so every step is skipped even when writing the unauthorized response fails
          // and the IOException is rethrown.
          skipAll();
        }
      }
      else {
        // A logged-in targeted render only needs RenderStep, so all earlier steps are marked
        // skipped.
        skipBefore(RenderStep.class);
      }
    }

    // do an early rendering if the PCFs were reloaded from the server side command
    if (!unauthorized && (InternalToolsUtil.reloadCurrentLocationIfPCFServiceReloadedExternally()
        || processPcfReloadEvent(requestInfo))) {
      // Because of the ||, processPcfReloadEvent runs only when the external reload check returned
      // false, so at most one reload happens here.
      skipBefore(RenderStep.class);
    }

    // Each step's execution is timed in its own profiler frame, named after the step class;
    // skipped steps get no frame.
    for (WebLifecycleStep lifecycleStep : _lifecycleSteps) {
      if (!skipping(lifecycleStep)) {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.RUN_LIFECYCLE_STEPS);
        profilerFrame.setProperty(lifecycleStep.getClass().getSimpleName());

        try {
          lifecycleStep.execute(requestInfo);
        }
        catch (Throwable t) {
          // Most failures are turned into messages and the loop continues with the next step; only
          // a rethrow from handleException, as for render, ends the loop.
          handleException(lifecycleStep, t);
        }
        finally {
          Profiler.pop(profilerFrame);
        }
      }
    }

    // Reached only when no exception escaped the loop, so a fatal render error is not logged here.
    logger.log(requestInfo);
  }

  /**
   * Returns true only for the reload event, after reloading the PCFs and current location, so the
   * caller can skip straight to render.
   */
  private boolean processPcfReloadEvent(WebRequestInfo requestInfo) {
    String event = HttpEventInfo.getEventSourceFromRequest(requestInfo.getRequestWrapper());
    if (!RELOAD_PCF_EVENT.equals(event)) {
      return false;
    }
    else {
      InternalToolsUtil.reloadPCFsAndCurrentLocation();
      return true;
    }
  }

  /**
   * Reads the Skip attribute again before each step, so a skip set by an earlier step in the same
   * request also takes effect for the later ones.
   */
  private boolean skipping(WebLifecycleStep step) {
    Skip skip = (Skip) RequestAttributeUtil.getRequestAttribute(SKIP_STEP);
    return skip != null && skip.shouldSkip(step);
  }

  private boolean loggedIn() {
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    return serviceToken != null && serviceToken.isAuthenticatedUser();
  }

  /**
   * Decides how a failed step is reported, based on where the step sits in the lifecycle.
   */
  void handleException(WebLifecycleStep lifecycleStep, Throwable exception) {
    assert lifecycleStep != null;

    // An exception whose cause is a NonDisplayableException is only logged on the server and
    // produces no message for the user.
    if (ExceptionUtil.findExceptionCause(exception) instanceof NonDisplayableException) {
      PLLoggerCategory.SERVER.error("Non-displayable exception was thrown", exception);
      return;
    }
    Throwable cause = getCause(exception);
    Location currentLocation = getCurrentLocation();

    // A render failure cannot be shown as a message on the page, so it is rethrown and leaves the
    // lifecycle loop.
    if (lifecycleStep instanceof RenderStep) {
      //If anything throws during render, this is a fatal page error.
      throw new IllegalStateException(cause);
    }
    // Errors up to and including model update become one REQUEST_VALIDATION_ERROR message on the
    // current location; later steps, such as event execution, go through
    // convertExceptionToWebMessages.
    if (lifecycleStep.earlierInclusive(getStep(UpdateModelStep.class))) {
      currentLocation.getWebMessageContext().addMessage(new WebMessage(null, WebMessage.Severity.REQUEST_VALIDATION_ERROR, cause));
    }
    else {
      convertExceptionToWebMessages(exception, cause, null);
    }
  }

  /**
   * Immutable pair of a skip mode and, for Only and Before, the reference step; All carries a null
   * step.
   */
  private static class Skip {
    private final WebLifecycleStep _step;
    private final Type _type;

    private enum Type {
      All, Only, Before
    }

    public static Skip before(WebLifecycleStep step) {
      return new Skip(step, Type.Before);
    }

    public static Skip all() {
      return new Skip(null, Type.All);
    }

    public static Skip only(WebLifecycleStep step) {
      return new Skip(step, Type.Only);
    }

    private Skip(WebLifecycleStep step, Type type) {
      this._step = step;
      this._type = type;
    }

    public WebLifecycleStep getStep() {
      return _step;
    }

    public Type getType() {
      return _type;
    }

    /**
     * Example: Only(ValidateStep instance) skips exactly that instance; Before(RenderStep
     * instance) skips every step that earlier() orders ahead of render.
     */
    public boolean shouldSkip(WebLifecycleStep step) {
      switch (_type) {
        case All:
          return true;
        case Only:
          return step.equals(_step);
        case Before:
          return step.earlier(_step);
      }
      // Not reached for the three defined types, which all return inside the switch.
      return false;
    }
  }
}
