package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyNotInSetNode;

/**
 * The integrity checks that a table's entity and its subtypes declare for loading from a staging
 * table: typekey in-set and not-in-set checks and check builder classes.
 */
public class LoaderIntegrityChecks
{
  private final ValidateTypekeyInSetNode[] _validateTypekeyInSets;
  private final ValidateTypekeyNotInSetNode[] _validateTypekeyNotInSets;
  private final DBCheckBuilderNode[] _dbCheckBuilders;

  public LoaderIntegrityChecks( ValidateTypekeyInSetNode[] validateTypekeyInSets,
                                ValidateTypekeyNotInSetNode[] validateTypekeyNotInSets,
                                DBCheckBuilderNode[] dbCheckBuilders )
  {
    _validateTypekeyInSets = validateTypekeyInSets;
    _validateTypekeyNotInSets = validateTypekeyNotInSets;
    _dbCheckBuilders = dbCheckBuilders;
  }

  public ValidateTypekeyInSetNode[] getValidatetypekeyinsets()
  {
    return _validateTypekeyInSets;
  }

  public ValidateTypekeyNotInSetNode[] getValidatetypekeynotinsets()
  {
    return _validateTypekeyNotInSets;
  }

  public DBCheckBuilderNode[] getDbcheckbuilders()
  {
    return _dbCheckBuilders;
  }
}
