/*
 * Adds no behavior of its own; everything comes from UserBackupStub and UserBackup.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.gen.UserBackupStub;

public class UserBackupImpl extends UserBackupStub implements UserBackup
{
}
