/*
 * Static wrappers that delegate to KeyUtil, turning an entity's key into a string and a string
 * back into a Key.
 */
package gw.api.tools;

import com.elnovio.pl.system.entity.KeyUtil;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public class KeyEncoder {

  public static String encodeIdToString(KeyableBean entity) {
    return KeyUtil.encodeIdToString(entity);
  }

  public static Key decodeFromString(String keyAsString) {
    return KeyUtil.decodeFromString(keyAsString);
  }
}
