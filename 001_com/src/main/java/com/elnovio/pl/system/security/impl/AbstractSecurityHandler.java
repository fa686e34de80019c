package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.SecurityHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of {@link SecurityHandler}.
 *
 */
public abstract class AbstractSecurityHandler implements SecurityHandler {
  private Map _handlerMap;

  public AbstractSecurityHandler() {
    _handlerMap = new HashMap();
    // addHandlersToMap runs inside this constructor, before subclass field initializers and
    // constructor bodies. Implementations must therefore rely only on their arguments, constants
    // and static state.
    addHandlersToMap(_handlerMap);
  }

  /**
   * Add a mapping of a Permission of this entity to its particular handler.
   * The enforcement code of this method is to assert that the Handler returned
   * can carry out the action for the given PermissionKey:
   * <ul>
   * <li>If the PermissionHandler is asking for an object based key, the key must be an ObjectPermissionKey
   * <li>The permission key must relate to this bean, not some other bean.
   * @param permKey the key to add
   * @param handler the handler for this key
   */
  public void addHandler(PermissionKeys.PermissionKey permKey, PermissionHandler handler) {
    ArgCheck.nonNull(permKey, "key");
    ArgCheck.nonNull(handler, "handler");
    // A handler that inspects the object needs an ObjectPermissionKey. Handlers that are not
    // object based fit any key.
    if (handler.isObjectBased() && !(permKey instanceof PermissionKeys.ObjectPermissionKey)) {
      throw new IllegalArgumentException("On " + getEntityName() + " security handler for '" + permKey + "' is '" + handler.getDescription() + "', an object based handler, but key is not ObjectPermissionKey");
    }
    IType myType = getBeanClass();
    // A null bean class skips this check, so such a handler accepts keys for any type.
    if (myType != null && !myType.equals(permKey.getObjectType())) {
      throw new IllegalArgumentException("On " + getEntityName() + " security handler for '" + permKey + "' For '" + handler.getDescription() + "' invalid key '" + permKey + "'" +
          " is for " + permKey.getObjectType().getRelativeName());
    }
    // A later registration for an equal key replaces the earlier handler.
    _handlerMap.put(permKey, handler);
  }

  /**
   * Returns true if the user has the requested permission on the given object.
   * @param key the key specifying the type of permission required.
   * @param user the user who wants the given permission
   * @param obj the object.
   * @return true if the user has the permission
   */
  public boolean hasPermission(PermissionKeys.PermissionKey key, UserBase user, Object obj) {
    PermissionHandler permissionHandler = getPermissionHandler(key);
    return permissionHandler.hasPermission(user, obj);
  }

  /**
   * Throw an exception if user does not have the requested permission on the
   * given object.
   *
   * @param key  the key specifying the type of permission required.
   * @param user the user to be checked
   * @param obj  the object to check.
   * @throws InsufficientPermissionException if the user does not have the permission
   */
  public void assertPermission(PermissionKeys.PermissionKey key, UserBase user, Object obj) throws InsufficientPermissionException {
    PermissionHandler permissionHandler = getPermissionHandler(key);
    permissionHandler.assertPermission(user, obj);
  }

  /**
   * return all system permissions which relate to the given permission in this security handler
   * @param key the permission key to use when looking for related permissions
   */
  public SystemPermissionType[] getSystemPermissionTypes(PermissionKeys.PermissionKey key) {
    // Reads the map directly, so the key must already be registered. A missing key fails on the
    // null handler rather than with the message getPermissionHandler gives.
    AbstractPermissionHandler permissionHandler = (AbstractPermissionHandler) _handlerMap.get(key);
    return permissionHandler.getRelatedPermissions();
  }

  /**
   * Return the PermissionHandler for the given key.
   * @param key the key to return the PermissionHandler for.
   * @return the matching PermissionHandler
   */
  public PermissionHandler getPermissionHandler(PermissionKeys.PermissionKey key) {
    PermissionHandler h = getHandlerNoThrow(key);
    if (h == null) {
      throw new IllegalArgumentException("No permission named " + key.getPermission() + " on entity " + getEntityName());
    }
    return h;
  }

  /**
   * Returns null for an unregistered key. Callers that need a handler should use
   * getPermissionHandler.
   */
  public PermissionHandler getHandlerNoThrow(PermissionKeys.PermissionKey key) {
    return (PermissionHandler) _handlerMap.get(key);
  }

  /**
   * This is overridden by entity-specific implementations. This should be the same as
   * the entity-name of the bean. For example the Document class has an ID of "Document"
   * @return the entityName
   */
  abstract protected String getEntityName();

  /**
   * This is overridden by entity-specific implementations
   * @return the bean this security handler is for.
   */
  abstract protected IType getBeanClass();

  /**
   * Add the permission key / handler mappings of this entity to the given map.
   * @param permHandlerMap the Map to add the permission key / handler mappings to.
   */
  abstract protected void addHandlersToMap(Map permHandlerMap);

  /**
   * Add a mapping of a permission key to a permission handler
   * @param handlerMap the Map to add the permission key / handler mapping to.
   * @param permKey the permission key
   * @param permHandler the permission handler
   */
  protected static void addPermissionToMap(Map handlerMap, PermissionKeys.PermissionKey permKey, PermissionHandler permHandler) {
    // Writes straight into the map, bypassing the object-key and bean-type checks done by
    // addHandler.
    handlerMap.put(permKey, permHandler);
  }

}
