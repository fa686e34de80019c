/*
 * Rebuilds the contact table's denormalized name columns with one SQL UPDATE. The statement
 * applies the database's search-denormalization function to the first name, last name and full
 * name columns. updateAll and updateDenormalizedFields both pass through the private builder,
 * which may limit the statement to a range of contact IDs and runs it through the SQL
 * instrumentor.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.triggers.RptDBUpdaterBase;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;

/**
 * A DB updater to calculate denormalized Contact fields.
 */
public class ContactNameDenormDBUpdater extends RptDBUpdaterBase
{

  /**
   * Nothing is deleted here; the updater only rewrites columns of existing contact rows.
   */
  public void deleteAll(Database db)
  {
    // Do nothing
  }

  public void updateAll(SQLInstrumentor sqlInstrumentor, Database db)
  {
    updateDenormalizedFields(sqlInstrumentor, null, db);
  }

  public DBOperationResult updateDenormalizedFields(SQLInstrumentor sqlInstrumentor, 
                                                    IDRange contactIds, 
                                                    Database db)
  {
    DBOperationResult result = null;
    
    result = updateDenormalizedContactFields(sqlInstrumentor, contactIds, db);

    return result;
  }
  
  private DBOperationResult updateDenormalizedContactFields(SQLInstrumentor sqlInstrumentor, 
                                                            IDRange contactIds, 
                                                            Database db)
  {
    StringBuffer buf = new StringBuffer();

    // The function name comes from the database support object, so the SQL matches the configured
    // database; each denormalized column is set from its source column in the same row.
    buf.append("UPDATE " +  getContactTable() + " ");
    buf.append("SET ");
    
    // implement denormalized name fields
    buf.append("firstnamedenorm = " + db.getDBSupport().getSearchDenormFunction() + "(firstName), ");
    buf.append("lastnamedenorm = " + db.getDBSupport().getSearchDenormFunction() + "(lastName), ");
    buf.append("namedenorm = " + db.getDBSupport().getSearchDenormFunction() + "(name)");
    
    // The ID range restriction is appended after the SET list and applies to the contact ID
    // column.
    appendWhereIdBetweenClause(Contact.ID_DYNPROP.get(Contact.TYPE.get()), buf, contactIds);

    WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement(buf.toString(),
        "Update denormalized contact fields", SQLStatementType.TC_UPDATE.get(), getContactTable());    
    return executeUpdateRows(sqlInstrumentor, wrappedSQLStatement);
  }

  private String getContactTable() {
      // The physical table name is resolved through the schema constants.
      return SchemaConstants.getConstants().getTableName("contact");
  }
}
