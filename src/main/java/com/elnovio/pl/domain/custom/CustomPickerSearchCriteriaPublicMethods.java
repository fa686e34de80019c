package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CustomPickerSearchResult;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface CustomPickerSearchCriteriaPublicMethods extends Serializable {

	/**
	 * There are no parameters, because none of the properties of this entity are
	 * used by the search.
	 *
	 * @return result of current search
	 */
	public CustomPickerSearchResult createSearchResult();

}
