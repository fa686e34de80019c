package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.io.IOException;

/**
 * Writes the whole OPTION clause itself, since its wrap text is not set here. QUERYTRACEON needs
 * the login to be in the sysadmin server role, so the hint applies only then.
 */
public class SQLServerQueryTrace9481Hint extends SQLServerUpdateHintBase {
    @Override
    public boolean isApplicable() {
        return super.isApplicable() && hasSufficientPermission();
    }

    @Override
    public boolean shouldAppendAfterQuery() {
        return true;
    }

    @Override
    public void appendHintAfterQuery(Appendable sqlBuilder) {
        try {
            sqlBuilder.append("OPTION(QUERYTRACEON 9481)");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasSufficientPermission() {
        Integer member = DatabaseDependencies.getDatabaseAccessor().selectInteger("SELECT IS_SRVROLEMEMBER('sysadmin')");
        return member != null && member == 1;
    }
}
