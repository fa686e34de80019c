/*
 * Resolves a reflector's trigger widgets and runs its reflection expressions over values posted
 * from the client. onPostCreate finds one value wrapper per configured trigger ID, and onEnter
 * turns these into ReflectionTrigger objects; getTriggers and the evaluation methods rely on that
 * step having run. Each expression receives the 1-based index of the firing trigger followed by
 * trigger values converted from the request. JavaScript expressions are not evaluated and return
 * their code instead.
 */
package com.elnovio.pl.web.value.reflect;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavascriptMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.IValueWrapper;
import com.elnovio.pl.web.value.ValueWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Holds the triggers of a reflector and evaluates its reflection expressions against the trigger values.
 */
public class ReflectElement extends SymbolProviderElement<ReflectElementConfig> {

  /**
   * Calculated on initialization - ValueWrappers that correspond to the trigger IDs
   */
  List<IValueWrapper> _triggerWrappers;

  /**
   * These are the concrete elements for the triggers
   */
  List<ReflectionTrigger> _triggers;

  /**
   * Set once prepareTriggers has run; the asserts use it to forbid a second preparation and any
   * getTriggers call before the first one.
   */
  private boolean _bTriggerReady = false;

  public ReflectElement(ReflectElementConfig reflectElementConfig) {
    super(reflectElementConfig);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext verifyCtx) {
    super.onPostCreate(verifyCtx);
    // This must finish before onEnter, which maps these wrappers to triggers; when the config has
    // no trigger IDs, the list stays empty.
    _triggerWrappers = findTriggerWrappers();
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    _triggers = prepareTriggers();
  }

  /**
   * This is called in onEnter.
   * Prepare the ValueWidgets for use.
   * @return the list of prepared triggers
   */
  private List<ReflectionTrigger> prepareTriggers() {
    assert !_bTriggerReady: "No need to prepare triggers more than once";
    // Each wrapper's value widget becomes a trigger, in configured ID order, and argument
    // positions during execution depend on that order.
    List<ReflectionTrigger> triggers = _triggerWrappers.stream()
      .map(IValueWrapper::getValueWidget)
      .collect(Collectors.toList());
    _bTriggerReady = true;
    return triggers;
  }

  private Reflector getReflector() {
    // Assumes the parent element is a Reflector; any other parent causes a ClassCastException.
    return (Reflector)getParent();
  }

  /**
   * Find the value wrappers of all the configured trigger IDs
   */
  private List<IValueWrapper> findTriggerWrappers() {
    String[] triggerIds = getConfig().getTriggerIds();
    if (triggerIds == null) {
      return Collections.emptyList();
    }

    // The nearest reflection-boundary ancestor scopes each trigger search; it may be null, which
    // the retry below checks for.
    PCFElement boundaryElement = PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.REFLECTION_BOUNDARY);

    List<IValueWrapper> triggerWrappers = new ArrayList<>(triggerIds.length);
    for (String triggerId : triggerIds) {
      PCFElementByIdAndClassCriteria triggerCriteria = new PCFElementByIdAndClassCriteria(triggerId, ValueWidget.class);
      ValueWidget target = findTriggerWithinBoundary(triggerCriteria, boundaryElement);
      // Example: a trigger that sits outside the boundary is missed by the first search and then
      // found by the unbounded retry. With no boundary, the retry would only repeat the same
      // search, so it is skipped.
      if (target == null && boundaryElement != null) {
        // if there is a boundary and the lookup failed, search again without the boundary
        target = findTriggerWithinBoundary(triggerCriteria, null);
      }
      // One entry is added for each configured ID, in configuration order.
      triggerWrappers.add(PCFElementFindUtil.findAncestorByClass(target, IValueWrapper.class));
    }
    return triggerWrappers;
  }

  private ValueWidget findTriggerWithinBoundary(PCFElementByIdAndClassCriteria triggerCriteria, PCFElement boundary) {
    // Searches the elements before this one first and then those after it, so an earlier widget
    // with the same ID hides a later one.
    ValueWidget trigger = (ValueWidget) PCFElementFindUtil.findBefore(this, triggerCriteria, boundary);
    if (trigger == null) {
      // If the trigger is not defined before then search all later...
      trigger = (ValueWidget) PCFElementFindUtil.findAfter(this, triggerCriteria, boundary);
    }
    return trigger;
  }

  /**
   * Triggers should already have been prepared.
   * @return the list of triggers for this reflector
   */
  public List<ReflectionTrigger> getTriggers() {
    assert _bTriggerReady: "Should not be called until triggers are prepared";
    return _triggers;
  }

  public boolean hasAnyTriggerChanged() {
    // True when at least one trigger reports a value set from the request, and false for an empty
    // trigger list.
    return _triggers.stream().anyMatch(ReflectionTrigger::isValueFromRequestSet);
  }

  private List<?> getTriggerValuesFromRequest(ReflectRequest reflectRequest, boolean coerceToReflectionType) {
    List<String> triggerErrors = new ArrayList<>();
    List<Object> triggerValues = new ArrayList<>();
    // Every trigger is converted even after one fails, so the user sees all conversion errors at
    // once; the messages of a single trigger are joined by newlines into one entry.
    for (ReflectionTrigger trigger : _triggers) {
      try {
        triggerValues.add(trigger.convertReflectionValueFromRequest(reflectRequest, coerceToReflectionType));
      } catch (UserDisplayableException e) {
        triggerErrors.add(Joiner.on("\n").join(e.getLocalizedMessages()));
      }
    }
    if (!triggerErrors.isEmpty()) {
      throw new UserDisplayableException(triggerErrors.toArray(new String[triggerErrors.size()]));
    }
    return triggerValues;
  }

  private Object getTriggerValueFromRequest(ReflectRequest reflectRequest, boolean coerceToReflectionType) {
    // Matches the request's trigger ID against each trigger's render ID. If nothing matches, the
    // request names a widget this reflector does not watch, and an IllegalStateException is
    // thrown.
    ReflectionTrigger triggerWithChangedValue = _triggers.stream()
      .filter(t -> t.getRenderIdForReflection().equals(reflectRequest.getTriggerId())).findFirst()
      .orElseThrow(() -> new IllegalStateException("An element triggered is not in the list of triggers for this Reflector"));

   return triggerWithChangedValue.convertReflectionValueFromRequest(reflectRequest, coerceToReflectionType);
  }

  /**
   * Returns the 0-based position of the trigger whose render ID equals the given ID, or -1 when no
   * trigger matches.
   */
  public int getTriggerIndexFrom(String requestTriggerId) {
    int count = _triggers.size();
    for (int i = 0; i < count; i++) {
      ReflectionTrigger widget = _triggers.get(i);
      if (widget.getRenderIdForReflection().equals(requestTriggerId)) {
        return i;
      }
    }
    return -1;
  }

  @SuppressWarnings("unused")
  public boolean areTriggerValuesValid() {
    // True only if no trigger's current value fails validation; a thrown UserDisplayableException
    // counts as a failure, and an empty trigger list counts as valid.
    return _triggers.stream().noneMatch(trigger -> {
      final String currentValue = trigger.getCurrentValueAsString();
      try {
        trigger.validateReflectorValue(currentValue);
        return false;
      } catch (UserDisplayableException e) {
        return true;
      }
    });
  }

  public Optional<IMethodHandle> getMethodExpression(final ReflectAspectType aspect) {
    return Optional.ofNullable(getConfig().getMethodExpression(aspect));
  }

  @SuppressWarnings("UnusedReturnValue")
  public Optional<Reflector.ReflectionValue<Object>> executeReflectionExpression(ReflectRequest reflectRequest, ReflectAspectType aspect, PCFThisSymbolProvider symbolProvider, final boolean coerceToReflectionType) {
    // An aspect with no configured expression yields an empty Optional, and nothing is evaluated.
    return getMethodExpression(aspect)
      .map(expression -> Reflector.ReflectionValue.value(expression, executeReflectionExpression(reflectRequest, expression, symbolProvider, coerceToReflectionType)));

  }

  private Object executeReflectionExpression(ReflectRequest reflectRequest, IMethodHandle expression, PCFThisSymbolProvider symbolProvider, final boolean coerceToReflectionType) {
    if (expression instanceof JavascriptMethodHandle) {
      // JS expressions can be returned as strings that can be evaluated later on the client side
      return expression.getCodeString();
    }

    // An expression whose code is exactly VALUE needs only the firing trigger's value, so the
    // other triggers are not converted; any other expression gets the values of all triggers.
    final boolean isSimpleExpr = expression.getCodeString().equals("VALUE");
    final int triggerIndex = reflectRequest.getTriggerIndex(this);

    final List<?> triggerValues;
    if (isSimpleExpr) {
      triggerValues = Lists.newArrayList(getTriggerValueFromRequest(reflectRequest, coerceToReflectionType));
    } else {
      triggerValues = getTriggerValuesFromRequest(reflectRequest, coerceToReflectionType);
    }
    // Example: with three triggers and the second one firing, the index is 1, so args is {2, v1,
    // v2, v3}, while a VALUE expression gets {2, v2}. If the firing ID is not a trigger, the index
    // is -1 and args[0] becomes 0.
    final Object[] args = new Object[triggerValues.size() + 1];
    // The first argument is the 1-based index of the trigger that fired. The following are the ordered values
    // of the triggers.
    args[0] = triggerIndex + 1;
    System.arraycopy(triggerValues.toArray(), 0, args, 1, triggerValues.size());
    return expression.invoke(symbolProvider, args);
  }

  public boolean isReflectDirectChangesOnly() {
    return getConfig().isReflectDirectChangesOnly();
  }
}
