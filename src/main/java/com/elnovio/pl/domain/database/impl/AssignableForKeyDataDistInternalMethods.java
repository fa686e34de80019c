package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.AssignableForKeySizeCntDD;

/**
 * This interface allows for classes outside the AssignableForKeyDataDistImpl class to
 * access internal methods.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface AssignableForKeyDataDistInternalMethods {

	/**
	 * Retrieves an array of <code>AssignableForKeySizeCntDD</code> objects from this
	 * <code>AssignableForKeyDataDist</code> sorted by count in descending order.
     */
    public AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDsByCountDesc();
  
}
