/*
 * Configures a Require element, which declares a named, explicitly typed symbol without an initial
 * value. During type population it adds that name and resolved type to the child symbol table, or
 * records a precompile error when no type was given. Verification reports an error on the parent
 * unless the parent is a section widget config that itself has no parent.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

public class RequireElementConfig extends PCFElementConfig implements VariableTypeConfig {

	public RequireElementConfig() {
		// Runtime instances built from this config are RequireElement objects.
		setElementClass(RequireElement.class);
	}

	public void setName(String name) {
		_name = CaseInsensitiveCharSequence.get(name);
	}

	public void setType(String type) {
		_type = PebblesIntrinsicTypeReference.create(type);
	}

	public void setIntrinsicType(LazyType typeReference) {
		_type = typeReference;
	}

	public void addInitialValueExpressionAsMethod(PCFSymbolScope scope, PCFElementConfig parentConfig) {
		// The require element has no initialValue
	}

	public CaseInsensitiveCharSequence getName() {
		return _name;
	}

	public LazyType getTypeReference() {
		return _type;
	}

	public boolean hasExplicitType() {
		// The require element must always have an explicit type
		return true;
	}

	public void onPopulateTypes(StandardSymbolTable kidMap) {
		super.onPopulateTypes(kidMap);
		// A null type means neither setType nor setIntrinsicType was called.
		if (_type != null) {
			_type.getName();
			IType actualType = (IType) getTypeReference().get();
			// The symbol carries only a name and type, with a null value.
			kidMap.putSymbol(GosuShop.createSymbol(getName(), actualType, (Object) null));
		} else {
			addPrecompileError("Require element " + getName() + " must specify a type.", null);
		}
	}

	protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
		super.onVerifyWithTypesPopulated(context);
		// Example: a Require directly under a top-level section passes; under a section that has
		// its own parent, or under any non-section element, it fails.
		if ((!(this.getParent() instanceof SectionWidgetConfig)) || this.getParent().getParent() != null) {
			PCFElementConfig parent = this.getParent();
			assert parent != null : "The Require element must be being misused strangely for this to happen";
			context.addError(parent, "is not allowed to have child Require elements when inlined within other elements", null);
		}
	}

	private CaseInsensitiveCharSequence _name;
	private LazyType _type;
}
