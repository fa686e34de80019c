package com.elnovio.pl.system.typelist;

import gw.entity.ITypeList;

/**
 * Supplies the TypeKey code-to-ID map for one typelist per call.
 */
public interface TypeKeyIDSource
{
  /**
   * Returns a map which associates TypeKey codes with their IDs for the
   * typelist in question.
   *
   * @param typelist the Typelist for which TypeKey IDs are loaded
   * @return the map of TypeKey codes to their IDs for the specified Typelist
   */
  TypeKeyIDMap loadTypeKeyIDs( ITypeList<?> typelist );
}
