/*
 * Checks the supertype of a view entity. The supertype name must be non-empty, must be found in
 * the metadata service, and must name another view. When both views have primary entities, the
 * view's primary entity must match the superview's, either by name ignoring case or by having the
 * superview's primary entity among its own supertypes. The first check that fails adds one error
 * and ends the method.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import org.jetbrains.annotations.NotNull;

public final class SubviewValidator implements PostParseEntityValidator {
  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(entityToValidate instanceof ViewEntityDataImpl)) {
      return;
    }
    ViewEntityDataImpl viewToValidate = (ViewEntityDataImpl) entityToValidate;
    String supertypeName = viewToValidate.getSupertypeName();
    // A view with no supertype name has nothing to check.
    if (supertypeName == null) {
      return;
    }

    if (supertypeName.isEmpty()) {
      writableMetadataErrorList.add(viewToValidate, "Entity.Metadata.Validation.Supertype.EmptyName"); // NON-NLS
      return;
    }

    EntityData supertype = writableMetadataService.getEntity(supertypeName);
    if (supertype == null) {
      writableMetadataErrorList.add(viewToValidate, "Entity.Metadata.Validation.Supertype.NotFound", supertypeName); // NON-NLS
      return;
    }

    // The cast to a view further down depends on this check having passed.
    if (!(supertype instanceof ViewEntityDataImpl)) {
      writableMetadataErrorList.add(viewToValidate, "Entity.Metadata.Validation.View.Supertype.NotAView", supertypeName); // NON-NLS
      return;
    }

    // If either view has no primary entity, the match check is skipped without an error.
    EntityData primaryType = viewToValidate.getPrimaryType();
    if (primaryType == null) {
      return;
    }

    ViewEntityDataImpl superview = (ViewEntityDataImpl) supertype;
    EntityData superviewPrimaryType = superview.getPrimaryType();
    if (superviewPrimaryType == null) {
      return;
    }

    String primaryEntityName = primaryType.getName();
    String superviewPrimaryEntityName = superviewPrimaryType.getName();
    // Names are compared ignoring case, so "Policy" and "policy" count as the same entity.
    if (primaryEntityName.equalsIgnoreCase(superviewPrimaryEntityName)) {
      // Direct match
      return;
    }

    // Otherwise the view's primary entity must inherit from the superview's. For example, primary
    // entity Car with supertype Vehicle passes against a superview over Vehicle, but fails against
    // a superview over Truck.
    if (!primaryType.getAllSupertypesInHierarchy().contains(superviewPrimaryType)) {
      writableMetadataErrorList.add(viewToValidate, "Entity.Metadata.Validation.View.Superview.PrimaryEntity.Mismatch", // NON-NLS
              primaryEntityName, superviewPrimaryEntityName, superview.getName());
    }
  }
}
