/*
 * Supplies two collections of entity names, one for each table prefix kind.
 */
package com.elnovio.pl.system.database.schema;

import java.util.Collection;

public interface TablePrefixOverrides {

  public Collection<String> entitiesWithBasePrefix();

  public Collection<String> entitiesWithExtensionPrefix();

}
