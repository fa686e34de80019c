package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserBackup;

/**
 * Internal view of the UserBackup entity, reached through UserBackupInternalAccess.
 */
public interface UserBackupInternal extends BeanInternal, UserBackup {
}
