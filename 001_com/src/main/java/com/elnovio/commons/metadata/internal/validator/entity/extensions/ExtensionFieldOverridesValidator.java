/*
 * Checks the field overrides in an entity extension against the fields of the base entity, adding
 * one message to errors for each problem instead of stopping at the first. Each override kind is
 * looked up by name on the base entity and must name a field of the matching node type. Column,
 * typekey and foreign key overrides may not relax a base field that disallows null. Column
 * overrides are also checked for keeping linguistic search, for naming a datatype that exists with
 * the same value type as the base column's datatype, and for not adding a second localization.
 * Extensions that are not an EntityExtensionNodeBase are not checked at all.
 */
package com.elnovio.commons.metadata.internal.validator.entity.extensions;

import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.internal.validator.EntityExtensionValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.EntityExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyOverrideNode;

import gw.xml.XMLParseException;

public class ExtensionFieldOverridesValidator implements EntityExtensionValidator {
  @Override
  public void validate(ExtensionNodeBase extension, EntityNodeBase entity, ValidatorErrors errors) {
    //check column overrides
    if (extension instanceof EntityExtensionNodeBase) {
      final EntityExtensionNodeBase ext = ((EntityExtensionNodeBase) extension);
      for (ColumnOverrideNode override : ext.getColumnOverrides()) {
        // getField may return null for an unknown name; null fails the instanceof test below, so a
        // misspelled override is reported as not being a column.
        final FieldNodeBase field = entity.getField(override.getName());
        if (field instanceof ColumnNode) {
          ColumnNode column = (ColumnNode) field;
          // Only an explicit true in the override is an error. An unset nullok is null, and
          // Boolean.TRUE.equals(null) is false; an override of false only tightens the base rule.
          // So base nullok false with override true fails, while base false with the override
          // unset passes.
          if (!column.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
            errors.addError(ext.getEntityName() + "." + column.getName() + " cannot allow null because the base model does not allow null");
          }
          // The mirror rule: base support may not be switched off by an explicit false, but an
          // unset value or true is accepted.
          if (column.isSupportsLinguisticSearch() && Boolean.FALSE.equals(override.getSupportsLinguisticSearch())) {
            errors.addError(ext.getEntityName() + "." + column.getName() + " cannot remove linguistic search support from the base model");
          }

          final String overrideDataType = override.getType();
          if (overrideDataType != null) {
            // The loader returns null for an unknown datatype name, which is reported here without
            // any comparison to the base column.
            DataTypeDefNode overrideDataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(overrideDataType);
            if (overrideDataTypeDef == null) {
              errors.addError("Column override refers to a non-existent datatype. Field: " +
                  ext.getEntityName() + "." + override.getName() + ", datatype: " + overrideDataType);
            } else {
              final String originalDataType = column.getType();
              // An XMLParseException while loading the base column's own datatype is reported as
              // that datatype not existing.
              try {
                DataTypeDefNode originalDataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(originalDataType);
                // The two datatypes may differ by name as long as both resolve to the same value
                // type; a mismatch adds one error.
                if (!originalDataTypeDef.getValueType().equals(overrideDataTypeDef.getValueType())) {
                  errors.addError(ext.getEntityName() + "." + column.getName() + " cannot allow the data type '" +
                      overrideDataType + "' is not compatible with the base model data type " + column.getType());
                }
              } catch (XMLParseException e) {
                errors.addError(ext.getEntityName() + "." + column.getName() + " declares a data type, " +
                    originalDataType + ", that doesn't exist.");
              }
            }

          }

          // The override may add localization only when the base column has none.
          if (column.getChildElement(ColumnNode.LOCALIZATION) != null && override.getChildElement(ColumnOverrideNode.LOCALIZATION) != null) {
            errors.addError("Column override cannot redefine localization.  The column is already localized!");
          }

        } else {
          errors.addError("Column override refers to a field that is not a column. Field: " +
              ext.getEntityName() + "." + override.getName());
        }
      }

      // Typekey and foreign key overrides get the same name lookup and nullok rule as columns,
      // without the datatype, search or localization checks.
      for (TypekeyOverrideNode override : ext.getTypekeyOverrides()) {
        final FieldNodeBase field = entity.getField(override.getName());
        if (field instanceof TypekeyNode) {
          TypekeyNode typekey = (TypekeyNode) field;
          if (!typekey.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
            errors.addError(ext.getEntityName() + "." + typekey.getName() + " cannot allow null because the base model does not allow null");
          }
        } else {
          errors.addError("Typekey override refers to a field that is not a typekey. Field: " +
              ext.getEntityName() + "." + override.getName());
        }
      }

      for (ForeignKeyOverrideNode override : ext.getForeignKeyOverrides()) {
        final FieldNodeBase field = entity.getField(override.getName());
        if (field instanceof ForeignKeyNode) {
          ForeignKeyNode foreignkey = (ForeignKeyNode) field;
          if (!foreignkey.isNullok() && Boolean.TRUE.equals(override.getNullok())) {
            errors.addError(ext.getEntityName() + "." + foreignkey.getName() + " cannot allow null because the base model does not allow null");
          }
        } else {
          errors.addError("Foreignkey override refers to a field that is not a foreignkey. Field: " +
              ext.getEntityName() + "." + override.getName());
        }
      }

      // Array and one-to-one overrides are only checked to name a field of the right kind; none of
      // their attributes are compared.
      for (ArrayOverrideNode override : ext.getArrayOverrides()) {
        final FieldNodeBase field = entity.getField(override.getName());
        if (!(field instanceof ArrayNode)) {
          errors.addError("Array override refers to a field that is not a array. Field: " +
              ext.getEntityName() + "." + override.getName());
        }
      }

      for (OneToOneOverrideNode override : ext.getOneToOneOverrides()) {
        final FieldNodeBase field = entity.getField(override.getName());
        if (!(field instanceof OneToOneNode)) {
          errors.addError("Onetoone override refers to a field that is not a onetoone. Field: " +
              ext.getEntityName() + "." + override.getName());
        }
      }
    }
  }
}
