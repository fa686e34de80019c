/*
 * Declares the two sorted views of an array data distribution's size/count pairs, marked by the
 * annotation as an internal entity interface.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ArraySizeCntDD;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ArrayDataDistInternalMethods {
	ArraySizeCntDD[] getPairsSortedBySizeAscending();
	ArraySizeCntDD[] getPairsSortedByCountDescending();
}
