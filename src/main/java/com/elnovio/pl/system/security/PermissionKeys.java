package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

import java.util.Collection;
import java.util.Map;

/**
 * The permission keys of one entity type. Each subclass keeps its keys in a map by permission
 * name; the keys themselves are plain values naming a permission on a type, and the security
 * handler registered for that type decides whether a user holds them.
 */
public abstract class PermissionKeys {

  public abstract PermissionKey getKey(String permission);

  public abstract Map<String, PermissionKey> getMap();

  public abstract Collection getAllKeys();

  /**
   * A named permission on a type. Keys are compared by identity: each one is made once, when its
   * PermissionKeys class registers it.
   */
  public abstract static class PermissionKey {
    private final String _permission;
    private final IType _objectType;

    protected PermissionKey(String permission, IType objectType) {
      _permission = permission;
      _objectType = objectType;
    }

    /** @return the name of the permission, such as "edit" */
    public String getPermission() {
      return _permission;
    }

    /** @return the type the permission is on */
    public IType getObjectType() {
      return _objectType;
    }

    /** @return "{type} {permission}", e.g. "Contact edit" */
    @Override
    public String toString() {
      return _objectType.getRelativeName() + ' ' + _permission;
    }
  }

  /** A permission checked without an object. */
  public static class StaticPermissionKey extends PermissionKey {
    public StaticPermissionKey(String permission, IType objectType) {
      super(permission, objectType);
    }
  }

  /** A permission checked against an object of the key's type. */
  public static class ObjectPermissionKey extends PermissionKey {
    public ObjectPermissionKey(String permission, IType objectType) {
      super(permission, objectType);
    }
  }

  /** An object permission that may also be checked without an object. */
  public static class OptionalObjectPermissionKey extends ObjectPermissionKey {
    public OptionalObjectPermissionKey(String permission, IType objectType) {
      super(permission, objectType);
    }
  }
}
