/*
 * Checks each column declared on an entity node and adds an error for every rule the column
 * breaks, then makes sure an entity node without an ID field has no encrypted column. For each
 * column it first resolves the data type and its definition under a per-type guard. Every later
 * rule reads those two results, so a rule that needs them is skipped when resolution was skipped
 * or failed. Parameters are gathered into a name-to-value map, which serves both the duplicate
 * check and the required-parameter check. The only state kept across calls is the set of type
 * names being resolved.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnParamNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.locale.DisplayKey;
import gw.api.util.Range;
import gw.api.util.TypeUtil;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColumnIsValid implements EntityValidator {
  /**
   * Names of data types whose resolution is in progress. Access is synchronized on the set itself,
   * so another thread waits at the lock. A name can be found here only on a nested call from the
   * same thread while that type is still being resolved.
   */
  private final Set<String> _reentrancyLock = new HashSet<String>();

  @Override
  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      // A field loaded by callback is reported when it is also a customer extension, and checking
      // of that field still continues below.
      if (field.isLoadedByCallback() && field.isCustomerExtension()) {
        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Field.LoadedByCallbackInternalOnly", field.getColumnName(), entity.getEntityName()), field, new DefaultErrorEntityFactory());
      }
      if (field instanceof ColumnNode) {
        ColumnNode columnData = (ColumnNode) field;
        IDataType dataType = null;
        DataTypeDefNode dataTypeDef = null;
        // With no type name, both dataType and dataTypeDef stay null, so the encryption,
        // linguistic search, autoincrement, required parameter and scalable checks below are all
        // skipped for this column.
        if (columnData.getType() == null) {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.MissingDataType", columnData.getColumnName(), entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
          dataType = null;
        } else {
          // Make sure data type is valid for this column
          try {
            // Skip a data type that is already being resolved, so that resolving it does not re-enter this check
            synchronized (_reentrancyLock) {
              String columnTypeName = columnData.getType();
              // When the name is already present, resolution is skipped without an error and both
              // results stay null, so the checks below that need them are skipped as well.
              if (!_reentrancyLock.contains(columnTypeName)) {
                _reentrancyLock.add(columnTypeName);

                boolean globalModule = false;
                // Type lookup needs a current module. The global one is pushed only when none is
                // set, and popped in the finally block only if it was pushed here, which keeps the
                // module stack balanced even when resolution throws.
                if (TypeSystem.getCurrentModule() == null) {
                  TypeSystem.pushGlobalModule();
                  globalModule = true;
                }

                try {
                  dataType = columnData.getDataType();
                  dataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(columnTypeName);
                  // Both the runtime data type and its definition must exist; the type name is
                  // reported as unknown when either one is missing.
                  if (dataType == null || dataTypeDef == null) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.DataTypeDoesNotExist", columnData.getColumnName(), entity.getEntityName(), columnTypeName), columnData, new DefaultErrorEntityFactory());
                  }
                } finally {
                  if (globalModule) {
                    TypeSystem.popGlobalModule();
                  }
                  // Removing the name in finally lets later columns of the same type be resolved
                  // again, even after a failure.
                  _reentrancyLock.remove(columnTypeName);
                }
              }
            }
          } catch (Throwable e) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidDataType", columnData.getColumnName(), entity.getEntityName(), columnData.getType(), e.getMessage()), columnData, new DefaultErrorEntityFactory());
          }
        }

        List<ColumnParamNode> params = columnData.getChildList(ColumnNode.PARAMS);
        Map<String, String> paramMap = new HashMap<String, String>();
        // A repeated name is reported with the earlier value and the current one, then
        // overwritten, so the last value wins. With values 10, 20, 30 for one name, two errors are
        // added, the first naming 10 and 20, the second 20 and 30.
        for (ColumnParamNode param : params) {
          String name = param.getName();
          param.getValue();
          if (paramMap.containsKey(name)) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.ParameterCannotHaveMultipleValues", columnData.getColumnName(), entity.getEntityName(), name, paramMap.get(name), param.getValue()), columnData, new DefaultErrorEntityFactory());
          }
          paramMap.put(name, param.getValue());
        }

        // An encrypted column must have type Varchar
        if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
          validateEncryptedColumn(entity, columnData, errors);
        }

        // If linguisticSearch == true, then this column must have a varchar datatype
        if (columnData.isSupportsLinguisticSearch() && dataType != null && dataType.asPersistentDataType().getJdbcType() != GWJdbcType.VARCHAR) {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.NoSupportForCaseInsensitiveSearch", columnData.getColumnName(), entity.getEntityName(), dataType.asPersistentDataType().getJdbcType()), columnData, new DefaultErrorEntityFactory());
        }

        // If a column is declared 'autoIncrement', the datatype must be int or bigint
        if (columnData.getAutoIncrement() != null && dataType != null &&
            dataType.asPersistentDataType().getJdbcType() != GWJdbcType.INTEGER && dataType.asPersistentDataType().getJdbcType() != GWJdbcType.BIGINT) {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidAutoincrementColumn", columnData.getColumnName(), entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
        }

        // If a data type parameter is required then we will need to check that params are provided
        if (dataTypeDef != null) {
          for (ParameterDefNode paramDef : dataTypeDef.getParameterDefs()) {
            if (paramDef.isRequired()) {
              if (!paramMap.containsKey(paramDef.getName())) {
                errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidColumnParameter", columnData.getColumnName(), entity.getEntityName(), paramDef.getName(), columnData.getType()), columnData, new DefaultErrorEntityFactory());
              }
            }
          }
        }

        // A scalable column needs a numeric value type whose range contains zero. The
        // assignability check and the range check are independent, so both errors can be reported.
        if (columnData.isScalable() && dataType != null) {
          if (!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.NUMBER(), dataType.getValueType())) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidScalableColumn", columnData.getColumnName(), entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
          }

          // A null range skips the zero check. Bounds are converted to BigDecimal so that ranges
          // of any Number subtype compare with zero the same way. For example, [1, 100] excludes
          // zero and is reported, [-5, 5] passes, and a range starting at 0 with an open start is
          // reported.
          Range<? extends Number> range = dataType.asConstrainedDataType().getRange((Number) null, (Number) null);
          if (range != null) {
            Range<BigDecimal> bdRange = new Range<BigDecimal>(Range.naturalOrder(), NumberUtil.toBigDecimal(range.getStart()), range.isOpenStart(), NumberUtil.toBigDecimal(range.getEnd()), range.isOpenEnd());
            if (!bdRange.includes(BigDecimal.ZERO)) {
              errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidScalableValueRange", columnData.getColumnName(), entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
            }
          }
        }

      }
    }

    // Keyability is judged only by whether a field named ID exists. The scan below uses getFields
    // rather than the getDeclaredFields used in the loop above.
    if (entity instanceof EntityNode) {
      EntityNode entityNode = (EntityNode) entity;
      if (entityNode.getField("ID") == null){
        // Entity is not keyable so can't have an encrypted column
      validateNoEncryptedColumnsOnNonKeyableBean(errors, entityNode);
      }

    }
  }

  /**
   * Reports every encrypted column found. A column whose data type comes back null is not reported
   * here.
   */
  private void validateNoEncryptedColumnsOnNonKeyableBean(ValidatorErrors errors, EntityNode entityNode) {
    // Validate don't have any encrypted columns - these can only exist on entities with the ID column
    for (FieldNodeBase field : entityNode.getFields()) {
      if (field instanceof ColumnNode) {
        ColumnNode columnNode = (ColumnNode) field;
        IDataType dataType = columnNode.getDataType();
        if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.EncryptedButEntityNotKeyable", columnNode.getColumnName(), entityNode.getEntityName()), columnNode, new DefaultErrorEntityFactory());
        }
      }
    }
  }

  /**
   * Called from validate once the column's type is known to be encrypted. It reads the data type
   * again from the column and adds up to two errors.
   */
  private void validateEncryptedColumn(EntityNodeBase entity, ColumnNode columnNode, ValidatorErrors errors) {
    // Encrypted columns cannot have linguisticSearch=true
    if (columnNode.isSupportsLinguisticSearch()) {
      errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.EncryptedCannotSupportsLinguisticSearch", columnNode.getColumnName(), entity.getEntityName()), columnNode, new DefaultErrorEntityFactory());
    }

    // Encrypted columns must have type Varchar
    IDataType dataType = columnNode.getDataType();
    if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
      if (dataType.asPersistentDataType().getJdbcType() != GWJdbcType.VARCHAR) {
        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.EncryptedNotOnVarchar", columnNode.getColumnName(), entity.getEntityName()), columnNode, new DefaultErrorEntityFactory());
      }
    }
  }

}
