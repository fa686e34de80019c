package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.MicrosoftSupport;

import java.io.IOException;

/**
 * Writes the whole OPTION clause itself, since its wrap text is not set here.
 */
public class SQLServerQueryTrace9481Hint extends SQLServerUpdateHintBase {
    @Override
    public void appendHintAfterQuery(Appendable sqlBuilder) {
        try {
            sqlBuilder.append("OPTION(QUERYTRACEON 9481)");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasSufficientPermission() {
        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
        return dbSupport instanceof MicrosoftSupport && ((MicrosoftSupport) dbSupport).isCurrentUserLoginAMemberOfSysAdminRole();
    }
}
