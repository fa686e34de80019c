/*
 * Declares the two internal views of a custom data distribution request: columns in column order,
 * and results laid out as a row-by-column grid.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CustomDDColumn;
import entity.CustomDDResult;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CustomDataDistRequestInternalMethods {
  CustomDDColumn[] getCustomDDColumnsInColumnOrder();
  CustomDDResult[][] getCustomDDResultsRowsAndColumns();
}
