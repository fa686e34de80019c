/*
 * Turns the operator code stored on a criteria element into a Relop for comparing attribute
 * values. Each known RelationalOperator code maps to its Relop; for example, a stored GE code
 * gives GE_RELOP.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;

import entity.AttributeBasedAssignmentCriteria;
import entity.AttributeCriteriaElement;

import org.slf4j.LoggerFactory;

public class AttributeCriteriaElementImpl extends AbstractVersionableBeanProxy
  implements AttributeCriteriaElementInternalMethods
{
  public AttributeCriteriaElementImpl(AttributeCriteriaElement owner)
  {
    super(owner);
  }

  protected AttributeCriteriaElement getOwner()
  {
    return (AttributeCriteriaElement) super.getOwner();
  }

  public Relop getRelopOperator() {
    if (getOwner().getOperator() == null) {
      // A missing operator means equality.
      return Relop.EQ_RELOP;
    } else if (getOwner().getOperator().equals(RelationalOperator.E.getCode())) {
      return Relop.EQ_RELOP;
    } else if (getOwner().getOperator().equals(RelationalOperator.GT.getCode())) {
      return Relop.GT_RELOP;
    } else if (getOwner().getOperator().equals(RelationalOperator.GE.getCode())) {
      return Relop.GE_RELOP;
    } else if (getOwner().getOperator().equals(RelationalOperator.LT.getCode())) {
      return Relop.LT_RELOP;
    } else if (getOwner().getOperator().equals(RelationalOperator.LE.getCode())) {
      return Relop.LE_RELOP;
    } else {
      // An unknown code is logged as a warning under the AttributeBasedAssignmentCriteria logger
      // and falls through to the equals result below.
      LoggerFactory.getLogger(AttributeBasedAssignmentCriteria.class).warn(
        "Cannot find a match for relational operator with value [" + getOwner().getOperator() + "].  Returning equals " +
          "operator");
    }
    return Relop.EQ_RELOP;
  }
}
