package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.OneToOneData;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.ArrayList;

/**
 * Creates the "virtual" array of OneToOne entity objects for a one-to-one
 * relationship.
 * <br/><br/>
 * This tool iterates over all entities and fields and adds a virtual array
 * for each one-to-one field.  For a one-to-one field "f" the array is named
 * "fArray".  The new array has the following attributes set:
 * <ul>
 * <li>name</li>
 * <li>fieldDeclarationType</li>
 * <li>setterScriptability</li>
 * <li>getterScriptability</li>
 * <li>elementTypeName</li>
 * <li>owned</li>
 * <li>fk column name</li>
 * <li>ignore for events</li>
 * <li>one to one array flag</li>
 * <li>cascade delete</li>
 * </ul>
 */
public class PostParseOneToOneArrayCreator {

  public static final String ARRAY_PROPERTY_NAME_SUFFIX = "Array";
  
  /**
   * Creates the one to one arrays on every entity of the service.
   * 
   * @param metadataService the metadata service
   */
  public void createOneToOneArrays(WritableMetadataService metadataService) {
    for (EntityData entityData : metadataService.getAllEntities()) {
      createOneToOneArrays(entityData, metadataService);
    }    
  }

  /**
   * Creates the one to one arrays on an entity.
   *
   * @param entityData entity to add the fields to.
   * @param metadataService service for creating field.
   */
  public void createOneToOneArrays(EntityData entityData, WritableMetadataService metadataService) {
    // Iterate over a copy because addField below grows this entity's fields. The arrays added in
    // this pass are therefore never visited by this loop, so no array is built from an array.
    ArrayList<FieldData> declaredFields = new ArrayList<FieldData>(entityData.getDeclaredFields());

    for (FieldData fieldData : declaredFields) {
      // Only OneToOneDataImpl instances get an array. The cast on the next line assumes every
      // entity passed in is a BaseEntityDataImpl, and any other type throws ClassCastException.
      if (fieldData instanceof OneToOneDataImpl) {
        ArrayDataImpl oneToOneArray = invoke((OneToOneDataImpl) fieldData, metadataService);
        ((BaseEntityDataImpl) entityData).addField(oneToOneArray);
      }
    }
  }
  
  /**
   * Creates a virtual one to one array from a OneToOneData.
   *
   * @param oneToOneData one to one data to convert to an array data.
   * @param metadataService Metadata Service.
   * @return an array definition
   */
  public ArrayDataImpl invoke(OneToOneDataImpl oneToOneData, WritableMetadataService metadataService) {
    ArrayDataImpl arrayOfOneToOnes = new ArrayDataImpl(metadataService);
    arrayOfOneToOnes.setCustomerExtension(oneToOneData.isCustomerExtension());
    arrayOfOneToOnes.setName(getArrayOfOneToOneEntitiesName(oneToOneData));
    // The array is internal only, and with both scriptabilities set to doesNotExist it has no
    // script getter or setter.
    arrayOfOneToOnes.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    arrayOfOneToOnes.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayOfOneToOnes.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    arrayOfOneToOnes.setElementTypeName(oneToOneData.getTargetEntityName());    
    // Ownership, foreign key column, event handling and cascade delete are copied from the
    // one-to-one, so both fields describe the same link over the same column.
    arrayOfOneToOnes.setOwned(oneToOneData.isOwned());
    arrayOfOneToOnes.setFkColumnName(oneToOneData.getFkColumnName());
    arrayOfOneToOnes.setIgnoreForEvents(oneToOneData.isIgnoreForEvents());
    arrayOfOneToOnes.setOneToOneArray(true);
    arrayOfOneToOnes.setCascadeDelete(oneToOneData.cascadeDelete());

    return arrayOfOneToOnes;  
  }
    
  /**
   * This method determines the name of the array of one-to-one managed objects.
   * For instance, if there is a one-to-one field "baz.cat" then "baz.catArray"
   * is the name of the array field.
   *
   * @param oneToOneField the field to base the array name on
   * @return the name - the name of the one-to-one field with an "Array" suffix
   */
  public static String getArrayOfOneToOneEntitiesName(OneToOneData oneToOneField) {
    // For example, field "cat" gives "catArray". Renaming the suffix changes every generated array
    // name.
    return oneToOneField.getName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }  
}
