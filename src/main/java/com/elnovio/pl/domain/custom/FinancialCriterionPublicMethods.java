package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.service.search.SearchCriterionChoice;

import gw.lang.PublishInGosu;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface FinancialCriterionPublicMethods extends SearchCriterionChoice {

	/**
	 * Return the name of the financial options that should be displayed in the UI.
	 *
	 * @return the option names
	 */
	@Override
	public String[] getOptions() ;

	/**
	 * True when at least one amount bound is given and either an option is chosen or no options
	 * exist.
	 */
	@Override
	public boolean isSet() ;

}
