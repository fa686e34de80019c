/*
 * Checks each field override of an entity extension against the base field of the same name on the
 * entity. The override kind must match the base field kind, and several overrides may not loosen
 * what the base sets: null not allowed, linguistic search, importable against existing object,
 * extractable and overlap table. A column override's datatype must exist and share the base
 * datatype's value type, and a localization may only be added where the base has none. Every
 * override whose base field is found then has its tags checked by checkOverrideTags.
 */
package com.elnovio.commons.metadata.internal.validator.entity.extensions;

import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.EntityExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldOverrideNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ITagNode;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.TagNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyOverrideNode;
import gw.api.locale.DisplayKey;

import gw.xml.XMLParseException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ExtensionFieldOverridesValidator implements EntityExtensionValidator
{

  @Override
  public void validate(ExtensionNodeBase extension, EntityNodeBase entity, ValidatorErrors errors)
  {
    // Only entity extensions carry field overrides; any other extension passes without checks.
    if (extension instanceof EntityExtensionNodeBase) {
      EntityExtensionNodeBase ext = (EntityExtensionNodeBase) extension;
      for (FieldOverrideNodeBase fieldOverride: ext.getFieldOverrides()) {
        String overrideName = fieldOverride.getName();
        // An override without a name is skipped entirely, including the tag checks.
        if (overrideName == null) {
          continue;
        }
        // If field is null, every instanceof test below fails, so an override of one of the listed
        // kinds naming a missing field gets that kind's refer-to-field-not error.
        FieldNodeBase field = entity.getField(overrideName);

        if (fieldOverride instanceof ColumnOverrideNode) {
          ColumnOverrideNode override = (ColumnOverrideNode) fieldOverride;
          if (field instanceof ColumnNode) {
            ColumnNode column = (ColumnNode) field;
            // Boolean.TRUE.equals is false for an unset (null) attribute, so only an explicit
            // nullok of true on an override of a not-null column is an error; unset or false
            // raises nothing.
            if (!column.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotAllowNullWhenBaseDoesNotAllowNull", ext.getEntityName(), column.getName()), field, new DefaultErrorEntityFactory());
            }
            // Likewise, only an explicit false removing linguistic search support that the base
            // column has is an error; an unset attribute raises nothing.
            if (column.isSupportsLinguisticSearch() && Boolean.FALSE.equals(override.getSupportsLinguisticSearch())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotRemoveLinguisticSearchSupportFromBase", ext.getEntityName(), column.getName()), field, new DefaultErrorEntityFactory());
            }
            // Cannot change datatype to non-compatible type
            String overrideDataType = override.getType();
            // With no type on the override, the datatype checks are skipped.
            if (overrideDataType != null) {
              // A null result means no datatype definition exists under the override's type name.
              DataTypeDefNode overrideDataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(overrideDataType);
              if (overrideDataTypeDef == null) {
                errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotReferToDataTypeDoesNotExist", ext.getEntityName(), override.getName(), overrideDataType), field, new DefaultErrorEntityFactory());
              } else {
                // Check if override type is compatible with original type
                String originalDataType = column.getType();
                // Only the base column's lookup sits in the try: an XMLParseException while
                // loading it is reported as the base datatype not existing, not against the
                // override type.
                try {
                  DataTypeDefNode originalDataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(originalDataType);
                  // Compatibility means equal value type names, so two differently named datatypes
                  // with the same value type pass, while a string-valued and a number-valued one
                  // fail.
                  if (!originalDataTypeDef.getValueTypeName().equals(overrideDataTypeDef.getValueTypeName())) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotAllowDataTypeNotCompatibleWithBase", ext.getEntityName(), column.getName(), overrideDataType, column.getType()), field, new DefaultErrorEntityFactory());
                  }
                } catch (XMLParseException e) {
                  errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotDeclareDataTypeDoesNotExist", ext.getEntityName(), column.getName(), originalDataType), field, new DefaultErrorEntityFactory());
                }
              }
            }
            // The override may add a localization only when the base column has none; when it adds
            // one on an effective-dated entity, marking it unique is rejected, the same rule
            // EffDatedColumnLocalizationNotUnique applies to base columns.
            LocalizedNode localizationNode = override.getChildElement(ColumnOverrideNode.LOCALIZATION);
            if (localizationNode != null) {
              if (column.getChildElement(ColumnNode.LOCALIZATION) != null) {
                errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotRedefineLocalization"), field, new DefaultErrorEntityFactory());
              } else if (entity.getEntityType().isEffDated() && localizationNode.isUnique()) {
                errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotSetUniqueOnLocalizationForEffDated", ext.getEntityName(), override.getName()), field, new DefaultErrorEntityFactory());
              }
            }
          } else {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ColumnOverride.CannotReferToFieldNotColumn", ext.getEntityName(), override.getName()), field, new DefaultErrorEntityFactory());
          }
        } else if (fieldOverride instanceof TypekeyOverrideNode) {
          TypekeyOverrideNode override = (TypekeyOverrideNode) fieldOverride;
          if (field instanceof TypekeyNode) {
            TypekeyNode typekey = (TypekeyNode) field;
            // As for columns, only an explicit nullok of true on an override of a not-null typekey
            // is an error.
            if (!typekey.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.TypekeyOverride.CannotAllowNullWhenBaseDoesNotAllowNull", ext.getEntityName(), typekey.getName()), field, new DefaultErrorEntityFactory());
            }
            // TODO - a warning when typelistName changes that is not compatible (what is compatible anyhow?)
          } else {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.TypekeyOverride.CannotReferToFieldNotTypekey", ext.getEntityName(), override.getName()), field, new DefaultErrorEntityFactory());
          }
        } else if (fieldOverride instanceof ForeignKeyOverrideNode) {
          ForeignKeyOverrideNode override = (ForeignKeyOverrideNode) fieldOverride;
          if (field instanceof ForeignKeyNode) {
            ForeignKeyNode foreignkey = (ForeignKeyNode) field;
            // A foreign key override may neither allow null nor allow import against an existing
            // object when the base forbids it; unset attributes are never errors.
            if (!foreignkey.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ForeignKeyOverride.CannotAllowNullWhenBaseDoesNotAllowNull", ext.getEntityName(), foreignkey.getName()), field, new DefaultErrorEntityFactory());
            }
            if (!foreignkey.isImportableAgainstExistingObject() && Boolean.TRUE.equals(override.getImportableagainstexistingobject())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ForeignKeyOverride.CannotBeImportableAgainstExistingObjectWhenBaseDoesNotAllow", ext.getEntityName(), foreignkey.getName()), field, new DefaultErrorEntityFactory());
            }
            // TODO - a warning when the foreign entity name changes to a non-compatible one (what is compatible anyhow?)
          } else {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ForeignKeyOverride.CannotReferToFieldNotForeignkey", ext.getEntityName(), override.getName()), field, new DefaultErrorEntityFactory());
          }
        } else if (fieldOverride instanceof ArrayOverrideNode) {
          // no validation here (yet) - just make sure the thing refers to an array field on base
          if (!(field instanceof ArrayNode)) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.ArrayOverride.CannotReferToFieldNotArray", ext.getEntityName(), fieldOverride.getName()), field, new DefaultErrorEntityFactory());
          }
        } else if (fieldOverride instanceof OneToOneOverrideNode) {
          // no validation here (yet) - just make sure the thing refers to a one-to-one field on base
          if (!(field instanceof OneToOneNode)) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.OneToOneOverride.CannotReferToFieldNotOneToOne", ext.getEntityName(), fieldOverride.getName()), field, new DefaultErrorEntityFactory());
          }
        } else if (fieldOverride instanceof EdgeForeignKeyOverrideNode) {
          EdgeForeignKeyOverrideNode override = (EdgeForeignKeyOverrideNode) fieldOverride;
          // An edge foreign key override is rejected only for an explicit false on extractable or
          // overlap table where the base has that set; an explicit true or an unset value passes.
          if (!(field instanceof EdgeForeignKeyNode)) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.EdgeForeignKeyOverride.CannotReferToFieldNotEdgeForeignkey", ext.getEntityName(), fieldOverride.getName()), field, new DefaultErrorEntityFactory());
          } else {
            EdgeForeignKeyNode edgeForeignKey = (EdgeForeignKeyNode) field;
            if (edgeForeignKey.isExtractable() && Boolean.FALSE.equals(override.getExtractable())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.EdgeForeignKeyOverride.CannotRemoveExtractability", ext.getEntityName(), edgeForeignKey.getName()), field, new DefaultErrorEntityFactory());
            }
            if (edgeForeignKey.isOverlapTable() && Boolean.FALSE.equals(override.getOverlapTable())) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.EdgeForeignKeyOverride.CannotRemoveOverlapTable", ext.getEntityName(), edgeForeignKey.getName()), field, new DefaultErrorEntityFactory());
            }
          }
        }

        // Tag checks run for every named override whose base field exists, even after a
        // kind-mismatch error above.
        if (field != null) {
          checkOverrideTags(ext, field, fieldOverride, errors);
        }
      }
    }
  }

  /**
   * Checks the override's tag names in order, and each tag can add up to two errors. For example,
   * with base tags {a} and known override tags a, b, b, a is reported as already on the field and
   * the second b as defined more than once. A name not among the loader's tag names gets only the
   * does-not-exist error, so repeating an unknown tag is not also flagged as a duplicate.
   */
  private void checkOverrideTags(EntityExtensionNodeBase ext, FieldNodeBase field, FieldOverrideNodeBase override, ValidatorErrors errors)
  {
    Collection<? extends ITagNode> overrideTags = override.getTags();
    // An override with no tags adds nothing.
    if (overrideTags.size() > 0) {
      Set<String> fieldMap = new HashSet<String>();
      Set<String> map = new HashSet<String>();

      // Get existing tags from the field and add them to a set
      for (ITagNode tag :  field.getTags()) {
        // Names of the tags already on the base field, for the already-defined check.
        fieldMap.add(tag.getName());
      }
      // check whether each tag exists and whether it has already been defined on the field or the override
      for (ITagNode tagData : overrideTags) {
        String tagName = tagData.getName();
        if (MetadataLoader.getInstance().getTagNames().contains(tagName)) {
          if (fieldMap.contains(tagName)) {
            // Errors are attached to the tag node itself, cast to TagNode.
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Tag.CannotDefineOnOverrideFieldWhenDefinedOnField", tagName, field.getName(), ext.getEntityName()), (TagNode)tagData, new DefaultErrorEntityFactory());
          }

          // Set.add returns false on the second and later occurrences of a name, which is how
          // repeats within the override are found; the set only ever holds known names.
          if (!map.add(tagName)) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Tag.CannotDefineOnOverrideFieldMoreThanOnce", tagName, field.getName(), ext.getEntityName()), (TagNode)tagData, new DefaultErrorEntityFactory());
          }
        } else {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Tag.CannotDefineOnOverrideFieldWithTagNameDoesNotExist", tagName, field.getName(), ext.getEntityName()), (TagNode)tagData, new DefaultErrorEntityFactory());
        }
      }
    }
  }

}
