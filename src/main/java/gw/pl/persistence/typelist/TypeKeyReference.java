/*
 * Declares a deprecated interface whose two deprecated getters each return a TypeKey.
 */
package gw.pl.persistence.typelist;

import gw.entity.TypeKey;

@Deprecated
public interface TypeKeyReference<T extends TypeKey> {

  @Deprecated
  T get();

  @Deprecated
  TypeKey getKey();

}
