/*
 * Checks an archived document's typekey rows, entity rows and schema for consistency, and can also
 * check them against a target schema. Every problem is collected as a localized message, and at
 * the end one UpgradeException is thrown with all messages joined. In graceful mode some problems
 * are repaired in place instead of failing, and each repair is reported as an upgrade issue on the
 * active upgrade context. Those repairs include filling missing properties from defaults, dropping
 * undeclared properties, and removing rows and properties the target lacks. The checks share one
 * error list and run in a fixed order. Because of the repairs, documentData and its schema may be
 * changed even when nothing is thrown.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.StringUtil;

import gw.api.archiving.upgrade.ArchivedPropertyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds static methods only; the private constructor prevents instances.
 */
final class ArchivedDocumentValidation {

  private ArchivedDocumentValidation() {
  }

  /**
   * Same checks as the three-argument form, but the target-schema comparison is skipped.
   */
  static void validate(final ArchivedDocumentData documentData, final boolean graceful) {
    validate(documentData, null, graceful);
  }

  /**
   * Each check runs even when an earlier one has already found errors, so a single exception
   * reports every problem at once. The entity check runs before the target comparison, so defaults
   * filled in graceful mode may then be stripped again if the target lacks that property. When
   * graceful is true, repairs are reported through
   * ArchivedDocumentUpgradeContext.getActiveContext(), so a context must be active.
   */
  static void validate(final ArchivedDocumentData documentData, final ArchivedDocumentSchema targetDocumentSchema, final boolean graceful) {
    final List<String> errors = new ArrayList<String>();
    validateTypekeys(documentData, errors);
    validateEntities(documentData, errors, graceful);
    validateSchema(documentData.getDocumentSchema(), errors);
    if (targetDocumentSchema != null) {
      validateSchemaWithTarget(documentData, targetDocumentSchema, errors, graceful);
    }
    if (!errors.isEmpty()) {
      // The messages are joined with newlines: the errors "A" and "B" become "A\nB".
      throw new UpgradeException(StringUtil.join("\n", errors.toArray(new String[errors.size()])).toString());
    }
  }

  /**
   * For each typekey row, checks two things. The map key must equal the row's own id. The typecode
   * must appear only once within its typelist. Example: two rows of typelist "State" that both
   * carry code "open" produce one DuplicateTypecode error. Which of the two rows is reported
   * depends on the map's iteration order.
   */
  private static void validateTypekeys(final ArchivedDocumentData documentData, final List<String> errors) {
    // Maps each typelist name to the typecodes seen for it so far in this pass.
    final Map<String, Set<String>> typelistCodes = new HashMap<String, Set<String>>();
    for (Map.Entry<String, ArchivedTypekeyImpl> entry : documentData.getTypekeyRowsById().entrySet()) {
      final String id = entry.getKey();
      final ArchivedTypekeyImpl typekeyRow = entry.getValue();
      final String typelistName = typekeyRow.getTypelistName();
      final String typeCode = typekeyRow.getTypecode();
      if (!id.equals(typekeyRow.getId())) {
        errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_BadTypekeyMapping.localize(typelistName, typeCode, typekeyRow.getId(), id));
      }
      Set<String> typeCodes = typelistCodes.get(typelistName);
      if (typeCodes == null) {
        typeCodes = new HashSet<String>();
        typelistCodes.put(typelistName, typeCodes);
      }
      // Set.add returns false when the code is already present, and that is how a duplicate is
      // detected.
      final boolean isNew = typeCodes.add(typeCode);
      if (!isNew) {
        errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_DuplicateTypecode.localize(typelistName, typeCode));
      }
    }
  }

  /**
   * Referenced entity rows are skipped completely. For each other row, the method first checks
   * that its id matches its key and that its type exists. It then walks every property from
   * getAllProperties() and, after that, every property actually present on the row.
   * entityRowProperties is the row's live map, so graceful fixes change the row itself.
   */
  private static void validateEntities(final ArchivedDocumentData documentData, final List<String> errors, final boolean graceful) {
    final Map<String, ArchivedEntityImpl> entityRowMap = documentData.getEntityRowsById();
    final Map<String, ArchivedTypekeyImpl> typekeyRowMap = documentData.getTypekeyRowsById();
    for (Map.Entry<String, ArchivedEntityImpl> entry : entityRowMap.entrySet()) {
      final String id = entry.getKey();
      final ArchivedEntityImpl entityRow = entry.getValue();
      if (!entityRow.isReferencedEntity()) {
        final String entityName = entityRow.getEntityName();

        if (!id.equals(entityRow.getId())) {
          errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_BadEntityMapping.localize(entityName, entityRow.getId(), id));
          // A row whose key and id disagree gets no further checks.
          continue;
        }

        final ArchivedDocumentEntityType entityType = documentData.getDocumentSchema().getEntityType(entityName);
        if (entityType == null) {
          errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityTypeNotFound.localize(id, entityRow.getEntityName()));
          continue;
        }

        final Set<String> propertiesOnEntityType = new HashSet<String>();

        final Map<String, CharSequence> entityRowProperties = entityRow.getProperties();
        for (Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> propertyEntry : entityType.getAllProperties().entrySet()) {
          final String propertyName = propertyEntry.getKey();
          propertiesOnEntityType.add(propertyName);

          final ArchivedDocumentEntityType.PropertyInfo propertyInfo = propertyEntry.getValue();
          final ArchivedPropertyType propertyType = propertyInfo.getPropertyType();
          final boolean isNullable = propertyInfo.isNullable();
          final Object defaultValue = propertyInfo.getDefaultValue();

          // A missing property is handled by case. In strict mode it is an error. In graceful mode
          // a nullable property gets its default, even a null one. A non-nullable property gets
          // its default if there is one, and otherwise it is an error.
          if (!entityRowProperties.containsKey(propertyName)) {
            if (graceful) {
              if (isNullable) {
                entityRowProperties.put(propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue));
                addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityDoesNotHavePropertyUsingDefault.localize(entityName, id, propertyName, defaultValue));
              } else {
                if (defaultValue == null) {
                  errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityDoesNotHaveNonNullableProperty.localize(entityName, id, propertyName));
                } else {
                  entityRowProperties.put(propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue));
                  addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityDoesNotHavePropertyUsingDefault.localize(entityName, id, propertyName, defaultValue));
                }
              }
            } else {
              errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityDoesNotHaveProperty.localize(entityName, id, propertyName));
            }
          } else {
            final CharSequence propertyValueRaw = entityRowProperties.get(propertyName);
            // A stored null is an error only for non-nullable properties. A null in a nullable
            // property passes without any further check.
            if (propertyValueRaw == null && !isNullable) {
              errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_NonNullablePropertyHasNull.localize(entityName, id, propertyName));
            } else if (propertyValueRaw != null) {
              // A non-null reference value must be the id of a row in entityRowMap, which includes
              // referenced rows. A typekey value must be a key of typekeyRowMap. Regular values
              // are not checked.
              if (propertyType == ArchivedPropertyType.REFERENCE) {
                final ArchivedEntityImpl value = entityRowMap.get(propertyValueRaw.toString());
                if (value == null) {
                  errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityReferenceNotFound.localize(entityName, id, propertyName, propertyValueRaw));
                }
              } else if ((propertyType == ArchivedPropertyType.TYPEKEY) && (typekeyRowMap.get(propertyValueRaw.toString()) == null)) {
                errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_TypekeyReferenceNotFound.localize(entityName, id, propertyName, propertyValueRaw));
              }
            }
          }
        }

        // The explicit iterator lets the graceful branch remove keys while looping without a
        // ConcurrentModificationException. The issue message is built before the removal, so it
        // can still read the value.
        for (Iterator<String> iterator = entityRowProperties.keySet().iterator(); iterator.hasNext(); ) {
          final String propertyOnEntity = iterator.next();
          if (!propertiesOnEntityType.contains(propertyOnEntity)) {
            if (graceful) {
              addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyNotFound.localize(entityName, id, propertyOnEntity, entityRowProperties.get(propertyOnEntity)));
              iterator.remove();
            } else {
              errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyNotFound.localize(entityName, id, propertyOnEntity, entityRowProperties.get(propertyOnEntity)));
            }
          }
        }
      }
    }
  }

  /**
   * For each type in the schema, its supertype and each subtype must be found by name in the same
   * schema. Only the name lookup is checked.
   */
  private static void validateSchema(final ArchivedDocumentSchema documentSchema, final List<String> errors) {
    for (ArchivedDocumentEntityType entityType : documentSchema.getAllEntityTypes()) {
      final String entityName = entityType.getEntityName();

      final ArchivedDocumentEntityType supertype = entityType.getSupertype();
      if (supertype != null) {
        final String superTypeName = supertype.getEntityName();
        if (documentSchema.getEntityType(superTypeName) == null) {
          errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_SupertypeNotFound.localize(entityName, superTypeName));
        }
      }

      for (ArchivedDocumentEntityType subtype: entityType.getSubtypes()) {
        final String subTypeName = subtype.getEntityName();
        if (documentSchema.getEntityType(subTypeName) == null) {
          errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_SubtypeNotFound.localize(entityName, subTypeName));
        }
      }

    }
  }

  /**
   * Matches source and target types by name. A source type with no target counterpart matters only
   * when it is in the domain: in graceful mode all its rows are deleted and logged, and in strict
   * mode it is an error. Source-only properties are stripped in graceful mode. Target-only
   * properties and target-only types are errors even in graceful mode.
   */
  private static void validateSchemaWithTarget(final ArchivedDocumentData documentData, final ArchivedDocumentSchema targetDocumentSchema, final List<String> errors, final boolean graceful) {
    final ArchivedDocumentSchema documentSchema = documentData.getDocumentSchema();

    final Set<String> targetEntityTypeNames = new HashSet<String>();
    for (ArchivedDocumentEntityType targetEntityType : targetDocumentSchema.getAllEntityTypes()) {
      targetEntityTypeNames.add(targetEntityType.getEntityName());
    }

    final Set<String> sourceEntityTypeNames = new HashSet<String>();
    for (ArchivedDocumentEntityType sourceEntityType : documentSchema.getAllEntityTypes()) {
      final String entityName = sourceEntityType.getEntityName();
      sourceEntityTypeNames.add(entityName);
      if (!targetEntityTypeNames.contains(entityName)) {
        // handle missing type in target
        if (sourceEntityType.isInDomain()) {
          if (graceful) {
            addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_DomainEntityDoesNotExistInTarget.localize(entityName));
            final ArrayList<ArchivedEntityImpl> entityRows = documentData.findAllEntityRows(entityName);
            if (entityRows.isEmpty()) {
              addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_DomainEntityDoesNotExistInTarget_NoInstances.localize(entityName));
            } else {
              for (ArchivedEntityImpl entityRow : entityRows) {
                documentData.removeEntityRow(entityRow.getId());
                // Logs each deleted row's id, followed by every property name and value it held,
                // so the dropped data can be seen in the upgrade issues.
                addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_DomainEntityDoesNotExistInTarget_EntityPropertiesAndValues.localize(entityRow.getId()));
                for (Map.Entry<String, CharSequence> entry : entityRow.getProperties().entrySet()) {
                  addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_DomainEntityDoesNotExistInTarget_EntityPropertiesAndValues_EntityPropertyValueData.localize(entry.getKey(), entry.getValue()));
                }
              }
            }
          } else {
            errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_DomainEntityDoesNotExistInTarget.localize(entityName));
          }
        }
        // Any type that is absent from the target, in the domain or not, skips the property
        // comparison, because there is no target type to compare with.
        continue;
      }
      final ArchivedDocumentEntityType targetEntityType = targetDocumentSchema.getEntityType(entityName);

      // compare properties
      final Set<String> targetPropertyNames = new HashSet<String>(targetEntityType.getProperties().keySet());
      // Both name sets are copies, so removePropertyInternal on the type cannot disturb the loop
      // over sourcePropertyNames.
      final Set<String> sourcePropertyNames = new HashSet<String>(sourceEntityType.getProperties().keySet());
      for (String sourcePropertyName : sourcePropertyNames) {
        if (!targetPropertyNames.contains(sourcePropertyName)) {
          if (graceful) {
            addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyDoesNotExistInTarget.localize(sourcePropertyName, entityName));

            final ArrayList<ArchivedEntityImpl> allEntityRows = documentData.findAllEntityRows(entityName);
            for (ArchivedEntityImpl entityRow : allEntityRows) {
              // remove returns the old value, or null when the row never held the property; either
              // value is logged.
              final CharSequence oldValue = entityRow.getProperties().remove(sourcePropertyName);
              addUpgradeIssue(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyDoesNotExistInTarget_EntityHasValue.localize(entityRow.getId(), oldValue));
            }

            // remove the property from the type
            sourceEntityType.removePropertyInternal(sourcePropertyName);
          } else {
            errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyDoesNotExistInTarget.localize(sourcePropertyName, entityName));
          }
        }
      }

      for (String targetPropertyName : targetPropertyNames) {
        if (!sourcePropertyNames.contains(targetPropertyName)) {
          // Always an error: graceful mode fills target-only properties on neither the type nor
          // the rows.
          errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_PropertyMissingOnType.localize(targetPropertyName, entityName));
        }
      }
    }

    for (String targetEntityTypeName : targetEntityTypeNames) {
      if (!sourceEntityTypeNames.contains(targetEntityTypeName)) {
        errors.add(PLDisplayKeys.Java_Archive_Upgrade_Failure_EntityTypeDoesNotExistInSource.localize(targetEntityTypeName));
      }
    }

  }

  /**
   * The active context is used without a null check, so this may only run while a context is
   * active.
   */
  private static void addUpgradeIssue(final String issue) {
    ArchivedDocumentUpgradeContext.getActiveContext().addUpgradeIssue(issue);
  }

}
