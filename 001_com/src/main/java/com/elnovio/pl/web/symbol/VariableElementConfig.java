/*
 * Configures a page variable: its name, an optional explicit type, an optional initial value
 * expression and a recalculate-on-refresh flag. When no type is given, onPopulateTypes infers one
 * from the initial value, or uses the error type when there is none, then publishes the variable
 * in the child symbol table. Verification checks the name and that a type or an initial value
 * exists. addInitialValueExpressionAsMethod compiles a non-empty initial value into an anonymous
 * method. evaluateInitialValue calls that method, and evaluateInitialValueAndSetInVariable stores
 * its result in the matching variable; before that compile step, evaluation returns null and
 * storing does nothing.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class VariableElementConfig extends PCFElementConfig implements VariableTypeConfig {

  public VariableElementConfig cloneToNewConfig() {
    // Copies the name, initial value and refresh flag but not the compiled initial value method.
    VariableElementConfig config = new VariableElementConfig();
    config.setName(_name);
    config.setInitialValue(_initialValue);
    
    // An explicit type is copied by name so the copy parses its own reference; an inferred type is
    // left unset so the copy infers it again.
    if (_explicitType) {
      config.setType(getTypeReference().getName());
    }
    
    config.setRecalculateOnRefresh(_recalculateOnRefresh);
    
    return config;
  }
  
	public void setName(String name) {
		_name = CaseInsensitiveCharSequence.get(name);
	}
	
	public void setName( CaseInsensitiveCharSequence name ) {
	  _name = name;
	}

	public void setType(IType type) {

		// Wraps an already resolved type and marks it explicit, so verification no longer requires
		// an initialValue.
		_type = new LazyType(type);
		_explicitType = true;
	}

	public void setType(String type) {
		// A null string clears the type but still marks it explicit: onPopulateTypes then infers
		// the type, and verification accepts a missing initial value.
		_type = (type == null) ? null : PebblesIntrinsicTypeReference.create(type);
		_explicitType = true;
	}

	public void setInitialValue(String initialValue) {
		_initialValue = initialValue;
	}

	public void setRecalculateOnRefresh(boolean recalculateOnRefresh) {
		_recalculateOnRefresh = recalculateOnRefresh;
	}

	public CaseInsensitiveCharSequence getName() {
		return _name;
	}

	public String getInitialValue() {
		return _initialValue;
	}

	public boolean isRecalculateOnRefresh() {
		return _recalculateOnRefresh;
	}

	public LazyType getTypeReference() {
		return _type;
	}

	public boolean hasExplicitType() {
		return _explicitType;
	}

	public IType getType() {
		// Null-safe: returns null when no type is set, otherwise forces the lazy reference.
		return (_type == null) ? null : (IType) _type.get();
	}

	public void onPopulateTypes(StandardSymbolTable kidMap) {
		super.onPopulateTypes(kidMap);

		IType t;
		String initialValueExpr = getInitialValue();
		// Inference runs once, because the inferred LazyType is stored and later passes reuse it;
		// _explicitType stays false.
		if (_type == null) {
			// With an initial value, the expression is resolved against the child table; without
			// one, the error type is used, and verification then reports the missing type.
			t = (initialValueExpr != null) ? super.resolveType(kidMap, initialValueExpr, "initialValue") : TypeSystem.getErrorType();
			_type = new LazyType(t);
		}

		// Always true here, since the branch above fills a null _type.
		if (_type != null) {
			kidMap.putSymbol(GosuShop.createSymbol(getName(), (IType) _type.get(), (Object) null));
		}
	}

	protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
		super.onVerifyWithTypesPopulated(context);

		// ObjectUtils.toString turns a null name into an empty string, which the check rejects.
		if (!isValidVariableName(ObjectUtils.toString(getName())))
	    context.addError(this, "has an invalid \"name\" attribute \""
					+ getName() + "\": first character must be alphabetical and all others alphanumeric", null );
		if ((!_explicitType) && (getInitialValue() == null)) {
			context.addError(this, "must specify a type if initialValue is not specified", null);
		}
	}

	private static boolean isValidVariableName(String localValueName) {
		// Examples: abc1 passes; 1abc fails at the first character; a-b fails in the loop; _x and
		// $x pass as Java identifier characters.
		if (StringUtils.isEmpty(localValueName))
			return false;
		if (!Character.isJavaIdentifierStart(localValueName.charAt(0)))
			return false;
		for (int i = 1; i < localValueName.length(); i++) {
			if (!Character.isJavaIdentifierPart(localValueName.charAt(i))) {
				return false;
			}
		}
		// The comparison ignores case, so True, NULL and False are all rejected.
		if (localValueName.equalsIgnoreCase("null") || localValueName.equalsIgnoreCase("true") || localValueName.equalsIgnoreCase("false"))
			return false;
		return true;
	}

	public void addInitialValueExpressionAsMethod(PCFSymbolScope scope, PCFElementConfig parentConfig) {
		// Both null and empty text clear any earlier method, so repeated calls reflect the current
		// initial value.
		if (!StringUtils.isEmpty(getInitialValue())) {
			// Registers a parameterless method named initialValue in the given scope, typed by
			// this variable's type reference.
			_initialValueMethod = scope.addAnonymousMethod(this, "initialValue", false, getInitialValue(), new CharSequence[0], new CharSequence[0], false, getTypeReference());
		} else {
			_initialValueMethod = null;
		}
	}

	public void evaluateInitialValueAndSetInVariable(TopLevelPCFClassInfoProvider varProvider) {
		if (_initialValueMethod != null) {
			Object value = evaluateInitialValue(varProvider);
			// Requires the provider to return a variable for this plain-text name, or the setValue
			// call fails.
			varProvider.getVariable(getName().toString()).setValue(value);
		}
	}

	public Object evaluateInitialValue(TopLevelPCFClassInfoProvider varProvider) {
		if (_initialValueMethod != null) {
			return _initialValueMethod.handleCall(varProvider);
		} else {
			return null;
		}
	}

	private CaseInsensitiveCharSequence _name;
	private String _initialValue;
	/**
	 * Off unless set, both here and in clones.
	 */
	private boolean _recalculateOnRefresh = false;
	private LazyType _type;
	/**
	 * Set to true by either setType overload, even one given a null string; type inference never
	 * sets it.
	 */
	private boolean _explicitType;
	private AnonymousMethod _initialValueMethod;
}
