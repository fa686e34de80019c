package com.elnovio.pl.web.widget;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.RequestValueCache;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.lifecycle.LifecycleRequestHandler;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.WidgetPrinterFactory;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ClassUtil;
import com.elnovio.util.StringUtil;

import gw.api.print.WidgetPrintException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Base of the widget tree. The request phases (validate, update value, update model, pre-render,
 * render) walk child widgets recursively. Visible and editable results are cached in element flags
 * while the request value cache is caching.
 */
public abstract class Widget extends SymbolProviderElement {

  /**
   * Cached render id, reset on pre-render.
   */
  private String _renderId = null;

  /**
   * Appended to the render id when the render context is for a reflected toolbar, so the duplicate
   * gets an id distinct from the original.
   */
  public static final String REFLECTED_TOOLBAR_SUFFIX = "__dup_1";

  protected Widget(WidgetConfig config) {
    super(config);
  }

  public final boolean allowsRenderId() {
    return getWidgetConfig().allowsRenderId();
  }

  /**
   * Builds the id from the outermost naming container down to this widget, joined with ':'. For
   * example, widget "Save" inside container "Bar" inside "Scr" gives "Scr:Bar:Save". The result is
   * cached in _renderId until onPreRender resets it.
   */
  public final String getRenderId(RenderContext context) {
    String renderId;
    if (!allowsRenderId()) {
      throw new UnsupportedOperationException(this + " does not have render id");
    } else if (_renderId != null) {
      renderId = _renderId;
    } else {
      List<String> renderIds = new ArrayList<String>();
      renderIds.add(getNonEmptyId());
      for (PCFElement elem = getParentNamingContainer();
        elem != null; elem = elem.getParentNamingContainer()) {
        renderIds.add(elem.getNonEmptyId());
      }
      StringBuilder buf = new StringBuilder();
      // The list was filled from this widget outward, so its last entry is the outermost container
      // and it goes first.
      buf.append(renderIds.get(renderIds.size() - 1));
      for (int i = renderIds.size() - 2; i >= 0; i--) {
        buf.append(':').append(renderIds.get(i));
      }
      renderId = buf.toString();
      _renderId = renderId;
    }

    // The suffix is added after caching, so _renderId always holds the base id. One cached value
    // serves both the normal and the reflected toolbar, e.g. "Scr:Bar:Save__dup_1".
    return (context != null && context.isReflectedToolbar() ?
      renderId + REFLECTED_TOOLBAR_SUFFIX :
      renderId);
  }

  /**
   * Find the dup toolbar widget (if any) that matches the specified original
   * toolbar widget, by looking from the specified PCFElement and all the
   * previous siblings and their children recursively.
   */
  static PCFElement findDupBeforeInContainer(PCFElement element,
                                             PCFElement container) {
    return findDupBeforeInContainer(element, container,
      new PCFElementByIdAndClassCriteria(element.getId(), Widget.class) {
        @Override
        public boolean isMatch(PCFElement pomElement) {
          return super.isMatch(pomElement)
            && ((Widget) pomElement).allowsRenderId();
        }
      });
  }

  /**
   * Search order: left siblings from nearest to farthest, each checked before its own descendants
   * (also nearest first), then the parent, then the same walk one level up. The container itself
   * is never tested. With beforeThis null, every child of container is searched, starting from the
   * last.
   */
  private static PCFElement findDupBeforeInContainer(PCFElement beforeThis,
                                                     PCFElement container,
                                                     PCFElementFindCriteria criteria) {
    PCFElement parent = beforeThis == null ? container : beforeThis.getParent();
    if (parent == null) {
      return null;
    }

    for (int i = beforeThis == null ? parent.getNumChildren() - 1
      : parent.indexOfChild(beforeThis) - 1; i >= 0; i--) {
      PCFElement leftSibling = parent.getChild(i);
      if (criteria.isMatch(leftSibling)) {
        return leftSibling;
      }
      // Subtrees under a naming container are skipped because their render ids carry that
      // container's id as an extra prefix.
      if (!leftSibling.isNamingContainer()) {
        final PCFElement descendentOfLeftSibling =
          findDupBeforeInContainer(null, leftSibling, criteria);
        if (descendentOfLeftSibling != null) {
          return descendentOfLeftSibling;
        }
      }
    }

    // Stop at the container boundary; elements above it are not part of the search.
    if (parent == container) {
      return null;
    }
    if (criteria.isMatch(parent)) {
      return parent;
    }
    return findDupBeforeInContainer(parent, container, criteria);
  }

  /**
   * Dispatches a widget event to this widget.
   */
  public final void widgetEvent(WidgetEvent event) {
    boolean pushed = push("widgetEvent");
    try {
      widgetEvent_internal(event);
    } finally {
      // pop only when push reported that it pushed, keeping the stack balanced.
      if (pushed) {
        pop();
      }
    }
  }

  /**
   * The default rejects every event. Widgets that handle events must override this method.
   */
  protected void widgetEvent_internal(WidgetEvent event) {
    ArgCheck.nonNull(event, "event");
    throw new UnsupportedOperationException("Unsupported event type "
      + "\"" + ClassUtil.getClassNameNoPackage(event.getClass()) + "\" on widget "
      + "\"" + this + "\"");
  }


  /**
   * Called before render is called. Important for widgets rendering layout. Any
   * call that needs to be made in a widget's renderer should be done here.
   * @param context           contains info about the current render
   * @param parentEditable    if false then all treated as if non-editable
   */
  public final void preRender(RenderContext context, Boolean parentEditable) {
    preRender(context, true, parentEditable);
  }

  private void preRender(RenderContext context, boolean parentVisible,
                         Boolean parentEditable) {
    push("preRender");
    try {
      // Visibility is ANDed down the tree. Children of a hidden widget are still pre-rendered,
      // with visible false.
      boolean visible = parentVisible
        && isWidgetVisible(false, null, parentEditable);
      // The flag is cleared first and checked afterwards to detect overrides that skip
      // super.onPreRender(). The check only runs with assertions enabled.
      setFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER, false);
      boolean bPreRenderChildren = onPreRender(context, visible);
      assert (getFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER))
        : getClass() + " or one of its super classes failed to call "
        + "super.onPreRender()";
      //Handle dynamic children in this widget
      if (bPreRenderChildren && isPreRenderChildren(context)) {
        preRenderForChildren(context, visible, parentEditable);
        afterPreRenderChildren(context, visible);
      }
    } finally {
      pop();
    }
  }

  private void preRenderForChildren(RenderContext context,
                                    boolean visible, Boolean parentEditable) {
    // Children inherit this widget's editability, not the value passed in.
    Boolean editable = isEditable(parentEditable);
    int numChildren = getNumChildren();
    for (int i = 0; i < numChildren; i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.preRender(context, visible, editable);
      }
    }
  }

  /**
   * Pre-render the value(s) to display. One way to do this is by adding a
   * child to this widget.
   * @return true if children should be preRendered, otherwise false
   */
  protected boolean onPreRender(RenderContext context,
                                boolean visible) {
    // Variables are refreshed before the caches are cleared, so visible and editable are
    // recomputed against the new variable values. Resetting _renderId lets a changed id or
    // container take effect.
    setFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER, true);
    int numChildren = getNumChildren();
    for (int i = 0; i < numChildren; i++) {
      PCFElement child = getChild(i);
      if (child instanceof VariableElement) {
        ((VariableElement) child).refreshValue();
      }
    }
    // render id could become dynamic
    clearCachedValues();
    _renderId = null;
    return true;
  }

  protected void afterPreRenderChildren(RenderContext context,
                                        boolean visible) {
  }


  /**
   * Renders a widget by invoking the widget's renderer.
   */
  public final void render(RenderContext context) {
    push("render");
    try {
      if (!isPostCreateCalled()) {
        throw new IllegalStateException(
          "Cannot render " + this + ": postCreate was never called");
      }
      if (!isEntered()) {
        throw new IllegalStateException(
          "Cannot render " + this + ": enter was never called");
      }
      // Any failure while rendering is rendered as an error together with the messages already
      // queued for the location, and is not rethrown. Only an IOException from writing that error
      // output escapes.
      try {
        if (isWidgetVisible(true, context, null)) {
          getRenderer().render(context, this);
        }
      } catch (Throwable t) {
        try {
          List<Throwable> exceptions = LifecycleRequestHandler.collectMessagesToRender(
            getLocation().getWebMessageContext());
          exceptions.add(t);
          ExceptionRenderUtil.renderRenderingException(
            context, exceptions.toArray(new Throwable[exceptions.size()]));
        } catch (IOException e) {
          throw new RuntimeException("Failed to render exception", e);
        }
      }
    } finally {
      pop();
    }
  }

  /**
   * Read user's input for this widget's value.
   * @param context   contains info about the current update
   * @param parentEditable    if false then all treated as if non-editable
   */
  public final void updateWidgetValue(ValueUpdateContext context, Boolean parentEditable) {
    // A hidden widget skips its whole subtree. A failure reading this widget's own input is
    // recorded as a request validation error, and its children are still read.
    if (isWidgetVisible(true, null, parentEditable)) {
      try {
        onUpdateWidgetValue(context, parentEditable);
      } catch (Throwable t) {
        if (!canIgnoreRequestValidationError()) {
          getLocation().getWebMessageContext().addMessage(
            new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, t));
        }
      }
      updateWidgetValueForChildren(context, parentEditable);
    }
  }

  /**
   * Read user's input for this widget's value.
   */
  protected void onUpdateWidgetValue(ValueUpdateContext context, Boolean parentEditable) {
    getRenderer().updateValue(context, this, parentEditable);
  }


  private void updateWidgetValueForChildren(ValueUpdateContext context, Boolean parentEditable) {
    Boolean editable = isEditable(parentEditable);
    int childrenSize = getNumChildren();
    for (int i = 0; i < childrenSize; i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.updateWidgetValue(context, editable);
      }
    }
  }

  /**
   * Update object model with a widget's value in the HTTP request.
   * @param parentEditable    if false then all treated as if non-editable
   */
  public final void updateModel(Boolean parentEditable) {
    updateModel_impl(parentEditable, true);
  }

  private void updateModel_impl(Boolean parentEditable, boolean parentVisible) {
    // Children are visited even when this widget is hidden, so that they receive visible false and
    // clear their request values.
    boolean visible = parentVisible
      && isWidgetVisible(true, null, parentEditable);

    //Recurse down the tree
    updateModelForChildren(parentEditable, visible);

    if (visible) {
      try {
        onUpdateModel();
      } catch (Throwable t) {
        if (!canIgnoreRequestValidationError()) {
          getLocation().getWebMessageContext().addMessage(
            new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, t));
        }
      }
    } else {
      //Clean up request values of widgets that are not visible
      clearValueFromRequest();
    }
  }

  /**
   * Overrides return true to suppress the request validation error messages raised in
   * updateWidgetValue, updateModel and validate.
   */
  protected boolean canIgnoreRequestValidationError() {
    return false;
  }

  /**
   * Called to set model value. This method does nothing by default.
   */
  protected void onUpdateModel() {
  }

  private void updateModelForChildren(Boolean parentEditable, boolean visible) {
    Boolean editable = isEditable(parentEditable);
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.updateModel_impl(editable, visible);
      }
    }
  }
  
  /**
   * Clears all values from the HTTP request.
   */
  public final void clearRequestValues() {
    clearValueFromRequest();
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.clearRequestValues();
      }
    }
  }
  
  /**
   * Removes a widget's value from the HTTP request.
   */
  public void clearValueFromRequest() {
  }

  /**
   * Remove values that were set for the previous request.
   */
  public final void clearCachedValues() {
    // Same guard as in preRender: the assertion fails if an override of onClearCachedValues skips
    // super.
    setFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED, false);
    onClearCachedValues();
    assert getFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED);
  }

  /**
   * Remove values that were set for the previous request.
   */
  protected void onClearCachedValues() {
    // Clearing the init flags makes the next isWidgetVisible and isEditable call recompute, not
    // reuse, the cached result.
    setFlag(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE_INIT, false);
    setFlag(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE_INIT, false);
    setFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED, true);
  }


  /**
   * Gets the renderer for this widget.
   */
  public final WidgetRenderer getRenderer() {
    return PLDependencies.getRenderingKit().getRendererForWidget(this);
  }

  private Class getPrinterClass() {
    // A printer class set in the widget config overrides the default mapped from the widget class.
    if (getWidgetConfig().getPrinterClass() != null) {
      return getWidgetConfig().getPrinterClass();
    } else {
      return PLDependencies.getPCFClassMap().getPrinterClassForWidgetClass(getClass());
    }
  }

  /**
   * Gets the printer for this widget.
   */
  public final WidgetPrinter getPrinter() {
    return WidgetPrinterFactory.INSTANCE.getPrinter(getPrinterClass());
  }

  public final void print(PrintContext context) throws WidgetPrintException {
    if (!isPostCreateCalled()) {
      throw new IllegalStateException(
        "Cannot print " + this + ": postCreate was never called");
    }
    if (!isEntered()) {
      throw new IllegalStateException(
        "Cannot print " + this + ": enter was never called");
    }
    WidgetPrinter printer = getPrinter();
    // PDF output prints only visible widgets. CSV output prints regardless of visibility. Any
    // other context prints nothing.
    if ((context instanceof PdfPrintContext &&
        isWidgetVisible(false, null, null)) || context instanceof CsvPrintContext) {
      printer.print(context, this);
    }
  }

  /**
   * Validates this widget and the underlying HTTP request before the request is processed.
   * This gives widget implementations a chance to set up messages for invalid request values.
   * This method is separate from {@link #updateModel} to allow all webwidgets on a page to be validated
   * before any change is made to a model.
   */
  public final void validate(Boolean parentEditable) {
    // Same skipping and error rules as updateWidgetValue.
    if (isWidgetVisible(true, null, parentEditable)) {
      try {
        onValidate(parentEditable);
      } catch (Throwable t) {
        if (!canIgnoreRequestValidationError()) {
          getLocation().getWebMessageContext().addMessage(
            new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, t));
        }
      }
      validateChildren(parentEditable);
    }
  }

  protected void onValidate(Boolean parentEditable) {
  }

  final void validateChildren(Boolean parentEditable) {
    Boolean editable = isEditable(parentEditable);
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.validate(editable);
      }
    }
  }


  /**
   * Returns whether or not this widget is visible to the user. A widget will
   * not be visible if this widget or any parent widget is set to not visible.
   */
  public final boolean isVisible() {
    // Walks up through Widget parents only; the first non-Widget parent ends the check with true.
    if (!isWidgetVisible(false, null, null)) {
      // current widget may not be visible
      return false;
    } else {
      PCFElement parent = getParent();
      // if current widget is visible, need to check parent too
      return !(parent instanceof Widget) ?
        true : ((Widget) parent).isVisible();
    }
  }

  /**
   * Returns whether or not this widget is rendered to the user. A widget will
   * not be rendered if this widget or any parent widget is not rendered.
   */
  public final boolean isRendered(RenderContext context) {
    if (!isWidgetVisible(true, context, null)) {
      // current widget may not be rendered
      return false;
    } else {
      PCFElement parent = getParent();
      // if current widget is rendered, need to check parent too
      return !(parent instanceof Widget) ? true
        : ((Widget) parent).isRendered(context);
    }
  }


  protected RequestValueCache getValueCache() {
    WebRequestInfo requestInfo = PLDependencies.getWebController().getRequestInfo();
    return (requestInfo == null ? null : requestInfo.getValueCache());
  }

  /**
   * Returns whether this widget itself is visible, without checking its parents.
   * While the request value cache is caching, the result is computed once and
   * reused until the cached values are cleared.
   */
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext,
                                 Boolean parentEditable) {
    // A render context may be passed only when renderedOnly is true. In this implementation
    // neither argument changes the result.
    assert (renderedOnly || (renderContext == null)) :
      "Should not pass in \"renderContext\" for a non-Render event";
    // While caching, the first call computes the result and later calls reuse it until
    // clearCachedValues, even if they pass a different parentEditable.
    if ((getValueCache() != null) && getValueCache().isCaching()) {
      if (!getFlag(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE_INIT)) {
        Boolean bool = getVisibleValue(parentEditable);
        setFlag(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE, bool);
        setFlag(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE_INIT, true);
      }
      return getFlag(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE);
    } else {
      return getVisibleValue(parentEditable);
    }
  }

  private Boolean getVisibleValue(Boolean parentEditable) {
    // Hide rules are checked before the visible expression. A null expression result counts as
    // hidden. Exceptions from the expression are rethrown unchecked.
    if (isHideIfReadOnly() && !isEditable(parentEditable)) {
      return false;
    }
    if (isHideIfEditable() && isEditable(parentEditable)) {
      return false;
    }
    if (getVisibleExpression() == null) {
      return true;
    }
    try {
      Boolean result = (Boolean) getVisibleExpression().invoke(this);
      return result == null ? Boolean.FALSE : result;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Performs cleanup of resources used to render this widget
   */
  public final void postRender() {
    clearCachedValues();
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement w = getChild(i);
      if (w instanceof Widget) {
        ((Widget) w).postRender();
      }
    }
  }

  /**
   * Returns whether or not this widget can be changed by the user.
   *
   * @param parentEditable editability inherited from the parent; if false the widget is
   *                       not editable, and if null it is looked up from the parent widget
   *                       or the screen of the parent location.
   */
  public final boolean isEditable(Boolean parentEditable) {
    RequestValueCache valueCache = getValueCache();
    // Same caching rule as isWidgetVisible: a later call with a different parentEditable gets the
    // first cached answer.
    if ((valueCache != null) && valueCache.isCaching()) {
      if (!getFlag(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE_INIT)) {
        boolean bool = getEditableValue(parentEditable);
        setFlag(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE, bool);
        setFlag(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE_INIT, true);
      }
      return getFlag(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE);
    } else {
      return getEditableValue(parentEditable);
    }
  }

  protected boolean getEditableValue(Boolean parentEditable) {
    // An explicit false from the parent always wins.
    if (Boolean.FALSE.equals(parentEditable)) {
      return false;
    }
    if (isRefreshOnProgressComplete()) {
      return false;
    }
    // The expression can only take editability away. True or null falls through to the parent's
    // value, so an expression of true under a read-only parent still gives false.
    if (getEditableExpression() != null) {
      Boolean result = (Boolean) getEditableExpression().invoke(this);
      if (result != null && !result) {
        return false;
      }
    }
    if (parentEditable != null) {
      return (boolean) parentEditable;
    }
    // With parentEditable null, editability is inherited from the parent widget, or from the
    // screen when the parent is a Location. A Location without a screen, or any other parent,
    // gives false.
    PCFElement parent = getParent();
    if (parent instanceof Widget) {
      return ((Widget) parent).isEditable(null);
    } else if (parent instanceof Location) {
      ScreenWidget screen = ((Location) parent).getScreen();
      return screen != null && screen.isEditable(null);
    } else {
      return false;
    }
  }

  public boolean isAvailable() {
    if (!isWidgetAvailable()) {
      // current widget may not be available
      return false;
    } else {
      PCFElement parent = getParent();
      // if current widget is available, need to check parent too
      return !(parent instanceof Widget) ?
        true : ((Widget) parent).isAvailable();
    }  
  }

  /**
   * Checks if the widget is available
   */  
  protected boolean isWidgetAvailable() {
    // Unlike the visible expression, a null result here counts as available.
    if (getAvailableExpression() != null) {
      Boolean result = (Boolean) getAvailableExpression().invoke(this);
      if (result != null && !result) {
        return false;
      }
    }
    return true;
  }

  /**
   * Validates the model against this widget and the currently displayed tab
   * before exiting the location.
   */
  public final void validateModel(Boolean parentEditable) {
    if (isWidgetVisible(false, null, parentEditable)) {
      try {
        // A true result skips model validation of all children. A thrown error is recorded as a
        // message and the children are still validated. canIgnoreRequestValidationError is not
        // consulted here.
        if (onValidateModel()) {
          return; //model validation errors found, model validation of children can be skipped
        }
      } catch (Throwable t) {
        getLocation().getWebMessageContext().addMessage(
          new WebMessage(this, t));
      }
      Boolean editable = isEditable(parentEditable);
      for (int i = 0; i < getNumChildren(); i++) {
        PCFElement child = getChild(i);
        if (child instanceof Widget) {
          Widget widget = (Widget) child;
          widget.validateModel(editable);
        }
      }
    }
  }

  /**
   * Validate the model against this widget and any child widgets before exiting the location
   * @return true means model validation errors found and the model validation of
   *         child widgets can be ignored.
   */
  protected boolean onValidateModel() {
    // Returns false, so children are always validated after the expression runs.
    executeValidateModelExpression();
    return false;
  }

  public String getLabel() {
    return null;
  }

  private void executeValidateModelExpression() {
    if (getWidgetConfig().getModelValidationExpression() != null) {
      Object result = getWidgetConfig().getModelValidationExpression().invoke(this);
      WebMessage message = null;
      // A returned WebMessage is copied so that this widget is its source, keeping its severity
      // and retiring flag and carrying either its text or its throwable. Any other non-null result
      // becomes an ERROR with its string form. A null result adds nothing.
      if (result instanceof WebMessage) {
        WebMessage originalMsg = (WebMessage) result;
        // ensure that the WebMessage returned from the model validation expression
        // has the current widget set as the source, by creating a new object
        // with the current widget set as the source.
        if (originalMsg.getMessage() != null) {
          message = new WebMessage(this, originalMsg.getSeverity(), originalMsg.getMessage(),
            originalMsg.isRetiringAfterUse());
        } else { // getThrowable() != null
          message = new WebMessage(this, originalMsg.getSeverity(), originalMsg.getThrowable(),
            originalMsg.isRetiringAfterUse());
        }
      } else if (result != null) {
        // Any other result is reported as an error using its string form
        message = new WebMessage(this, WebMessage.Severity.ERROR, result.toString());
      }
      if (message != null) {
        getLocation().getWebMessageContext().addMessage(message);
      }
    }
  }

  public BaseMethodCall getVisibleExpression() {
    return getWidgetConfig().getVisible();
  }

  public BaseMethodCall getEditableExpression() {
    return getWidgetConfig().getEditable();
  }  

  public BaseMethodCall getAvailableExpression() {
    return getWidgetConfig().getAvailable();
  }

  public boolean isHideIfEditable() {
    return getWidgetConfig().isHideIfEditable();
  }

  public boolean isHideIfReadOnly() {
    return getWidgetConfig().isHideIfReadOnly();
  }

  private WidgetConfig getWidgetConfig() {
    return (WidgetConfig) getCompiledElement();
  }

  /**
   * This method assumes that the WebWidgets have been updated with the
   * request values. It does the following:
   * <ul>
   * <li>Only WebWidget's that may be editable are checked; their existing
   * messages in the location's message context are cleared.</li>
   * <li>Run validateModel for this WebWidget in context of its
   * location.</li>
   * <li>Check whether there is a new message to be rendered or not</li>
   * </ul>
   *
   * @return true if no new messages need to be rendered; otherwise, false.
   */
  public boolean reValidateModel() {
    // Widgets that are not editable are not revalidated and report no new messages.
    if (isEditable(null)) {
      WebMessageContext webMessageContext = getLocation().getWebMessageContext();
      webMessageContext.clearMessages(this);
      validateModel(null);
      return (!webMessageContext.hasNewMessageToRender());
    }
    return true;
  }

  /**
   * Internal Use Only. Check the shortcut parameter
   */
  protected void verifyShortcut(String shortcut, PCFVerificationContext context) {
    // Accepts empty, a single character, or text starting with "Shift" (any case) of at most 6
    // characters. For example, "S" and "ShiftS" pass, while "ShiftSS" and "Ctrl" are reported.
    if (!StringUtils.isEmpty(shortcut) && (shortcut.length() > 1) &&
      ((!StringUtil.startsWithIgnoreCase(shortcut, "Shift")) ||
        (shortcut.length() > 6))) {
      context.addError(this, "\"shortcut\" attribute must be a single character, or "
        + "\"Shift\" plus a single character.", null);
    }
  }

  /**
   * Deferred children are preRendered only when this widget is the
   * view root being rendered.
   */
  public final boolean isPreRenderChildren(RenderContext context) {
    // Non-deferred widgets always pre-render children. Deferred ones do so only as the view root.
    // Because of the short-circuit, only deferred widgets compute a render id here.
    return !isDeferGeneratingChildren() || isRootWidgetToRender(context);
  }

  public final boolean isRootWidgetToRender(RenderContext context) {
    // Requires a non-null context, and throws when this widget does not allow a render id.
    return getRenderId(context).equals(context.getViewRootId());
  }

  /**
   * This is similar to render() except this widget is rendered as the
   * view root, optionally rendering only its children.
   */
  public final void renderAsViewRoot(RenderContext context) {
    // Children must exist before validation. Pre-render must come before render because it
    // refreshes variables and resets cached visibility, editability and the render id.
    generateChildrenIfHaveNot();
    validate(null);
    preRender(context, null);
    if (isIncludeSelfWhenRendersAsViewRoot()) {
      render(context);
    } else {
      WidgetRenderer.renderChildrenOfWidget(this, context);
    }
  }

  public boolean isIncludeSelfWhenRendersAsViewRoot() {
    return true;
  }

  /**
   * Returns whether this widget is configured to refresh on progress complete.
   */
  public boolean isRefreshOnProgressComplete() {
    return getWidgetConfig().isRefreshOnProgressComplete();
  }

  /**
   * Returns the KeyableBean to refresh on progress complete, or null if the
   * refreshOnProgressComplete expression does not evaluate to a KeyableBean.
   */
  public KeyableBean getBeanToRefreshOnProgressComplete() {
    // Any result that is not a KeyableBean, including null, gives null.
    Object toRefresh = getWidgetConfig().getRefreshOnProgressComplete().invoke(this);
    return toRefresh instanceof KeyableBean ? (KeyableBean) toRefresh : null;
  }

  public final boolean hasMenuPanel() {
    return getWidgetConfig().hasMenuPanel();
  }

  public void renderAJAXResponse(RenderContext context,
                                 JSONObject viewRootInfo) throws IOException {
    throw new UnsupportedOperationException(
      "renderAJAXResponse() not supported for " + this);
  }

  /**
   * @return true if this widget has a child Value widget that is invalid
   * or itself has an invalid Value widget, otherwise false
   */
  public boolean hasInvalidValueWidget(boolean forRendering) {
    // Recursion continues only through ValueWidget children.
    for (ValueWidget valueWidget : getChildren(ValueWidget.class)) {
      if (!valueWidget.isValid(forRendering) ||
        valueWidget.hasInvalidValueWidget(forRendering)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Internal use only.
   */
  public final void preserve() {
    // This widget is preserved before its children.
    onPreserve();
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      if (child instanceof Widget) {
        Widget widget = (Widget) child;
        widget.preserve();
      }
    }
  }

  protected void onPreserve() {
  }

  /**
   * Returns whether or not the data displayed to the user by this widget can still be valid, on a target screen.
   *
   * @param forRendering if true, also check for any warning messages
   * @return whether not the data displayed to the user by this widget can still be valid, on a target screen
   */
  public boolean isValid(boolean forRendering) {
    final Location location = getLocation();
    // If the correct location does not have any request validation errors,
    // and does not have any warnings, then that the widget is valid
    final WebMessageContext webMessageContext = location.getWebMessageContext();
    // A request validation error always makes the widget invalid. Warnings count only when
    // rendering, in this location's message context or in its parent's.
    if (webMessageContext.hasMessages(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR)) {
      return false;
    }
    if (forRendering) {
      if (webMessageContext.hasMessages(this, WebMessage.Severity.WARNING)) {
        return false;
      }
      final WebMessageContext parentWebMessageContext = location.getParentWebMessageContext();
      if (parentWebMessageContext != null) {
        if (parentWebMessageContext.hasMessages(this, WebMessage.Severity.WARNING)) {
          return false;
        }
      }
    }
    return true;
  }
}
