/*
 * Reports a search denorm whose source subtype does not list, among the supertypes in its
 * hierarchy, the entity targeted by the denorm's foreign key to the source. The check runs only
 * when the subtype name is set and resolves through the metadata service. It also needs the
 * foreign-key name to resolve, on the declaring type, to a ForeignKeyColumnDataImpl. Each earlier
 * failure returns or falls through without an error, leaving those cases to the existence and
 * foreign-key validators in this package.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PostParseFieldValidator} that ensures that 'sourceSubtypeName' on Searchdenorms refers to a
 * subtype of the owner of the foreingKeyToSourceEntity
 */
public class SearchDenormSourceSubtypeIsSubtypeValidator implements PostParseFieldValidator {

  @Override
  public void validateField(@NotNull FieldDataImpl fieldToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (!(fieldToValidate instanceof SearchDenormDataImpl)) {
      return;
    }
    final SearchDenormDataImpl searchDenormData = (SearchDenormDataImpl) fieldToValidate;
    // With no subtype name there is nothing to compare against.
    if (searchDenormData.getSourceSubtypeName() == null) {
      return;
    }
    final EntityData sourceSubtype = writableMetadataService.getEntity(searchDenormData.getSourceSubtypeName());
    // An unknown subtype is left for the subtype-existence validator to report, so it is not
    // reported twice.
    if (sourceSubtype == null) {
      return;
    }
    final String fkName = searchDenormData.getForeignKeyToSourceEntityName();
    final FieldData fieldData = searchDenormData.getDeclaringType().getField(fkName);
    // A field that is missing or not a foreign-key column ends the check with no error.
    if (fieldData != null && fieldData instanceof ForeignKeyColumnDataImpl) {
      final EntityData targetEntity = ((ForeignKeyColumnDataImpl) fieldData).getTargetEntity();
      // Example: with a foreign key targeting Person, a subtype Employee whose supertypes include
      // Person passes, while an unrelated subtype Account does not contain Person and is reported.
      if (!sourceSubtype.getAllSupertypesInHierarchy().contains(targetEntity)) {
        // The message arguments, in order: the denorm's name, the subtype name, the foreign-key
        // target's name and the foreign-key field name.
        writableMetadataErrorList.add(fieldToValidate,
                "Entity.Metadata.Validation.SourceSubtypeHierachyError",
            searchDenormData.getName(),
            searchDenormData.getSourceSubtypeName(),
            targetEntity.getName(),
            searchDenormData.getForeignKeyToSourceEntityName());
      }
    }
  }
}
