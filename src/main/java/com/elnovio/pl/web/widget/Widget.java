package com.elnovio.pl.web.widget;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.print.WidgetPrinterFactory;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElement;

import entity.KeyableBean;

import gw.api.print.WidgetPrintException;
import gw.api.web.WidgetStyleEnum;
import gw.api.web.aria.AriaInfo;
import gw.pl.util.ArgCheck;
import gw.pl.util.ClassUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class Widget<T extends WidgetConfig> extends SymbolProviderElement<T> {

  public static final char        ID_SEPARATOR_CHAR = '-';
  public static final String      ID_SEPARATOR = String.valueOf(ID_SEPARATOR_CHAR);

  private String                                       _renderId                 = null;
  private static final java.util.regex.Pattern lengthPattern = java.util.regex.Pattern.compile("[(px)(em)(%)]");

  public Widget(T config) {
    super(config);
  }

  public final boolean allowsRenderId() {
    return getConfig().allowsRenderId();
  }

  public String getRenderId() {
    // The id is built once and cached until onPreRender clears it.
    if (_renderId == null) {
      List<String> containers = new ArrayList<>();
      PCFElement<?> elem = this;
      while (elem != null) {
        // Ids run from this widget up through its naming containers, then are reversed so the root
        // comes first. For example, containers "A" and "B" above this widget "C" give "A-B-C".
        String id = elem.getNonEmptyId();
        containers.add(id);
        elem = elem.getParentNamingContainer();
      }
      Collections.reverse(containers);
      _renderId = Joiner.on(ID_SEPARATOR_CHAR).join(containers);
    }
    return _renderId;
  }

  public final void widgetEvent(WidgetEvent event) {
    // pop only what this call pushed, so a failed push leaves the stack untouched.
    boolean pushed = push("widgetEvent");
    try {
      widgetEvent_internal(event);
    } finally {
      if (pushed) {
        pop();
      }
    }
  }

  protected void widgetEvent_internal(WidgetEvent event) {
    ArgCheck.nonNull(event, "event");
    throw new UnsupportedOperationException("Unsupported event type \"" + ClassUtil.getClassNameNoPackage(event.getClass()) + "\" on widget \"" + this + "\"");
  }

  public final void preRender(Boolean parentEditable) {
    preRender(true, parentEditable);
  }

  /**
   * This is broken out so that hidden containers can pass their children a hint that includes the
   * parent hidden state.
   */
  private void preRender(final boolean parentVisible,
                         Boolean parentEditable) {
    // Unlike widgetEvent, the pop here is unconditional.
    push("preRender");
    try {
      // A hidden ancestor makes the whole subtree hidden, whatever the widget's own visibility
      // says.
      boolean visible = parentVisible && isWidgetVisible(false, null, parentEditable);

      // Reset before the call so the assert below can prove that every override reached the base
      // onPreRender.
      setFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER, false);
      boolean bPreRenderChildren = onPreRender(visible);
      assert getFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER) :
          getClass() + " or one of its super classes failed to call super.onPreRender()";

      // Children are pre-rendered only if onPreRender allows it and their generation is not still
      // deferred.
      if (bPreRenderChildren) {
        if (isPreRenderChildren()) {
          // Give subclass a chance to fix values for children
          beforePreRenderChildren();

          preRenderForChildren(visible, parentEditable);

          // Give subclass a chance to fix values for children
          afterPreRenderChildren(visible);
        }
      }
    } finally {
      pop();
    }
  }

  private void preRenderForChildren(boolean visible, Boolean parentEditable) {
    // Children of a hidden widget are pre-rendered as read-only.
    Boolean editable = visible ? isEditable(parentEditable) : false;
    for (int i = 0, size = getNumChildren(); i < size; i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof Widget) {
        ((Widget)child).preRender(visible, editable);
      }
    }
  }

  /**
   * Derived classes should override this method and return false if they do not wish the rendering
   * fw to invoke preRender() on their children.
   *
   * @return true - default.  Derived class should call through using "super.onPreRender()"
   */
  protected boolean onPreRender(boolean visible) {
    setFlag(PCFElementFlag.ON_PRE_RENDER_CALLED_SUPER, true);
    for (int i = 0, size = getNumChildren(); i < size; i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof VariableElement) {
        ((VariableElement<?>) child).refreshValue();
      }
    }
    // Cached visibility, editability and availability from an earlier phase must not leak into
    // this render.
    clearCachedValues();

    // Clear render ID so it is recomputed
    _renderId = null;

    return true;
  }

  protected void beforePreRenderChildren() {
  }

  protected void afterPreRenderChildren(boolean visible) {
  }

  public final void updateModel(Boolean parentEditable) {
    updateModel_impl(parentEditable, true);
  }

  private void updateModel_impl(Boolean parentEditable, boolean parentVisible) {
    boolean visible = parentVisible && isWidgetVisible(true, null, parentEditable);

    // Do it for children first so that their values are updated before this widget updates the model
    updateModelForChildren(parentEditable, visible);

    if (visible) {
      try {
        onUpdateModel();
      } catch (Throwable t) {
        if (!canIgnoreRequestValidationError()) {
          getLocation().getWebMessageContext().addMessage(new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, t));
        }
      }
    } else {
      // Not visible clear the request variables
      clearValueFromRequest();
    }
  }

  /**
   * Returns true if the validator exceptions occurred when setting values on the Java bean should
   * be ignored, as they are considered expected.
   */
  protected boolean canIgnoreRequestValidationError() {
    return false;
  }

  /** Optionally override to update the model on POST */
  protected void onUpdateModel() {
  }

  private void updateModelForChildren(Boolean parentEditable, boolean visible) {
    Boolean editable = visible ? isEditable(parentEditable) : false;
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof Widget) {
        ((Widget) child).updateModel_impl(editable, visible);
      }
    }
  }
  
  public final void clearRequestValues() {
    // Clear request values on the widget itself
    clearValueFromRequest();

    // Recurse children and clear request variables
    for (int i = 0, size = getNumChildren(); i < size; i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof Widget) {
        ((Widget)child).clearRequestValues();
      }
    }
  }
  
  /**
   * Gives this widget a chance to remove any temporary or request variables.
   */
  public void clearValueFromRequest() {
    // No-op base class
  }

  public final void clearCachedValues() {
    setFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED, false);
    // The assert checks that every override of onClearCachedValues called super.
    onClearCachedValues();
    assert getFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED);
  }

  protected void onClearCachedValues() {
    // Resetting only the init flags is enough; the value flags are ignored until their init flag
    // is set again.
    for(PCFElementFlag flag : PCFElementFlag.cacheInitFlags()){
      setFlag(flag, false);
    }
    setFlag(PCFElementFlag.ON_CLEAR_CACHE_CALLED, true);
  }

  private Class getPrinterClass() {
    // A printer class set in the config wins over the global widget-to-printer mapping.
    if (getConfig().getPrinterClass() != null) {
      return getConfig().getPrinterClass();
    } else {
      return PLDependencies.getPCFPrinterClassMap().getPrinterClassForWidgetClass(getClass());
    }
  }

  /**
   * Returns this widget's printer.
   *
   * @return this widget's printer.
   */
  public final WidgetPrinter getPrinter() {
    return WidgetPrinterFactory.INSTANCE.getPrinter(getPrinterClass());
  }

  /**
   * Writes this widget to the passed in print context.
   * <p>
   * Utilizes the underlying printers to construct and add the required components to the print context. This method does not call the post create and
   * enter methods. They must be called prior to calling this method.
   *
   * @param context the context for which to create the view
   *
   * @throws IllegalStateException if the post create method was not called prior to calling this method
   * @throws IllegalStateException if the enter method was not called prior to calling this method
   */
  public final void print(PrintContext context)
    throws WidgetPrintException {
    // Both lifecycle steps must have run before printing; they are not triggered here.
    if (!isPostCreateCalled()) {
      throw new IllegalStateException("Cannot print " + this + ": postCreate was never called");
    }
    if (!isEntered()) {
      throw new IllegalStateException("Cannot print " + this + ": enter was never called");
    }

    WidgetPrinter printer = getPrinter();

    // && binds tighter than ||, so a PDF context prints only a visible widget, while a CSV context
    // always prints it, whatever its visibility.
    if ((context instanceof PdfPrintContext) && isWidgetVisible(false, null, null) || (context instanceof CsvPrintContext)) {
      printer.print(context, this);
    }
  }
  
  public final void validate(Boolean parentEditable) {
    // A hidden widget skips its own validation and that of its whole subtree.
    if (isWidgetVisible(true, null, parentEditable)) {
      try {
        onValidate(parentEditable);
      } catch (Throwable t) {
        if (!canIgnoreRequestValidationError()) {
          getLocation().getWebMessageContext().addMessage(new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, t));
        }
      }

      // Validate all the children
      validateChildren(parentEditable);
    }
  }

  protected void onValidate(Boolean parentEditable) {
  }

  /**
   * Children receive this widget's resolved editability as their parent hint.
   */
  final void validateChildren(Boolean parentEditable) {
    // Now validate all the children
    Boolean editable = isEditable(parentEditable);
    for (int i = 0, size = getNumChildren(); i < size; i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof Widget) {
        ((Widget) child).validate(editable);
      }
    }
  }

  public final boolean isVisible() {
    // A widget is visible only if it and every widget ancestor are visible. Non-widget parents end
    // the walk.
    if (!isWidgetVisible(false, null, null)) {
      return false;
    }

    PCFElement<?> parent = getParent();
    return !(parent instanceof Widget)
        || ((Widget<?>)parent).isVisible();
  }

  /**
   * Returns if the widget is considered 'rendered' given the current render event context
   *
   * @param context The render action (eg: Rendering, Printing, Etc)
   */
  public final boolean isRendered(RenderContext context) {
    // Rendered follows the same upward walk as isVisible, but checks in rendered-only mode with
    // the given context.
    if (!isWidgetVisible(true, context, null)) {
      return false;
    }

    PCFElement<?> parent = getParent();
    return !(parent instanceof Widget)
        || ((Widget<?>)parent).isRendered(context);
  }

  /** Returns true if values during this request should be cached */
  protected final boolean isCachingValues() {
    WebRequestInfo requestInfo = PLDependencies.getWebController().getRequestInfo();
    // With no current request there is no caching, so values are recomputed.
    return requestInfo != null && requestInfo.getRenderStepDestinationCache().isCaching();
  }

  /**
   * Two flags make up each cache slot: the init flag records that a value is stored, and its
   * paired value flag holds the result. Caching happens only while the request's render-step cache
   * is active; otherwise the supplier runs on every call.
   */
  protected final boolean cacheBoolean(PCFElementFlag cacheInitFlag, java.util.function.BooleanSupplier calculate) {
    if(isCachingValues()) {
      // Once stored, the value is returned for the rest of the caching period, even if a later
      // call's supplier would compute something different, such as a different parentEditable.
      if (!getFlag(cacheInitFlag)) {
        boolean value = calculate.getAsBoolean();
        setFlag(cacheInitFlag.getCacheValueFlag(), value);
        setFlag(cacheInitFlag, true);
        return value;
      } else {
        return getFlag(cacheInitFlag.getCacheValueFlag());
      }
    } else {
      return calculate.getAsBoolean();
    }
  }

  public boolean isWidgetVisible(final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    // The render context is accepted only for rendered-only checks. Neither argument changes the
    // result at present.
    assert renderedOnly || (renderContext == null) : "Should not pass in \"renderContext\" for a non-Render event";
    // NOTE: We ignore the render context for now but the contract is already set
    return cacheBoolean(PCFElementFlag.VISIBLE_VALUE_REQUEST_CACHE, () -> getVisibleValue(parentEditable));
  }

  private Boolean getVisibleValue(final Boolean parentEditable) {
    // The hide-if-read-only and hide-if-editable settings take precedence over the visible
    // expression.
    if (isHideIfReadOnly() && !isEditable(parentEditable)) {
      return Boolean.FALSE;
    }
    if (isHideIfEditable() && isEditable(parentEditable)) {
      return Boolean.FALSE;
    }

    if (getVisibleExpression() == null) {
      return Boolean.TRUE;
    } else {
      try {
        Object invoke = evaluateVisibleExpression();
        // A null result from the visible expression counts as hidden.
        return invoke != null ? (Boolean) invoke : Boolean.FALSE;
      } catch (Exception e) {
        // Checked failures from the expression are rethrown unchecked, so a failing visible
        // expression aborts the caller.
        throw new RuntimeException(e);
      }
    }
  }

    protected Boolean evaluateVisibleExpression() {
        return (Boolean) getVisibleExpression().invoke(this);
    }

    public final void postRender() {
    onPostRender();
    // Parent first, then children, each clearing its cache because the post may have changed the
    // context.
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement<?> w = getChild(i);
      if (w instanceof Widget) {
        ((Widget<?>)w).postRender();
      }
    }
  }

  protected void onPostRender() {
    // Don't use cached info after post - it may be stale due to post modifying context
    clearCachedValues();
  }

    /**
     * Determines if this Widget is editable.
     */
    public final boolean isEditable(Boolean parentEditable) {
        return cacheBoolean(PCFElementFlag.EDITABLE_VALUE_REQUEST_CACHE, () -> getEditableValue(parentEditable));
    }

  protected boolean getEditableValue(Boolean parentEditable) {
    // Only an explicit false from the parent forces read-only. A null means it is not known and is
    // resolved from the ancestry below.
    if(Boolean.FALSE.equals(parentEditable)) {
      // If the parent is readonly, the value should be readonly.
      return false;
    }

    if (isRefreshOnProgressComplete()) {
      // Widgets that refresh on progress complete are never editable
      return false;
    }

    // Check this widget
    if (getEditableExpression() != null) {
      // The expression can only make the widget read-only. A true or null result falls through to
      // the ancestry check.
      Boolean value = (Boolean) getEditableExpression().invoke(this);
      if(value != null && !value){
       return false;
      }
    }

    // Check ancestry
    if (parentEditable != null) {
      return parentEditable;
    } else {
      // With no parent hint, ask the parent widget with a null hint; this repeats upward until a
      // widget or location decides.
      PCFElement<?> parent = getParent();
      if(parent instanceof Widget){
        return ((Widget) parent).isEditable(null);
      }else if(parent instanceof com.elnovio.pl.web.navigation.Location){
        ScreenWidget screen = ((com.elnovio.pl.web.navigation.Location) parent).getScreen();
        return (screen != null && screen.isEditable(null));
      }else{
        // Presumably a 'LocationGroup' or other non-widget possibly container types
        return false;
      }
    }
  }

  /**
   * Indicates if this widget is available, based on its own available expression.
   *
   * By definition this considers the parent available if the given parent doesn't suggest otherwise.
   *
   * @return available based on context
   */
  public boolean isAvailable() {
    if (!isWidgetAvailable()) {
      return false;
    }
    PCFElement<?> parent = getParent();
    // A parent widget decides for its children; by default it is available only if it is itself
    // available, recursing upward.
    return !(parent instanceof Widget)
        || ((Widget)parent).shouldChildBeAvailable(this);
  }

  /**
   * Method of Widget used to provide available determination to its child
   */
  public boolean shouldChildBeAvailable(PCFElement child) {
    return isAvailable();
  }

  protected final boolean isWidgetAvailable() {
    return cacheBoolean(PCFElementFlag.WIDGET_AVAILABLE_REQUEST_CACHE, () -> {
      if (getAvailableExpression() != null) {
        Boolean value = (Boolean) getAvailableExpression().invoke(this);
        // A null result from the available expression counts as available; only an explicit false
        // hides it.
        if (value != null && !value) {
          return false;
        }
      }
      return true;
    });
  }

    public final void validateModel(Boolean parentEditable) {
    if (isWidgetVisible(false, null, parentEditable)) {
      boolean bValidateChildren;
      try {
        // onValidateModel returns true to stop validation of the children.
        bValidateChildren = !onValidateModel();
      } catch (Throwable t) {
        // A failure is reported on this widget, but the children are still validated.
        getLocation().getWebMessageContext().addMessage(new WebMessage(this, t));
        bValidateChildren = true;
      }

      // Now validate all the children
      if (bValidateChildren) {
        Boolean editable = isEditable(parentEditable);
        for (int i = 0; i < getNumChildren(); i++) {
          PCFElement<?> child = getChild(i);
          if (child instanceof Widget) {
            ((Widget) child).validateModel(editable);
          }
        }
      }
    }
  }

  protected boolean onValidateModel() {
    executeValidateModelExpression();
    return false;
  }

  public String getLabel() {
    return null;
  }

  private void executeValidateModelExpression() {
    if (getConfig().getModelValidationExpression() != null) {
      // A returned WebMessage is rebuilt so it is attached to this widget, keeping its severity
      // and retire flag. Its text is used when present, otherwise its throwable. Any other
      // non-null result becomes an ERROR showing its toString; null adds nothing.
      final Object result = getConfig().getModelValidationExpression().invoke(this);
      WebMessage message = null;
      if (result instanceof WebMessage) {
        WebMessage originalMsg = (WebMessage) result;
        if(originalMsg.getMessage() != null) {
          message = new WebMessage(this, originalMsg.getSeverity(), originalMsg.getMessage(), originalMsg.isRetiringAfterUse());
        } else {
          message = new WebMessage(this, originalMsg.getSeverity(), originalMsg.getThrowable(), originalMsg.isRetiringAfterUse());
        }
      } else if(result != null) {
        message = new WebMessage(this, WebMessage.Severity.ERROR, result.toString());
      }
      if (message != null) {
        getLocation().getWebMessageContext().addMessage(message);
      }
    }
  }

  /***********************
   * Configure Getters
   ***********************/
  public IMethodHandle getVisibleExpression() {
    return getConfig().getVisible();
  }

  public IMethodHandle getEditableExpression() {
    return getConfig().getEditable();
  }

  public IMethodHandle getAvailableExpression() {
    return getConfig().getAvailable();
  }

  public boolean isHideIfEditable() {
    return getConfig().isHideIfEditable();
  }

  public boolean isHideIfReadOnly() {
    return getConfig().isHideIfReadOnly();
  }

  /**
   * Clears this widget's messages, then reruns model validation
   *
   * @return true if there are no new messages to render
   */
  public boolean reValidateModel() {
    //can't call updateModel here, since we don't have access to the parentEditable
    if (isEditable(null)) {
      final WebMessageContext webMessageContext = getLocation().getWebMessageContext();
      webMessageContext.clearMessages(this);
      // Model validation
      this.validateModel(null);
      return !webMessageContext.hasNewMessageToRender();
    }
    return true;
  }

  public final boolean isPreRenderChildren() {
    // A widget that defers generating its children pre-renders them only once they exist.
    return !isDeferGeneratingChildren() || hasGeneratedChildren();
  }

    public boolean isRefreshOnProgressComplete() {
        return getConfig().isRefreshOnProgressComplete();
    }

    public KeyableBean getBeanToRefreshOnProgressComplete() {
        // A result that is not a KeyableBean, including null, yields null.
        Object toRefresh = getConfig().getRefreshOnProgressComplete().invoke(this);
        if(toRefresh instanceof KeyableBean){
          return (KeyableBean) toRefresh;
        } else {
          return null;
        }
    }

    /** Calls onPreserve on this widget and all its descendant widgets */
  public final void preserve() {
    onPreserve();
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement<?> child = getChild(i);
      if (child instanceof Widget) {
        ((Widget) child).preserve();
      }
    }
  }

  /** Optionally overridden by subclasses */
  protected void onPreserve() {
  }

  /**
   * Used to process CSS length measurement strings; appends "px" when no measurement unit qualifier is found.
   */
  public String processLengthWithPxDefault(String val){
    String newVal = Strings.nullToEmpty(val).replaceAll(" ", "");
    // Any value containing a match is kept as is, so "10em" is returned unchanged, while " 12 "
    // loses its spaces and becomes "12px". A null value becomes the empty string and so yields
    // just "px".
    if (lengthPattern.matcher(newVal).find()) {
      return newVal;
    }
    return newVal + "px";
  }

  public final Optional<String> getWidth() {
    T config = getConfig();
    if (!config.allowsManualWidth()) {
      return Optional.empty();
    }
    IMethodHandle expressionWidthMethod = config.getExpressionWidth();
    if(expressionWidthMethod != null){
      // An expression width is taken as a pixel count with no unit processing, so 200 gives
      // "200px". A null result gives an empty Optional.
      return Optional.ofNullable(expressionWidthMethod.invoke(this)).map(w -> w + "px");
    }
    return config.getWidth().map(this::processLengthWithPxDefault);
  }

  public Optional<String> getMinWidth() {
     return getConfig().getMinWidth().map(this::processLengthWithPxDefault);
  }

  public Optional<String> getMaxWidth() {
    return getConfig().getMaxWidth().map(this::processLengthWithPxDefault);
  }

  public final Optional<String> getHeight() {
    T config = getConfig();
    if (!config.allowsManualHeightOrNumRows()) {
      return Optional.empty();
    }
    IMethodHandle expressionHeightMethod = config.getExpressionHeight();
    if(expressionHeightMethod != null){
      return Optional.ofNullable(expressionHeightMethod.invoke(this)).map(h -> h + "px");
    }
    return config.getHeight().map(this::processLengthWithPxDefault);
  }

  public Optional<String> getMinHeight() {
    return getConfig().getMinHeight().map(this::processLengthWithPxDefault);
  }

  public Optional<String> getMaxHeight() {
    return getConfig().getMaxHeight().map(this::processLengthWithPxDefault);
  }

  private Optional<String> processHelptextOrTooltip(Object text){
    if(text != null){
      // The two-character sequence backslash-n becomes a line break. Text that is empty after
      // trimming gives an empty Optional.
      String processedString = text.toString().replace("\\n","<br>").trim();
      if(processedString.length() > 0){
        return Optional.of(processedString);
      }
    }
    return Optional.empty();
  }

  public Optional<String> getTooltip() {
    IMethodHandle method = getConfig().getTooltip();
    Object finalText = null;
    if(method != null){
      finalText = method.invoke(this);
    }
    return processHelptextOrTooltip(finalText);

  }

  public Optional<String> getHelptext() {
    // Help text is offered only on editable widgets.
    if (!isEditable(null)) {
      return Optional.empty();
    }
    IMethodHandle method = getConfig().getHelptext();
    if (method == null) {
      return Optional.empty();
    }
    Object text = method.invoke(this);
    return processHelptextOrTooltip(text);
  }

  /**
   * Whether the help text is shown as a dropdown when the widget gets focus. Subclasses may override.
   */
  public boolean helptextBecomesDropdownOnFocus() {
    return true;
  }

  /**
   * Determines if this widget is valid, i.e. has no request validation errors and, when rendering, no warnings.
   */
  public boolean isValid(boolean forRendering) {
    Location location = this.getLocation();
    WebMessageContext webMessageContext = location.getWebMessageContext();

    // Request validation errors always make the widget invalid. Warnings count only when
    // rendering, and they are also checked in the parent location's message context.
    if (webMessageContext.hasMessages(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR)) {
      return false;
    }
    if (forRendering) {
      if (webMessageContext.hasMessages(this, WebMessage.Severity.WARNING)) {
        return false;
      }

      WebMessageContext parentWebMessageContext = location.getParentWebMessageContext();
      if (parentWebMessageContext != null && parentWebMessageContext.hasMessages(this, WebMessage.Severity.WARNING)) {
        return false;
      }
    }
    return true;
  }

  public String[] getClassList() {
    return getConfig().getClassList();
  }

  public boolean hasBorder() {
    return getConfig().hasBorder();
  }

  public boolean hasLeftIndent() {
    return getConfig().hasLeftIndent();
  }

  public Optional<WidgetStyleEnum> getWidgetStyle() {
    return ExpressionUtil.getValue(getConfig().getWidgetStyle(), this);
  }

  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return getConfig().getWidgetOuterSpacing();
  }

  public Optional<WidgetSpacing> getWidgetInnerSpacing() {
    return getConfig().getWidgetInnerSpacing();
  }

  public Optional<AriaInfo> getAriaInfo() {
    return ExpressionUtil.getValue(getConfig().getAriaInfo(), this);
  }
}
