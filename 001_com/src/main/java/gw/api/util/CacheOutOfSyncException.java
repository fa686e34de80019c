/*
 * Unchecked exception whose localized message reports the bean's entity type, public ID and
 * current bean version beside the cached version passed in.
 */
package gw.api.util;

import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.locale.PLDisplayKeys;

public class CacheOutOfSyncException extends RuntimeException {

  public CacheOutOfSyncException(VersionableBean bean, Integer cachedBeanVersion ) {
        super(PLDisplayKeys.Java_CacheOutOfSyncException.localize(
          bean.getEntityIntrinsicType(),
          bean.getPublicID(),
          bean.getBeanVersion(),
          cachedBeanVersion));
    }
}
