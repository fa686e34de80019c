/*
 * Adds behaviour to a script parameter entity. New parameters default to the decimal type, the
 * accessor name for the stored value is derived from the type code, the description is looked up
 * by parameter name, and each insert or update is logged at info level under the CONFIG category.
 */
package com.elnovio.pl.domain.scriptparameter.impl;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.ScriptParameter;

import typekey.ScriptParameterType;

/**
 * Handles ScriptParameter bean logic.
 *
 */
public class ScriptParameterImpl extends AbstractEditableRetireableBeanProxy implements UpdateCallback, InsertCallback, ScriptParameterInternalMethods {

  public ScriptParameterImpl(ScriptParameter owner) {
    super(owner);
  }

  @Override
  protected ScriptParameter getOwner() {
    return (ScriptParameter) super.getOwner();
  }

  /**
   * {@inheritDoc}
   */
  public void initNew() {
    // The type is set before super.initNew(), so it is already present while the superclass
    // initializes.
    getOwner().setParameterType(ScriptParameterType.TC_DECIMAL.get());
    super.initNew();
  }

  /**
   * {@inheritDoc}
   */
  public String getAccessorName() {
    final String paramTypeCode = getOwner().getParameterType().getCode();
    // For example, a code of "boolean" yields "booleanValue", while "group" or "user" are returned
    // unchanged.
    if ("group".equals(getOwner().getParameterType().getCode()) || "user".equals(paramTypeCode)) {
      return paramTypeCode;
    } else {
      //group and user types don't match property names for parameter types
      return paramTypeCode + "Value";
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getDescription() {
    return ScriptParameterPack.getDescription(getOwner().getParameterName());
  }

  @Override
  public void beforeUpdate() {
    PLLoggerCategory.CONFIG.info("Script parameter " + getOwner().getParameterName() + " value changed.");
  }

  @Override
  public void beforeInsert() {
    PLLoggerCategory.CONFIG.info("Script parameter " + getOwner().getParameterName() + " value added.");
  }

}
