package com.elnovio.pl.domain.custom;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Provides additional method definitions for the entity.
 */
@EntityInterface( InterfaceVisibility.DOMAIN )
@PublishInGosu
public interface NameCriteriaPublicMethods extends Serializable {

	/**
	 * Return true if this name criteria has enough information to perform a
	 * search.
	 *
	 * @return isSet
	 */
	public boolean isSet() ;

}
