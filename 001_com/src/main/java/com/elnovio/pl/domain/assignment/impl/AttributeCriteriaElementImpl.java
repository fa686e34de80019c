/*
 * Turns the operator code stored on a criteria element back into the Relop used for comparisons,
 * falling back to equality.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.assignment.gen.AttributeCriteriaElementStub;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;

public class AttributeCriteriaElementImpl extends AttributeCriteriaElementStub implements AttributeCriteriaElement {

  /**
   * This method takes the higher level RelationalOperator objects and converts them into
   * the lower level Relop objects
   * @return A Relop object corresponding to the operation
   */
  public Relop getRelopOperator() {
    // A null operator means equality, e.g. for an element added through addUserAttribute or
    // addUserAttributeState, which pass no operator.
    if (getOperator() == null) return Relop.EQ_RELOP;
    if (getOperator().equals(RelationalOperator.E.getCode())) return Relop.EQ_RELOP;
    if (getOperator().equals(RelationalOperator.GT.getCode())) return Relop.GT_RELOP;
    if (getOperator().equals(RelationalOperator.GE.getCode())) return Relop.GE_RELOP;
    if (getOperator().equals(RelationalOperator.LT.getCode())) return Relop.LT_RELOP;
    if (getOperator().equals(RelationalOperator.LE.getCode())) return Relop.LE_RELOP;
    // An unrecognised code does not fail: a warning is logged under the
    // AttributeBasedAssignmentCriteria logger and equality is used.
    LoggerFactory.getInstance().getLogger(AttributeBasedAssignmentCriteria.class).warn("Cannot find a match for relational operator with value [" + getOperator() + "].  Returning equals operator");
    return Relop.EQ_RELOP;
  }

}
