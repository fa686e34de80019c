package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates subtype information for entities. Uses the MetadataService to create
 * the typelist and adds the needed subtype column to entities.
 * 
 */
public class PostParseSubtypeDataCreator {

  /** Description of the subtype column. */
  public static final String DESCRIPTION =
      "Identifies a particular subtype within a supertype " +
      "table; each subtype of a supertype has its own unique subtype value";

  /**
   * Creates the subtype info for all subtypeable entities.
   * 
   * @param metadataService the metadata service
   */
  public void createAllSubtypeInfo(WritableMetadataService metadataService) {
    // Each entity in this list gets both a typelist and a Subtype column, and both are named after
    // the entity.
    List<BaseEntityDataImpl> nonFinalEntities = buildSubtypeableEntityList(metadataService);

    for (BaseEntityDataImpl entityData : nonFinalEntities) {
      createSubtypeTypelist(metadataService, entityData);
      createSubtypeColumn(metadataService, entityData);
    }
  }

  List<BaseEntityDataImpl> buildSubtypeableEntityList(WritableMetadataService metadataService) {
    List<BaseEntityDataImpl> retVal = new ArrayList<BaseEntityDataImpl>();

    for (EntityData entityData : metadataService.getAllEntities()) {
      if (isSubtypeableEntity(entityData)) {
        retVal.add((BaseEntityDataImpl) entityData);
      }
    }

    return retVal;
  }

  /**
   * Return true if this entity data represents a table type that we will
   * include in the subtype typelist.
   * 
   * @param entityData the entity data
   * @return true, if is subtypeable entity
   */
  public boolean isSubtypeableEntity(EntityData entityData) {
    // Subtypes, final entities and view entities with a supertype are excluded. Only non-final
    // entities that are not themselves subtypes get a subtype typelist and column.
    return !(entityData instanceof SubtypeEntityDataImpl) && !entityData.isFinal() && !isViewEntitySubtype(entityData);
  }

  /**
   * Return true if this entity data is a ViewEntity with a supertype (i.e.
   * subtype view).
   * 
   * @param entityData the entity data
   * @return true, if is view entity subtype
   */
  private boolean isViewEntitySubtype(EntityData entityData) {
    return ((entityData instanceof ViewEntityDataImpl) 
        && (((ViewEntityDataImpl) entityData).getSupertypeName() != null));
  }
  
  /**
   * Creates the subtype column. 
   * 
   * @param metadataService the metadata service
   * @param entityData the entity to add column to
   */
  public void createSubtypeColumn(MetadataService metadataService, BaseEntityDataImpl entityData) {
    TypekeyColumnDataImpl typekeyColumn = new TypekeyColumnDataImpl(metadataService);
    typekeyColumn.setCustomerExtension(entityData.isCustomerExtension());
    typekeyColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    typekeyColumn.setName("Subtype");
    // The typelist name must equal the entity name, because createSubtypeTypelist registers the
    // typelist under that name. Rename both together.
    typekeyColumn.setTypelistName(entityData.getName());
    // Not nullable, so every row must carry its concrete subtype code.
    typekeyColumn.setNullable(false);
    typekeyColumn.setDescription(DESCRIPTION);
    typekeyColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    entityData.addField(typekeyColumn);    
  }
  
  /**
   * Creates the subtype typelist and adds it to the metadata service. 
   * 
   * @param metadataService the metadata service
   * @param entityData the entity to add info about
   */ 
  void createSubtypeTypelist(WritableMetadataService metadataService,
      BaseEntityDataImpl entityData) {
    TypelistDataImpl typelistData = new TypelistDataImpl();
    typelistData.setCustomerExtension(entityData.isCustomerExtension());
    typelistData.setName(entityData.getName());
    typelistData.setDescription("Subtype typelist for entity " + entityData.getName());
    // The typelist is final, so its codes come only from the entity hierarchy built below.
    typelistData.setFinal(true);
    
    // The root's typecode comes first, followed by those of its descendants.
    List<EntityData> subtypeTypecodesBasis = getRootAndItsDescendantsInOrder(entityData);

    for (EntityData subtypeEntity : subtypeTypecodesBasis) {
      TypecodeDataImpl typecode = new TypecodeDataImpl();
      typecode.setCustomerExtension(entityData.isCustomerExtension());
      // The display name is preferred for the typecode name, but the code is always the entity
      // name.
      String name = subtypeEntity.getDisplayName() == null ? subtypeEntity.getName() : subtypeEntity.getDisplayName();
      typecode.setName(name);
      typecode.setCode(subtypeEntity.getName());
      typecode.setDescription(subtypeEntity.getName());
      
      // Keep the priority of the entity.
      typecode.setPriority(((BaseEntityDataImpl) subtypeEntity).getPriority());
      
      typelistData.addTypecode(typecode);
    }

    metadataService.addTypelist(typelistData);
  }

  /**
   * Creates a list with the root entity first, followed by its subtypes.
   * 
   * @param root the root entity data to traverse below
   * @return the root and its descendants in order
   */
  List<EntityData> getRootAndItsDescendantsInOrder(EntityData root) {
    List<EntityData> retVal = new ArrayList<EntityData>();

    Set<EntityData> entitiesAtLevel = new HashSet<EntityData>();
    entitiesAtLevel.add(root);

    getDescendantsInOrder(entitiesAtLevel, retVal);
    
    return retVal;
  }

  /**
   * Gets the descendants in order.
   * 
   * @param entitiesAtLevel entities at current level in traversal
   * @param visited the visited
   */
  private void getDescendantsInOrder(Collection<EntityData> entitiesAtLevel, List<EntityData> visited) {
    // Each set of siblings is added before any of their subtypes, so a parent always precedes its
    // children. For example, root R with subtypes A and B, where A has A1, gives R, A, B, A1 if A
    // is visited first. Sibling order follows getImmediateSubtypes. There is no cycle or duplicate
    // check, and recursion depth equals hierarchy depth.
    visited.addAll(entitiesAtLevel);
    for (EntityData entityData : entitiesAtLevel) {
      getDescendantsInOrder(entityData.getImmediateSubtypes(), visited);
    }
  }
}
