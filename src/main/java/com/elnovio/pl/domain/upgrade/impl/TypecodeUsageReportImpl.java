/*
 * Keeps the fixed flag only in this object's field, which starts false; the owning report passed
 * in is neither stored nor updated.
 */
package com.elnovio.pl.domain.upgrade.impl;

import com.elnovio.pl.domain.upgrade.TypecodeUsageReportPublicMethods;

import entity.TypecodeUsageReport;

public class TypecodeUsageReportImpl implements TypecodeUsageReportPublicMethods
{
  private boolean _fixed;

  public TypecodeUsageReportImpl(TypecodeUsageReport owner)
  {
  }

  @Override
  public boolean isFixed()
  {
    return _fixed;
  }

  @Override
  public void setFixed(boolean fixed)
  {
    _fixed = fixed;
  }

}
