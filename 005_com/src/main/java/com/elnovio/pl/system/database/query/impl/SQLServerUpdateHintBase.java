/*
 * DML hint base that applies only on SQL Server and only when hasSufficientPermission returns
 * true, which it does by default. Hints are separated by a single space.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBType;

abstract class SQLServerUpdateHintBase extends DMLHintBase {
    @Override
    public final boolean isApplicable() {
        return DBType.getCurrentType().isSQLServer() && hasSufficientPermission();
    }

    public boolean hasSufficientPermission() {
        //default always allow all permitted.
        return true;
    }


    @Override
    public String getSeparator() {
        return " ";
    }

}
