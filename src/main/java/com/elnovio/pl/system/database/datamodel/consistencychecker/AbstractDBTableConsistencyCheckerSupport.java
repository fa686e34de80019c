/*
 * Assembles the consistency checks for one table into a fresh ConsistencyCheckList, in a fixed
 * order. That order is: the primary key's consistent-children check when the table has consistent
 * children, one combined query over every column's ADT predicates, one zero-length-string query,
 * each foreign key's own check, and last the subclass hook. Both queries built here take the form
 * SELECT COUNT(*) FROM the table WHERE conditions joined with OR, wrapped in a
 * NoMatchConsistencyCheck tagged with a ConsistencyCheckType and its description. Each of those
 * queries is added only when at least one column contributed a condition, and database-specific
 * behaviour comes from the DBSupport reached through DatabaseDependencies.
 */
package com.elnovio.pl.system.database.datamodel.consistencychecker;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import typekey.ConsistencyCheckType;

/**
 * Generates the consistency checks for a subclass of AbstractDBTable.
 */
public class AbstractDBTableConsistencyCheckerSupport {
  //--------------------------------------------------------------------------------------------
  //                                    INSTANCE VARIABLES
  //--------------------------------------------------------------------------------------------
  private AbstractDBTable _table;

  //--------------------------------------------------------------------------------------------
  //                                       CONSTRUCTORS
  //--------------------------------------------------------------------------------------------

  /**
   * Constructor
   */
  public AbstractDBTableConsistencyCheckerSupport(AbstractDBTable table) {
    _table = table;
  }

  //--------------------------------------------------------------------------------------------
  //                                     PROTECTED METHODS
  //--------------------------------------------------------------------------------------------

  protected SourceColumn[] getAllColumns() {
    // Called afresh in every loop test and index below, so each call asks the table for its
    // physical columns again.
    return _table.getPhysicalColumns();
  }

  //--------------------------------------------------------------------------------------------
  //                                       PRIVATE METHODS
  //--------------------------------------------------------------------------------------------

  private DBForeignKey[] getForeignKeys() {
    return _table.getAllForeignKeys();
  }

  //--------------------------------------------------------------------------------------------
  //                                   BUILDER METHODS
  //--------------------------------------------------------------------------------------------

  /**
   * Generates all the consistency checks for a database table.
   * @param allTableMap a Map of the database's table objects.
   * @return a ConsistencyCheckList of all checks.
   */
  public ConsistencyCheckList buildConsistencyChecks(Map<String, AbstractDBTable> allTableMap) {
    ConsistencyCheckList ccList = new ConsistencyCheckList();

    // handle consistent check
    if (_table.hasConsistentChildren()) {
      _table.getPrimaryKey().addConsistentChildrenCheck(ccList);
    }

    // do all ADT checks in one query
    StringBuffer checks = new StringBuffer();
    for (int i = 0; i < getAllColumns().length; i++) {
      // Each predicate is cast to String, so a list holding any other type fails with a
      // ClassCastException.
      List predicates = getAllColumns()[i].getConsistencyCheckerSupport().getADTPredicates(); 
      for (Object predicate : predicates) {
        String s = (String) predicate;
        // OR joins the predicates of all columns into one condition; for example, predicates A > 5
        // and B IS NULL on table T give SELECT COUNT(*) FROM T WHERE A > 5 OR B IS NULL.
        if (checks.length() > 0) {
          checks.append(" OR ");
        }      
        checks.append(s);
      }
    }
        
    // A blank buffer means no column returned any predicate, and then no ADT check is added.
    if (StringUtils.isNotBlank(checks.toString())) {
      StringBuffer consistencyCheck = new StringBuffer("SELECT COUNT(*) FROM " + _table.getName() + " WHERE ").
              append(checks);
      ccList.add(new NoMatchConsistencyCheck(consistencyCheck.toString(),
                                             ConsistencyCheckType.TC_ADTVALUESCHECK.get().getDescription(),
                                             _table,
                                             ConsistencyCheckType.TC_ADTVALUESCHECK.get(),
                                             null));
    }

    // handle no empty strings
    buildNoEmptyStringsConsistencyCheck(ccList);

    // Gather all the foreign key constraints we should check.
    for (int i = 0; i < getForeignKeys().length; i++) {
      // Each foreign key appends its own check to the list.
      getForeignKeys()[i].addFKConsistencyCheck(ccList);
    }

    buildConsistencyChecksSpecificToSubclass(allTableMap, ccList);

    return ccList;
  }

  /**
   * Package-private empty hook that runs after the shared checks; only subclasses in this package
   * can override it to append table-specific checks to ccList.
   */
  void buildConsistencyChecksSpecificToSubclass(Map<String, AbstractDBTable> allTableMap, ConsistencyCheckList ccList) {
  }

  private void buildNoEmptyStringsConsistencyCheck(ConsistencyCheckList ccList) {
    // If the underlying DBSystem doesn't treat zero-length strings as nulls, then this
    // check doesn't make sense.  Just skip it.
    if (!getDBSupport().zeroLengthStringsTreatedAsNulls()) {
      return;
    }

    // found records whether any column qualified and also decides whether an OR separator must
    // precede the next condition.
    boolean found = false;
    StringBuffer whereSB = new StringBuffer();

    for (int i = 0; i < getAllColumns().length; i++) {
      IDataType adt = getAllColumns()[i].getDataType();
      // Only character-based columns whose JDBC type is not CLOB get a condition.
      if (adt.asPersistentDataType().isCharacterBased() && adt.asPersistentDataType().getJdbcType() != GWJdbcType.CLOB) {
        if (found) {
          whereSB.append(" OR ");
        }
        else {
          found = true;
        }
        // The length function text comes from DBSupport, so columns A and B give fn(A) = 0 OR
        // fn(B) = 0, with fn specific to the database.
        whereSB.append(getDBSupport().getStringLengthBuiltInFunction(getAllColumns()[i].getName())).append(" = 0");
      }
    }

    if (found) { // Only if we found some columns with a length.
      String sql = "SELECT COUNT(*) FROM " + _table.getName() + " WHERE " + whereSB.toString();
      ccList.add(
              new NoMatchConsistencyCheck(sql,
                      ConsistencyCheckType.TC_0LENGTHSTRINGCHECK.get().getDescription(),
                      _table,
                      ConsistencyCheckType.TC_0LENGTHSTRINGCHECK.get(),
                      null));

    }
  }

  protected Database getDatabase() {
    // Looked up on each call rather than stored, so every getDBSupport call goes through
    // DatabaseDependencies again.
    return DatabaseDependencies.getDatabase();
  }

  protected DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }


}
