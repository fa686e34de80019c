/*
 * Runtime holder for a page variable whose value is versioned so edits can be undone. While the
 * element is entered, it listens to its location's edit lifecycle. startEditing pushes a version
 * and remembers its number, afterCommit commits, and afterCancel rolls back to the remembered
 * version. setValue passes each value through the parent location's edit controller, which either
 * loads it from the bundle or adds it to the bundle.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.EditLifecycleListener;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.util.StringUtil;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IType;

public class VariableElement extends PCFElement implements EditLifecycleListener {

	public VariableElement(VariableElementConfig config) {
		super(config);
		_value = new VersionedValue();
		// -1 marks that no edit has started, so a cancel before any startEditing rolls nothing
		// back.
		_editVersion = -1;
	}

	protected void onEnter() {
		super.onEnter();
		Location location = getLocation();
		if (location != null) {
			// The listener is registered only while entered and is removed in onLeave, so a left
			// element gets no edit callbacks.
			location.addEditLifecycleListener(this);
		}
	}

	protected void onLeave() {
		super.onLeave();
		Location location = getLocation();
		if (location != null) {
			location.removeEditLifecycleListener(this);
		}
	}
	
	public void setValue(Object newValue) {
		setValue(newValue, false);
	}
	
	public void setValue(Object newValue, boolean reloadFromDB) {
		// Uses the parent's location and so requires a parent; without a location the value is
		// stored unchanged.
		Location location = getParent().getLocation();
		if (location != null) {
  		// reloadFromDB true loads the value from the bundle; false adds it to the bundle.
  		newValue = reloadFromDB ? location.getEditController().newLoadBeanFromBundle(newValue) : location.getEditController().newAddBeanToBundle(newValue);
    }
		_value.setValue(newValue);
	}
	public final Object getValue() {
		return _value.getValue();
	}

	public void startEditing() {
		_editVersion = _value.pushVersion();
	}
	
	public void beforeCommit() {
	}

	public void afterCommit() {
		_value.commit();
	}

	public void beforeCancel() {
	}

	public void afterCancel() {
		if (_editVersion != -1) {
			_value.rollbackVersion(_editVersion);
		}
	}

	public void refreshValue() {
	}

	public String getName() {
		// Converts the case-insensitive name to a String, yielding null when no name is set.
		return StringUtil.asStringOrNull(getVariableConfig().getName());
	}

	public IType getType() {
		return getVariableConfig().getType();
	}

	private VariableElementConfig getVariableConfig() {
		return (VariableElementConfig) getCompiledElement();
	}
	
	public CaseInsensitiveCharSequence getCaseInsensitiveName() {
		return getVariableConfig().getName();
	}

	private VersionedValue _value;
	private int _editVersion;
}
