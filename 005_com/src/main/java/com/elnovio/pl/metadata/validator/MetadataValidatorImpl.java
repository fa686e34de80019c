/*
 * Runs the metadata checks once at startup and aborts the lifecycle if any check fails. start
 * first logs the validation errors that the loader has already collected for each config file. It
 * then validates the properties and delegate implementations of each entity name the loader
 * returns, putting issues into the multimap returned by getErrors(). Every reported issue goes
 * through addError, which trims the key at its last dot. start throws only after everything has
 * been logged, so one run reports all problems; stop clears the validator registry.
 */
package com.elnovio.pl.metadata.validator;

import com.google.common.collect.Multimap;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.MetadataValidationIssue;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.persistence.code.EntityInternalAccess;
import com.elnovio.pl.persistence.code.InvalidDelegateMapException;
import com.elnovio.pl.persistence.metadata.MetadataError;
import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IDelegateType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.IViewEntityColumnPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.LoggerCategory;
import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.List;

public class MetadataValidatorImpl implements MetadataValidator {
  /**
   * Private, so the only instance is the one that init hands to PLDependencies.
   */
  private MetadataValidatorImpl() {
  }

  public static void init() {
    PLDependencies.setMetadataValidator(new MetadataValidatorImpl());
  }

  @Override
  public void start() throws Exception {
    // Empty groups are skipped. For the other groups the file path is read from the first error,
    // so the errors in one group are expected to share a file.
    MetadataErrorList metadataErrorList = MetadataLoader.getInstance().getNewMDSValidationErrors();
    for (List<MetadataError> metadataErrors : metadataErrorList.values()) {
      if (!metadataErrors.isEmpty()) {
        LoggerCategory.CONFIG.error("Validation errors found in " + metadataErrors.get(0).configFilePath());
        for (MetadataError metadataError : metadataErrors) {
          LoggerCategory.CONFIG.error("\t" + metadataError.fullMessage());
        }
      }
    }

    // The issues found below go into this same multimap, so errors the loader recorded earlier are
    // logged together with the new ones.
    Multimap<String, MetadataValidationIssue> runtimeErrors = MetadataLoader.getInstance().getErrors();
    for (String entityName : MetadataLoader.getInstance().getEntityNames() ) {
      // An exception from one entity becomes an issue keyed by that entity's name, and the loop
      // continues. This includes a NullPointerException raised when the type lookup yields null.
      try {
        validateEntity(entityName, runtimeErrors);
      } catch (Exception e) {
        MetadataValidationIssue exceptionIssue = new MetadataValidationIssue(e);
        addError(entityName, exceptionIssue, runtimeErrors);
      }
    }

    if (!runtimeErrors.isEmpty()) {
      for (String resourceName : runtimeErrors.keySet()) {
        LoggerCategory.CONFIG.error("Runtime errors found in " + resourceName);
        Collection<MetadataValidationIssue> issues = runtimeErrors.get(resourceName);
        for (MetadataValidationIssue issue : issues) {
          LoggerCategory.CONFIG.error("\t" + issue.toString());
          Throwable exception = issue.getException();
          if (exception != null) {
            // Stack traces go to standard output, not to the CONFIG logger.
            exception.printStackTrace(System.out);
          }
        }
      }
    }

    // This is checked only after both groups have been logged, and either kind of error aborts
    // startup.
    if (!metadataErrorList.isEmpty() || !runtimeErrors.isEmpty()){
      throw new GWLifecycleException("Metadata service failed startup. Check log for details.");
    }
  }

  @SuppressWarnings({"unchecked"})
  private void validateEntity(String entityName, Multimap<String, MetadataValidationIssue> issues) {
    EntityNodeBase entity = MetadataLoader.getInstance().getEntity(entityName);

    // The type is looked up by the name derived from the node's entity name. A null result fails
    // on the next line and is caught in start.
    IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entity.getEntityName()));
    
    for (IQueryablePropertyInfo property: type.getTypeInfo_Entity().getProperties()) {
      validateDataType(entity, property, issues);
      validateDefaultValue(entity, property, issues);
      maybeValidateViewEntityNamePropInfo(entity, property, issues);
    }

    // Delegate types and abstract types are skipped. Only concrete entity types have their backing
    // class checked for delegate implementations.
    if (!(type instanceof IDelegateType) && !type.isAbstract()) {
      try {
        EntityInternalAccess.validateImplementations(type.getBackingClass());
      } catch (InvalidDelegateMapException e) {
        addError(entityName, new MetadataValidationIssue(e), issues);
      }
    }
  }

  private void maybeValidateViewEntityNamePropInfo(EntityNodeBase entity, IPropertyInfo property, Multimap<String, MetadataValidationIssue> issues) {
    // This applies only to view entity columns flagged as a view entity name. It follows the
    // column's bean path to the feature type of its leaf property and requires a display-name
    // entity for that type.
    if (property instanceof IViewEntityColumnPropertyInfo && InternalMethods.asIViewEntityColumnPropInfoInternal((IViewEntityColumnPropertyInfo)property).isViewEntityName()) {
      QueryColumnBeanPath path = InternalMethods.asIViewEntityColumnPropInfoInternal((IViewEntityColumnPropertyInfo) property).asViewEntityColumn().getQueryColumnBeanPath();
      Entity referredToEntity = PLDependencies.getDisplayNamesLoader().getEntity(path.getLeafProperty().getFeatureType());
      if (referredToEntity == null) {
        MetadataValidationIssue error = new MetadataValidationIssue("The viewEntityName " + entity.getEntityName() + "." + property.getName() + " refers to an entity " + path.getLeafProperty().getFeatureType() + " that does not have an entity name defined.", entity.getLocation());
        addError(entity.getEntityName(), error, issues);
      }
    }
  }


  /**
   * Only column properties that are not view entity columns supply a default here. Failures are
   * keyed by the defining file name rather than the entity name, and addError trims that key, so
   * "Claim.eti" becomes "Claim".
   */
  private void validateDefaultValue(PLXMLNode entityOrTypeList, IPropertyInfo property, Multimap<String, MetadataValidationIssue> issues) {
    Object defaultValue;
    if (property instanceof IColumnPropertyInfo && !(property instanceof IViewEntityColumnPropertyInfo)) {
      IColumnPropertyInfo column = (IColumnPropertyInfo) property;
      defaultValue = InternalMethods.asIColumnPropInfoInternal(column).getDefaultValue();
    } else {
      defaultValue = null;
    }
    if (defaultValue != null) {
      IDataType dataType = DataTypes.get(property);
      if (dataType != null) {
        try {
          dataType.asConstrainedDataType().validateValue(null, property, defaultValue);
        } catch (DataTypeException e) {
          addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + property.getName(), e), issues);
        }
      }
    }
  }

  /**
   * A failure to resolve the data type is only logged, not added to the issues, so on its own it
   * does not stop startup. validateDefaultValue calls DataTypes.get outside its try when a default
   * exists, so the same failure there propagates to start.
   */
  private void validateDataType(PLXMLNode entityOrTypeList, IPropertyInfo property, Multimap<String, MetadataValidationIssue> issues) {
    IDataType dataType = null;
    try {
      dataType = DataTypes.get(property);
    } catch (Exception e) {
      LoggerCategory.CONFIG.error("Problem while loading file \"" + entityOrTypeList.getLocation().getFileName() + "\": " + e.toString());
    }
    if (dataType != null) {
      // Also validate data type
      List<String> errors = InternalMethods.asIDataTypeInternal(dataType).validate(property);
      for (String error : errors) {
        addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + property.getName() + " : " + error, entityOrTypeList.getLocation()), issues);
      }

      // Only properties stored in a database column need a JDBC type
      if (property instanceof IEntityPropertyInfo && InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo)property).isColumnInDb()) {
        validateDataTypeHasPersistenceHandler(entityOrTypeList, property, dataType, issues);
      }
    }
  }

  /**
   * A database-column property whose persistent data type yields no JDBC type is reported against
   * the defining file with its location.
   */
  private void validateDataTypeHasPersistenceHandler(PLXMLNode entityOrTypeList, IPropertyInfo property, IDataType dataType, Multimap<String, MetadataValidationIssue> issues) {
    GWJdbcType jdbcType = dataType.asPersistentDataType().getJdbcType();
    if (jdbcType == null) {
      String s = "Is a database property but the associated data type does not have a persistence handler with a JDBC type.";
      addError(entityOrTypeList.getLocation().getFileName(),new MetadataValidationIssue("Property " + property.getName() + " : " + s, entityOrTypeList.getLocation()), issues);
    }
  }

  /**
   * Keys are trimmed at the last dot: "Claim.eti" becomes "Claim", "a.b.C" becomes "a.b", and a
   * name with no dot is kept whole.
   */
  private void addError(String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue, Multimap<String, MetadataValidationIssue> issues) {
    int index = entityOrTypelistName.lastIndexOf('.');
    if (index>=0) {
      entityOrTypelistName= entityOrTypelistName.substring(0, index);
    }
    issues.put(entityOrTypelistName, metadataValidationIssue);
  }

  @Override
  public void stop() throws Exception {
    // Clears the shared MetadataValidatorRegistry on shutdown.
    MetadataValidatorRegistry.resetRegistry();
  }
}
