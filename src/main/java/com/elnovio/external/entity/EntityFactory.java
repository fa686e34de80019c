package com.elnovio.external.entity;

/**
 * Creates, finds and adds entities for plugin code, in the bundle of the current plugin call. The
 * server installs the one instance.
 */
public abstract class EntityFactory {
  private static EntityFactory _entityFactory;

  public static EntityFactory getInstance() {
    return _entityFactory;
  }

  protected static void setEntityFactory(EntityFactory entityFactory) {
    _entityFactory = entityFactory;
  }

  public abstract Object newEntity(String entityName);

  public abstract Object newTempEntity(String entityName);

  public abstract Object newEntity(Object parentEntity, String entityName);

  /**
   * @return the entity with the given public id, or null
   */
  public abstract Object getEntityByRef(String entityName, String publicId);

  public abstract Object getEntityByRef(Object parentEntity, String entityName, String publicId);

  /**
   * Adds the entity to the bundle of the current call.
   */
  public abstract Object addEntity(Object entity);
}
