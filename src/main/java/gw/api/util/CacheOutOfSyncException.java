/*
 * Unchecked exception whose localized message names a versioned bean's type, its public ID, its
 * current bean version and the cached version it was compared with.
 */
package gw.api.util;

import entity.Versionable;

import gw.api.locale.DisplayKey;

public class CacheOutOfSyncException extends RuntimeException {
  public CacheOutOfSyncException(Versionable bean, Integer cachedBeanVersion) {
    super(DisplayKey.get("Java.CacheOutOfSyncException", bean.getIntrinsicType(), bean.getPublicID(), bean.getBeanVersion(), cachedBeanVersion));
  }
}
