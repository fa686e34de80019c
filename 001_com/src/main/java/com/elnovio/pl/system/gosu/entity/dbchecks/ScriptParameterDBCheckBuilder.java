/*
 * Builds the database consistency check for the ScriptParameter table that flags any row with more
 * than one value field set. buildConsistencyChecks passes a one-element list to the inherited
 * overload. That single check comes from createOnlyOneValueFieldNonNullCheck, which joins one
 * ID-selecting subquery per value column, each produced by getSelectIDFromNonNullColumnSQL. The
 * CheckerSQLBuilder passed in supplies the ID column name, the table name and the not-null test,
 * so the same SQL shape works with whichever builder is given. The class keeps no fields, and
 * callers share INSTANCE.
 */
package com.elnovio.pl.system.gosu.entity.dbchecks;

import com.elnovio.pl.system.database.checker.CheckerSQLBuilder;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;

import gw.entity.IEntityPropertyInfo;

import java.util.Collections;
import java.util.List;

/**
 * DBChecks for ScriptParameter entity type.
 *
 */
public class ScriptParameterDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Shared instance; the builder holds no state, so one object can serve every caller.
   */
  public static final ScriptParameterDBCheckBuilder INSTANCE = new ScriptParameterDBCheckBuilder();

  /**
   * {@inheritDoc}
   */
  @Override
  public void buildLoaderIntegrityChecks( DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc )
  {
    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void buildConsistencyChecks( ConsistencyCheckList ccList )
  {
    // Always uses the standard SQL builder, wraps the one check in an immutable single-element
    // list and hands it to the base-class overload that takes a list of checks.
    buildConsistencyChecks( ccList, Collections.singletonList(createOnlyOneValueFieldNonNullCheck( StandardCheckerSQLBuilder.INSTANCE )) );    
  }

  /**
   * Unions the IDs of all rows per non-null value column and reports any ID
   * that shows up more than once, i.e. a row with several value fields set.
   */
  SQLCheck createOnlyOneValueFieldNonNullCheck( CheckerSQLBuilder builder  )
  {
    // The finished query reads SELECT COUNT(*) c FROM ( sub UNION ALL sub ... ) t1 GROUP BY id
    // HAVING COUNT(*) > 1, so it returns one row per offending ID, carrying that ID's count.
    StringBuffer sb = new StringBuffer();

    sb.append( "SELECT COUNT(*) c" );
    sb.append( " FROM (" );
    // Each subquery returns the IDs whose given column is not null, and UNION ALL keeps
    // duplicates, which plain UNION would collapse so that no group could pass a count of one.
    // Example: a row with ID 7 that has both IntegerValue and User set appears twice, counts 2 and
    // is reported. A row with one value set counts 1 and passes, and a row with none set never
    // appears.
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.VARCHARVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.INTEGERVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.BITVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.DATETIMEVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.DECIMALVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.MONEYVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.NONNEGATIVEMONEYVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.RISKVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.POSTALCODEVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.SPEEDVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.PHONEVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.YEARVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.PERCENTAGEVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.PERCENTAGEDECVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.MONTHLYFREQUENCYVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.WEEKLYFREQUENCYVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.POSITIVEMONEYVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.POSITIVEINTEGERVALUE_PROP.get()) ).append( " UNION ALL " );
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.NONNEGATIVEINTEGERVALUE_PROP.get()) ).append( " UNION ALL " );
    // The User and Group links count as value fields too, while ParameterName, ParameterType and
    // the audit columns are not listed, so they never trigger the check.
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.USER_PROP.get()) ).append( " UNION ALL " );
    // The last subquery gets no trailing UNION ALL, which would otherwise leave the derived table
    // unfinished.
    sb.append( getSelectIDFromNonNullColumnSQL(builder, ScriptParameter.GROUP_PROP.get()) ).append( "" );
    // The derived table needs an alias in several databases, so t1 is given even though nothing
    // refers to it.
    sb.append(") t1");

    // Grouping works because every subquery projects the same ID column name, leaving the union
    // with one column to group on.
    sb.append( " GROUP BY ").append( builder.getIDFieldName() );
    sb.append( " HAVING COUNT(*) > 1 ");

    String desc = "The script parameter table should not contain rows with more than one non-null value field.";

    // Pairs the query text and its description with the ScriptParameter entity type.
    SQLCheck sqlCheck = new SQLCheck( sb.toString(), desc,
      true, null, null,  ScriptParameter.TYPE.get(),  null );
    return sqlCheck;
  }

  /**
   * Produces text of the form " SELECT id FROM table WHERE <builder's not-null test for the
   * property>". The leading space keeps it apart from the preceding parenthesis or UNION ALL.
   */
  private String getSelectIDFromNonNullColumnSQL(CheckerSQLBuilder builder, IEntityPropertyInfo property)
  {
    StringBuffer sb = new StringBuffer();

    sb.append( " SELECT " ).append( builder.getIDFieldName() );
    // The table name comes from the entity type, not from the property, so every subquery reads
    // the same table whichever column is tested.
    sb.append( " FROM ").append( builder.transformTableName( TableMetadata.getTableName( ScriptParameter.TYPE.get() )) );
    sb.append( " WHERE " );
    sb.append( builder.buildColumnNameIsNotNull(property) );
    return sb.toString();
  }
}
