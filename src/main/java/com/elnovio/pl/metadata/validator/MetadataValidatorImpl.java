/*
 * Checks loaded metadata when the service starts and fails startup if it finds any problem.
 * start() first logs schema validation errors grouped by file. It then checks every entity in
 * parallel: each property's data type, default value and view-entity-name target, and whether the
 * entity's implementation classes can be found. Entity issues go into the loader's error multimap
 * through a synchronized view, keyed by a name with its last dot-suffix removed. All issues are
 * then logged, and an exception is thrown if either error set is non-empty. init() registers a new
 * instance, and stop() resets the validator registry.
 */
package com.elnovio.pl.metadata.validator;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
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

/**
 * Implementation of {@link com.elnovio.pl.metadata.validator.MetadataValidator}
 */
public class MetadataValidatorImpl implements MetadataValidator {

  /**
   * The constructor is private, so instances come only from init().
   */
  private MetadataValidatorImpl() {
  }

  public static void init() {
    PLDependencies.setMetadataValidator(new MetadataValidatorImpl());
  }

  @Override
  public void start() throws Exception {
    // Schema errors are held as one list per config file. The path logged for each list is taken
    // from its first error.
    MetadataErrorList mdsValidationErrors = MetadataLoader.getInstance().getNewMDSValidationErrors();
    for (List<MetadataError> metadataErrors : mdsValidationErrors.values()) {
      // Validation errors from this file
      if (!metadataErrors.isEmpty()) {
        LoggerCategory.CONFIG.error("Validation errors found in " + metadataErrors.get(0).configFilePath());
        for (MetadataError metadataError : metadataErrors) {
          LoggerCategory.CONFIG.error("\t" + metadataError.fullMessage());
        }
      }
    }

    // This is the loader's own map. The synchronized wrapper below is a view backed by it, so
    // issues added through the wrapper are found here when it is read afterwards.
    final Multimap<String, MetadataValidationIssue> runtimeErrors = MetadataLoader.getInstance().getErrors();
    // Guava multimaps are not thread-safe, so the wrapper serializes the put calls made from the
    // parallel stream below.
    Multimap<String, MetadataValidationIssue> synchronizedRuntimeErrors = Multimaps.synchronizedMultimap(runtimeErrors);

    MetadataLoader.getInstance().getEntityNames()
      .parallelStream().forEach( entityName -> {
        try {
          // An exception from one entity is recorded as an issue under that entity's name instead
          // of ending the stream, so the other entities are still checked.
          validateEntity(entityName, synchronizedRuntimeErrors);
        } catch (Exception e) {
          MetadataValidationIssue exceptionIssue = new MetadataValidationIssue(e);
          addError(entityName, exceptionIssue, synchronizedRuntimeErrors);
        }
      });

    // forEach blocks until every parallel task has finished, so the backing map can be read here
    // without the wrapper.
    if (!runtimeErrors.isEmpty()) {
      for (String resourceName : runtimeErrors.keySet()) {
        LoggerCategory.CONFIG.error("Runtime errors found in " + resourceName);
        Collection<MetadataValidationIssue> issues = runtimeErrors.get(resourceName);
        for (MetadataValidationIssue issue : issues) {
          LoggerCategory.CONFIG.error("\t" + issue.toString());
          final Throwable exception = issue.getException();
          // Only issues that carry a throwable print a stack trace, and the trace goes to standard
          // output rather than to the config log.
          if( exception != null ) {
            exception.printStackTrace(System.out);
          }
        }
      }
    }

    // Both error sources are logged before this point, and either one alone is enough to fail
    // startup.
    if (!mdsValidationErrors.isEmpty() || !runtimeErrors.isEmpty()) {
      // Throw so the service fails startup
      throw new GWLifecycleException("Metadata service failed startup. Check log for details.");
    }
  }

  // Called concurrently for different entities; issues must be a synchronized multimap
  private void validateEntity(String entityName, Multimap<String, MetadataValidationIssue> issues) {
    // Validate data types of entity properties, values of entity properties, View entity column property infos - really ,any
    // property infos that have dependencies of their backing metadata.
    EntityNodeBase entity = MetadataLoader.getInstance().getEntity(entityName);
    // Any exception from this lookup or from the checks below propagates to start(), which records
    // it against this entity name.
    IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entity.getEntityName()));
    // The three checks below add issues for the problems they detect instead of throwing, so one
    // bad property does not stop the rest.
    for (IQueryablePropertyInfo p : type.getTypeInfo_Entity().getProperties()) {
      validateDataType(entity, p, issues);
      validateDefaultValue(entity, p, issues);
      maybeValidateViewEntityNamePropInfo(entity, p, issues);
    }

    // Do a sanity check the classloader can find the implementations of the entity and delegates.
    if (!(type instanceof IDelegateType) && !type.isAbstract()) {
      try {
        EntityInternalAccess.validateImplementations(type.getBackingClass());
      } catch (InvalidDelegateMapException e) {
        // Only a missing-implementation failure is recorded here. Any other exception goes on to
        // start().
        addError(entityName, new MetadataValidationIssue(e), issues);
      }
    }
  }

  /**
   * Only view-entity-name columns are checked. The leaf property of the column's bean path must
   * name an entity that the display-names loader knows, and a null lookup is recorded under the
   * owning entity's name.
   */
  private void maybeValidateViewEntityNamePropInfo(EntityNodeBase entity, IPropertyInfo p, Multimap<String, MetadataValidationIssue> issues) {
    if (p instanceof IViewEntityColumnPropertyInfo &&
            InternalMethods.asIViewEntityColumnPropInfoInternal((IViewEntityColumnPropertyInfo) p).isViewEntityName()) {
      QueryColumnBeanPath queryColumnBeanPath = InternalMethods.asIViewEntityColumnPropInfoInternal((IViewEntityColumnPropertyInfo) p).asViewEntityColumn().getQueryColumnBeanPath();
      Entity referredToEntity = PLDependencies.getDisplayNamesLoader().getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
      if (referredToEntity == null) {
        MetadataValidationIssue error = new MetadataValidationIssue("The viewEntityName " + entity.getEntityName() + "." + p.getName() + " refers to an entity " +
            queryColumnBeanPath.getLeafProperty().getFeatureType() + " that does not have an entity name defined.", entity.getLocation());
        addError(entity.getEntityName(), error, issues);
      }
    }
  }

  /**
   * Checks a column's default value against its data type's constraints. A property is skipped if
   * it has no default, is a view entity column, or gets a null data type from the lookup.
   */
  private void validateDefaultValue(PLXMLNode entityOrTypeListNode, IPropertyInfo p, Multimap<String, MetadataValidationIssue> issues) {
    Object defaultValue = null;
    // Only non-view entity column property infos have constraint values that can be specified.
    if (p instanceof IColumnPropertyInfo && !(p instanceof IViewEntityColumnPropertyInfo)) {
      IColumnPropertyInfo nonViewEntityCPI = (IColumnPropertyInfo) p;
      defaultValue = InternalMethods.asIColumnPropInfoInternal(nonViewEntityCPI).getDefaultValue();
    }
    if (defaultValue != null) {
      IDataType dataType = DataTypes.get(p);
      if( dataType != null ) {
        try {
          dataType.asConstrainedDataType().validateValue(null, p, defaultValue);
        } catch (DataTypeException exception) {
          // The issue is keyed by the node's file name, so addError cuts it at the last dot. For
          // example, "Account.eti" is stored under "Account".
          addError(entityOrTypeListNode.getLocation().getFileName(),
              new MetadataValidationIssue("Property " + p.getName(), exception),
              issues);
        }
      }
    }
  }

  private void validateDataType(PLXMLNode entityOrTypeList, IPropertyInfo p, Multimap<String, MetadataValidationIssue> issues) {
    IDataType dataType = null;
    try {
      dataType = DataTypes.get(p);
    } catch (Exception exception) {
      // A failed data type lookup is only logged. It adds nothing to the issue map, so on its own
      // it does not fail startup.
      LoggerCategory.CONFIG.error("Problem while loading file \"" + entityOrTypeList.getLocation().getFileName() + "\": " + exception.toString());
    }
    if (dataType != null) {
      // Each message returned by the data type's own validate becomes a separate issue, tagged
      // with the property name and the node's location.
      for (String error : InternalMethods.asIDataTypeInternal(dataType).validate(p)) {
        addError(entityOrTypeList.getLocation().getFileName(),
                new MetadataValidationIssue("Property " + p.getName() + " : " + error, entityOrTypeList.getLocation()),
                issues);
      }
      // Only entity properties that are stored as database columns must have a persistence
      // handler.
      if (p instanceof IEntityPropertyInfo && InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) p).isColumnInDb()) {
        validateDataTypeHasPersistenceHandler(entityOrTypeList, p, dataType, issues);
      }
    }

  }

  private void validateDataTypeHasPersistenceHandler(PLXMLNode entityOrTypeList, IPropertyInfo p, IDataType dataType, Multimap<String, MetadataValidationIssue> issues) {
    // A null JDBC type is what this check treats as having no persistence handler.
    GWJdbcType jdbcType = dataType.asPersistentDataType().getJdbcType();
    if (jdbcType == null) {
      String s = "Is a database property but the associated data type does not have a persistence " +
              "handler with a JDBC type.";
      addError(entityOrTypeList.getLocation().getFileName(), new MetadataValidationIssue("Property " + p.getName() + " : " + s, entityOrTypeList.getLocation()), issues);
    }
  }

  /**
   * Callers pass both file names and entity names. Cutting at the last dot gives "Account.eti" and
   * "Account" the same key, turns "a.b.c" into "a.b", and leaves a name with no dot unchanged.
   */
  private void addError(String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue, Multimap<String, MetadataValidationIssue> issues) {
    // Strip everything from the last '.' on (e.g. a file extension) from the name.
    int index = entityOrTypelistName.lastIndexOf('.');
    if (index >= 0) {
      entityOrTypelistName = entityOrTypelistName.substring(0, index);
    }
    // A multimap keeps several issues under one key, so later issues for a name are added next to
    // the earlier ones.
    issues.put(entityOrTypelistName, metadataValidationIssue);
  }

  @Override
  public void stop() throws Exception {
    // Only the validator registry is reset here.
    MetadataValidatorRegistry.resetRegistry();
  }

}
