/*
 * Declares the typed contract for the UserBackup entity: a TYPE reference, one property cache per
 * property built from TYPE and its name, and accessors for the User and BackupUser links and
 * LoadCommandID. Link caches serve the two UserBase references and column caches serve the plain
 * values. UserBackupStub implements the accessors through these caches.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * Uses the same entity name string as TYPE below.
 */
@EntityName(name="entity.UserBackup")
public interface UserBackupStubI
  extends VersionableBean
  {
    //////////////
    // STATIC ENTITY DEFINITION
    static final public EntityIntrinsicTypeReference<UserBackup> TYPE =
        new EntityIntrinsicTypeReference<UserBackup>("entity.UserBackup");

    // Property accessor objects
    static final public LinkPropertyInfoCache BACKUPUSER_PROP = new LinkPropertyInfoCache(TYPE, "BackupUser");
    /**
     * BeanVersion and ID have caches but no accessors declared in this interface.
     */
    static final public ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    static final public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    static final public ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    static final public LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");

    //////////////
    // GENERATED CODE
    
    Key getBackupUserID();
    
    void setBackupUserID( Key value );

    UserBase getBackupUser();

    void setBackupUser(UserBase value);

    /**
     * Set the BackupUser value for this entity bean during import.
     */
    void mergeImportedBackupUser(UserBase value);

    
    Integer getLoadCommandID();
    
    /**
     * User exposes no Key setter, unlike BackupUser, which has setBackupUserID.
     */
    Key getUserID();

    UserBase getUser();

    void setUser(UserBase value);

    /**
     * Set the User value for this entity bean during import.
     */
    void mergeImportedUser(UserBase value);

  }
