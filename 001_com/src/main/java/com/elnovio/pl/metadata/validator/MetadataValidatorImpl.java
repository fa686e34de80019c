/*
 * Runs a metadata validation pass at startup. It takes the issues the metadata loader already
 * recorded and, unless the loader is error tolerant, adds issues found by checking the properties
 * of every loaded entity. Each entity property gets a data type check, a JDBC type check when it
 * is a database column, and a default value check. Each issue is filed under its resource name
 * with the extension removed. In strict mode any issue aborts startup with GWLifecycleException;
 * in tolerant mode issues are only logged. The constructor is private, so instances come only from
 * init, which registers one with PLDependencies.
 */
package com.elnovio.pl.metadata.validator;

import com.google.common.collect.Multimap;
import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.MetadataValidationIssue;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.List;

public class MetadataValidatorImpl implements MetadataValidator {
  private MetadataValidatorImpl() {
  }

  public static void init() {
    PLDependencies.setMetadataValidator(new MetadataValidatorImpl());
  }

  /**
   * Strict mode is simply the loader not being error tolerant. It decides both whether entities
   * are checked again and whether any issue ends startup.
   */
  public void start() throws Exception {
    final boolean strict = !MetadataLoader.isErrorTolerant();
    // Start from the errors collected while loading the metadata
    final Multimap<String, MetadataValidationIssue> errors = MetadataLoader.getInstance().getErrors();
    // Entities are only validated again in strict mode
    if (strict) {
      for (String entity : MetadataLoader.getInstance().getEntityNames()) {
        // validateEntity puts its issues into the same multimap that getErrors returned, so loader
        // issues and entity issues are reported together below.
        validateEntity(entity, errors);
      }
    }

    if (!errors.isEmpty()) {
      // Issues are grouped per resource key: one header line, then one line per issue under it.
      for (String resource : errors.keySet()) {
        PLLoggerCategory.CONFIG.error("Errors found in " + resource);
        Collection<MetadataValidationIssue> entityErrors = errors.get(resource);
        for (MetadataValidationIssue error : entityErrors) {
          PLLoggerCategory.CONFIG.error(error.toString());
          final Throwable exception = error.getException();
          if (strict && exception != null) {
            // Print the stack trace to standard output.
            exception.printStackTrace(System.out);
          }
        }
      }

      // Reached only when at least one issue exists; in tolerant mode the method returns normally
      // after logging.
      if (strict) {
        throw new GWLifecycleException("Metadata failed validation. Check log for details.");
      }
    }
  }

  /**
   * Resolves the entity's runtime type by its type name and checks each of its properties in turn.
   * An entity whose type info throws is logged at debug level and skipped, so it adds no issue.
   */
  private void validateEntity(String entity, Multimap<String, MetadataValidationIssue> errors) {
    final EntityNodeBase entityNode = MetadataLoader.getInstance().getEntity(entity);
    final IEntityType itype = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityNode.getEntityName()));
    List<? extends IPropertyInfo> pis;
    try {
      // Loading the type info can fail if the model has errors
      pis = itype.getTypeInfo().getProperties();
    } catch (Exception e) {
      pis = null;
      LoggerCategory.CONFIG.debug("Error occurred loading typeinfo for " + itype, e);
    }
    if (pis != null) {
      for (IPropertyInfo pi : pis) {
        validateDataType(entityNode, pi, errors);
        validateDefaultValue(entityNode, pi, errors);
      }
    }
  }

  /**
   * Only column properties carry a default value here. A non-null default is run through the
   * constrained data type's validateValue, and a DataTypeException becomes an issue naming the
   * property.
   */
  private void validateDefaultValue(PLXMLNode entityOrTypeList, IPropertyInfo pi, Multimap<String, MetadataValidationIssue> errors) {
    Object defaultValue;
    if (pi instanceof IColumnPropertyInfo) {
      final IColumnPropertyInfo cpi = (IColumnPropertyInfo) pi;
      defaultValue = cpi.getDefaultValue();
    } else {
      defaultValue = null;
    }
    if (defaultValue != null) {
      // A property with no data type has its default left unchecked.
      final IDataType datatype = DataTypes.get(pi);
      if (datatype != null) {
        try {
          datatype.asConstrainedDataType().validateValue(null, pi, defaultValue);
        } catch (DataTypeException e) {
          addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + pi.getName(), e), errors);
        }
      }
    }
  }

  /**
   * Each message returned by the data type's validate becomes its own issue; for example, two
   * messages give two issues, both prefixed with "Property <name> : ". A property with no data
   * type gets no check at all.
   */
  private void validateDataType(PLXMLNode entityOrTypeList, IPropertyInfo pi, Multimap<String, MetadataValidationIssue> errors) {
    final IDataType datatype = DataTypes.get(pi);
    if (datatype != null) {
      final List<String> responses = datatype.validate(pi);
      for (String response : responses) {
        addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + pi.getName() + " : " + response), errors);
      }
      // Properties stored in a database column need a data type with a JDBC type
      if (pi instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) pi).isColumnInDb()) {
        validateDataTypeHasPersistenceHandler(entityOrTypeList, pi, datatype, errors);
      }
    }
  }

  /**
   * A null JDBC type from the persistent view of the data type is reported as an issue; a non-null
   * one passes silently.
   */
  private void validateDataTypeHasPersistenceHandler(PLXMLNode entityOrTypeList, IPropertyInfo pi, IDataType datatype, Multimap<String, MetadataValidationIssue> errors) {
    final JdbcType jdbcType = datatype.asPersistentDataType().getJdbcType();
    if (jdbcType == null) {
      final String response = "Is a database property but the associated data type does not have a persistence handler with a JDBC type.";
      addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + pi.getName() + " : " + response), errors);
    }
  }

  /**
   * Files the issue under the resource name with its last extension removed. For example,
   * "Contact.eti" becomes "Contact", "a.b.c" becomes "a.b", and a name with no dot is used as is.
   * A repeated key collects several issues.
   */
  private void addError(String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue, Multimap<String, MetadataValidationIssue> errors) {
    int lastDot = entityOrTypelistName.lastIndexOf('.');
    if (lastDot >= 0) {
      entityOrTypelistName = entityOrTypelistName.substring(0, lastDot);
    }
    errors.put(entityOrTypelistName, metadataValidationIssue);
  }

  /**
   * Clears the validator registry when the lifecycle stops.
   */
  public void stop() throws Exception {
    MetadataValidatorRegistry.resetRegistry();
  }
}
