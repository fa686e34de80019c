/*
 * Stores the bean, property and optional effective date that every diff row shares, and returns
 * them through the DiffRow getters. Subclasses must supply the diff type and text.
 */
package com.elnovio.pl.system.bundle.diff;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.Date;

/**
 * An abstract superclass for diff rows.
 */
public abstract class AbstractDiffRow implements DiffRow {

  protected final KeyableBean _fromBean;

  protected final IEntityPropertyInfo _property;

  protected final Date _effDate;


  /**
   * ArgCheck rejects a null fromBean or property; effDate may be null.
   */
  protected AbstractDiffRow(KeyableBean fromBean, IEntityPropertyInfo property, Date effDate) {
    ArgCheck.nonNull(fromBean, "fromBean");
    ArgCheck.nonNull(property, "property");
    
    _fromBean = fromBean;
    _property = property;
    _effDate = effDate;
  }
  
  public KeyableBean getFromBean() {
    return _fromBean;
  }

  public IEntityPropertyInfo getProperty() {
    return _property;
  }

  public Date getEffectiveDate() {
    return _effDate;
  }

}
