package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.LinkAssociationProperty;
import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationPropertyImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

/**
 * Base for the keyfilter validators. It supplies path resolution across link columns and link
 * association properties.
 */
public abstract class TypekeyKeyfilterValidator
  implements PostParseFieldValidator
{
  /**
   * A function that takes the defining type and a series of path elements,
   * and determines what the field on the end of the path, if it exists, is.
   * <p/>
   * Intermediate path elements are followed through link columns or link
   * association properties. When the last element is a link association
   * property, the association's value field is returned.
   *
   * @param entityData        the entity at which the path starts
   * @param pathToFilterField the dotted list of path elements
   * @return the field, or null
   */
  FieldDataImpl getLeafField(BaseEntityDataImpl entityData, String pathToFilterField)
  {
    FieldDataImpl retVal = null;
    if (pathToFilterField != null)
    {
      // Splits on literal dots: "Policy.Account.Type" gives [Policy, Account, Type]. A
      // single-element path skips the loop and is looked up directly on the starting entity.
      String[] paths = pathToFilterField.split("\\.");
      // The loop stops as soon as a step fails to resolve. The null entity then makes the whole
      // result null.
      for (int cntr = 0; cntr < paths.length - 1 && entityData != null; cntr++) // EXCLUDE the last path from the search, obviously
      {
        // An ordinary field takes priority over a link association property with the same name.
        FieldDataImpl fieldData = (FieldDataImpl) entityData.getField(paths[cntr]);
        if (fieldData == null)
        {
          // No plain field by that name, so try a link association property.
          entityData = getLinkAssociationEntity(entityData, paths[cntr]);
        }
        else if (fieldData instanceof LinkColumnData)
        {
          // In the example, Policy and Account are followed through link columns, and Type is then
          // looked up on the entity Account points to.
          entityData = (BaseEntityDataImpl) ((LinkColumnData) fieldData).getTargetEntity();
        }
        else // if its not a link column, it doesn't provide a route for a path that contains more than 1 element
        {
          // A scalar or typekey column in the middle of a path ends the search with no result.
          entityData = null;
        }
      }
      // Now that we're at the entity the path leads to, get the last field
      if (entityData != null)
      {
        retVal = (FieldDataImpl) entityData.getField(paths[paths.length - 1]);
        if (retVal == null)
        {
          // When the last element names a link association property, resolution moves into the
          // declaring array's element type.
          LinkAssociationPropertyImpl linkAssociationProperty = getLinkAssociationProperty(entityData, paths[paths.length - 1]);
          entityData = getLinkAssociationEntity(entityData, paths[paths.length - 1]);
          if (entityData != null)
          {
            retVal = (FieldDataImpl) entityData.getField(linkAssociationProperty.getAssociationData().getValueField());
          }
        }
      }
    }
    return retVal;
  }

  /**
   * Returns the element type of the array that declares the named link association property.
   * Returns null for non-persistent entities or when no property has that name.
   */
  private BaseEntityDataImpl getLinkAssociationEntity(BaseEntityDataImpl baseEntityData, String pathElement)
  {
    BaseEntityDataImpl associationEntity = null;
    if (baseEntityData instanceof PersistentEntityDataImpl)
    {
      PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) baseEntityData;
      LinkAssociationPropertyImpl linkAssociationProperty = getLinkAssociationProperty(entityData, pathElement);
      if (linkAssociationProperty != null)
      {
        associationEntity = (BaseEntityDataImpl) linkAssociationProperty.getDeclaringArray().getElementType();
      }
    }
    return associationEntity;
  }

  /**
   * Matches by exact, case-sensitive name, and the first match wins. Returns null for
   * non-persistent entities or when nothing matches.
   */
  private LinkAssociationPropertyImpl getLinkAssociationProperty(BaseEntityDataImpl baseEntityData, String pathElement)
  {
    LinkAssociationPropertyImpl retVal = null;
    if (baseEntityData instanceof PersistentEntityDataImpl)
    {
      PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) baseEntityData;
      for (LinkAssociationProperty linkAssocProp : entityData.getLinkAssociationProperties())
      {
        if (pathElement.equals(linkAssocProp.getName()))
        {
          retVal = (LinkAssociationPropertyImpl) entityData.getLinkAssociationProperty(linkAssocProp.getName());
          break;
        }
      }
    }
    return retVal;
  }
}
