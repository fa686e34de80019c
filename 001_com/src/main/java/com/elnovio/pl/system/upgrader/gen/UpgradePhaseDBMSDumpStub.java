/*
 * Implements the DBMS-dump record of an upgrade phase on the keyable bean proxy. Its text contents
 * column and its link to the owning phase go through descriptors from UpgradePhaseDBMSDumpStubI.
 * The timing fields are forwarded to a TimedUpgraderObjectImpl that is created lazily, in the same
 * way as in UpgradeInstanceStub.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration", "deprecation"})
abstract public class UpgradePhaseDBMSDumpStub extends AbstractKeyableBeanProxy implements UpgradePhaseDBMSDumpStubI {

	private TimedUpgraderObject _timedUpgraderObject;

	public TimedUpgraderObject getTimedUpgraderObjectDelegate() {
		if (_timedUpgraderObject == null) {
			_timedUpgraderObject = new TimedUpgraderObjectImpl(this);
		}
		return _timedUpgraderObject;
	}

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

	public String getContents() {
		return (String) getFieldValueForCodegen(CONTENTS_PROP.get());
	}
	public void setContents(String value) {
		setFieldValueForCodegen(CONTENTS_PROP.get(), value);
	}








	//  -------------- 'Link' Field Getters & Setters ------------------------------------

	public Key getUpgradePhaseID() {
		// The ID and bean accessors use the same UPGRADEPHASE_PROP descriptor: without the extra
		// true flag the stored value is returned as a Key, and with it as an UpgradePhase, as the
		// casts show.
		return (Key) getFieldValue(UPGRADEPHASE_PROP.get());
	}
	public void setUpgradePhaseID(Key value) {
		setFieldValue(UPGRADEPHASE_PROP.get(), value);
	}

	public UpgradePhase getUpgradePhase() {
		return (UpgradePhase) getFieldValue(UPGRADEPHASE_PROP.get(), true);
	}
	public void setUpgradePhase(UpgradePhase value) {
		// This setter and setUpgradePhaseID write the same link property, so either one changes
		// which phase this dump belongs to.
		setFieldValue(UPGRADEPHASE_PROP.get(), value, true);
	}
}
