/*
 * Gosu-published entity interface adding nothing beyond its generated stub.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.UserBackupStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface UserBackup extends UserBackupStubI {
}
