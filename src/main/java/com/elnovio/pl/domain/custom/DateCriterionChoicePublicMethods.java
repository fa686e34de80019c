package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.lang.PublishInGosu;

import typekey.DateRangeChoiceType;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface DateCriterionChoicePublicMethods extends SearchCriterionChoice {

	/**
	 * Return the name of the date options that should be displayed in the UI.
	 *
	 * @return the option names
	 */
	@Override
	public String[] getOptions() ;

	/**
	 * Computes the list of date range choices that should be presented to the
	 * user when a list of date ranges is used.
	 *
	 * @return dateRangeChoiceList
	 */
	public DateRangeChoiceType[] getDateRangeChoiceList();
}
