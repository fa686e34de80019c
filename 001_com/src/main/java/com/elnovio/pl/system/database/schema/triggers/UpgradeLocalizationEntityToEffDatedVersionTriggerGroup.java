/*
 * Adds effective-dated columns to the localization table of each localized column on an
 * effective-dated or effective-dated-branch root table, and fills some of them in. For each such
 * column, addTriggers queues three groups of triggers in this order. First, one add-column trigger
 * for each new column. Second, a BasicTableMigration that fills the columns that were given a
 * source expression. Third, a PopulateEffDatedRegistryVersionTrigger for the localization type.
 * The list keeps that order, so for each localization table its add-column triggers come before
 * its migration and registry trigger. The group, its add-column triggers and its migration are all
 * marked applicable to platform upgrades only.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.BasicTableMigrationOptions;
import com.elnovio.pl.system.database.schema.TargetSourcePair;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.BasicTableMigration;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This schema group upgrades localization entities of effdated columns to effdated.
 */
public class UpgradeLocalizationEntityToEffDatedVersionTriggerGroup extends VersionTriggerGroupBase
{
  public UpgradeLocalizationEntityToEffDatedVersionTriggerGroup( int schemaMajorVersion,
                                                                 int platformDataModelSchemaVersion)
  {
    super( schemaMajorVersion, platformDataModelSchemaVersion, 0);
    // we don't want to run this one on the non-platform regular upgrade scenarios
    setApplicableToNonPlatform( false);
    setApplicableToPlatform( true);
  }

  @Override
  public VersionTrigger[] getVersionTriggers( Upgrader upgrader)
  {
    List<VersionTrigger> triggers = Lists.newArrayList();
    // Only root tables are scanned; a localized column is found through the root table that
    // declares it.
    for ( TableMetadata tableMetadata: DatabaseDependencies.getTableMetadataFactory().getRootTables())
    {
      // Tables that are neither effective-dated nor effective-dated branches are skipped, so their
      // localization tables are left unchanged.
      if ( !tableMetadata.getType().isEffDated() && !tableMetadata.getType().isEffDatedBranch())
      {
        continue;
      }
      for ( DBColumnMetadata columnMetadata: tableMetadata.getColumns())
      {
        IEntityPropertyInfo property = columnMetadata.getPrimaryProperty().getProperty();
        // Only column properties can carry a localization array; any other kind of primary
        // property is ignored.
        if ( property instanceof IColumnPropInfoInternal)
        {
          IColumnPropInfoInternal column = ( IColumnPropInfoInternal) property;
          if ( column.hasLocalization())
          {
            addTriggers( upgrader, triggers, column);
          }
        }
      }
    }
    // The array keeps insertion order, which is the order the upgrader receives the triggers in.
    return Iterables.toArray( triggers, VersionTrigger.class);
  }

  /**
   * Queues every trigger for the localization entity of one column. The six-argument addColumn
   * overload also records a target/source pair for the migration. The four-argument overload only
   * adds the column.
   */
  private void addTriggers( Upgrader upgrader, List<VersionTrigger> triggers, IColumnPropInfoInternal column)
  {
    IEntityType localizationType = column.getLocalizationArray().getComponentEntityType();
    List<TargetSourcePair> targetSourcePairs = Lists.newArrayList();
    // The clock is read once, when the triggers are built, so every backfilled row gets the same
    // time literal for both CreateTime and UpdateTime.
    String currentTimeExpr = PLDataTypes.datetime().asPersistentDataType().toSqlLiteral( PLDependencies.getSystemClock().getDateTime());

    addColumn( localizationType, createTime(), PLDataTypes.datetime(), currentTimeExpr, triggers, targetSourcePairs);
    addColumn( localizationType, updateTime(), PLDataTypes.datetime(), currentTimeExpr, triggers, targetSourcePairs);
    // The system user's key is turned into a SQL literal and used for both CreateUserID and
    // UpdateUserID.
    String systemUserExpr = PLDataTypes.key().asPersistentDataType().toSqlLiteral( VersionTriggerUtil.getSystemUserId());
    addColumn( localizationType, createUser(), PLDataTypes.key(), systemUserExpr, triggers, targetSourcePairs);
    addColumn( localizationType, updateUser(), PLDataTypes.key(), systemUserExpr, triggers, targetSourcePairs);

    // These four columns are added without a source expression, so the migration does not write
    // them.
    addColumn( localizationType, effectiveDate(), PLDataTypes.datetime(), triggers);
    addColumn( localizationType, expirationDate(), PLDataTypes.datetime(), triggers);
    addColumn( localizationType, changeType(), PLDataTypes.typekey(), triggers);
    addColumn( localizationType, basedOn(), PLDataTypes.foreignkey(), triggers);

    // FixedID is filled from the row's own ID column.
    addColumn( localizationType, fixedId(), PLDataTypes.foreignkey(), id(), triggers, targetSourcePairs);
    // BranchID is filled from the owner; branchIdExpr picks a subquery or a direct column
    // depending on the owner's type.
    addColumn( localizationType, branchId(), PLDataTypes.foreignkey(), branchIdExpr( localizationType), triggers, targetSourcePairs);

    // The migration works on the localization's database table and takes only the pairs collected
    // above.
    BasicTableMigration migration = new BasicTableMigration( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
      getDatabase().getDataModel().getDBTable( localizationType),
      Iterables.toArray( targetSourcePairs, TargetSourcePair.class),
      new BasicTableMigrationOptions( false, false, false));
    migration.setApplicableToPlatform( true);
    migration.setApplicableToNonPlatform( false);
    // The migration's triggers are added after every add-column trigger, so the target columns
    // come earlier in the list.
    Collections.addAll( triggers, migration.getVersionTriggers( upgrader));

    // The registry trigger is added last for this localization type.
    triggers.add( new PopulateEffDatedRegistryVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, localizationType));
  }

  private String branchId()
  {
    return "BranchID";
  }

  private String fixedId()
  {
    return "FixedID";
  }

  private String basedOn()
  {
    return "BasedOnID";
  }

  private String changeType()
  {
    return "ChangeType";
  }

  private String expirationDate()
  {
    return "ExpirationDate";
  }

  private String effectiveDate()
  {
    return "EffectiveDate";
  }

  private String updateUser()
  {
    return "UpdateUserID";
  }

  private String createUser()
  {
    return "CreateUserID";
  }

  private String updateTime()
  {
    return "UpdateTime";
  }

  private String createTime()
  {
    return "CreateTime";
  }

  /**
   * Builds the SQL expression for a localization row's branch ID from its Owner column. For an
   * effective-dated owner of table T the result is "(SELECT BranchID FROM T o WHERE o.ID =
   * Owner)", a lookup for each row. For an owner that is itself a branch, the Owner value is used
   * as the branch ID.
   */
  private String branchIdExpr( IEntityType localizationType)
  {
    IPropertyInfo ownerProperty = localizationType.getTypeInfo().getProperty( owner());
    // The Owner property is cast to an entity type, so the localization type must declare Owner as
    // an entity reference.
    IEntityType ownerType = ( IEntityType) ownerProperty.getFeatureType();
    String result;
    if ( ownerType.isEffDated())
    {
      result = "(SELECT " + branchId() + " FROM " + getTableName( ownerType) + " o WHERE o." + id() + " = " + owner() + ")";
    }
    else
    {
      assert ownerType.isEffDatedBranch() : ownerType;
      result = owner();
    }
    return result;
  }

  private String id()
  {
    return "ID";
  }

  private String owner()
  {
    return "Owner";
  }

  /**
   * Adds the column and records columnName as a migration target whose value comes from
   * sourceExpression.
   */
  private void addColumn( IEntityType localizationType, String columnName, IDataType dataType, String sourceExpression,
    List<VersionTrigger> triggers, List<TargetSourcePair> targetSourcePairs)
  {
    addColumn( localizationType, columnName, dataType, triggers);
    targetSourcePairs.add( new TargetSourcePair( columnName, sourceExpression));
  }

  /**
   * Builds an add-column trigger on the localization entity's table, applicable to platform
   * upgrades only.
   */
  private void addColumn( IEntityType localizationType, String columnName, IDataType dataType, List<VersionTrigger> triggers)
  {
    AddSourceTableColumnVersionTrigger trigger = new AddSourceTableColumnVersionTrigger(
      _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
      getTableName( localizationType), columnName, dataType);
    trigger.setApplicableToPlatform( true);
    trigger.setApplicableToNonPlatform( false);
    triggers.add( trigger);
  }

}
