/*
 * Runs one schema-upgrade version check, but only when the upgrader's move from the current to the
 * target schema version passes shouldExecute. It logs the check and then hands off to the
 * subclass's verifyUpgradibilityCore. Helpers let subclasses record problems on the upgrader
 * context and probe tables for any matching row through the SQL instrumentor.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import typekey.SQLStatementType;

import java.util.List;

public abstract class AbstractVersionCheck
  extends AbstractVersionAction
  implements VersionCheck
{
  public AbstractVersionCheck(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }


  public void verifyUpgradibility(Upgrader upgrader)
  {
    // shouldExecute defaults to isApplicable, so a check set for (5, 0, 10) runs for a move from
    // (5, x, 10) to (5, y, 11) but is skipped from (5, x, 11) onward.
    if (!shouldExecute(upgrader, upgrader.getCurrentSchemaVersion(), upgrader.getTargetSchemaVersion()))
    {
      return;
    }
    PLLoggerCategory.SERVER_DATABASE.info("Applying version check '" + _name + "' for " + getVersionString());
    verifyUpgradibilityCore(upgrader);
  }

  protected abstract void verifyUpgradibilityCore(Upgrader upgrader);

  protected void verifyNonNullableExtensionFieldsHaveDefaults(Upgrader upgrader, IEntityTypeInternal eit)
  {
    List extensionProperties = getExtensionProperties(eit);
    for (Object extensionProperty : extensionProperties)
    {
      IEntityPropInfoInternal epi = (IEntityPropInfoInternal) extensionProperty;
      // Only required (non-nullable) extension columns are checked; a problem is added to the
      // context rather than thrown, so every offending field on the entity is reported in one
      // pass.
      if (!DBColumnMetadata.getColumn(epi).isNullOK())
      {
        if (epi.getDefaultValue() == null)
        {
          String message = "Cannot have a required extension field [" + epi.getName() + "] on entity [" + eit.getName() + "] without a default value";
          upgrader.getUpgraderContext().addVersionCheckProblem(message);
        }
      }
    }
  }

  public boolean rowFound(SQLInstrumentor sqlInstrumentor, String sql, String tableName)
  {
    // The caller's sql supplies everything after the select list (for example a FROM and WHERE
    // clause); a null result means no row matched.
    WrappedSQLStatement wrapper = new WrappedSQLStatement("SELECT " + getDBSupport().getSelectFirstRowPrefixToSelectList() + " 1 " + sql,
      _name, SQLStatementType.TC_SELECT, tableName);
    Integer result = sqlInstrumentor.selectInteger(wrapper);
    return result != null;
  }
}
