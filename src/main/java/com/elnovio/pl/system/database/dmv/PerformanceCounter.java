/*
 * Read-only record of one performance counter row: object, counter and instance names with
 * surrounding whitespace trimmed, plus the counter's value and type.
 */
package com.elnovio.pl.system.database.dmv;

public class PerformanceCounter {
	public PerformanceCounter(String objectName, String counterName,
			String instanceName, Long counterValue, Integer counterType) {
		this._objectName = objectName.trim();
		this._counterName = counterName.trim();
		this._instanceName = instanceName.trim();
		// The Long argument is unboxed into a primitive field here, so getCounterValue returns a
		// plain long.
		this._counterValue = counterValue;
		this._counterType = counterType;
	}
	
	public String getObjectName() {
		return _objectName;
	}

	public String getCounterName() {
		return _counterName;
	}

	public String getInstanceName() {
		return _instanceName;
	}

	public long getCounterValue() {
		return _counterValue;
	}
	
	public int getCounterType() {
		return _counterType;
	}
	
	private String _objectName;
	private String _counterName;
	private String _instanceName;
	private long _counterValue;
	private int _counterType;

}
