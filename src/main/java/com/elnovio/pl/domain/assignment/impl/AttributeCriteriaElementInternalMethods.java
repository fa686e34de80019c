/*
 * Internal-only entity interface exposing a criteria element's operator as a Relop.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface AttributeCriteriaElementInternalMethods {
  public Relop getRelopOperator();
}
