/*
 * Reports each array or link association property whose name also resolves, through getField, to a
 * field of the same entity. Only entities that are DelegateContainingEntityDataImpl are checked.
 * Their association lists are then read through PersistentEntityDataImpl. Each clash adds one
 * error against the property's association data. The error names the property and gives the
 * declaration path and line of the clashing field.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.ArrayAssociationProperty;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.LinkAssociationProperty;
import com.elnovio.pl.persistence.metadata.impl.AssociationPropertyImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A validator to ensure that array and link association properties of an entity do not share
 * their names with a field of the same entity.
 */
public class AssociationPropNamesContainNoFieldNamesValdiator implements PostParseEntityValidator
{
  @Override
  public void validate(@NotNull final BaseEntityDataImpl entityToValidate,
                       @NotNull final WritableMetadataService writableMetadataService,
                       @NotNull final WritableMetadataErrorList writableMetadataErrorList)
  {
    // Entities of any other kind pass with no error.
    if (!(entityToValidate instanceof DelegateContainingEntityDataImpl))
    {
      return;
    }

    final PersistentEntityDataImpl entityData = (PersistentEntityDataImpl) entityToValidate;

    for (final ArrayAssociationProperty arrayAssociationProperty : entityData.getArrayAssociationProperties())
    {
      // A non-null result from the name lookup means a clash. Array properties are scanned before
      // link properties, so their errors are added first.
      if (entityData.getField(arrayAssociationProperty.getName()) != null)
      {
        final FieldData duplicatedField = entityData.getField(arrayAssociationProperty.getName());
        addError(duplicatedField, (AssociationPropertyImpl) arrayAssociationProperty, writableMetadataErrorList);
      }
    }

    for (final LinkAssociationProperty linkAssocProp : entityData.getLinkAssociationProperties())
    {
      // Each link property is checked the same way, so one name can yield one error per clashing
      // property.
      if (entityData.getField(linkAssocProp.getName()) != null)
      {
        final FieldData duplicatedField = entityData.getField(linkAssocProp.getName());
        addError(duplicatedField, (AssociationPropertyImpl) linkAssocProp, writableMetadataErrorList);
      }
    }
  }

  /**
   * The parameter named arrayAssociationProperty also receives link properties. The message
   * arguments, in order, are: the property name, the field's declaration path, and the field's
   * declaration line number.
   */
  private void addError(@NotNull FieldData duplicatedField,
                        @NotNull AssociationPropertyImpl arrayAssociationProperty,
                        @NotNull final WritableMetadataErrorList writableMetadataErrorList) {
    writableMetadataErrorList.add(arrayAssociationProperty.getAssociationData(),
                                  "Entity.Metadata.Validation.AssociationPropertyConflicts",
                                  arrayAssociationProperty.getName(),
                                  duplicatedField.getDeclLocation().path(),
                                  duplicatedField.getDeclLocation().lineNumber());
  }
}
