/*
 * Runs validation on a Validatable, either through a rule set type found by name under a fixed
 * prefix or through a ValidationAdapter. Each run refreshes the bean's bundle unless the calling
 * thread has set the skip flag. It then clears the bean's previous result and runs the rules or
 * the adapter. A PluginException is turned into a one-issue result at the highest validation level
 * instead of being thrown. Rule runs tag their ExecutionSession so isRunningValidationRuleset can
 * detect them. init registers an instance with PLDependencies.
 */
package com.elnovio.pl.system.validation;

import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.KeyableBean;
import gw.plugin.validation.ValidationType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.rules.ExecutionSession;
import gw.rules.InternalRuleSetCaller;

import java.util.List;

public class ValidationManagerImpl implements ValidationManager {

  private static final String RULE_TYPE_PREFIX = "rules.Validation.";
  private static String RUNNING_VALIDATION_SESSION_ATTRIBUTE = "validation";

  /**
   * Per-thread skip flag: any non-null value disables the bundle refresh, and only
   * clearIgnoreBundleRefreshForThread re-enables it.
   */
  private static ThreadLocal<Boolean> _ignoreRefresh = new ThreadLocal<Boolean>();

  public static void init() {
    PLDependencies.setValidationManager(new ValidationManagerImpl());
  }

  /**
   * Enables an optimization for the thread, in which the bundle is not refreshed before validating.
   * This is useful if the caller has manually refreshed the bundle before validation.
   * NOTE: If it is called, clearIgnoreBundleRefreshForThread() must be called as well, or else the optimization will be enabled permanently for the thread,
   * which may result in validation running against stale data.
   */
  public static void setIgnoreBundleRefreshForThread() {
    _ignoreRefresh.set(Boolean.TRUE);
  }

  public static void clearIgnoreBundleRefreshForThread() {
    _ignoreRefresh.set(null);
  }

  /**
   * Check if current execution is running validation
   */
  public static boolean isRunningValidationRuleset() {
    ExecutionSession current = ExecutionSession.getCurrent();
    // True inside a session that carries the attribute, such as the one validateBean creates for a
    // rule run.
    return current != null && current.getAttribute(RUNNING_VALIDATION_SESSION_ATTRIBUTE) != null;
  }

  @Override
  public ValidationResult validateBean(Validatable beanToValidate) {
    return validateBean(beanToValidate, getRuleType(beanToValidate));
  }

  @Override
  public ValidationResult validateBean(Validatable beanToValidate, String ruleSetRelativeName) {
    return validateBean(beanToValidate, getRuleType(ruleSetRelativeName));
  }

  private IType getRuleType(String ruleSetRelativeName) {
    Preconditions.checkNotNull(ruleSetRelativeName);
    return TypeSystem.getByFullNameIfValid(RULE_TYPE_PREFIX + ruleSetRelativeName);
  }

  private IType getRuleType(Validatable bean) {
    // A bean whose root type's relative name is "Foo" resolves to
    // "rules.Validation.FooValidationRules".
    return TypeSystem.getByFullNameIfValid(RULE_TYPE_PREFIX + bean.getEntityIntrinsicType().getRootType().getRelativeName() + "ValidationRules");
  }

  @Override
  public ValidationResult validateBean(Validatable beanToValidate, IType ruleType) {
    ValidationResult result = null;
    try {
      // If the ignoreRefresh hasn't been overridden on this thread (by setIgnoreBundleRefreshForThread), then refresh the bundle before validating.
      if (_ignoreRefresh.get() == null) {
        EntityBundleImpl bundle = ((EntityBundleImpl) beanToValidate.getBundle());
        bundle.refresh();
      }

      // Clearing first means the result read back after the rules holds only this run's issues.
      beanToValidate.setValidationResult(null);

      if (ruleType != null) {
        ExecutionSession session = new ExecutionSession();
        session.setAttribute(RUNNING_VALIDATION_SESSION_ATTRIBUTE, Boolean.TRUE);
        // The rules record issues on the bean itself, which is why the result is read from the
        // bean next.
        InternalRuleSetCaller.invokeWithType(session, (KeyableBean)beanToValidate, ruleType);
        result = beanToValidate.getValidationResult();
      }
      if (result == null) {
        // When there is no rule type, or the rules record nothing, the caller gets an empty result
        // rather than null.
        result = new ValidationResult();
      }
    } catch (PluginException e) {
      // Only PluginException is converted here; any other exception reaches the caller.
      result = ValidationManagerImpl.createAdapterFailedValidationResult(beanToValidate, e.getMessage());
    }
    return result;
  }

  static ValidationResult validate(ValidationAdapter validator, Validatable beanToValidate, ValidationType validationType) {
    // Validates against the bean's own entity type, with refresh enabled.
    return validate(validator, beanToValidate, validationType, beanToValidate.getEntityIntrinsicType(), true);
  }

  private static ValidationResult validate(ValidationAdapter validator,
                                           Validatable beanToValidate,
                                           ValidationType validationType,
                                           IEntityType validatableType,
                                           boolean refresh) {
    ValidationResult result;
    try {
      // If the ignoreRefresh hasn't been overridden (by setIgnoreBundleRefreshForThread), then refresh the bundle before validating.
      if (_ignoreRefresh.get() == null && refresh) {
        EntityBundleImpl bundle = ((EntityBundleImpl) beanToValidate.getBundle());
        bundle.refresh();
      }

      beanToValidate.setValidationResult(null);

      result = validator.validate(validationType, beanToValidate, validatableType);
    } catch (PluginException e) {
      result = ValidationManagerImpl.createAdapterFailedValidationResult(beanToValidate, e.getMessage());
    }

    return result;
  }

  static ValidationResult createAdapterFailedValidationResult(Validatable bean, String adapterFailureMessage) {
    ValidationResult result = new ValidationResult();
    // The failure is recorded as a bean-level rejection at the highest available level, naming the
    // type and ID. Both casts require the bean to be a KeyableBean.
    result.reject(((KeyableBean) bean).getId(),
        null,
        null,
        getHighestPriorityValidationLevel(),
        "The validation plugin failed attempting to validate " + bean.getIntrinsicType().getRelativeName() + " (ID=" + ((KeyableBean) bean).getId().getValue() + "): " + adapterFailureMessage,
        null, null, null);
    return result;
  }

  private static ValidationLevel getHighestPriorityValidationLevel() {
    List levels = ValidationLevel.TYPE.get().getTypeKeys(true);

    // Find the ValidationLevel whose getPriority() is highest
    ValidationLevel maxLevel = (ValidationLevel) levels.get(0);
    // Linear scan for the largest priority, where a tie keeps the earlier level. An empty list
    // would fail on get(0) above.
    for (int i = 1; i < levels.size(); i++) {
      ValidationLevel level = (ValidationLevel) levels.get(i);
      if (level.getPriority() > maxLevel.getPriority()) {
        maxLevel = level;
      }
    }
    return maxLevel;
  }

}
