package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.Restriction;

import gw.api.database.DBDateRange;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;

import typekey.DateFieldsToSearchType;
import typekey.DateRangeChoiceType;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface DateCriteriaPublicMethods {

	/**
	 * Compute the date range to search.
	 *
	 * @return dateRangeToSearch
	 */
	public DBDateRange getDateRangeToSearch();

	/**
	 * Returns the list of date fields that can be searched on.
	 * 
	 * @return dateFieldToSearchList
	 */
	public DateFieldsToSearchType[] getDateFieldToSearchList();

	/**
	 * Computes the list of date range choices that should be presented to the
	 * user when a list of date ranges is used.
	 * 
	 * @return dateRangeChoiceList
	 */
	public DateRangeChoiceType[] getDateRangeChoiceList();

	/**
	 * Get the code from a TypeKey.
	 * 
	 * @param typeKey typeKey
	 * @return String representation of input value
	 */
	public String getCodeForTypeKey(TypeKey typeKey);

	/**
	 * Get the display name from a TypeKey.
	 * 
	 * @param typeKey typeKey
	 * @return String representation of input value
	 */
	public String getNameForTypeKey(TypeKey typeKey);

	/**
	 * Get the code for choosing a date range from a list.
	 * 
	 * @return code for date range lists
	 */
	public String getCodeForFromList();

	/**
	 * Return true if the choice category is a list.
	 * 
	 * @return true if searching on a list of date ranges
	 */
	public boolean isFromListSearch();

	/**
	 * Get the code for doing a search by date range.
	 * 
	 * @return code for date ranges
	 */
	public String getCodeForDateRange();

	/**
	 * Return true if the choice category is fully specified date range choice.
	 * 
	 * @return true if using an actual date range
	 */
	public boolean isDateRangeSearch();

	/**
	 * True only when a date field to search is chosen and the computed range is narrower than all
	 * time.
	 */
	public boolean isSet();

	/**
	 * Adds a range comparison on dateFieldToSearch to table. An all-time range adds nothing, so
	 * the query is not narrowed.
	 */
	public void addToRestriction(Restriction table, IEntityPropertyInfo dateFieldToSearch);

	/**
	 * Switches the criteria to an entered range taken from dateRange. An all-time range leaves the
	 * criteria unchanged.
	 */
	public void setFromRange(DBDateRange dateRange);
}
