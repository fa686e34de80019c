/*
 * For one effdated entity type, inserts a registry row for each distinct non-null container ID
 * reached from that type's rows through their branch rows. The trigger applies only to the
 * platform and runs in the AFTER_UPGRADE phase. isDMLNecessary skips the work when the registry
 * table already has rows whose TableName equals this type's table. createStatement builds an
 * INSERT ... SELECT with placeholder tokens for ID and PublicID, and hands it to
 * WrappedContinuousIDGeneratingFromLatestIdSQLStatement together with the registry type and the
 * subquery alias "a".
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedContinuousIDGeneratingFromLatestIdSQLStatement;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;

public class PopulateEffDatedRegistryVersionTrigger extends AbstractDMLVersionTrigger {

  /**
   * Constructs a new PopulateEffDatedRegistryVersionTrigger.
   *
   * @param schemaMajorVersion the product major version
   * @param platformDataModelSchemaVersion the core schema version
   * @param dataModelSchemaVersion the schema version
   * @param effDatedType the effdated entity type whose registry rows are populated
   */
  PopulateEffDatedRegistryVersionTrigger(int schemaMajorVersion,
                                         int platformDataModelSchemaVersion,
                                         int dataModelSchemaVersion,
                                         IEntityType effDatedType) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);

    // Guava's checkArgument throws IllegalArgumentException for a type that is not effdated, so
    // every later cast and effdated navigation assumes an effdated type.
    Preconditions.checkArgument(effDatedType.isEffDated(), "Entity %s is not an effdated", effDatedType.getRelativeName());
    _effDatedType = effDatedType;
  }

  @Override
  protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
    // The registry table is reached by going from the effdated type to its branch type, then the
    // container type, then the registry type.
    String registryTableName = getTableName( ((IEntityTypeInternal) _effDatedType).getEffDatedBranchType().getEffDatedContainerType().getEffDatedRegistryType() );
    if (tableExists(registryTableName)) {
      String effDatedTableName = getTableName(_effDatedType);
      // Counts only the registry rows tagged with this type's table name, so registry rows written
      // for other effdated types do not suppress this one.
      String queryString = "SELECT COUNT(*) FROM " + registryTableName
              + " WHERE " + "TableName"
              + " = " + getDBSupport().getSQLStringValue(effDatedTableName, GWJdbcType.VARCHAR);
      Integer count = selectInteger(upgrader, queryString, registryTableName);
      // If the registry already has, say, 12 rows for this table, the count is 12 and the insert
      // is skipped. A null or zero count makes it run.
      return count == null || count == 0;
    } else {
      // A missing registry table also means the DML is needed.
      return true; // the registry table does not exist yet
    }
  }

  @Override
  protected ExecutionTime getExecuteTime() {
    return ExecutionTime.AFTER_UPGRADE;
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    return new WrappedSQLStatement[]{createStatement()};
  }

  @Override
  public String getDescription() {
    return "Populates the effdated registry denorm tables";
  }

  private WrappedSQLStatement createStatement() {
    IEntityTypeInternal type2 = (IEntityTypeInternal) _effDatedType;
    IEntityTypeInternal branchType = type2.getEffDatedBranchType();
    IEntityType effDatedRegistryType = branchType.getEffDatedContainerType().getEffDatedRegistryType();
    String effDatedRegistryTableName = getTableName(effDatedRegistryType);
    String effDatedTableName = getTableName(_effDatedType);
    String effDatedBranchTableName = getTableName(branchType);

    String id = Keyable.ID_DYNPROP.getColumnName();
    String publicId = Keyable.PUBLICID_DYNPROP.getColumnName();
    String beanVersion = Versionable.BEANVERSION_DYNPROP.getColumnName();
    String ownerID = "OwnerID";
    String tableName = "TableName";

    // New registry rows start with BeanVersion set to the literal 0.
    String ZERO = getDBSupport().getSQLStringValue(0, GWJdbcType.INTEGER);
    String SUBQUERY_TABLE_ALIAS = "a";
    // This is the same literal that isDMLNecessary filters on, so a second run finds the rows
    // inserted here and does nothing.
    String TABLE_NAME_VALUE = getDBSupport().getSQLStringValue(effDatedTableName, GWJdbcType.VARCHAR);
    String effDatedBranchID = EffDated.BRANCHID_DYNPROP.getColumnName();

    // Column on the branch table that holds the container's ID; the subquery renames it to the ID
    // column.
    String containerID = getColumnName(branchType.getEffDatedContainerProperty());

    // Example: effdated rows pointing at branches 3 and 4, both with container 10, plus branch 5
    // with a null container, yield one subquery row, 10. That produces one registry row with
    // OwnerID 10 and this type's table name.
    String sql = "INSERT INTO " + effDatedRegistryTableName
            + " (" + id + ", " + publicId + ", " + beanVersion + ", " + ownerID + ", " + tableName + ") "
            + "SELECT "
            + "<injectedIdExpression>, "
            + "<injectedPublicIdExpression>, "
            + ZERO + ", "
            + SUBQUERY_TABLE_ALIAS + "." + id + ", "
            + TABLE_NAME_VALUE + " "
          + "FROM "
            + "(SELECT DISTINCT edb." + containerID + " AS " + id + " "
              + "FROM " + effDatedTableName + " ed "
              + "INNER JOIN " + effDatedBranchTableName + " edb "
              + "  ON ed." + effDatedBranchID + " = edb." + id + " "
              + "WHERE edb." + containerID + " IS NOT NULL "
            + ") " + SUBQUERY_TABLE_ALIAS;

    String description = "Inserts rows into " + effDatedRegistryTableName + " for all branches with at least one "
            + _effDatedType.getRelativeName();

    // The alias "a" is passed along with the SQL, which selects a.ID into OwnerID.
    return new WrappedContinuousIDGeneratingFromLatestIdSQLStatement(sql, description, effDatedRegistryType, SUBQUERY_TABLE_ALIAS);
  }

  /**
   * Set once in the constructor, after the effdated check has passed.
   */
  private final IEntityType _effDatedType;
}
