/*
 * Runs a ValidationMethod on a bean and returns the ValidationResult that the method left on that
 * bean. Before the run it refreshes the bean's bundle, unless the current thread has opted out. It
 * also clears any stored result and marks the thread as running validation while the method runs.
 * A PluginException becomes a result holding one rejection at the highest-priority level. init
 * registers an instance with PLDependencies.
 */
package com.elnovio.pl.system.validation;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Validatable;

import gw.api.validation.ValidationResult;

import java.util.List;

import typekey.ValidationLevel;

/**
 * Runs validation methods against beans and collects their validation results.
 */
public class ValidationManagerImpl implements ValidationManager {
  /**
   * A null value means refresh; TRUE, set by setIgnoreBundleRefreshForThread, stays on this thread
   * until clearIgnoreBundleRefreshForThread resets it to null.
   */
  private static final ThreadLocal<Boolean> _ignoreRefresh = new ThreadLocal<Boolean>();
  private static final ThreadLocal<Boolean> _runningValidation = new ThreadLocal<Boolean>() {
    // Starting at FALSE means isRunningValidation never unboxes a null on a thread that has not
    // run validation.
    protected Boolean initialValue() {
      return Boolean.FALSE;
    }
  };

  public static void init() {
    PLDependencies.setValidationManager(new ValidationManagerImpl());
  }

  public static void setIgnoreBundleRefreshForThread() {
    _ignoreRefresh.set( Boolean.TRUE );
  }

  public static void clearIgnoreBundleRefreshForThread() {
    _ignoreRefresh.set( null );
  }

  /**
   * Indicates whether the current thread is in the middle of running a validation method
   */
  public static boolean isRunningValidation() {
    return _runningValidation.get();
  }

  private static void setRunningValidation( boolean flag ) {
    _runningValidation.set( flag );
  }

  public <T extends Validatable> ValidationResult validateBean(T beanToValidate, ValidationMethod<? super T> method) {
    ValidationResult result;
    try {
      if (_ignoreRefresh.get() == null) {
        EntityBundleImpl bundle = (EntityBundleImpl) beanToValidate.getBundle();
        bundle.refresh();
      }

      // Clear any old validation data before we validate
      InternalMethods.asValidatableInternal( beanToValidate ).setValidationResult( null );

      setRunningValidation( true );
      try {
        method.invoke( beanToValidate );
      }
      finally {
        // The finally block clears the flag even when the method throws.
        setRunningValidation( false );
      }

      result = ((Validatable) beanToValidate).getValidationResult();
      // A method that stored nothing has found no issues, so an empty result is returned instead
      // of null.
      if (result == null) {
        result = new ValidationResult();
      }
    }
    catch (PluginException e) {
      result = createAdapterFailedValidationResult( beanToValidate, e.getMessage() );
    }
    return result;
  }



  //////////////////////////////////////////////////////////
  ///////    Static Convenience Methods      ///////////////
  //////////////////////////////////////////////////////////

  static ValidationResult createAdapterFailedValidationResult( Validatable bean, String adapterFailureMessage ) {
    ValidationResult result = new ValidationResult();
    // For example, a Policy with ID 42 and the message "timeout" gives the reason "The validation
    // plugin failed attempting to validate Policy (ID=42): timeout".
    result.reject( ((KeyableBean) bean).getID(), null, null, getHighestPriorityValidationLevel(),
            "The validation plugin failed attempting to validate " + bean.getIntrinsicType().getRelativeName()
            + " (ID=" + ((KeyableBean) bean).getID().getValue() + "): " + adapterFailureMessage,
            null, null, null );
    return result;
  }

  private static ValidationLevel getHighestPriorityValidationLevel() {
    // The list must hold at least one key, since the first one seeds the maximum.
    List levels = ValidationLevel.TYPE.get().getTypeKeys( true );
    ValidationLevel maxLevel = (ValidationLevel) levels.get( 0 );
    for (int i = 1; i < levels.size(); i++) {
      ValidationLevel level = (ValidationLevel) levels.get( i );
      // A strict comparison keeps the earliest level when two levels share the top priority.
      if (level.getPriority() > maxLevel.getPriority()) {
        maxLevel = level;
      }
    }

    return maxLevel;
  }
}
