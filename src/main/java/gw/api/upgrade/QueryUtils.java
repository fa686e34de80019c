/*
 * Loads the keyed bean for a Key by delegating to the common dependencies' entity source.
 */
package gw.api.upgrade;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public class QueryUtils {
  public static KeyableBean loadBean(Key key) {
    return PLDependencies.getCommonDependencies().getEntitySource().loadBean(key);
  }
}
