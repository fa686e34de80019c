/*
 * Declares a backup record that ties a User property to a BackupUser link, with accessors to read
 * and set the backup user either as an entity or as a Key.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserBackup entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserBackup extends Editable {
  EntityTypeReference<UserBackup> TYPE = new EntityIntrinsicTypeReference<UserBackup>("entity.UserBackup");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> BACKUPUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "BackupUser");
  /**
   * The User property is referenced as a column property, while BackupUser is a link.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "User");

  User getBackupUser();

  void setBackupUser(User value);

  /**
   * Sets the same BackupUser link as setBackupUser, but from a Key instead of a User entity.
   */
  void setBackupUserID(gw.pl.persistence.core.Key value);

  gw.pl.persistence.core.Key getBackupUserID();
}
