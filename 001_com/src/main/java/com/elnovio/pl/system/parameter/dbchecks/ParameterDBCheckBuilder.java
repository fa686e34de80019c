/*
 * Adds four consistency checks on the parameter table, one for each value column. Each check is a
 * count query for rows that hold a value in a column that does not match their parameter type.
 * Type key IDs are resolved once, up front, from the database's resolver. The table name is looked
 * up through the schema constants each time it is used. No loader integrity checks are added.
 */
package com.elnovio.pl.system.parameter.dbchecks;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;
import com.elnovio.pl.system.typelist.tl.ParameterType;

import java.util.List;

/**
 * Parameter specific DBCheckBuilder.
 */
public class ParameterDBCheckBuilder extends DBCheckBuilderBase {
  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    HandCodedNoMatchConsistencyCheck cc;
    Database database = DatabaseDependencies.getDatabase();
    TypeKeyIDResolver tc = database.getTypeKeyIDResolver();
    StringBuffer sb;
    String desc;

    // The SQL compares the raw parametertype column, so typekeys must first become numeric IDs.
    // For example, if the boolean typekey resolves to ID 3, the first query ends in "parametertype
    // <> 3".
    int booleanTypeID = tc.getTypeKeyID(ParameterType.TC_BOOLEAN.get());
    int dateTypeID = tc.getTypeKeyID(ParameterType.TC_DATETIME.get());
    int intTypeID = tc.getTypeKeyID(ParameterType.TC_INTEGER.get());
    int stringTypeID = tc.getTypeKeyID(ParameterType.TC_STRING.get());

    sb = new StringBuffer();
    // Counts rows with a non-null booleanvalue whose type is anything other than boolean, which
    // are the rows that break the rule in desc.
    sb.append ( "SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".booleanvalue IS NOT NULL AND ")
      .append ( getParameterTable() + ".parametertype <> " )
      .append ( booleanTypeID );

    desc =  "A parameter should have a non-null boolean value only if it is a boolean parameter.";
    // Each check is tied to the Parameter entity type, and the other arguments are passed the same
    // way for all four checks.
    cc = new HandCodedNoMatchConsistencyCheck ( sb.toString(), desc, Parameter.TYPE.get(),
                                                null, true, null );
    ccList.add( cc );

    sb = new StringBuffer();
    // Same pattern for the datevalue column, compared against the datetime typekey ID.
    sb.append ( "SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".datevalue IS NOT NULL AND "  )
    .append ( getParameterTable() + ".parametertype <> " )
    .append ( dateTypeID);

    desc =  "A parameter should have a non-null date value only if it is a date parameter.";
    cc = new HandCodedNoMatchConsistencyCheck ( sb.toString(), desc, Parameter.TYPE.get(),
                                                null, true, null );
    ccList.add( cc );

    sb = new StringBuffer();
    // Same pattern for the intvalue column, compared against the integer typekey ID.
    sb.append ( "SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".intvalue IS NOT NULL AND "  )
    .append ( getParameterTable() + ".parametertype <> " )
    .append ( intTypeID );

    desc =  "A parameter should have a non-null integer value only if it is an integer parameter.";
    cc = new HandCodedNoMatchConsistencyCheck ( sb.toString(), desc, Parameter.TYPE.get(),
                                                null, true, null );
    ccList.add( cc );

    sb = new StringBuffer();
    // Same pattern for the stringvalue column, compared against the string typekey ID.
    sb.append ( "SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".stringvalue IS NOT NULL AND "  )
    .append ( getParameterTable() + ".parametertype <> " )
    .append ( stringTypeID );

    desc =  "A parameter should have a non-null string value only if it is a string parameter.";
    cc = new HandCodedNoMatchConsistencyCheck ( sb.toString(), desc, Parameter.TYPE.get(),
                                                null, true, null );
    ccList.add( cc );

  }
  
  /**
   * Resolves the physical table name through SchemaConstants on every call rather than caching it
   * in a field.
   */
  private static String getParameterTable() {
    return SchemaConstants.getConstants().getTableName ( "parameter" );
  }

  /**
   * Leaves lvc unchanged, so parameter staging tables add no loader integrity checks to the list.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable,
                                         List<LoaderSQLIntegrityCheck> lvc,
                                         LoaderIntegrityCheckContainerContext lvcc) {
    // No loader integrity checks for parameters.
  }
}
