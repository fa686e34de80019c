package gw.api.database;

import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.Sourceable;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

/**
 * Factory methods for queries.
 */
public class Queries {

  /**
   * Static factory only; this class is never instantiated.
   */
  private Queries() {
  }

  /**
   * Create a query on the given root entity type.
   *
   * @param <T> type of the entity
   * @param rootTable root entity type for the query
   * @return the query
   */
  public static <T extends Bean> Query<T> createQuery(IEntityType rootTable) {
    return new Query<T>(rootTable);
  }
  
  /**
   * Gets a Bean entity by its public id. A short-hand for a query comparing the public id and
   * returning the only result.
   *
   * @param type The class of the entity
   * @param publicID the public id of the entity
   * @param <T> The requested type
   * @return The entity with the provided publicID
   */
  public static <T extends Bean> T findByPublicId(Class<T> type, String publicID) {
    // A null public id fails here with a NullPointerException, before any query is built.
    Preconditions.checkNotNull(publicID);
    // The class must map to an entity type, or this cast throws a ClassCastException.
    IEntityType entityType = (IEntityType) TypeSystem.get(type);
    Query<T> beanQuery = createQuery(entityType);
    beanQuery.compare(Sourceable.PUBLICID_DYNPROP.get(entityType), Relop.Equals, publicID);
    return beanQuery.select().getOnlyResult();
  }
}
