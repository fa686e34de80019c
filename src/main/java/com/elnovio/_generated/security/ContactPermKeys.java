/*
 * Declares the three permission keys of the Contact entity, each tied to one permission code.
 * getPermissionKeys returns them so that PermKeyAccess can map them under the Contact type.
 */
package com.elnovio._generated.security;

import com.elnovio.pl.system.security.OptionalObjectPermissionKey;
import com.elnovio.pl.system.security.PermissionHandlerConfig;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Permission keys of the Contact entity. Each key is granted by the system permission its config names;
 * a key whose config names none is never granted.
 */
public class ContactPermKeys {
  /**
   * The entity argument is the simple name of entity.Contact, "Contact", which scopes these key
   * names to this entity.
   */
  public static final StaticPermissionKey CREATEAB = new StaticPermissionKey("createab", entity.Contact.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("abcreate").build());
  public static final OptionalObjectPermissionKey DELETEAB = new OptionalObjectPermissionKey("deleteab", entity.Contact.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("abdelete").build());
  public static final OptionalObjectPermissionKey EDITAB = new OptionalObjectPermissionKey("editab", entity.Contact.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("abedit").build());

  /**
   * Lists the keys in declaration order as an unmodifiable view of a new list, three entries long.
   * A key declared above must also be added here.
   */
  public static List<PermissionKey> getPermissionKeys() {
    List<PermissionKey> permissionKeys = new ArrayList<PermissionKey>();
    permissionKeys.add(CREATEAB);
    permissionKeys.add(DELETEAB);
    permissionKeys.add(EDITAB);
    return Collections.unmodifiableList(permissionKeys);
  }
}
