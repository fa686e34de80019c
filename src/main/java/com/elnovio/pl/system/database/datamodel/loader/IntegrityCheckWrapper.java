/*
 * Holds a LoadIntegrityCheck entity together with the LoaderSQLIntegrityCheck it stands for, so
 * code that walks these wrappers can reach both. The pair is set once in the constructor and there
 * are no setters.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import entity.LoadIntegrityCheck;

public class IntegrityCheckWrapper
{
  private LoadIntegrityCheck _lic;
  private LoaderSQLIntegrityCheck _integrityCheck;

  public IntegrityCheckWrapper(LoadIntegrityCheck lic, LoaderSQLIntegrityCheck integrityCheck)
  {
    _lic = lic;
    _integrityCheck = integrityCheck;
  }

  public LoadIntegrityCheck getLoadIntegrityCheck()
  {
    return _lic;
  }

  public LoaderSQLIntegrityCheck getIntegrityCheck()
  {
    return _integrityCheck;
  }

}
