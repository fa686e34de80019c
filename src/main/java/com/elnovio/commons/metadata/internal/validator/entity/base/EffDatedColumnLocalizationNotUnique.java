/*
 * Reports an error on an effective-dated entity for each of its column fields whose localization
 * is marked unique.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import gw.api.locale.DisplayKey;

public class EffDatedColumnLocalizationNotUnique implements EntityValidator
{

  @Override
  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    // A null entity, or one whose type is not effective-dated, produces no errors.
    if (entity == null || !entity.getEntityType().isEffDated()) {
      return;
    }

    for (FieldNodeBase fieldNode : entity.getFields())
    {
      // Only column fields are inspected; a column with no localization, or with a non-unique one,
      // passes.
      if (fieldNode instanceof ColumnNode) {
        final ColumnNode columnNode = (ColumnNode) fieldNode;
        LocalizedNode localizedNode = columnNode.getLocalization();
        if (localizedNode != null && localizedNode.isUnique()) {
          // Each offending column adds a separate error, attached to the entity and naming the
          // field.
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.EffDated.ColumnLocalizationUnique", entity.getEntityName(), fieldNode.getName()), entity, new DefaultErrorEntityFactory());
        }
      }
    }
  }
}
