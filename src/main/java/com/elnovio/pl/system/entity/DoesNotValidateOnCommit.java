package com.elnovio.pl.system.entity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * An interface marking that the implementing bean need not be validated (default PA validation, native PA validation
 * or Gosu rules) before beginning the commit operation.
 *
 */
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface DoesNotValidateOnCommit {
}
