/*
 * Indexes display-name Entity definitions by entity type and answers lookups for a type by walking
 * up its supertypes. Construction builds one Entity per parsed node and, in tolerant mode, skips
 * nodes whose Entity constructor throws. compile, validate and clearCompiledExpressions each visit
 * every stored Entity.
 */
package com.elnovio.pl.system.entity.displayName;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayNames {


  // -------------------------------------------------------------------------
  // Ctors
  // -------------------------------------------------------------------------

  public DisplayNames ( List<EntityNode> EntityNodes, boolean tolerateBadDefs )
  {
    initialize( EntityNodes, tolerateBadDefs );
  }

  // -------------------------------------------------------------------------
  // Data fields
  // -------------------------------------------------------------------------

  private Map<IEntityType, Entity> _entityDefs;

  // -------------------------------------------------------------------------
  // Impl
  // -------------------------------------------------------------------------

  private void initialize(List<EntityNode> EntityNodes, boolean tolerateBadDefs)
  {
    _entityDefs = new HashMap<IEntityType, Entity>();
    for ( EntityNode entityNode : EntityNodes ) {

      try {
        Entity entity = new Entity( entityNode );
        // A second node for the same entity type replaces the earlier one.
        _entityDefs.put( entity.getEntityType(), entity );
      }
      catch (RuntimeException e) {
        // In tolerant mode a failing definition is dropped and the rest still load.
        if (!tolerateBadDefs)
          throw e;
      }
    }
  }

  // -------------------------------------------------------------------------
  public Collection<Entity> getEntities() {
    return _entityDefs.values();
  }

  // -------------------------------------------------------------------------
  public Entity getEntity( IType entityClazz ) {
    IType lookFor;
    // An array type is looked up by its component type.
    if (entityClazz.isArray())
      lookFor = entityClazz.getComponentType();
    else 
      lookFor = entityClazz;

    Entity entity;

    // walk up the type hierarchy until a definition is found
    do {
      // For example, for a subtype with no definition of its own, the first lookup misses and the
      // supertype's definition is returned; reaching the top of the hierarchy with no match
      // returns null.
      entity = _entityDefs.get( lookFor );
    } while (entity == null && (lookFor = lookFor.getSupertype()) != null);

    return entity;
  }

  // -------------------------------------------------------------------------
  public void compile() {
    Entity entity;
    for (Iterator it = _entityDefs.values().iterator(); it.hasNext(); ) {
      entity = ((Entity) it.next());
      entity.compile();
    }
  }

  // -------------------------------------------------------------------------
  public List validate() {
    ArrayList errors = new ArrayList();
    for (Iterator it = _entityDefs.values().iterator(); it.hasNext(); ) {
      // Errors from all entities are gathered into one list, which is empty when no entity reports
      // an error.
      errors.addAll( ((Entity) it.next()).getValidationErrors() );
    }
    return errors;
  }

  // -------------------------------------------------------------------------
  public void clearCompiledExpressions() {
    for (Iterator it = _entityDefs.values().iterator(); it.hasNext(); ) {
      // Entity.compile() drops all compiled state and rebuilds it from the node.
      ((Entity) it.next()).compile();
    }
  }

}
