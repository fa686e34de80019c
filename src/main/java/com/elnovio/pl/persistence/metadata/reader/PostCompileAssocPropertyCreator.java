package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.ArrayAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayAssociationPropertyImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ConstantMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationPropertyImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PropertyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class creates Properties based on the Associativity Map elements.
 */
public class PostCompileAssocPropertyCreator {

  /**
   * Looks for associative array (maps) or link tables (list) that 
   * match an association definition and then drives the creation of properties based
   * on the entity side of the association.
   */
  public PostCompileAssocPropertyCreator() {

  }

  /**
   * Must run after typelist extensions are applied, because property names come from typecodes.
   */
  public void addAssociativePropertiesToAllEntities(WritableMetadataService mds) {

    for (EntityData entityData : mds.getAllEntities()) {
      addAssociativePropertiesToEntity(mds, entityData);      
    }
  }

  public void addAssociativePropertiesToEntity(WritableMetadataService mds, EntityData entityData) {

    for (FieldData fieldData : entityData.getDeclaredFields()) {
      addAssociativePropertiesForField(mds, entityData, fieldData);
    }
    // Internal-only fields are scanned too. The cast assumes every entity is a BaseEntityDataImpl.
    // Only declared fields are read, so inherited arrays are handled on the type that declares
    // them.
    for (FieldData fieldData : ((BaseEntityDataImpl)entityData).getDeclaredInternalOnlyFields()) {
      addAssociativePropertiesForField(mds, entityData, fieldData);
    }
  } // end addAssociativePropertiesToEntity


  private void addAssociativePropertiesForField(WritableMetadataService mds, EntityData entityData, FieldData fieldData) {
    // Only array fields can carry an association; other fields are ignored.
    if (fieldData instanceof ArrayDataImpl) {
      ArrayDataImpl arrayData = (ArrayDataImpl) fieldData;

      // look for map version
      ArrayAssociationDataImpl arrayAssociation = arrayData.getArrayAssociation();
      if ( arrayAssociation != null ) {
        // An array may have both a map association and a link association, and each adds its own
        // properties. The cast assumes such arrays are declared only on persistent entities.
        addAssociativePropertiesToEntity(mds,(PersistentEntityDataImpl) entityData, arrayData, arrayAssociation);
      }

      // look for link array version
      LinkAssociationDataImpl linkAssociation = arrayData.getLinkAssociation() ;
      if ( linkAssociation != null ) {
        addAssociativePropertiesToEntity(mds,(PersistentEntityDataImpl) entityData, arrayData, linkAssociation);
      }
    }
  } // end addAssociativePropertiesForField

  /**
   * Wrapper method that processes a Associative array (map or list) in order
   * to find its preferred characteristic (constant, typelist, subtype map) split.
   */
  void addAssociativePropertiesToEntity(WritableMetadataService mds, PersistentEntityDataImpl entityData, ArrayDataImpl arrayData, AssociationDataImpl associationData) {


    // Stays null when no map is set, and then nothing is added. Only the first map found is used:
    // constant, then typelist, then subtype.
    List<String> propertyNames = null;

    if (associationData.getConstantMap() != null) {
      propertyNames = getPropertyNamesFromConstantMap(associationData.getConstantMap());
    } else if ( associationData.getTypelistMap() != null ) {
      propertyNames = getPropertyNamesFromTypelistMap( arrayData, associationData.getTypelistMap() );
    } else if ( associationData.getSubtypeMap() != null ) {
      propertyNames = getPropertyNamesFromSubtypeMap( mds, arrayData, associationData.getSubtypeMap() );
    }

    // now create the properties and add to the entityData
    if( propertyNames != null ) {
      for (String propertyName : propertyNames) {      
        // Any association that is not an array association is treated as a link association.
        if ( associationData instanceof ArrayAssociationDataImpl) {
          ArrayAssociationPropertyImpl associationProperty =
            new ArrayAssociationPropertyImpl(propertyName, arrayData, (ArrayAssociationDataImpl)associationData);
          entityData.addArrayAssociationProperty(associationProperty);
        } else {
          LinkAssociationPropertyImpl associationProperty =
            new LinkAssociationPropertyImpl(propertyName, arrayData, (LinkAssociationDataImpl)associationData);
          entityData.addLinkAssociationProperty(associationProperty);
        }
      }
    } // end if
  } // end addAssociativePropertiesToEntity


  /**
   * For a subtype map, the typelist is taken from the Subtype field of the root of the array's
   * element type, and a property name is created for each unretired typecode in it.
   * @param subtypeMap
   * @return List<String> of propertyNames which may be empty
   */
  List<String> getPropertyNamesFromSubtypeMap(WritableMetadataService mds, ArrayDataImpl arrayData, SubtypeMapDataImpl subtypeMap) {
    List<String> retVal = new ArrayList<String>();
    EntityData elementEntity = arrayData.getElementType();    
    // The Subtype field is looked up on the root of the element type's hierarchy.
    while(elementEntity.getSupertype() != null) {
      elementEntity = elementEntity.getSupertype();
    }
    
    // A missing Subtype field or typelist yields an empty list. The cast assumes the field is a
    // typekey column.
    FieldData subtypeField = elementEntity.getField("Subtype");
    if (subtypeField != null) {
      TypelistData typelist = ((TypekeyColumnDataImpl) subtypeField).getTypelist();
      if (typelist != null) {
        // A null prefix becomes "". For example, prefix "Addr" with typecode "home" gives
        // "Addrhome".
        String propertyPrefix = (subtypeMap.getPropertyPrefix() == null ? "" : subtypeMap.getPropertyPrefix());
        retVal.addAll(getPropertyNamesFromTypelist(propertyPrefix, typelist));
      }
    }

    return retVal;
  } // end getPropertyNamesFromSubtypeMap


  /**
   * For a typelist map, the typelist is taken from the mapped typekey field of the array's
   * element type, and a property name is created for each unretired typecode in it.
   * @param typelistMap
   * @return List<String> of propertyNames which may be empty
   */
  List<String> getPropertyNamesFromTypelistMap(ArrayDataImpl arrayData, TypelistMapDataImpl typelistMap) {
    List<String> retVal = new ArrayList<String>();
    String propertyPrefix = (typelistMap.getPropertyPrefix() == null ? "" : typelistMap.getPropertyPrefix());

    // handle Typelist based arrays.

    EntityData elementEntity = arrayData.getElementType();
    // A missing field yields an empty list, but a field that is not a typekey column fails this
    // cast.
    TypekeyColumnDataImpl typekeyColumn = (TypekeyColumnDataImpl) elementEntity.getField(typelistMap.getField());

    if( typekeyColumn != null ) {
      TypelistData typelist = typekeyColumn.getTypelist();
      if (typelist != null) {
        retVal.addAll(getPropertyNamesFromTypelist(propertyPrefix, typelist));
      }
    }

    return retVal;
  } // end getPropertyNamesFromTypelistMap

  

  /**
   * Processes the constantMap by creating property names for the parent (containing) array
   * based on the propertyData of the elements of the constantMap.
   */
  List<String> getPropertyNamesFromConstantMap(ConstantMapDataImpl constantMap) {
    List<String> retVal = new ArrayList<String>();
    String propertyPrefix = (constantMap.getPropertyPrefix() == null ? "" : constantMap.getPropertyPrefix());

    //Iterate over the propertyData elements 
    for (PropertyDataImpl propertyData : constantMap.getProperties()) {
      // For example, a null prefix with property "Primary" gives "Primary".
      retVal.add(propertyPrefix + propertyData.getName());
    } // end for 

    return retVal;
  } // end getPropertyNamesFromConstantMap


  private List<String> getPropertyNamesFromTypelist(String propertyPrefix, TypelistData typelist) {
    List<String> retVal = new ArrayList<String>();

    //Iterate over the typecodes
    for (TypecodeData typecodeData : typelist.getTypecodes()) {
      // Retired typecodes get no property. Names follow the order of getTypecodes.
      if(!((TypecodeDataImpl)typecodeData).retired()) { // only include unretired typecodes
        retVal.add(propertyPrefix + typecodeData.getCode());
      } // end if
    } // end for 
    return retVal;
  } // end getPropertyNamesFromTypelist

} // end class
