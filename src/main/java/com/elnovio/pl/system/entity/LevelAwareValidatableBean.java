package com.elnovio.pl.system.entity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import typekey.ValidationLevel;

/**
 * The LevelAwareValidatableBean interface defines two methods for querying the ValidationLevel settings 
 * for the bean.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface LevelAwareValidatableBean {

  ValidationLevel getValidationLevel();

  ValidationLevel getDefaultValidationLevel();
}
