/*
 * Validates one entity node's declared fields and reports each problem to the ValidatorErrors sink
 * as an ERROR entry rather than throwing. Any field can be flagged for being loaded by callback
 * while being a customer extension. Column fields have their data type and its definition
 * resolved, then their parameters, encryption, linguistic search, autoincrement, required
 * parameters and scalable range are checked. Most of these checks are skipped while the resolved
 * data type or definition is null. The _reentrancyLock set is shared by every call on the instance
 * and is only touched while holding its own monitor.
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
     * Names of column types currently being resolved. If a name is already present, resolution for
     * that column is skipped and its type-dependent checks below do not run.
     */
    private final Set<String> _reentrancyLock = new HashSet<String>();

    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        for (FieldNodeBase field : entity.getDeclaredFields()) {
            // A field is rejected only when both flags are set; the column checks below still run
            // for it.
            if (field.isLoadedByCallback() && field.isCustomerExtension()) {
                errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Field.LoadedByCallbackInternalOnly",
                        field.getColumnName(),
                        entity.getEntityName()), field, new DefaultErrorEntityFactory());
            }
            if (field instanceof ColumnNode) {
                ColumnNode columnData = (ColumnNode) field;
                IDataType dataType = null;
                DataTypeDefNode dataTypeDef = null;
                // With no type name, dataType and dataTypeDef stay null, so only the
                // duplicate-parameter check below can still report on this column.
                if (columnData.getType() == null) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.MissingDataType",
                            columnData.getColumnName(),
                            entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
                } else {
                    try {
                        synchronized (_reentrancyLock) {
                            String columnTypeName = columnData.getType();
                            // Another thread blocks on the monitor, so a name can only be found
                            // here by a nested call on the thread that already holds it; that
                            // column is then passed over silently.
                            if (!_reentrancyLock.contains(columnTypeName)) {
                                _reentrancyLock.add(columnTypeName);
                                boolean globalModule = false;
                                // Type lookups need a current module; the flag records whether one
                                // was pushed here, so the finally block pops only what this call
                                // pushed.
                                if (TypeSystem.getCurrentModule() == null) {
                                    TypeSystem.pushGlobalModule();
                                    globalModule = true;
                                }
                                try {
                                    dataType = columnData.getDataType();
                                    dataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(columnTypeName);

                                    // One error covers either lookup failing; a column whose type
                                    // resolves but has no definition is reported the same way.
                                    if (dataType == null || dataTypeDef == null) {
                                        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.DataTypeDoesNotExist",
                                                columnData.getColumnName(),
                                                entity.getEntityName(),
                                                columnTypeName), columnData, new DefaultErrorEntityFactory());
                                    }
                                } finally {
                                    if (globalModule) {
                                        TypeSystem.popGlobalModule();
                                    }
                                    // Removed in finally so that a thrown lookup does not leave
                                    // the name in the set, which would make every later column of
                                    // that type skip resolution.
                                    _reentrancyLock.remove(columnTypeName);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Catches any Throwable, Errors included. If getDataTypeDef threw after
                        // getDataType succeeded, dataType is still set, so the dataType checks
                        // below run while the required-parameter check does not.
                        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidDataType",
                                columnData.getColumnName(),
                                entity.getEntityName(),
                                columnData.getType(),
                                e.getMessage()), columnData, new DefaultErrorEntityFactory());
                    }
                }
                List<ColumnParamNode> params = columnData.getChildList(ColumnNode.PARAMS);
                Map<String, String> paramMap = new HashMap<String, String>();
                for (ColumnParamNode param : params) {
                    String name = param.getName();
                    String value = param.getValue();
                    // Reports the value stored so far against the new one. For values a, b, c of
                    // one name: b reports a vs b and is stored, then c reports b vs c.
                    if (paramMap.containsKey(name)) {
                        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.ParameterCannotHaveMultipleValues",
                                columnData.getColumnName(),
                                entity.getEntityName(),
                                name,
                                paramMap.get(name),
                                param.getValue()), columnData, new DefaultErrorEntityFactory());
                    }
                    // Last value wins, so a duplicated parameter still counts as present for the
                    // required-parameter check.
                    paramMap.put(name, param.getValue());
                }

                // Encryption comes from the persistent view of the resolved type; a null dataType
                // skips every type-based check.
                if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
                    validateEncryptedColumn(entity, columnData, errors);
                }

                // Linguistic search needs VARCHAR. An encrypted non-VARCHAR column with linguistic
                // search gets this error and the encryption one.
                if (columnData.isSupportsLinguisticSearch() && dataType != null && dataType.asPersistentDataType().getJdbcType() != GWJdbcType.VARCHAR) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.NoSupportForCaseInsensitiveSearch",
                            columnData.getColumnName(),
                            entity.getEntityName(),
                            dataType.asPersistentDataType().getJdbcType()), columnData, new DefaultErrorEntityFactory());
                }

                // Autoincrement is allowed only on INTEGER or BIGINT JDBC types; any other type,
                // including other numeric ones, is an error.
                if (columnData.getAutoIncrement() != null && dataType != null &&
                        dataType.asPersistentDataType().getJdbcType() != GWJdbcType.INTEGER &&
                        dataType.asPersistentDataType().getJdbcType() != GWJdbcType.BIGINT) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidAutoincrementColumn",
                            columnData.getColumnName(),
                            entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
                }

                if (dataTypeDef != null) {
                    for (ParameterDefNode paramDef : dataTypeDef.getParameterDefs()) {
                        // Only presence is checked, by exact name as the map key; the parameter's
                        // value is not looked at here.
                        if (paramDef.isRequired() && !paramMap.containsKey(paramDef.getName())) {
                            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidColumnParameter",
                                    columnData.getColumnName(),
                                    entity.getEntityName(),
                                    paramDef.getName(),
                                    columnData.getType()), columnData, new DefaultErrorEntityFactory());
                        }
                    }
                }

                if (columnData.isScalable() && (dataType != null)) {
                    // The scalable check needs the value type to be assignable to Number; the
                    // range check below still runs when it is not.
                    if (!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.NUMBER(), dataType.getValueType())) {
                        errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidScalableColumn",
                                columnData.getColumnName(),
                                entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
                    }

                    // Gets the range with both arguments null. A null result means no bounds are
                    // declared, and no range error follows.
                    Range<? extends Number> range = dataType.asConstrainedDataType().getRange(null, null);
                    if (range != null) {
                        // Both bounds become BigDecimal so zero can be compared whatever Number
                        // subclass the range uses, keeping each bound's open or closed flag.
                        Range<BigDecimal> bdRange = new Range<BigDecimal>(
                                Range.<BigDecimal>naturalOrder(),
                                NumberUtil.toBigDecimal(range.getStart()),
                                range.isOpenStart(),
                                NumberUtil.toBigDecimal(range.getEnd()),
                                range.isOpenEnd()
                        );

                        // A scalable range must contain zero. For example, [0, 100] passes, while
                        // (0, 100], with an open start, or [1, 100] gives this error.
                        if (!bdRange.includes(BigDecimal.ZERO)) {
                            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.InvalidScalableValueRange",
                                    columnData.getColumnName(),
                                    entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
                        }
                    }
                }
            }
        }

        // Only EntityNode instances are checked here. An entity with no field named "ID" is
        // treated as non-keyable, and then none of its columns may be encrypted.
        if (entity instanceof EntityNode) {
            EntityNode entityNode = (EntityNode) entity;
            if (entityNode.getField("ID") == null) {
                validateNoEncryptedColumnsOnNonKeyableBean(errors, entityNode);
            }
        }
    }

    /**
     * Iterates getFields rather than the getDeclaredFields used in validate, and reports each
     * encrypted column of the entity.
     */
    private void validateNoEncryptedColumnsOnNonKeyableBean(ValidatorErrors errors, EntityNode entityNode) {
        for (FieldNodeBase field : entityNode.getFields()) {
            if (field instanceof ColumnNode) {
                ColumnNode columnNode = (ColumnNode) field;
                IDataType dataType = null;
                // A failing lookup leaves dataType null so that column is skipped here. The column
                // loop in validate handles failed declared types.
                try {
                    dataType = columnNode.getDataType();
                } catch (Throwable e) {
                    // An invalid data type is reported by the column checks, so dataType stays null
                }
                if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
                    errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.EncryptedButEntityNotKeyable",
                            columnNode.getColumnName(),
                            entityNode.getEntityName()), columnNode, new DefaultErrorEntityFactory());
                }
            }
        }
    }

    /**
     * Encrypted columns cannot support linguistic search, so the flag alone triggers the error.
     */
    private void validateEncryptedColumn(EntityNodeBase entity, ColumnNode columnNode, ValidatorErrors errors) {
        if (columnNode.isSupportsLinguisticSearch()) {
            errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.EncryptedCannotSupportsLinguisticSearch",
                    columnNode.getColumnName(),
                    entity.getEntityName()), columnNode, new DefaultErrorEntityFactory());
        }
    }
}
