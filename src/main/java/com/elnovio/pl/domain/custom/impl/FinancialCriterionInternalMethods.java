/*
 * Exposes, at internal visibility, the range builder and the option setter that bundle transfer
 * uses to copy options without choosing one.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.FinancialCriterionPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.Range;
import gw.entity.IQueryColumn;

/**
 * Internal methods for the entity.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface FinancialCriterionInternalMethods extends FinancialCriterionPublicMethods {
	public Range<?> getRange(IQueryColumn queryColumn);
	public void setOptionsInternal(String[] options);
}
