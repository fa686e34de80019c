package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.dependency.ServerDependencies;
import typekey.SQLStatementType;

import gw.api.system.PLConfigParameters;

public abstract class AbstractVersionTrigger
  extends AbstractVersionAction
  implements VersionTrigger
{
  protected AbstractVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * Do nothing unless a trigger needs to do special work before schema inspection is run.
   *
   * @param upgrader the upgrader running this trigger
   */
  @Override
  public void beforeSchemaInspection(Upgrader upgrader)
  {
  }

  /**
   * Do nothing unless a trigger needs to do special work before the upgrade is run.
   *
   * @param upgrader the upgrader running this trigger
   */
  @Override
  public void beforeUpgrade(Upgrader upgrader)
  {
  }

  /**
   * Do nothing unless a trigger needs to do special work after the upgrade is run.
   *
   * @param upgrader the upgrader running this trigger
   */
  @Override
  public void afterUpgrade(Upgrader upgrader)
  {
  }

  @Override
  public String getDatabaseDisplayName()
  {
    // For example "FooTrigger - <description>".
    return getName() + " - " + getDescription();
  }

  @Override
  public boolean executeAsAStep(Upgrader upgrader)
  {
    // By default a trigger is not run as a separate upgrade step.
    return false;
  }

  @Override
  public String getPreupgradeTableName()
  {
    // An empty string means no pre- or post-upgrade object is named; subclasses that touch such
    // objects override these.
    return "";
  }

  @Override
  public String getPreupgradeColumnName()
  {
    return "";
  }

  @Override
  public String getPreupgradeObjectName()
  {
    return "";
  }

  @Override
  public String getPostupgradeTableName()
  {
    return "";
  }

  @Override
  public String getPostupgradeColumnName()
  {
    return "";
  }

  @Override
  public String getPostupgradeObjectName()
  {
    return "";
  }

  protected Integer selectInteger(Upgrader upgrader, String sql, String tableName)
  {
    // The statement is labelled with the trigger's description, not its class name, for
    // instrumentation.
    WrappedSQLStatement wrapper = new WrappedSQLStatement(sql, getDescription(), SQLStatementType.TC_SELECT, tableName);
    return upgrader.getUpgraderContext().getInstrumentation().selectInteger(wrapper);
  }

  public boolean rowFound(SQLInstrumentor sqlInstrumentor, String sql, String tableName)
  {
    // Same probe as the version check's: sql starts at the FROM clause, and null means no row
    // matched.
    WrappedSQLStatement wrapper = new WrappedSQLStatement("SELECT " + getDBSupport().getSelectFirstRowPrefixToSelectList() + " 1 " + sql,
      getDescription(), SQLStatementType.TC_SELECT, tableName);
    Integer result = sqlInstrumentor.selectInteger(wrapper);
    return result != null;
  }

  protected String getPublicIDPrefix()
  {
    // With prefix "ab" and key value 42, getPublicID returns "ab:42".
    return ServerDependencies.getSystemConfiguration().getParameterValue(PLConfigParameters.PublicIDPrefix) + ":";
  }

  protected String getPublicID(Key key)
  {
    return getPublicIDPrefix() + key.getValue();
  }
}
