package gw.api.rest.framework.v1;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

/**
 * This utility class resolves external IDs to beans. IDs of the form
 * "prefix:internalId" are first looked up by internal key in the global
 * cache and accepted if the cached bean's public ID matches; otherwise
 * the ID is looked up as a public ID.
 */
public class ExternalIdUtil
{

  /**
   * The external ID is the bean's public ID, which getBeanForExternalId also accepts.
   */
  public static String getExternalIdForBean( KeyableBean bean ) {
    return bean.getPublicID();
  }

  public static KeyableBean getBeanForExternalId( String externalId, IEntityType entityType, Bundle bundle ) {
    // A limit of 2 splits only at the first colon. For example, "a:b:c" gives ["a", "b:c"], which
    // fails the number parse and falls back to the public ID lookup.
    final String[] idParts = externalId.split( ":", 2 );

    if( idParts.length == 2 )  { // the part after the colon may be the internal ID
      try {
        // Throws NumberFormatException for non-numeric text or values outside the long range.
        final Long internalId = Long.parseLong( idParts[1] );
        final Key key = new Key( entityType, internalId );
        final KeyableBean bean = PLDependencies.getGlobalCache().getBean( key );
        // A cache hit counts only if the bean's public ID equals the whole external ID. A miss or
        // mismatch falls through to the public ID lookup.
        if (bean != null && externalId.equals( bean.getPublicID() ) ) {
          return bundle.add( bean );
        }
      } catch( NumberFormatException ignore ) {
        // not numeric, fall back to the public ID lookup
      }
    }
    final KeyableBean result = PLDependencies.getCoreFinder().baseFindByPublicId( entityType, externalId );
    // Returns null when no bean is found; otherwise the found bean is added to the caller's
    // bundle.
    return (result == null) ? null : bundle.add( result );
  }

}
