/*
 * A permission handler that can also name the system permission governing a given keyable
 * instance.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public interface ConfigurablePermissionHandler<T extends KeyableBean> extends PermissionHandler<T> {
  public SystemPermissionType getSystemPermission(T instance);
}
