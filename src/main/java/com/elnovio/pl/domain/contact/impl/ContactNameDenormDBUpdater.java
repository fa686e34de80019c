/*
 * Recomputes the contact table's three denormalized name columns in a single SQL UPDATE,
 * restricted by an ID-range WHERE clause that the base class appends.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.datamodel.DBOperationResult;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.triggers.RptDBUpdaterBase;

import entity.Contact;

import typekey.SQLStatementType;

/**
 * Performs the denormalized name field updates for persistent contacts.
 */
public class ContactNameDenormDBUpdater extends RptDBUpdaterBase {
    public void deleteAll(Database db) {
        return;
    }

    /**
     * Uses the same path with a null range; what null means is decided by
     * appendWhereIdBetweenClause.
     */
    public void updateAll(Database db) {
        updateDenormalizedFields(null, db);
    }

    public DBOperationResult updateDenormalizedFields(IDRange contactIds, Database db) {
        return updateDenormalizedContactFields(contactIds,db);
    }

    /**
     * Builds UPDATE <contact table> SET firstnamedenorm = f(firstName), lastnamedenorm =
     * f(lastName), namedenorm = f(name). Here f is the expression the database support object
     * wraps around each column, so the SQL follows the current database. The table name is
     * resolved through SchemaConstants.
     */
    private DBOperationResult updateDenormalizedContactFields(IDRange contactIds, Database db) {

        StringBuffer buf = new StringBuffer();

        // Build update statement
        buf.append("UPDATE " + getContactTable() + " ");
        buf.append("SET ");

        buf.append("firstnamedenorm = " + db.getDBSupport().wrapWithSearchDenormFunction("firstName") + ", ");
        buf.append("lastnamedenorm = " + db.getDBSupport().wrapWithSearchDenormFunction("lastName") + ", ");
        buf.append("namedenorm = " + db.getDBSupport().wrapWithSearchDenormFunction("name"));

        appendWhereIdBetweenClause(Contact.ID_DYNPROP.get(Contact.TYPE.get()), buf, contactIds);

        // Prepare & execute update statement
        WrappedSQLStatement wrappedSQLStatement = new WrappedSQLStatement(buf.toString(),
                "Update denormalized contact fields",SQLStatementType.TC_UPDATE.get(), getContactTable());

        // Runs the statement through the base class, which is labelled with a description and the
        // UPDATE statement type, and returns its DBOperationResult.
        return executeUpdateRows(wrappedSQLStatement);
    }

    private String getContactTable() {
      return SchemaConstants.getConstants().getTableName("contact");
    }
}
