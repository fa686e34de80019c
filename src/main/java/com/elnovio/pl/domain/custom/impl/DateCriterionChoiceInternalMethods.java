/*
 * Extends the public date choice interface with internal-visibility helpers for ranges and type
 * keys, which DateCriterionChoiceImpl implements.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.DateCriterionChoicePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.DBDateRange;
import gw.entity.TypeKey;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DateCriterionChoiceInternalMethods extends DateCriterionChoicePublicMethods {
	/**
	 * Returns the range that the implementation's isSet and addToRestriction build on.
	 */
	public DBDateRange getDateRangeToSearch();

	public String getCodeForTypeKey(TypeKey typeKey);

	public String getNameForTypeKey(TypeKey typeKey);

	public String getCodeForFromList();

	public boolean isFromListSearch();

	public String getCodeForDateRange();

	public boolean isDateRangeSearch();

	public void setFromRange(DBDateRange dateRange);
}
