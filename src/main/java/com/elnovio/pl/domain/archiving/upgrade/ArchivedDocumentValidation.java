/*
 * Checks an archived document's typekey rows, entity rows and schema, and optionally compares that
 * schema against a target schema, before the document is upgraded. The entry point runs the checks
 * in a fixed order, and each check appends readable messages to one shared error list. The entry
 * point throws one UpgradeException holding all of them if any were found. In graceful mode,
 * several mismatches are repaired in place instead of failing: missing properties get defaults,
 * unknown properties are stripped, and entity types absent from the target are dropped. Each such
 * repair is recorded as an Issue on the active upgrade context. Strict mode only reports errors
 * and never touches the context.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.exception.UpgradeException;

import entity.Retireable;

import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.Issue;
import gw.api.archiving.upgrade.IssueEntityHasBeenDropped;
import gw.api.archiving.upgrade.IssuePropertyEntityHasBeenDropped;
import gw.api.archiving.upgrade.IssuePropertyHasBeenDropped;
import gw.api.archiving.upgrade.IssuePropertyNew;
import gw.api.archiving.upgrade.IssuePropertyNotFound;
import gw.api.locale.DisplayKey;
import gw.pl.util.StringUtil;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ArchivedDocumentValidation {

  /**
   * Audit property names taken from Retireable. A row that lacks one of them is not reported in
   * either mode, but if one is present it is still checked like any other property.
   */
  private static final Set<String> _ignoreNames;

  static {
    _ignoreNames = new HashSet<>(4);
    _ignoreNames.add(Retireable.CREATEUSER_DYNPROP.getPropertyName().toString());
    _ignoreNames.add(Retireable.UPDATEUSER_DYNPROP.getPropertyName().toString());
    _ignoreNames.add(Retireable.CREATETIME_DYNPROP.getPropertyName().toString());
    _ignoreNames.add(Retireable.UPDATETIME_DYNPROP.getPropertyName().toString());
  }

  private ArchivedDocumentValidation() {
  }

  /**
   * Validation without a target schema, so only the document's internal consistency is checked and
   * no cross-schema comparison runs.
   */
  static void validate(final ArchivedDocumentData documentData, final boolean graceful) {
    validate(documentData, null, graceful);
  }

  /**
   * Order matters. validateEntities fills defaults and strips properties against the document's
   * own schema before validateSchemaWithTarget drops whatever the target lacks. validateCrossGraph
   * runs last, so it sees source types after any removePropertyInternal calls made in the target
   * comparison.
   */
  static void validate(
      final ArchivedDocumentData documentData,
      final ArchivedDocumentSchema targetDocumentSchema,
      final boolean graceful) {
    // Errors are accumulated rather than thrown at the first one, so a single exception lists
    // every problem found across all checks.
    final List<String> errors = new ArrayList<String>();
    validateTypekeys(documentData, errors);
    validateEntities(documentData, errors, graceful);
    validateSchema(documentData.getDocumentSchema(), errors);
    if (targetDocumentSchema != null) {
      validateSchemaWithTarget(documentData, targetDocumentSchema, errors, graceful);
      validateCrossGraph(documentData, targetDocumentSchema, errors);
    }
    // Issues recorded in graceful mode have already been sent to the context by this point, even
    // when remaining errors cause the throw.
    if (!errors.isEmpty()) {
      throw new UpgradeException(StringUtil.join("\n", errors.toArray(new String[errors.size()])).toString());
    }
  }

  /**
   * Each typekey row must be stored under its own id, and a typecode may occur only once per
   * typelist. For example, two rows in typelist "Color" with code "red" make the second add return
   * false and produce DuplicateTypecode.
   */
  private static void validateTypekeys(final ArchivedDocumentData documentData, final List<String> errors) {
    final Map<String, Set<String>> typelistCodes = new HashMap<String, Set<String>>();
    for (final Map.Entry<String, ArchivedTypekeyImpl> entry : documentData.getTypekeyRowsById().entrySet()) {
      final String id = entry.getKey();
      final ArchivedTypekeyImpl typekeyRow = entry.getValue();
      final String typelistName = typekeyRow.getTypelistName();
      final String typeCode = typekeyRow.getTypecode();

      // A key/id mismatch is reported, but the row still takes part in the duplicate check below.
      if (!id.equals(typekeyRow.getId())) {
        errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.BadTypekeyMapping", typelistName, typeCode, typekeyRow.getId(), id));
      }
      Set<String> typeCodes = typelistCodes.get(typelistName);
      if (typeCodes == null) {
        typeCodes = new HashSet<String>();
        typelistCodes.put(typelistName, typeCodes);
      }
      final boolean isNew = typeCodes.add(typeCode);
      if (!isNew) {
        errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.DuplicateTypecode", typelistName, typeCode));
      }
    }
  }

  /**
   * Checks every owned entity row against its type in the document schema, in two passes. The
   * first pass walks the schema's properties to find missing, null or dangling values. The second
   * walks the row's properties to find ones the schema does not declare.
   */
  private static void validateEntities(
      final ArchivedDocumentData documentData, final List<String> errors, final boolean graceful) {
    final Map<String, ArchivedEntityImpl> entityRowMap = documentData.getEntityRowsById();
    final Map<String, ArchivedTypekeyImpl> typekeyRowMap = documentData.getTypekeyRowsById();
    for (final Map.Entry<String, ArchivedEntityImpl> entry : entityRowMap.entrySet()) {
      final String id = entry.getKey();
      final ArchivedEntityImpl entityRow = entry.getValue();
      // Referenced-entity rows skip every check here, but they stay in entityRowMap, so reference
      // properties of other rows can still resolve to them.
      if (entityRow.isReferencedEntity()) {
        continue;
      }
      final String entityName = entityRow.getEntityName();
      // A row whose map key differs from its own id is left unvalidated after the error, since its
      // identity is ambiguous.
      if (!id.equals(entityRow.getId())) {
        errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.BadEntityMapping", entityName, entityRow.getId(), id));
        // just leave entity as found
        continue;
      }

      final ArchivedDocumentEntityType entityType = documentData.getDocumentSchema().getEntityType(entityName);
      if (entityType == null) {
        errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.EntityTypeNotFound", id, entityRow.getEntityName()));
        continue;
      }

      // Collects the schema's property names so the second pass can tell which row properties are
      // undeclared.
      final Set<String> propertiesOnEntityType = new HashSet<String>();

      final Map<String, CharSequence> entityRowProperties = entityRow.getProperties();
      // The public id is only used to label recorded issues and is null when the row has no
      // "public-id" entry.
      final String publicId = (String) entityRowProperties.get("public-id");
      for (final Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> propertyEntry : entityType.getAllProperties().entrySet()) {
        final String propertyName = propertyEntry.getKey();
        propertiesOnEntityType.add(propertyName);

        final ArchivedDocumentEntityType.PropertyInfo propertyInfo = propertyEntry.getValue();
        final ArchivedPropertyType propertyType = propertyInfo.getPropertyType();
        final boolean isNullable = propertyInfo.isNullable();
        final Object defaultValue = propertyInfo.getDefaultValue();

        // A schema property that is absent from the row is handled this way. Audit names are
        // skipped in both modes. Strict mode always reports an error. Graceful mode fills a
        // property that has a default (or is nullable) with that default, with typekeys stored as
        // their ids. A non-nullable property without a default is still an error.
        if (!entityRowProperties.containsKey(propertyName)) {
          if (_ignoreNames.contains(propertyName)) {
            continue;
          }
          if (graceful) {
            if (isNullable) {
              // Set the new property to its default value; typekey defaults are converted to their ids.
              entityRowProperties.put(propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue));
              addUpgradeIssue(new IssuePropertyNew(entityName, id, publicId, propertyName, defaultValue));
            } else if (defaultValue == null) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.EntityDoesNotHaveNonNullableProperty", entityName, id, propertyName));
            } else {
              // Non-nullable field with a default value: set it to the default, as for a nullable one
              entityRowProperties.put(propertyName, ArchivedDocumentEntityType.convertToIdIfTypekey(defaultValue));
              addUpgradeIssue(new IssuePropertyNew(entityName, id, publicId, propertyName, defaultValue));
            }
          } else {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.EntityDoesNotHaveProperty", entityName, id, propertyName));
          }
        } else {
          final CharSequence propertyValueRaw = entityRowProperties.get(propertyName);
          // A key present with a null value is only an error for non-nullable properties. A
          // non-null reference must equal the id of some row in this document, and a non-null
          // typekey must equal a typekey row id. Other property types are not value-checked.
          if (propertyValueRaw == null && !isNullable) {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.NonNullablePropertyHasNull", entityName, id, propertyName));
          } else {
            if (propertyValueRaw != null) {
              if (propertyType == ArchivedPropertyType.REFERENCE) {
                if (entityRowMap.get(propertyValueRaw.toString()) == null) {
                  errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.EntityReferenceNotFound", entityName, id, propertyName, propertyValueRaw));
                }
              } else if (propertyType == ArchivedPropertyType.TYPEKEY) {
                if (typekeyRowMap.get(propertyValueRaw.toString()) == null) {
                  errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.TypekeyReferenceNotFound", entityName, id, propertyName, propertyValueRaw));
                }
              }
            }
          }
        }
      }

      // Properties added by the first pass are all schema properties, so this pass never strips
      // them. Removal goes through the iterator so the map can shrink while it is being walked.
      for (final Iterator<String> iterator = entityRowProperties.keySet().iterator(); iterator.hasNext(); ) {
        final String propertyOnEntity = iterator.next();
        if (!propertiesOnEntityType.contains(propertyOnEntity)) {
          if (graceful) {
            addUpgradeIssue(new IssuePropertyNotFound(entityName, id, publicId,
                propertyOnEntity, entityRowProperties.get(propertyOnEntity)));
            iterator.remove();    // CRITICAL, MUST remove property from entity
          } else {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyNotFound", entityName, id, propertyOnEntity, entityRowProperties.get(propertyOnEntity)));
          }
        }
      }
    }
  }

  /**
   * Every supertype and subtype a type points to must itself be registered by name in the same
   * schema; only names are compared.
   */
  private static void validateSchema(final ArchivedDocumentSchema documentSchema, final List<String> errors) {
    for (final ArchivedDocumentEntityType entityType : documentSchema.getAllEntityTypes()) {
      final String entityName = entityType.getEntityName();
      final ArchivedDocumentEntityType supertype = entityType.getSupertype();
      if (supertype != null) {
        final String superTypeName = supertype.getEntityName();
        if (documentSchema.getEntityType(superTypeName) == null) {
          errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.SupertypeNotFound", entityName, superTypeName));
        }
      }

      for (final ArchivedDocumentEntityType subtype : entityType.getSubtypes()) {
        final String subTypeName = subtype.getEntityName();
        if (documentSchema.getEntityType(subTypeName) == null) {
          errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.SubtypeNotFound", entityName, subTypeName));
        }
      }
    }
  }

  /**
   * Compares source and target schemas by entity name. Types in both that are domain types on both
   * sides must agree on their property names. Domain types missing from the target are errors in
   * strict mode and are dropped with their rows in graceful mode. Target types missing from the
   * source are always errors.
   */
  private static void validateSchemaWithTarget(
      final ArchivedDocumentData documentData,
      final ArchivedDocumentSchema targetDocumentSchema,
      final List<String> errors,
      final boolean graceful) {
    final ArchivedDocumentSchema documentSchema = documentData.getDocumentSchema();

    // Names are collected first so membership can be checked for every source type without
    // repeated schema lookups.
    final Set<String> targetEntityTypeNames = new HashSet<String>();
    for (final ArchivedDocumentEntityType targetEntityType : targetDocumentSchema.getAllEntityTypes()) {
      targetEntityTypeNames.add(targetEntityType.getEntityName());
    }

    final Set<String> sourceEntityTypeNames = new HashSet<String>();
    for (final ArchivedDocumentEntityType sourceEntityType : documentSchema.getAllEntityTypes()) {
      final String entityName = sourceEntityType.getEntityName();
      sourceEntityTypeNames.add(entityName);
      // A null in-domain flag counts as in-domain, on either side.
      final boolean srcInDomain = (sourceEntityType.isInDomain() == null) || sourceEntityType.isInDomain();
      if (targetEntityTypeNames.contains(entityName)) {
        final ArchivedDocumentEntityType targetEntityType = targetDocumentSchema.getEntityType(entityName);
        final boolean targetInDomain = (targetEntityType.isInDomain() == null) || targetEntityType.isInDomain();
        // Domain entities must match on their properties
        if (srcInDomain && targetInDomain) {
          // Only the types' own property maps are compared here, whereas validateEntities uses
          // getAllProperties.
          final Set<String> targetPropertyNames = new HashSet<String>(targetEntityType.getProperties().keySet());
          final Set<String> sourcePropertyNames = new HashSet<String>(sourceEntityType.getProperties().keySet());
          for (final String sourcePropertyName : sourcePropertyNames) {
            // A source property is accepted if the target lists it in its own properties or
            // reports it through hasProperty.
            if (!(targetPropertyNames.contains(sourcePropertyName) || targetEntityType.hasProperty(sourcePropertyName))) {
              if (graceful) {
                addUpgradeIssue(new Issue() {
                  @Override
                  public String toString() {
                    return DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyDoesNotExistInTarget", sourcePropertyName, entityName);
                  }
                });
                // The property is dropped from every row of this entity name, and each old value
                // is kept in its issue. The property is then removed from the source type, so
                // later checks no longer see it.
                for (final ArchivedEntityImpl entityRow : documentData.findAllEntityRows(entityName)) {
                  final CharSequence oldValue = entityRow.getProperties().remove(sourcePropertyName); // CRITICAL remove property from the entity
                  final String publicId = (String) entityRow.getProperties().get("public-id");
                  addUpgradeIssue(new IssuePropertyHasBeenDropped(entityRow.getEntityName(), entityRow.getId(), publicId, sourcePropertyName, oldValue));
                }
                sourceEntityType.removePropertyInternal(sourcePropertyName); // remove from the type as well
              } else {
                errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyDoesNotExistInTarget", sourcePropertyName, entityName));
              }
            }
          }
          // Target properties that the source lacks are errors even in graceful mode, because no
          // value could be filled in for them here.
          for (final String targetPropertyName : targetPropertyNames) {
            if (!sourcePropertyNames.contains(targetPropertyName)) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.PropertyMissingOnType", targetPropertyName, entityName));
            }
          }
        }
      } else {
        // Source types that are not in-domain and absent from the target are passed over without
        // any message.
        if (srcInDomain) {
          // Domain entities must exist in target
          if (graceful) {
            addUpgradeIssue(new Issue() {
              @Override
              public String toString() {
                return DisplayKey.get("Java.Archive.Upgrade.Failure.DomainEntityDoesNotExistInTarget", entityName);
              }
            });

            // An issue is still recorded when no rows exist, so dropping the type is visible even
            // though no data is lost.
            final ArrayList<ArchivedEntityImpl> entityRows = documentData.findAllEntityRows(entityName);
            if (entityRows.isEmpty()) {
              addUpgradeIssue(new Issue() {
                @Override
                public String toString() {
                  return DisplayKey.get("Java.Archive.Upgrade.Failure.DomainEntityDoesNotExistInTarget.NoInstances", entityName);
                }
              });
            } else {
              for (final ArchivedEntityImpl entityRow : entityRows) {
                // The row is removed from the document first, and its id and properties are then
                // read from the removed row object so that every dropped value can be recorded as
                // its own issue.
                documentData.removeEntityRow(entityRow.getId());
                final String id = entityRow.getId();
                final String publicId = (String) entityRow.getProperties().get("public-id");

                addUpgradeIssue(new IssueEntityHasBeenDropped(entityName, id, publicId));

                for (final Map.Entry<String, CharSequence> entry : entityRow.getProperties().entrySet()) {
                  addUpgradeIssue(new IssuePropertyEntityHasBeenDropped(entityName, id, publicId,
                      entry.getKey(), entry.getValue()));
                }
              }
            }
          } else {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.DomainEntityDoesNotExistInTarget", entityName));
          }
        }
      }
    }

    // Target cannot have an entity type that is missing from the source.
    for (final String targetEntityTypeName : targetEntityTypeNames) {
      if (!sourceEntityTypeNames.contains(targetEntityTypeName)) {
        errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.EntityTypeDoesNotExistInSource", targetEntityTypeName));
      }
    }
  }

  /**
   * Only graceful branches call this, so strict validation works without an active upgrade
   * context.
   */
  private static void addUpgradeIssue(final Issue issue) {
    ArchivedDocumentUpgradeContext.getActiveContext().addUpgradeIssue(issue);
  }

  /**
   * For every entity type present in both schemas, compares their cross-graph pair maps. Types
   * present on only one side are skipped, since validateSchemaWithTarget already reports them.
   */
  public static void validateCrossGraph(
      final ArchivedDocumentData documentData,
      final ArchivedDocumentSchema targetDocumentSchema,
      final List<String> errors) {
    final ArchivedDocumentSchema documentSchema = documentData.getDocumentSchema();
    final Set<String> targetEntityTypeNames = new HashSet<String>();
    for (final ArchivedDocumentEntityType targetEntityType : targetDocumentSchema.getAllEntityTypes()) {
      targetEntityTypeNames.add(targetEntityType.getEntityName());
    }

    for (final ArchivedDocumentEntityType sourceEntityType : documentSchema.getAllEntityTypes()) {
      final String entityName = sourceEntityType.getEntityName();
      if (targetEntityTypeNames.contains(entityName)) {
        final ArchivedDocumentEntityType targetEntityType = targetDocumentSchema.getEntityType(entityName);
        validateEntityTypeCrossGraphRelationship(entityName, targetEntityType, sourceEntityType, errors);
      }
    }
  }

  /**
   * Uses Guava's Maps.difference on the cross-graph maps. Each key is treated as a public-ID field
   * and the first element of its pair as the link field. Keys only in the source, keys only in the
   * target and keys whose pairs differ are each checked separately. When the maps are equal,
   * nothing is reported.
   */
  private static void validateEntityTypeCrossGraphRelationship(
      final String entityName,
      final ArchivedDocumentEntityType targetEntityType,
      final ArchivedDocumentEntityType sourceEntityType,
      final List<String> errors) {
    final Map<String, Pair<String, String>> previousCrossGraphs = sourceEntityType.getCrossGraphPairsByOwner();
    final Map<String, Pair<String, String>> nextCrossGraphs = targetEntityType.getCrossGraphPairsByOwner();
    final MapDifference<String, Pair<String, String>> crossGraphDifference = Maps.difference(previousCrossGraphs, nextCrossGraphs);
    if (!crossGraphDifference.areEqual()) {
      // Link-field names used by any pair in the target. They let a removed key be recognised as
      // the same link now keyed by another public-ID field.
      final Set<String> nextCrossGraphsByLinkField = new HashSet<String>();
      final Set<String> inkFieldsModified = new HashSet<String>();
      for (final Map.Entry<String, Pair<String, String>> entry : nextCrossGraphs.entrySet()) {
        nextCrossGraphsByLinkField.add(entry.getValue().getFirst());
      }
      final Map<String, Pair<String, String>> onlyInPrevious = crossGraphDifference.entriesOnlyOnLeft();
      for (final Map.Entry<String, Pair<String, String>> previousEntry : onlyInPrevious.entrySet()) {
        final String publicIDFieldName = previousEntry.getKey();
        final Pair<String, String> linkFieldInfo = previousEntry.getValue();
        final String linkFieldName = linkFieldInfo.getFirst();
        // An entry is considered only when its public-ID field or link field is declared directly
        // on either type.
        if (isTypeInvolvedForSure(targetEntityType, sourceEntityType, publicIDFieldName) ||
            isTypeInvolvedForSure(targetEntityType, sourceEntityType, linkFieldName)) {
          // Example: the source has "accountPID" mapped to link "account", and the target has
          // "acctPID" mapped to "account". The left-only key finds "account" in the target's link
          // fields, so this error is added and "account" is remembered for the right-only loop
          // below.
          if (nextCrossGraphsByLinkField.contains(linkFieldName)) {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphUpdatedPublicIDFieldForLinkField", entityName, linkFieldName));
            inkFieldsModified.add(linkFieldName);
          } else {
            // The link was removed outright. The error depends on which of its two fields still
            // exist in the target; if neither survives, nothing is reported.
            final boolean publicIDFieldExistNext = targetEntityType.hasProperty(publicIDFieldName);
            final boolean linkFieldExistNext = targetEntityType.hasProperty(linkFieldName);
            if (publicIDFieldExistNext && linkFieldExistNext) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphRemovedWithExistingLinkAndPublicIDField", entityName, linkFieldName, publicIDFieldName));
            } else if (publicIDFieldExistNext) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphRemovedWithExistingPublicIDField", entityName, publicIDFieldName));
            } else if (linkFieldExistNext) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphRemovedWithExistingLinkField", entityName, linkFieldName));
            }
          }
        }
      }
      // For new keys, hasProperty is asked of the source type, which may already lack properties
      // dropped by graceful validation.
      final Map<String, Pair<String, String>> onlyInNext = crossGraphDifference.entriesOnlyOnRight();
      for (final Map.Entry<String, Pair<String, String>> nextEntry : onlyInNext.entrySet()) {
        final String publicIDFieldName = nextEntry.getKey();
        final Pair<String, String> linkFieldInfo = nextEntry.getValue();
        final String linkFieldName = linkFieldInfo.getFirst();
        if (isTypeInvolvedForSure(targetEntityType, sourceEntityType, publicIDFieldName) ||
            isTypeInvolvedForSure(targetEntityType, sourceEntityType, linkFieldName)) {
          final boolean publicIDFieldExistPreviously = sourceEntityType.hasProperty(publicIDFieldName);
          final boolean linkFieldExistPreviously = sourceEntityType.hasProperty(linkFieldName);
          // A new link is an error only when exactly one of its two fields already existed. If
          // both or neither existed, nothing is reported.
          if (publicIDFieldExistPreviously && !linkFieldExistPreviously) {
            errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphNewWithExistingPublicIDField", entityName, publicIDFieldName));
          } else if (!publicIDFieldExistPreviously && linkFieldExistPreviously) {
            // Skipped when the removed-entries loop already reported this link field, so one
            // change of public-ID field is not reported twice.
            if (!inkFieldsModified.contains(linkFieldName)) {
              errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphNewWithExistingLinkField", entityName, linkFieldName));
            }
          }
        }
      }
      // Same public-ID key with a different pair. The error carries both the old and the new link
      // field names.
      final Map<String, MapDifference.ValueDifference<Pair<String, String>>> differing = crossGraphDifference.entriesDiffering();
      for (final Map.Entry<String, MapDifference.ValueDifference<Pair<String, String>>> diffEntry : differing.entrySet()) {
        final String publicIDFieldName = diffEntry.getKey();
        final MapDifference.ValueDifference<Pair<String, String>> linkFieldDifference = diffEntry.getValue();
        final Pair<String, String> previousEntry = linkFieldDifference.leftValue();
        final Pair<String, String> nextEntry = linkFieldDifference.rightValue();
        if (isTypeInvolvedForSure(targetEntityType, sourceEntityType, publicIDFieldName) ||
            isTypeInvolvedForSure(targetEntityType, sourceEntityType, previousEntry.getFirst()) ||
            isTypeInvolvedForSure(targetEntityType, sourceEntityType, nextEntry.getFirst())) {
          errors.add(DisplayKey.get("Java.Archive.Upgrade.Failure.CrossGraphUpdated", entityName, previousEntry.getFirst(), publicIDFieldName, nextEntry.getFirst(), publicIDFieldName));
        }
      }
    }
  }

  /**
   * Checks only the types' own property maps via containsKey, unlike hasProperty used elsewhere,
   * so a field counts only if one of the two types lists it directly.
   */
  private static boolean isTypeInvolvedForSure(
      final ArchivedDocumentEntityType targetEntityType,
      final ArchivedDocumentEntityType sourceEntityType,
      final String fieldName) {
    return sourceEntityType.getProperties().containsKey(fieldName) ||
        targetEntityType.getProperties().containsKey(fieldName);
  }

}
