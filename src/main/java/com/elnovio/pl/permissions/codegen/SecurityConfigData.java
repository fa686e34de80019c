/*
 * Finds, parses and validates the security config XML files and indexes their permission handlers
 * by entity name and upper-cased permission key. findSecurityConfigs picks one platform config, an
 * optional application config and an optional extension config, in that order. load checks each
 * file against the XML schema, then checks each handler against the handlers stored from earlier
 * files and earlier in the same file. Because of this, file order decides which keys may be
 * overridden or wrapped. Entity names and keys are compared case-insensitively but must keep the
 * spelling first seen. After a successful load, getEntityNames and getHandlers expose the table.
 */
package com.elnovio.pl.permissions.codegen;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.AbstractStandardHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.PermissionsMapper;
import com.elnovio.pl.permissions.codegen.schema.WrapHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.pc.JobProducerCodeHandlerNode;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.SimpleXmlParser;
import com.elnovio.simplexmlschema.info.SchemaVersion;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;
import com.elnovio.simplexmlschema.validation.SchemaValidationError;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;
import com.elnovio.simplexmlschema.validation.XmlSchemaValidator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Note, {@code SecurityConfigData} is not thread-safe.
 */
class SecurityConfigData {
  
  /**
   * The only attributes an external handler may carry; any other attribute makes validateHandler
   * reject it.
   */
  private static final Set<String> ALLOWED_ATTRIBUTES_WHEN_EXTERNAL = ImmutableSet.of(
      AbstractHandlerNode.DESC.getAttributeName(),
      AbstractHandlerNode.PERM_KEY.getAttributeName(),
      AbstractHandlerNode.INTERNAL.getAttributeName(),
      AbstractHandlerNode.EXTERNAL.getAttributeName(),
      AbstractStandardHandlerNode.ENTITY.getAttributeName(),
      JobProducerCodeHandlerNode.JOB_TYPE.getAttributeName()
  );

  /**
   * Stored upper-cased so validateHandler can check system permission type codes
   * case-insensitively.
   */
  private final Set<String> _upperCaseSystemPermissionTypes;
  /**
   * Maps each upper-cased entity name to its first-seen spelling; a later spelling that differs
   * only in case is rejected. A name is recorded even if its handler then fails a later check.
   */
  private final Map<String, String> _entityNameUpperCaseToCanonical = new HashMap<String, String>();
  /**
   * Rows sort entity names; columns keep insertion order, and replacing an existing key keeps its
   * original position.
   */
  private final Table<String /*entityName*/, String /*uppercase permKey*/, HandlerData> _handlers =
            Tables.newCustomTable(new TreeMap<>(), LinkedHashMap::new); // order is important
  /**
   * Null until load runs.
   */
  private List<Path> _loadedSecurityConfigFiles;

  SecurityConfigData(Set<String> systemPermissionTypes) {
    _upperCaseSystemPermissionTypes = systemPermissionTypes.stream().map(String::toUpperCase).collect(Collectors.toSet());
  }

  /**
   * Iterates in case-sensitive natural String order, because the row map is a TreeMap.
   */
  Iterable<String> getEntityNames() {
    return _handlers.rowKeySet();
  }

  Iterable<HandlerData> getHandlers(String entityName) {
    return _handlers.row(entityName).values();
  }

  /**
   * Returns the platform config, then the application and extension configs if present; it returns
   * an empty list when none is found or a placement rule fails.
   */
  static List<Path> findSecurityConfigs(List<Path> roots, ProgressMonitor monitor) {
    List<Path> platformConfigs = new ArrayList<>();
    List<Path> applicationConfigs = new ArrayList<>();
    List<Path> extensionConfigs = new ArrayList<>();

    // Check for security config files in all roots
    for (Path root : roots) {
      addIfExists(root, "config/security/security-config-pl.xml", platformConfigs);
      addIfExists(root, "config/security/security-config-app.xml", applicationConfigs);
      addIfExists(root, "config/security/security-config.xml", extensionConfigs);

      // Short-circuit. For Elnovio components, we know that some root contains
      // one or more of these configs, so if we have found none now we won't find any later.
      if (platformConfigs.isEmpty() && applicationConfigs.isEmpty() && extensionConfigs.isEmpty()) {
        // Checked after every root, so if the first root holds no config the later roots are never
        // examined; for example, roots [A, B] with configs only in B return empty.
        return Collections.emptyList();
      }
    }

    // At this point, we will definitely generate code, but we still don't know which config files to use.
    // Issue errors if appropriate and return immediately.
    if (platformConfigs.isEmpty() && applicationConfigs.isEmpty()) {

      // Only extension configs exist, so there is no platform base for them to extend.
      monitor.error(extensionConfigs.get(0), 0, 0,
          PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.NeitherFound",
              "config/security/security-config-pl.xml",
              "config/security/security-config-app.xml"));
      return Collections.emptyList();
    }

    if (platformConfigs.isEmpty() && !applicationConfigs.isEmpty()) {
      // An application config requires a platform config.
      monitor.error(applicationConfigs.get(0), 0, 0,
          PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.OneOfTwoFound",
              "config/security/security-config-app.xml",
              "config/security/security-config-pl.xml"));
      return Collections.emptyList();
    }

    if (platformConfigs.size() > 1) {
      // The platform config may appear in only one root.
      monitor.error(platformConfigs.get(0), 0, 0,
          PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.CannotShadow",
              "config/security/security-config-pl.xml"));
      return Collections.emptyList();
    }

    if (applicationConfigs.size() > 1) {
      monitor.error(applicationConfigs.get(0), 0, 0,
          PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.CannotShadow",
              "config/security/security-config-app.xml"));
      return Collections.emptyList();
    }

    if (applicationConfigs.isEmpty() && !extensionConfigs.isEmpty()) {
      // Only a warning: an extension config without an application config is still loaded.
      monitor.warn(extensionConfigs.get(0), 0, 0,
          PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.OneOfTwoFound",
              "config/security/security-config.xml",
              "config/security/security-config-app.xml"));
    }

    // load relies on this order so that extension handlers are checked against platform and
    // application handlers.
    List<Path> result = new ArrayList<>();
    result.add(platformConfigs.get(0));
    if (!applicationConfigs.isEmpty()) {
      result.add(applicationConfigs.get(0));
    }
    if (!extensionConfigs.isEmpty()) {
      result.add(extensionConfigs.get(0));
    }
    return result;
  }

  private static void addIfExists(Path root, String path, List<Path> result) {
    Path file = root.resolve(path);
    if (Files.exists(file)) {
      result.add(file);
    }
  }

  /**
   * Returns false and stops at the first file with a parse, schema or handler error, leaving
   * handlers from earlier files in the table; returns true only if every file is clean and at
   * least one handler was stored.
   */
  boolean load(List<Path> sourceRoots, ProgressMonitor monitor) {
    _loadedSecurityConfigFiles = findSecurityConfigs(sourceRoots, monitor);

    for (Path config : _loadedSecurityConfigFiles) {
      SimpleXmlNode securityConfig;
      try {
        // Any read or parse failure is reported against the file and aborts the whole load.
        securityConfig = SimpleXmlParser.parseFile(Files.newInputStream(config));
      } catch (Exception e) {
        ExceptionUtil.reportError(monitor, config, e);
        return false;
      }

      XmlSchemaInfo schemaInfo = new XmlSchemaInfo(
              new SchemaVersion("1.0.0"),
              getClass().getClassLoader(),
              new PermissionsMapper(),
              "com.elnovio.pl.permissions.codegen.schema",
              "com.elnovio.pl.permissions.codegen.schema.cc",
              "com.elnovio.pl.permissions.codegen.schema.pc",
              "com.elnovio.pl.permissions.codegen.schema.bizrules");

      SchemaValidationResults validatorResults = new XmlSchemaValidator(schemaInfo).validate(securityConfig);

      // Every schema issue is reported before failing, so all problems in the file appear at once.
      for (SchemaValidationError issue : validatorResults.getIssues()) {
        ExceptionUtil.reportError(monitor, config, issue.getElement(), issue.getLocalizedMessage());
      }
      if (validatorResults.hasIssues()) {
        return false;
      }

      // Only the extension file is non-internal; separators are normalized so a Windows path such
      // as C:\m\config\security\security-config.xml also matches.
      boolean internal = ! config.toString().replace(File.separatorChar, '/').endsWith("config/security/security-config.xml");
      boolean anyErrors = false;

      // Handler errors are gathered rather than returned at once, so each bad handler in the file
      // is reported.
      for (SimpleXmlNode handlerNode : securityConfig.getChildren()) {
        HandlerData handlerData = new HandlerData(config, handlerNode);
        String permKey = handlerData.getKey();
        String entity = handlerData.getEntity();

        String errorMessage = validateHandler(handlerData, internal);
        if (errorMessage != null) {
          ExceptionUtil.reportError(monitor, config, handlerNode, errorMessagePrefix(handlerData) + errorMessage);
          anyErrors = true;
          continue; // Pretend that the handler doesn't exist.
        }

        // A null key only passes validation in the extension file, and such handlers are not
        // stored; put replaces an earlier handler with the same entity and key.
        if (permKey != null) {
          _handlers.put(entity, permKey.toUpperCase(), handlerData);
        }
      }

      // Now that we know *all* the declared permission keys, we can check whether every external
      // permission key was also declared.
      if (!internal) {
        // Extension handlers are never external, since validateHandler rejects that; any handler
        // still external here is a platform or application one that this file did not replace.
        for (HandlerData handlerData : _handlers.values()) {
          if (handlerData.isExternal()) {
            ExceptionUtil.reportError(monitor, config, null, errorMessagePrefix(handlerData)
                + PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.PermissionKeyMustBeDeclared"));
            anyErrors = true;
          }
        }
      }

      if (anyErrors) {
        return false;
      }
    }

    // Also reached when no config files were found, because the loop never ran.
    if (_handlers.isEmpty()) {
      // Don't treat an empty security-config.xml files as an error.
      return false;
    }

    return true;
  }

  List<Path> getLoadedSecurityConfigFiles() {
    return _loadedSecurityConfigFiles;
  }

  private static String errorMessagePrefix(HandlerData handlerData) {
    // For example, tag StaticHandler with entity null and key view gives
    // "StaticHandler[perm.?.view] - ".
    String tag = handlerData.getTag();
    String entity = handlerData.getEntity();
    String permKey = handlerData.getKey();

    return tag + "[perm." + (entity == null ? "?" : entity) + "." + (permKey == null ? "?" : permKey) + "] - ";
  }

  /**
   * Validates the given handler specification against all previously declared handlers.
   * @return a suitable error message if the handler is invalid according to the rules or null if the handler is valid.
   */
  private String validateHandler(HandlerData handlerData, boolean internal) {
    String permKey = handlerData.getKey();
    String entity = handlerData.getEntity();

    // Internal files must declare a key on every handler; keyless extension handlers pass and are
    // then skipped by load.
    if (permKey == null) {
      if (internal) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.ContainOnlyTagsThatDeclarePersmissionKeys");
      } else {
        return null;
      }
    }

    if (entity == null) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.CannotDetermineEntityName");
    }

    // For example, after "Claim" is seen, a later "claim" is rejected with a message naming
    // "Claim".
    String canonicalEntityName = _entityNameUpperCaseToCanonical.get(entity.toUpperCase());
    if (canonicalEntityName == null) {
      _entityNameUpperCaseToCanonical.put(entity.toUpperCase(), entity);
    } else if (! entity.equals(canonicalEntityName)) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.EntityAttributeImproperCase", canonicalEntityName);
    }

    // Overriding an earlier handler with the same entity and key requires the same key spelling
    // and the same tag. It also cannot move an internal key into the extension file.
    HandlerData existing = _handlers.get(entity, permKey.toUpperCase());
    if (existing != null) {
      String existingKey = existing.getKey();
      if (! existingKey.equals(permKey)) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.PermKeyAttributeImproperCase", existingKey);
      }
      if (!internal && existing.isInternal()) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.PermKeyCannotBeOverridden");
      }
      if (!existing.getTag().equals(handlerData.getTag())) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.PermKeyMustBeDeclaredWith", existing.getTag());
      }
      // An internal file that redeclares an internal or external key must state that attribute
      // explicitly.
      if (internal && existing.isInternal() && ! handlerData.isInternalityExplicit()) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.SpecifyInternalTrueFalseExternalTrue");
      }
      if (internal && existing.isExternal() && ! handlerData.isExternalityExplicit()) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.SpecifyExternalTrueFalseInternalTrue");
      }
      // do not report error here, just set description from existing handler
      if (handlerData.getDescription() == null && existing.getDescription() != null) {
        // The overriding handler inherits the earlier description when it gives none.
        handlerData.setDescription(existing.getDescription());
      }
    }

    // The extension file may not declare custom handlers or internal or external flags.
    if (!internal && handlerData.getCustomHandler() != null) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.CustomHandlerMustNotAppear");
    }

    if (!internal && handlerData.isInternal()) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.InternalAttributeMustNotAppear");
    }

    if (!internal && handlerData.isExternal()) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.ExternalAttributeMustNotAppear");
    }

    if (handlerData.isInternal() && handlerData.isExternal()) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.CannotDeclareBoth");
    }

    // External handlers may carry only the whitelisted attributes and no child elements.
    if (handlerData.isExternal() && ! ALLOWED_ATTRIBUTES_WHEN_EXTERNAL.containsAll(handlerData.getAttributeNames())) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.DoNotIncludeNonEssentialAttributes");
    }

    if (handlerData.isExternal() && handlerData.getNumChildren() != 0) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.DoNotIncludeChildElements");
    }

    // A custom handler must state explicitly whether it is internal.
    if (handlerData.getCustomHandler() != null && !handlerData.isInternalityExplicit()) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.SpecifyInternalTrueOrFalse");
    }

    if (handlerData.getTag().equals("WrapHandler")) {
      String wrapPermKey = handlerData.getAttribute(WrapHandlerNode.WRAP);
      // The wrapped key must already be stored for the same entity, so it has to come from an
      // earlier file or earlier in this file. It must also use a WrapHandler, StaticHandler or
      // OptionalObjectHandler tag and keep its exact spelling.
      HandlerData wrappedHandler = _handlers.get(entity, wrapPermKey.toUpperCase());
      if (wrappedHandler == null) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.WrapPermKeyAttributeNotDefined", wrapPermKey);
      }
      String wrappedTag = wrappedHandler.getTag();
      if (!"WrapHandler".equals(wrappedTag)
          && !"StaticHandler".equals(wrappedTag)
          && !"OptionalObjectHandler".equals(wrappedTag)) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.MustNotWrap", wrappedTag);
      }
      String originalKey = wrappedHandler.getKey();
      if (! originalKey.equals(wrapPermKey)) {
        return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.WrapPermKeyAttributeImproperCase", originalKey);
      }
      if (handlerData.getCustomHandler() != null) {
        throw new AssertionError("Handler inside of WrapHandler is invalid according to XML schema");
      }
    }

    // Collect every system permission type code that isn't known (case-insensitive).
    String invalidSystemPermissionTypes = handlerData.getSystemPermTypes().stream()
        .filter(code -> ! _upperCaseSystemPermissionTypes.contains(code.toUpperCase()))
        .collect(Collectors.joining(", "));

    // For example, with known types VIEW and EDIT, codes "view" and "del" produce "del".
    if (! invalidSystemPermissionTypes.isEmpty()) {
      return PermissionCodegenUtil.getLocalizedMessage("Java.PermissionsCodegen.Validation.InvalidSystemPermTypeCodes", invalidSystemPermissionTypes);
    }

    return null; // If we get here, this handler is valid.
  }
}
