package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

import java.util.Date;

/**
 * Convenience base class for implementations of DiffRow. Contains a reference
 * to the first Bean (_fromBean) and Property (_property)
 * 
 */
public abstract class AbstractDiffRow implements DiffRow {
  /****** DATA MEMBERS ******/
  protected final KeyableBean _fromBean;
  /**
   * These fields are protected so subclasses can read them directly when building their text.
   */
  protected final IEntityPropertyInfo _property;
  protected final Date _effDate;

  /****** CONSTRUCTION ******/
  protected AbstractDiffRow(KeyableBean fromBean, IEntityPropertyInfo property, Date effDate) {
    // fromBean and property must be non-null. effDate is not checked, so getEffectiveDate may
    // return null.
    ArgCheck.nonNull(fromBean, "fromBean");
    ArgCheck.nonNull(property, "property");
    _fromBean = fromBean;
    _property = property;
    _effDate = effDate;
  }
  /****** PUBLIC INSTANCE METHODS ******/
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
