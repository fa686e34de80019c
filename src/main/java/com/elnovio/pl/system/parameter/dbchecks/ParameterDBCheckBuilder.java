/*
 * Adds four database consistency checks on the parameter table and no loader integrity checks.
 * Each check is a hand-written SQL count of rows where one typed value column (booleanvalue,
 * datevalue, intvalue or stringvalue) is filled in but parametertype holds a different type. The
 * type codes are first turned into the integer IDs stored in the database by the database's
 * typekey resolver, because the SQL compares the raw parametertype column. Each check carries a
 * localized message naming the rule it enforces.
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
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import entity.Parameter;

import gw.api.locale.DisplayKey;

import java.util.List;

import typekey.ParameterType;

public class ParameterDBCheckBuilder
  extends DBCheckBuilderBase {


  /**
   * Staging tables receive no loader checks from this builder; the list is left as passed in.
   */
  @Override
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> lvc, LoaderIntegrityCheckContainerContext lvcc) {
  }


  @Override
  public void buildConsistencyChecks(ConsistencyCheckList ccList) {
    Database db = DatabaseDependencies.getDatabase();
    TypeKeyIDResolver tc = db.getTypeKeyIDResolver();

    // The SQL compares these numeric IDs, not typecode names, against the parametertype column.
    int booleanTypeID = tc.getTypeKeyID(ParameterType.TC_BOOLEAN.get());
    int dateTypeID    = tc.getTypeKeyID(ParameterType.TC_DATETIME.get());
    int intTypeID     = tc.getTypeKeyID(ParameterType.TC_INTEGER.get());
    int stringTypeID  = tc.getTypeKeyID(ParameterType.TC_STRING.get());

    StringBuffer sb;
    HandCodedNoMatchConsistencyCheck cc;

    //boolean check
    sb = new StringBuffer();
    // With a boolean type ID of 3, the text reads "SELECT COUNT(*) FROM <table> WHERE
    // <table>.booleanvalue IS NOT NULL AND <table>.parametertype <> 3", so only rows that have a
    // boolean value but are not boolean parameters are counted.
    sb.append("SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".booleanvalue IS NOT NULL AND ")
        .append(getParameterTable() + ".parametertype <> ").append(booleanTypeID);

    cc = new HandCodedNoMatchConsistencyCheck(sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.ParameterShouldHaveANonNullBooleanValueOnlyIfItIsABooleanParameter"), Parameter.TYPE.get(), null, true, null);
    ccList.add(cc);

    //date check
    sb = new StringBuffer();
    // The remaining three checks repeat the boolean pattern, each with its own value column and
    // its own type ID.
    sb.append("SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".datevalue IS NOT NULL AND ")
        .append(getParameterTable() + ".parametertype <> ").append(dateTypeID);
    cc = new HandCodedNoMatchConsistencyCheck(sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.ParameterShouldHaveANonNullDateValueOnlyIfItIsADateParameter"), Parameter.TYPE.get(), null, true, null);
    ccList.add(cc);

    //int check
    sb = new StringBuffer();
    sb.append("SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".intvalue IS NOT NULL AND ")
        .append(getParameterTable() + ".parametertype <> ").append(intTypeID);
    cc = new HandCodedNoMatchConsistencyCheck(sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.ParameterShouldHaveANonNullIntegerValueOnlyIfItIsAnIntegerParameter"), Parameter.TYPE.get(), null, true, null);
    ccList.add(cc);

    //string check
    sb = new StringBuffer();
    sb.append("SELECT COUNT(*) FROM " + getParameterTable() + " WHERE " + getParameterTable() + ".stringvalue IS NOT NULL AND ")
        .append(getParameterTable() + ".parametertype <> ").append(stringTypeID);
    cc = new HandCodedNoMatchConsistencyCheck(sb.toString(), DisplayKey.get("Java.Web.ConsistencyCheck.ParameterShouldHaveANonNullStringValueOnlyIfItIsAStringParameter"), Parameter.TYPE.get(), null, true, null);
    ccList.add(cc);
  }


  /**
   * The table name comes from the schema constants rather than the literal "parameter", so the SQL
   * follows whatever physical name the schema maps it to.
   */
  private static String getParameterTable() {
    return SchemaConstants.getConstants().getTableName("parameter");
  }
}
