/*
 * Implements the upgrade-instance bean on top of the keyable bean proxy. The six version columns
 * and six child collections are read and written through property descriptors declared on
 * UpgradeInstanceStubI. Start time, end time and execution duration are forwarded to a
 * TimedUpgraderObjectImpl bound to this bean, created on the first timing call and reused after
 * that. Removing a child by key first loads it from the bean's bundle and then takes the same path
 * as removing it by element.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeRowCount;
import com.elnovio.pl.system.upgrader.UpgradeStep;
import com.elnovio.pl.system.upgrader.UpgradeTableRegistry;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

/**
 * Declared abstract, so only a subclass can be instantiated; the annotation silences
 * unused-declaration and deprecation warnings for the accessors below.
 */
@SuppressWarnings({"UnusedDeclaration", "deprecation"})
abstract public class UpgradeInstanceStub extends AbstractKeyableBeanProxy implements UpgradeInstanceStubI {

	// Set only by getTimedUpgraderObjectDelegate and not reassigned afterwards; read it only
	// through that method, because it stays null until the first timing call.
	private TimedUpgraderObject _timedUpgraderObject;

	public TimedUpgraderObject getTimedUpgraderObjectDelegate() {
		// On the first call the delegate is built with this bean as its constructor argument;
		// later calls return that same instance.
		if (_timedUpgraderObject == null) {
			_timedUpgraderObject = new TimedUpgraderObjectImpl(this);
		}
		return _timedUpgraderObject;
	}

	// Each timing accessor forwards unchanged to the delegate, so ENDTIME_PROP, EXECDURATION_PROP
	// and STARTTIME_PROP are not read in this class, and the timing behaviour lives in
	// TimedUpgraderObjectImpl rather than in these methods.
	@Override
	public Date getEndTime() {
		return getTimedUpgraderObjectDelegate().getEndTime();
	}

	@Override
	public Integer getExecDuration() {
		return getTimedUpgraderObjectDelegate().getExecDuration();
	}

	@Override
	public Date getStartTime() {
		return getTimedUpgraderObjectDelegate().getStartTime();
	}

	@Override
	public void setEndTime(Date value) {
		getTimedUpgraderObjectDelegate().setEndTime(value);
	}

	@Override
	public void setExecDuration(Integer value) {
		getTimedUpgraderObjectDelegate().setExecDuration(value);
	}

	@Override
	public void setStartTime(Date value) {
		getTimedUpgraderObjectDelegate().setStartTime(value);
	}




	//  -------------- 'Column' Fields ---------------------------------------------------

	public Integer getSourceMajorVersion() {
		// Column getters cast the raw stored value to Integer; a null value comes back as null,
		// and a value of another type would throw ClassCastException here.
		return (Integer) getFieldValueForCodegen(SOURCEMAJORVERSION_PROP.get());
	}
	public void setSourceMajorVersion(Integer value) {
		// Setters store the value, including null, under the descriptor for that column; the
		// source and target versions each use three separate columns: major, minor and platform.
		setFieldValueForCodegen(SOURCEMAJORVERSION_PROP.get(), value);
	}




	public Integer getSourceMinorVersion() {
		return (Integer) getFieldValueForCodegen(SOURCEMINORVERSION_PROP.get());
	}
	public void setSourceMinorVersion(Integer value) {
		setFieldValueForCodegen(SOURCEMINORVERSION_PROP.get(), value);
	}




	public Integer getSourcePlatformVersion() {
		return (Integer) getFieldValueForCodegen(SOURCEPLATFORMVERSION_PROP.get());
	}
	public void setSourcePlatformVersion(Integer value) {
		setFieldValueForCodegen(SOURCEPLATFORMVERSION_PROP.get(), value);
	}




	public Integer getTargetMajorVersion() {
		return (Integer) getFieldValueForCodegen(TARGETMAJORVERSION_PROP.get());
	}
	public void setTargetMajorVersion(Integer value) {
		setFieldValueForCodegen(TARGETMAJORVERSION_PROP.get(), value);
	}




	public Integer getTargetMinorVersion() {
		return (Integer) getFieldValueForCodegen(TARGETMINORVERSION_PROP.get());
	}
	public void setTargetMinorVersion(Integer value) {
		setFieldValueForCodegen(TARGETMINORVERSION_PROP.get(), value);
	}




	public Integer getTargetPlatformVersion() {
		return (Integer) getFieldValueForCodegen(TARGETPLATFORMVERSION_PROP.get());
	}
	public void setTargetPlatformVersion(Integer value) {
		setFieldValueForCodegen(TARGETPLATFORMVERSION_PROP.get(), value);
	}








	//  -------------- Array Fields ------------------------------------------------------

	public UpgradeDBParameterSet[] getUpgradeDBParameterSets() {
        // Returns whatever the bean holds for the array property, cast to UpgradeDBParameterSet[];
        // a stored array of another runtime type would throw ClassCastException.
        return (UpgradeDBParameterSet[])(UpgradeDBParameterSet[])getFieldValue(UPGRADEDBPARAMETERSETS_PROP.get());
	}
	public void addToUpgradeDBParameterSets(UpgradeDBParameterSet elem) {
		addArrayElement(UPGRADEDBPARAMETERSETS_PROP.get(), elem);
	}
	public void removeFromUpgradeDBParameterSets(Key elemID) {
		// The key is resolved through the bean's bundle and the loaded bean is then removed, so
		// both overloads end in the same removeArrayElement call.
		removeArrayElement(UPGRADEDBPARAMETERSETS_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradeDBParameterSets(UpgradeDBParameterSet elem) {
		removeArrayElement(UPGRADEDBPARAMETERSETS_PROP.get(), elem);
	}

	public UpgradeDBStorageSet[] getUpgradeDBStorageSets() {
        return (UpgradeDBStorageSet[])(UpgradeDBStorageSet[])getFieldValue(UPGRADEDBSTORAGESETS_PROP.get());
	}
	public void addToUpgradeDBStorageSets(UpgradeDBStorageSet elem) {
		addArrayElement(UPGRADEDBSTORAGESETS_PROP.get(), elem);
	}
	public void removeFromUpgradeDBStorageSets(Key elemID) {
		removeArrayElement(UPGRADEDBSTORAGESETS_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradeDBStorageSets(UpgradeDBStorageSet elem) {
		removeArrayElement(UPGRADEDBSTORAGESETS_PROP.get(), elem);
	}

	public UpgradePhase[] getUpgradePhases() {
        return (UpgradePhase[])(UpgradePhase[])getFieldValue(UPGRADEPHASES_PROP.get());
	}
	public void addToUpgradePhases(UpgradePhase elem) {
		addArrayElement(UPGRADEPHASES_PROP.get(), elem);
	}
	public void removeFromUpgradePhases(Key elemID) {
		removeArrayElement(UPGRADEPHASES_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradePhases(UpgradePhase elem) {
		removeArrayElement(UPGRADEPHASES_PROP.get(), elem);
	}

	public UpgradeRowCount[] getUpgradeRowCounts() {
        return (UpgradeRowCount[])(UpgradeRowCount[])getFieldValue(UPGRADEROWCOUNTS_PROP.get());
	}
	public void addToUpgradeRowCounts(UpgradeRowCount elem) {
		addArrayElement(UPGRADEROWCOUNTS_PROP.get(), elem);
	}
	public void removeFromUpgradeRowCounts(Key elemID) {
		removeArrayElement(UPGRADEROWCOUNTS_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradeRowCounts(UpgradeRowCount elem) {
		removeArrayElement(UPGRADEROWCOUNTS_PROP.get(), elem);
	}

	public UpgradeStep[] getUpgradeSteps() {
        return (UpgradeStep[])(UpgradeStep[])getFieldValue(UPGRADESTEPS_PROP.get());
	}
	public void addToUpgradeSteps(UpgradeStep elem) {
		addArrayElement(UPGRADESTEPS_PROP.get(), elem);
	}
	public void removeFromUpgradeSteps(Key elemID) {
		removeArrayElement(UPGRADESTEPS_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradeSteps(UpgradeStep elem) {
		removeArrayElement(UPGRADESTEPS_PROP.get(), elem);
	}

	// Every collection follows the same shape: get, add, remove by key and remove by element, each
	// bound to its own descriptor. Adding a collection means adding a descriptor in
	// UpgradeInstanceStubI and a matching block here.
	public UpgradeTableRegistry[] getUpgradeTableRegistries() {
        return (UpgradeTableRegistry[])(UpgradeTableRegistry[])getFieldValue(UPGRADETABLEREGISTRIES_PROP.get());
	}
	public void addToUpgradeTableRegistries(UpgradeTableRegistry elem) {
		addArrayElement(UPGRADETABLEREGISTRIES_PROP.get(), elem);
	}
	public void removeFromUpgradeTableRegistries(Key elemID) {
		removeArrayElement(UPGRADETABLEREGISTRIES_PROP.get(), getBundle().loadBean(elemID));
	}
	public void removeFromUpgradeTableRegistries(UpgradeTableRegistry elem) {
		removeArrayElement(UPGRADETABLEREGISTRIES_PROP.get(), elem);
	}
}
