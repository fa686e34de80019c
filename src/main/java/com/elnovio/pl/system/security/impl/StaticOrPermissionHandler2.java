/*
 * Combines several optional object permission handlers so that one grant is enough, and reports
 * the union of their related permissions.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.PermissionHandler;

import entity.User;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import typekey.SystemPermissionType;

/**
 * An implementation of an  {@link OptionalObjectPermissionHandler}
 * that allows a user to have permission if ANY of the given sub-handlers return
 * true.
 */
@SuppressWarnings({"deprecation","UnusedDeclaration"})
public class StaticOrPermissionHandler2 extends AbstractPermissionHandler implements OptionalObjectPermissionHandler {
  private String _description;
  private DisplayKey _exceptionMessage;
  private OptionalObjectPermissionHandler[] _handlers;

  public StaticOrPermissionHandler2(OptionalObjectPermissionHandler[] handlers, String description, DisplayKey exceptionMessage) {
    _handlers = handlers;
    _description = description;
    _exceptionMessage = exceptionMessage;
  }

  @Override
  public String getExceptionMessage() {
    // Only the stored key's tag is used; the text is resolved through gw.api.locale.DisplayKey.get
    // with no arguments.
    return gw.api.locale.DisplayKey.get(_exceptionMessage.getTag());
  }

  @Override
  public boolean hasPermission(User user, Object obj) {
    // Handlers are tried in array order and the loop stops at the first grant; an empty array
    // grants nothing.
    for (int i = 0; i < _handlers.length; i++) {
      if (_handlers[i].hasPermission(user, obj)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDescription() {
    return _description;
  }
  
  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    // A TreeSet keeps the union sorted and drops duplicates, so two handlers that both report the
    // same permission contribute one entry.
    Set<SystemPermissionType> relatedPermissions = new TreeSet<SystemPermissionType>();
    for (PermissionHandler handler : _handlers) {
      relatedPermissions.addAll(handler.getRelatedPermissions());
    }
    return relatedPermissions;
  }
}
