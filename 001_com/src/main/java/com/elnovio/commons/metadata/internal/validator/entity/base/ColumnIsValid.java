/*
 * Checks every declared column of an entity for a usable data type and well-formed column
 * parameters, and reports problems through ValidatorErrors instead of throwing. validate picks one
 * of two passes from the loader's error-tolerant flag. The tolerant pass checks parameters against
 * the data type definitions. The server pass resolves each column's IDataType and also checks
 * encryption, linguistic search, autoincrement and scalable rules, then checks that an EntityNode
 * without an ID field has no encrypted columns. Every message goes through addError, which
 * prefixes the column and entity names.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnParamNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.pl.system.util.NumberUtil;

import gw.api.util.Range;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.lang.reflect.java.IJavaType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnIsValid implements EntityValidator {

    public void validate(EntityNodeBase entity, ValidatorErrors errors) {
        if (MetadataLoader.isErrorTolerant()) {
            doDefaultValidation(entity, errors);
        } else {
            doServerValidation(entity, errors);
        }
    }

    /**
     * Walks only the entity's own declared fields and ignores any field that is not a ColumnNode.
     * Each column is checked in order: data type present, definition found, then each parameter.
     * If either of the first two steps fails, the rest is skipped for that column, because the
     * parameter checks need the definition.
     */
    private void doDefaultValidation(EntityNodeBase entity, ValidatorErrors errors) {
        for (FieldNodeBase field : entity.getDeclaredFields()) {
            if (field instanceof ColumnNode) {
                ColumnNode columnData = (ColumnNode) field;
                DataTypeDefNode dataTypeDef = null;
                if (columnData.getType() == null) {
                    addError(errors, entity, columnData, "is missing a data type.");
                    continue;
                }
                try {
                    dataTypeDef = DataTypeDefLoader.getInstance().getDataTypeDef(columnData.getType());
                } catch (Throwable e) {
                    // dataTypeDef stays null and is reported below
                }
                if (dataTypeDef == null) {
                    addError(errors, entity, columnData, "declares a data type, " + columnData.getType() + ", that doesn't exist.");
                    continue;
                }
                List<ColumnParamNode> params = columnData.getChildList(ColumnNode.PARAMS);
                // Maps each parameter name to a value already seen for it, so a repeated name can
                // be reported with both values.
                Map<String, String> paramMap = new HashMap<String, String>();
                for (ColumnParamNode param : params) {      // Validate the column parameters
                    String name = param.getName();
                    String value = param.getValue();
                    if (paramMap.containsKey(name)) {   // detect duplicate columnparams
                        addError(errors, entity, columnData, "has a column parameter \"" + name + "\" with multiple values [" +
                                paramMap.get(name) + " and " + param.getValue() + "].");
                        // A duplicate is neither checked nor stored, so the map keeps the first
                        // value: values a, b, c for one name give the messages [a and b] and then
                        // [a and c].
                        continue;
                    }
                    // An unknown name is reported but still stored below, so a second use of the
                    // same unknown name is also reported as a duplicate.
                    ParameterDefNode parameterDef = dataTypeDef.getParameterDef(name);
                    if (parameterDef == null) {   // validate column parameter names / values
                        addError(errors, entity, columnData, "has a column parameter \"" + name + "\" which does not exist."); // invalid parameter name
                    } else {
                        String type = parameterDef.getAttributeValue(ParameterDefNode.TYPE);
                        // Only Integer and Boolean parameter types get a value check, and other
                        // declared types pass unchecked. For an Integer parameter, "12" passes,
                        // while "12.5" makes Integer.valueOf throw and is reported.
                        if (type.equals("java.lang.Integer")) {
                            try {
                                Integer.valueOf(value);
                            } catch (NumberFormatException e) {
                                addError(errors, entity, columnData, "declares an data type, " + columnData.getType() + " with invalid value " + value + ".");
                            }
                        } else if (type.equals("java.lang.Boolean")) {
                            try {
                                Boolean.valueOf(value);
                            } catch (NumberFormatException e) {
                                addError(errors, entity, columnData, "declares an data type, " + columnData.getType() + " with invalid value " + value + ".");
                            }
                        }
                    }
                    paramMap.put(name, param.getValue());
                }
            }
        }
    }

    /**
     * Unlike the tolerant pass, duplicate parameters are checked for every column first, even one
     * with no data type, and the type checks come afterwards. Each later check is guarded by a
     * non-null data type, except the effective-dating check for scalable columns.
     */
    private void doServerValidation(EntityNodeBase entity, ValidatorErrors errors) {
        for (FieldNodeBase field : entity.getDeclaredFields()) {
            if (field instanceof ColumnNode) {
                ColumnNode columnData = (ColumnNode) field;
                List<ColumnParamNode> params = columnData.getChildList(ColumnNode.PARAMS);
                Map<String, String> paramMap = new HashMap<String, String>();
                for (ColumnParamNode param : params) {      // Validate the column parameters
                    String name = param.getName();
                    if (paramMap.containsKey(name)) {   // detect duplicate columnparams
                        // There is no continue here, so the later value overwrites the map entry:
                        // values a, b, c for one name give [a and b] and then [b and c].
                        addError(errors, entity, columnData, "has a column parameter \"" + name + "\" with multiple values [" + paramMap.get(name) + " and " + param.getValue() + "].");
                    }
                    paramMap.put(name, param.getValue());
                }
                IDataType dataType = null;
                // Three outcomes are reported separately: no type attribute, a type that resolves
                // to null, and a resolution that throws, whose message is appended. In all three
                // cases dataType stays null, which switches off the type-based checks below.
                if (columnData.getType() == null) {
                    dataType = null;
                    addError(errors, entity, columnData, "is missing a data type.");
                } else {
                    try {
                        dataType = columnData.getDataType();
                        if (dataType == null) {
                            addError(errors, entity, columnData, "declares a data type, " + columnData.getType() + ", that doesn't exist.");
                        }
                    } catch (Throwable e) {
                        addError(errors, entity, columnData, "declares an invalid data type, " + columnData.getType() + ". " + e.getMessage());
                    }
                }
                if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
                    validateEncryptedColumn(entity, columnData, errors);
                }
                // Columns marked for linguistic search must map to the VARCHAR JDBC type, and the
                // message shows the actual type.
                if (columnData.isSupportsLinguisticSearch() && dataType != null && dataType.asPersistentDataType().getJdbcType() != JdbcType.VARCHAR) {
                    addError(errors, entity, columnData, "has supportsCaseInsensitveSearch true and the type is not a valid varchar type " + dataType.asPersistentDataType().getJdbcType());
                }
                if (columnData.getAutoIncrement() != null && dataType != null && dataType.asPersistentDataType().getJdbcType() != JdbcType.INTEGER) {
                    addError(errors, entity, columnData, "declares an autoincrement column but isn't declared as an integer column");
                }
                if (columnData.isScalable()) {
                    if (dataType != null) {
                        // The value type must be a Number subtype for scaling to make sense, such
                        // as an integer or money type.
                        if (!IJavaType.NUMBER.isAssignableFrom(dataType.getValueType())) {
                            addError(errors, entity, columnData, "is a scalable column but it isn't a number column, e.g. integer or money, etc.");
                        }
                        // The constrained range, fetched with null arguments, is turned into
                        // BigDecimal bounds with the same open and closed flags, so zero can be
                        // tested whatever the numeric class. For example, [1, 100] or (0, 10]
                        // excludes zero and is reported, while [-5, 5] passes.
                        Range<? extends Number> range = dataType.asConstrainedDataType().getRange(null, null);
                        Range<BigDecimal> bdRange = new Range<BigDecimal>(Range.<BigDecimal>naturalOrder(), NumberUtil.toBigDecimal(range.getStart()), range.isOpenStart(), NumberUtil.toBigDecimal(range.getEnd()), range.isOpenEnd());
                        if (!bdRange.includes(BigDecimal.ZERO)) {
                            addError(errors, entity, columnData, "is a scalable column whose value range does not allow zero.");
                        }
                    }

                    // A scalable column also needs an effective-dated owner: either the entity
                    // type is effective dated or the entity is a DelegateNode marked
                    // effdated-only. This runs even when the data type could not be resolved.
                    if (!entity.getEntityType().isEffDated() && !(entity instanceof DelegateNode && ((DelegateNode) entity).isEffdatedOnly())) {
                        addError(errors, entity, columnData, "is a scalable column its entity type " + entity.getEntityName() + " is not effective dated.");
                    }
                }
            }
        }

        // Runs once per entity after the column loop, and only for EntityNode instances.
        // Keyability is judged solely by a lookup of a field named ID.
        if (entity instanceof EntityNode) {
            EntityNode entityNode = (EntityNode) entity;
            // If not keyable, then let's make sure there aren't any Encrypted fields owned by this entity
            if (entityNode.getField("ID") == null) {
                validateNoEncryptedColumnsOnNonKeyableBean(errors, entityNode);
            }
        }
    }

    /**
     * Iterates getFields() rather than the declared fields used by the column checks. A column
     * whose data type fails to resolve is skipped, and every encrypted column found is reported
     * against this entity.
     */
    private void validateNoEncryptedColumnsOnNonKeyableBean(ValidatorErrors errors, EntityNode entityNode) {
        for (FieldNodeBase field : entityNode.getFields()) {
            if (field instanceof ColumnNode) {
                ColumnNode columnNode = (ColumnNode) field;
                IDataType dataType = null;
                try {
                    dataType = columnNode.getDataType();
                } catch (Throwable e) {
                    // An invalid data type is reported by the column checks, so dataType stays null
                }
                if (dataType != null && dataType.asPersistentDataType().isEncrypted()) {
                    addError(errors, entityNode, columnNode, "is encrypted, but its owning entity is not keyable.");
                }
            }
        }
    }

    /**
     * Called only for columns already found to be encrypted. A linguistic search flag is reported
     * first. The data type is then fetched again, and if it is still encrypted it must map to
     * VARCHAR.
     */
    private void validateEncryptedColumn(EntityNodeBase entity, ColumnNode columnNode, ValidatorErrors errors) {
        if (columnNode.isSupportsLinguisticSearch())
            addError(errors, entity, columnNode, "has supportsLinguisticSearch true and column is encrypted.");
        final IDataType dataType = columnNode.getDataType();
        if (dataType == null || !dataType.asPersistentDataType().isEncrypted())
            return;
        final JdbcType cachedJdbcType = dataType.asPersistentDataType().getJdbcType();
        if (cachedJdbcType != JdbcType.VARCHAR)
            addError(errors, entity, columnNode, "is encrypted but does is not on a VARCHAR column.");
    }

    /**
     * Each message reads The column "X" on entity "Y" followed by the fragment, so every fragment
     * passed in is written to continue that sentence.
     */
    private void addError(ValidatorErrors errors, EntityNodeBase entity, ColumnNode column, String error) {
        errors.addError("The column \"" + column.getColumnName() + "\" on entity \"" + entity.getEntityName() + "\" " + error);
    }
}
