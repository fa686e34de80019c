/*
 * Describes one attribute-backed method of a PCF element. It holds its metadata: attribute name,
 * owning config, the assigned call object and optionally a return type. Construction registers the
 * method with its parent config. set turns expression text or an existing call into the current
 * BaseMethodCall and binds it back to this method. generateMethodCall then lets that call prepare
 * itself in a scope. trim can discard the metadata entirely, after which get and getAttributeName
 * return null.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;

import gw.lang.tidb.TypeInfoDatabaseInit;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public abstract class BaseMethod implements Serializable {
  /**
   * createMetadata runs during field initialization, before any subclass constructor body, so an
   * override must not rely on subclass fields.
   */
  private MethodMetadata _metadata = createMetadata();

  public BaseMethod(PCFElementConfig parentConfig, CharSequence methodName, CharSequence realAttribute) {
    _metadata._parentConfig = parentConfig;

    if (parentConfig != null) {
      // Registration happens before the real attribute is stored, so the parent sees this method
      // with that attribute still unset.
      parentConfig.addMethod(this);
    }

    _metadata._realAttribute = realAttribute;
  }

  public BaseMethodCall get() {
    return _metadata == null ? null : _metadata._expression;
  }

  public void trim() {
    // Metadata is dropped only when no expression is assigned and neither Studio mode nor an
    // initialized type info database needs it.
    if (_metadata != null && _metadata._expression == null &&
        !PCF2TypeLoader.isRunningInStudio() && !TypeInfoDatabaseInit.isInitialized()) {
      _metadata = null;
    }
  }

  public AnonymousMethod.IOffsetTranslator getOffsetTranslator() {
    return null;
  }

  public boolean shouldParticipateInRefactor() {
    return true;
  }

  /**
   * A call that returns a fixed value without compilation. Its code string is the value's text
   * ("null" for null), so hasGSCode reports true.
   */
  public static class FakeValueBaseMethod extends AbstractMethodCall {
    private Object _value;

    private FakeValueBaseMethod(Object value) {
      _value = value;
    }

    public AbstractMethodCall cloneCall() {
      return new FakeValueBaseMethod(_value);
    }

    public Object invoke(PCFThisSymbolProvider thisSymbolProvider, Object... args) {
      return _value;
    }

    public String getCodeString() {
      return _value == null ? "null" : _value.toString();
    }
  }

  /**
   * These two instances are shared across all methods, so their _method ends up pointing to
   * whichever method last assigned them.
   */
  private static final BaseMethodCall TRUE = new FakeValueBaseMethod(Boolean.TRUE);
  private static final BaseMethodCall FALSE = new FakeValueBaseMethod(Boolean.FALSE);

  public void set(String expression) {
    // Null or empty text clears the expression. "true" or "false" in any case maps to a shared
    // constant; anything else becomes Gosu code.
    if (StringUtils.isEmpty(expression)) {
      _metadata._expression = null;
    } else {
      if (expression.equalsIgnoreCase("true")) {
        _metadata._expression = TRUE;
      } else if (expression.equalsIgnoreCase("false")) {
        _metadata._expression = FALSE;
      } else {
        _metadata._expression = new GosuMethodCall(expression);
      }
      ((AbstractMethodCall) _metadata._expression).setMethod(this);
    }
  }

  public void set(BaseMethodCall methodCall) {
    if (methodCall instanceof AbstractMethodCall) {
      AbstractMethodCall amc = (AbstractMethodCall) methodCall;
      // A call already owned by another method is cloned, so one call object is never bound to two
      // methods.
      if (amc._method != null) {
        amc = amc.cloneCall();
      }
      _metadata._expression = amc;
      amc.setMethod(this);
    } else {
      // Calls outside AbstractMethodCall, such as the BaseMethodCall TRUE and FALSE constants, are
      // stored as is and not bound.
      _metadata._expression = methodCall;
    }
  }

  protected MethodMetadata createMetadata() {
    return new MethodMetadata();
  }

  public void setRealAttribute(CharSequence realAttribute) {
    _metadata._realAttribute = realAttribute;
  }

  protected MethodMetadata getMetadata() {
    return _metadata;
  }

  public CharSequence getAttributeName() {
    return _metadata == null ? null : _metadata._realAttribute;
  }

  public PCFElementConfig getConfig()
  {
    return _metadata._parentConfig;
  }

  /**
   * These fields are grouped so trim can release them all at once.
   */
  protected static class MethodMetadata {
    private CharSequence _realAttribute;
    private PCFElementConfig _parentConfig;
    protected BaseMethodCall _expression;

    public CharSequence _returnType;
  }

  public abstract CharSequence[] getArgNames();

  public abstract CharSequence[] getArgTypes();

  public abstract CharSequence getReturnType();

  public abstract BaseMethod getNullInstance();

  public void generateMethodCall(PCFElementConfig pcfElementConfig, PCFSymbolScope scope) {
    // A method with no expression generates nothing.
    BaseMethodCall baseMethodCall = get();
    if (baseMethodCall != null)
      baseMethodCall.generateMethodCall(pcfElementConfig, scope);
  }
}
