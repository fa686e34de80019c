package gw.api.database;

import com.google.common.base.Preconditions;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityTypeReference;

/**
  * The class to create a query for a Elnovio persistent entity.
 * 
 */
public class Queries {
  
  private Queries() {
    // Static methods
  }
  
  /**
   * The method to create a query for the subtype of a Bean.
   * @param type the subtype reference.
   * @return a query of the subtype.
   */
  public static <T extends Bean> Query<T> createQuery(EntityTypeReference<T> type) {
    // Resolves the reference to its entity type and delegates.
    return createQuery(type.get()); 
  }

  /**
   * The method to create a query for a Bean.
   * @param type the subtype of the Bean.
   * @return a query of the given type.
   */
  public static <T extends Bean> Query<T> createQuery(IEntityType type) {
    // Builds a new query on each call; nothing is cached.
    return new Query<T>(type);
  }

  /**
   * Find a bean by public ID.
   *
   * @param type The type to search for.
   * @param publicId The public ID to search for.
   * @param <T> The type to return.
   * @return The bean found by public ID. Null if not found.
   */
  public static <T extends Bean> T findByPublicId(Class<T> type, String publicId) {
    // A null public ID is rejected up front instead of reaching the comparison.
    Preconditions.checkNotNull(publicId);

    // The class must resolve to an entity type, or the cast throws ClassCastException.
    IEntityType entityType = (IEntityType)TypeSystem.get(type);
    Query<T> query = createQuery(entityType);
    query.compare(KeyableBean.PUBLICID_DYNPROP.get(entityType), Relop.Equals, publicId);
    // Expects at most one match; returns null when nothing matches.
    return query.select().getAtMostOneRow();
  }
}
