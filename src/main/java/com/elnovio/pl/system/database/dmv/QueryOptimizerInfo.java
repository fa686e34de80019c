/*
 * Read-only holder for one query optimizer counter: its name, how often it occurred, and its value
 * as a BigDecimal, all set once in the constructor.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;

public class QueryOptimizerInfo {
	public QueryOptimizerInfo(String counter, Long occurrence, BigDecimal value) {
		this._counter = counter;
		this._occurrence = occurrence;
		this._value = value;
	}

	public String getCounter() {
		return this._counter;
	}

	public Long getOccurrence() {
		return this._occurrence;
	}

	public BigDecimal getValue() {
		return this._value;
	}

	private String _counter;
	private Long _occurrence;
	private BigDecimal _value;
  
}
