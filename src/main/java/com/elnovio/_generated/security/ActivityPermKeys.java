/*
 * Declares the ten permission keys of the Activity entity as static constants and lists them
 * through getPermissionKeys. Every key pairs a key name with the entity's simple class name,
 * "Activity", and a handler config that names one permission code or none. The constants are built
 * once when the class loads. getPermissionKeys then gathers them in declaration order, and
 * PermKeyAccess files that list under the Activity entity type.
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
 * Permission keys of the Activity entity. Each key is granted by the system permission its config names;
 * a key whose config names none is never granted.
 */
public class ActivityPermKeys {
  /**
   * Built without withPermissions, so this config names no permission code. APPROVE is the only
   * Activity key in that case, and under the class rule it is never granted.
   */
  public static final OptionalObjectPermissionKey APPROVE = new OptionalObjectPermissionKey("approve", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().build());
  public static final StaticPermissionKey APPROVEANY = new StaticPermissionKey("approveany", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actapproveany").build());
  /**
   * Key names need not match their codes: "assign" is tied to "actraown", and "edit" below is tied
   * to "acteditunowned", so read the code from the config rather than from the name.
   */
  public static final OptionalObjectPermissionKey ASSIGN = new OptionalObjectPermissionKey("assign", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actraown").build());
  public static final StaticPermissionKey ASSIGNFROMQUEUE = new StaticPermissionKey("assignfromqueue", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actqueueassign").build());
  public static final OptionalObjectPermissionKey EDIT = new OptionalObjectPermissionKey("edit", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("acteditunowned").build());
  public static final StaticPermissionKey MAKEMANDATORY = new StaticPermissionKey("makemandatory", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actmakemand").build());
  public static final StaticPermissionKey NEXTFROMQUEUE = new StaticPermissionKey("nextfromqueue", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actqueuenext").build());
  public static final StaticPermissionKey PICKFROMQUEUE = new StaticPermissionKey("pickfromqueue", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actqueuepick").build());
  public static final StaticPermissionKey REVIEWASSIGNMENT = new StaticPermissionKey("reviewassignment", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actreviewassign").build());
  public static final StaticPermissionKey VIEWALLQUEUES = new StaticPermissionKey("viewallqueues", entity.Activity.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("actviewallqueues").build());

  /**
   * Builds a fresh list on each call. Nothing collects the fields automatically, so a constant
   * added above reaches callers and PermKeyAccess only once it is also added here.
   */
  public static List<PermissionKey> getPermissionKeys() {
    List<PermissionKey> permissionKeys = new ArrayList<PermissionKey>();
    permissionKeys.add(APPROVE);
    permissionKeys.add(APPROVEANY);
    permissionKeys.add(ASSIGN);
    permissionKeys.add(ASSIGNFROMQUEUE);
    permissionKeys.add(EDIT);
    permissionKeys.add(MAKEMANDATORY);
    permissionKeys.add(NEXTFROMQUEUE);
    permissionKeys.add(PICKFROMQUEUE);
    permissionKeys.add(REVIEWASSIGNMENT);
    permissionKeys.add(VIEWALLQUEUES);
    // The returned view rejects add and remove with UnsupportedOperationException, so callers
    // cannot change the key set. As written, the result holds ten entries.
    return Collections.unmodifiableList(permissionKeys);
  }
}
