/*
 * Works out which generated files a code generator must produce, either for every top-level
 * metadata file in the index or for a set of changed and deleted paths. Each path is read as a
 * metadata config file and turned into deduplicated add or update events. Each event then marks
 * entity or typelist names in name-keyed maps with the generated file types it affects, merging
 * types when a name is hit again. The maps are filled in place, so the incremental path can
 * compare them with a full build and keep only their overlap.
 */
package com.elnovio.pl.metadata.codegen.request;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.metadata.codegen.StudioMetadataIndexProxy;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CodegenRequestBuilder {
  /**
   * Every entity file type, six in all; used when an entity is newly added.
   */
  private static final ImmutableSet<GeneratedEntityFileType> ALL_ENTITY_FILE_TYPES = Sets.immutableEnumSet(
      EnumSet.allOf(GeneratedEntityFileType.class)
  );

  /**
   * Five types regenerated when an entity changes; ENTITY_FRIEND is the one left out, so an update
   * alone never asks for it.
   */
  private static final ImmutableSet<GeneratedEntityFileType> FILE_TYPES_AFFECTED_BY_ENTITY_EXTENSIONS = Sets.immutableEnumSet(
      EnumSet.of(
          GeneratedEntityFileType.ENTITY,
          GeneratedEntityFileType.ENTITY_INTERNAL,
          GeneratedEntityFileType.VERSION_LIST,
          GeneratedEntityFileType.ENHANCEMENT,
          GeneratedEntityFileType.AUXILIARY
      )
  );

  /**
   * Only ENTITY is rebuilt for entities whose array associations depend on a typelist or whose
   * columns are localized.
   */
  private static final ImmutableSet<GeneratedEntityFileType> FILE_TYPES_AFFECTED_BY_ARRAY_ASSOCIATIONS = Sets.immutableEnumSet(
      EnumSet.of(GeneratedEntityFileType.ENTITY)
  );

  /**
   * Both typelist file types, used when a typelist is added or is an entity's own subtype
   * typelist.
   */
  private static final ImmutableSet<GeneratedTypelistFileType> ALL_TYPELIST_FILE_TYPES = Sets.immutableEnumSet(
      EnumSet.allOf(GeneratedTypelistFileType.class)
  );

  /**
   * Only TYPELIST is rebuilt for a changed typelist; TYPELIST_FRIEND stays out.
   */
  private static final ImmutableSet<GeneratedTypelistFileType> FILE_TYPES_AFFECTED_BY_TYPELIST_EXTENSIONS = Sets.immutableEnumSet(
      EnumSet.of(GeneratedTypelistFileType.TYPELIST)
  );


  @NotNull
  public static CodegenRequest buildFullCodegenRequest(
      @NotNull final MetadataIndex metadataIndex,
      @NotNull final ProgressMonitor progressMonitor
  ) throws IOException {
    // A fresh builder is made per call, so no state carries from one request to the next.
    return new CodegenRequestBuilder(metadataIndex, progressMonitor).buildFullCodegenRequest();
  }

  @NotNull
  public static CodegenRequest buildIncrementalCodegenRequest(
      @NotNull final MetadataIndex metadataIndex,
      @NotNull final ProgressMonitor progressMonitor,
      @NotNull final ImmutableList<Path> updatedFiles,
      @NotNull final ImmutableList<Path> deletedFiles
  ) throws IOException {
    return new CodegenRequestBuilder(metadataIndex, progressMonitor).buildIncrementalCodegenRequest(updatedFiles, deletedFiles);
  }

  /**
   * Source of the top-level files and of the links between entities, typelists and interfaces that
   * decide how far a change spreads.
   */
  @NotNull
  private final MetadataIndex _metadataIndex;
  /**
   * Receives a warning for each path that is not a recognised metadata config file.
   */
  @NotNull
  private final ProgressMonitor _progressMonitor;

  private CodegenRequestBuilder(
      @NotNull final MetadataIndex metadataIndex,
      @NotNull final ProgressMonitor progressMonitor
  ) {
    _metadataIndex = metadataIndex;
    _progressMonitor = progressMonitor;
  }

  @NotNull
  private CodegenRequest buildFullCodegenRequest() throws IOException {
    // The overload fills these maps, but nothing here reads them afterwards.
    final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap = new HashMap<>();
    final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap = new HashMap<>();
    return buildFullCodegenRequest(entityNameToGeneratedFileSetMap, typelistNameToGeneratedFileSetMap);
  }

  @NotNull
  private CodegenRequest buildIncrementalCodegenRequest(
      @NotNull final ImmutableList<Path> updatedFiles,
      @NotNull final ImmutableList<Path> deletedFiles
  ) throws IOException {
    // These maps are filled by buildCodegenRequest below and later intersected with the full
    // build's maps. Passing updated files as added too means an updated base entity file for Foo
    // yields both ENTITY_ADDED and ENTITY_UPDATED, so Foo gets all six types.
    final Map<String, GeneratedFileSet<GeneratedEntityFileType>> requestedEntityNameToGeneratedFileSetMap = new HashMap<>();
    final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> requestedTypelistNameToGeneratedFileSetMap = new HashMap<>();
    // Updated files are treated both as added and as updated
    final CodegenRequest requestedCodegenRequest = buildCodegenRequest(
        updatedFiles,
        updatedFiles,
        deletedFiles,
        requestedEntityNameToGeneratedFileSetMap,
        requestedTypelistNameToGeneratedFileSetMap
    );
    // When nothing is requested, the full build below is skipped entirely.
    if (requestedCodegenRequest.isEmpty()) {
      return requestedCodegenRequest;
    }
    final Map<String, GeneratedFileSet<GeneratedEntityFileType>> fullEntityNameToGeneratedFileSetMap = new HashMap<>();
    final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> fullTypelistNameToGeneratedFileSetMap = new HashMap<>();
    // A full build over the current top-level files shows what the index supports now; names or
    // file types absent from it are dropped from the answer.
    final CodegenRequest fullCodegenRequest = buildFullCodegenRequest(fullEntityNameToGeneratedFileSetMap, fullTypelistNameToGeneratedFileSetMap);
    // Each side is trimmed to the other. For example, requested Foo {ENTITY, ENTITY_INTERNAL}
    // against a full Foo with all six types keeps {ENTITY, ENTITY_INTERNAL}, while a requested
    // name the full build lacks vanishes. Data types are regenerated only when both sides ask for
    // them.
    return new CodegenRequestImpl(
        getCommonGeneratedFilesets(requestedEntityNameToGeneratedFileSetMap, fullEntityNameToGeneratedFileSetMap),
        getCommonGeneratedFilesets(requestedTypelistNameToGeneratedFileSetMap, fullTypelistNameToGeneratedFileSetMap),
        requestedCodegenRequest.mustGenerateDataTypes() && fullCodegenRequest.mustGenerateDataTypes()
    );
  }

  /**
   * Returns one set per name present in both maps, holding the file types both share. Names found
   * only in map2 are ignored, and empty intersections are left out. The result follows map1's
   * HashMap iteration, so its order is not fixed.
   */
  @NotNull
  private static <E extends Enum<E>> Collection<GeneratedFileSet<E>> getCommonGeneratedFilesets(
      @NotNull final Map<String, GeneratedFileSet<E>> map1,
      @NotNull final Map<String, GeneratedFileSet<E>> map2) {
    final List<GeneratedFileSet<E>> commonGeneratedFilesets = new ArrayList<>();
    for (final Map.Entry<String, GeneratedFileSet<E>> entry1 : map1.entrySet()) {
      final GeneratedFileSet<E> generatedFileSet2 = map2.get(entry1.getKey());
      if (generatedFileSet2 != null) {
        final Sets.SetView<E> commonFileTypes = Sets.intersection(entry1.getValue().getFileTypes(), generatedFileSet2.getFileTypes());
        if (!commonFileTypes.isEmpty()) {
          // newInstance copies the intersection view into an immutable enum set, so the result
          // does not track later map changes.
          commonGeneratedFilesets.add(GeneratedFileSet.newInstance(entry1.getKey(), commonFileTypes));
        }
      }
    }
    return commonGeneratedFilesets;
  }

  @NotNull
  private CodegenRequest buildFullCodegenRequest(
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap
  ) throws IOException {
    // Keyed by absolute path, so index entries that resolve to the same absolute path are handled
    // once.
    final Set<Path> topLevelFiles = new HashSet<>();
    for (final Path file : _metadataIndex.getTopLevelFiles()) {
      final Path absolutePath = file.toAbsolutePath();
      topLevelFiles.add(absolutePath);
      // When the index is a StudioMetadataIndexProxy, each absolute path is also registered with
      // it as a config file path.
      if (_metadataIndex instanceof StudioMetadataIndexProxy) {
        ((StudioMetadataIndexProxy) _metadataIndex).addConfigFilePath(absolutePath);
      }
    }
    // Every top-level file counts as added only, so base files give ENTITY_ADDED or TYPELIST_ADDED
    // and extension files give the update events.
    return buildCodegenRequest(
        topLevelFiles,
        Collections.emptySet(),
        Collections.emptySet(),
        entityNameToGeneratedFileSetMap,
        typelistNameToGeneratedFileSetMap
    );
  }

  /**
   * Turns file changes into events, then folds each event into the two maps passed in, mutating
   * them; callers that pass their own maps read them afterwards. The returned request copies the
   * map values, so it keeps no link to the maps.
   */
  @NotNull
  private CodegenRequest buildCodegenRequest(
      @NotNull final Collection<Path> addedFiles,
      @NotNull final Collection<Path> updatedFiles,
      @NotNull final Collection<Path> deletedFiles,
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap
  ) throws IOException {
    boolean mustGenerateDataTypes = false;

    // Events arrive deduplicated and in HashSet order; merging file types is a union, so that
    // order does not change the result.
    final Collection<MetadataEvent> metadataEvents = generateMetadataEvents(addedFiles, updatedFiles, deletedFiles);
    // Both index lists are read once per request, not once per event.
    final Collection<String> entitiesWithTypelistBasedArrayAssociations = _metadataIndex.getEntitiesWithTypeListBasedArrayAssociations();
    final Collection<String> entitiesWithLocalizedColumns = _metadataIndex.getEntitiesWithLocalizedColumns();

    for (final MetadataEvent metadataEvent : metadataEvents) {
      final String metadataObjectName = metadataEvent.metadataObjectName();
      switch (metadataEvent.type()) {
        case ENTITY_ADDED:
          addAllGeneratedFilesForEntity(entityNameToGeneratedFileSetMap, metadataObjectName);
          // An entity may name a subtype typelist; null means it has none.
          final String subtypeTypelistName = _metadataIndex.getSubtypeTypeList(metadataObjectName);
          if (subtypeTypelistName != null) {
            // When the subtype typelist shares the entity's own name, it is generated in full.
            // Otherwise, that typelist gets only its TYPELIST file, and every entity with
            // typelist-based array associations gets its ENTITY file.
            if (subtypeTypelistName.equals(metadataObjectName)) {
              addAllGeneratedFilesForTypelist(typelistNameToGeneratedFileSetMap, subtypeTypelistName);
            } else {
              addGeneratedFilesAffectedByTypelistExtensions(typelistNameToGeneratedFileSetMap, subtypeTypelistName);
              addGeneratedFilesAffectedByArrayAssociations(entityNameToGeneratedFileSetMap, entitiesWithTypelistBasedArrayAssociations);
            }
          }
          break;
        case ENTITY_UPDATED:
          addGeneratedFilesAffectedByEntityExtensions(entityNameToGeneratedFileSetMap, metadataObjectName);
          // The change spreads to each entity returned by getSubEntities, and each gets the same
          // five extension-affected types.
          for (final String subEntityName : _metadataIndex.getSubEntities(metadataObjectName)) {
            addGeneratedFilesAffectedByEntityExtensions(entityNameToGeneratedFileSetMap, subEntityName);
          }
          break;
        case TYPELIST_ADDED:
          addAllGeneratedFilesForTypelist(typelistNameToGeneratedFileSetMap, metadataObjectName);
          break;
        case TYPELIST_UPDATED:
          addGeneratedFilesAffectedByTypelistExtensions(typelistNameToGeneratedFileSetMap, metadataObjectName);
          addGeneratedFilesAffectedByArrayAssociations(entityNameToGeneratedFileSetMap, entitiesWithTypelistBasedArrayAssociations);
          // A change to the LanguageType typelist also rebuilds the ENTITY file of each entity
          // with localized columns.
          if ("LanguageType".equals(metadataObjectName)) {
            addGeneratedFilesAffectedByArrayAssociations(entityNameToGeneratedFileSetMap, entitiesWithLocalizedColumns);
          }
          break;
        case DATATYPES_UPDATED:
          mustGenerateDataTypes = true;
          break;
        default:
          // Any event type without a case fails here instead of being silently ignored.
          throw new AssertionError(metadataEvent.type());
      }
    }

    return new CodegenRequestImpl(entityNameToGeneratedFileSetMap.values(), typelistNameToGeneratedFileSetMap.values(), mustGenerateDataTypes);
  }

  /**
   * Reads each path as a metadata config file and maps its kind to events, with separate rules for
   * added, updated and deleted paths. Example: an extension file for entity Foo gives
   * ENTITY_UPDATED Foo whether it is added, updated or deleted. Foo's base file gives ENTITY_ADDED
   * when added, ENTITY_UPDATED when updated and nothing when deleted.
   */
  @NotNull
  private Collection<MetadataEvent> generateMetadataEvents(
      @NotNull final Collection<Path> addedFiles,
      @NotNull final Collection<Path> updatedFiles,
      @NotNull final Collection<Path> deletedFiles) throws IOException {
    // A set, so the same name and type coming from several files yields one event.
    final Set<MetadataEvent> metadataEvents = new HashSet<>();
    for (final Path file : addedFiles) {
      final MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
      final String metadataObjectName = metadataConfigFile.metadataObjectName();
      switch (metadataConfigFile.type()) {
        case ENTITY_BASE:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.ENTITY_ADDED));
          break;
        case ENTITY_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.ENTITY_UPDATED));
          break;
        case TYPELIST_BASE:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.TYPELIST_ADDED));
          break;
        case TYPELIST_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.TYPELIST_UPDATED));
          break;
        // Added interface sources and tags lists raise no event.
        case INTERFACE_SOURCE:
        case TAGS_LIST:
          break;
        case DATATYPE:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.DATATYPES_UPDATED));
          break;
        case UNKNOWN:
          logNotAMetadataConfigFileWarning(file);
          break;
        default:
          throw new AssertionError(metadataConfigFile.type());
      }
    }
    for (final Path file : updatedFiles) {
      final MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
      final String metadataObjectName = metadataConfigFile.metadataObjectName();
      switch (metadataConfigFile.type()) {
        case ENTITY_BASE:
        case ENTITY_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.ENTITY_UPDATED));
          break;
        case TYPELIST_BASE:
        case TYPELIST_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.TYPELIST_UPDATED));
          break;
        case INTERFACE_SOURCE:
          // A changed interface source updates each entity the index lists as implementing it; the
          // file's own object name is not used.
          for (final String entityName : _metadataIndex.getEntitiesImplementingInterface(file)) {
            metadataEvents.add(new MetadataEvent(entityName, MetadataEventType.ENTITY_UPDATED));
          }
          break;
        case DATATYPE:
          metadataEvents.add(new MetadataEvent(metadataObjectName, MetadataEventType.DATATYPES_UPDATED));
          break;
        case TAGS_LIST:
          break;
        case UNKNOWN:
          logNotAMetadataConfigFileWarning(file);
          break;
        default:
          throw new AssertionError(metadataConfigFile.type());
      }
    }
    for (final Path file : deletedFiles) {
      final MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
      // Deleting a base file, interface source or tags list produces nothing. Deleting an
      // extension or data type file updates the object it touched.
      switch (metadataConfigFile.type()) {
        case ENTITY_BASE:
        case TYPELIST_BASE:
        case INTERFACE_SOURCE:
        case TAGS_LIST:
          // Nothing needed to be done
          break;
        case ENTITY_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataConfigFile.metadataObjectName(), MetadataEventType.ENTITY_UPDATED));
          break;
        case TYPELIST_EXTENSION:
          metadataEvents.add(new MetadataEvent(metadataConfigFile.metadataObjectName(), MetadataEventType.TYPELIST_UPDATED));
          break;
        case DATATYPE:
          metadataEvents.add(new MetadataEvent(metadataConfigFile.metadataObjectName(), MetadataEventType.DATATYPES_UPDATED));
          break;
        case UNKNOWN:
          logNotAMetadataConfigFileWarning(file);
          break;
        default:
          throw new AssertionError(metadataConfigFile.type());
      }
    }
    return metadataEvents;
  }

  /**
   * Sends one warning to the progress monitor, with the path in double quotes.
   */
  private void logNotAMetadataConfigFileWarning(@NotNull final Path path) {_progressMonitor.warn(String.format("\"%s\" is not a metadata config file", path));}

  private void addAllGeneratedFilesForEntity(
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final String entityName
  ) {
    addGeneratedFilesForEntity(entityNameToGeneratedFileSetMap, entityName, ALL_ENTITY_FILE_TYPES);
  }

  private void addGeneratedFilesAffectedByEntityExtensions(
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final String entityName
  ) {
    addGeneratedFilesForEntity(entityNameToGeneratedFileSetMap, entityName, FILE_TYPES_AFFECTED_BY_ENTITY_EXTENSIONS);
  }

  /**
   * Applies the ENTITY-only set to every listed name; an empty list adds nothing.
   */
  private void addGeneratedFilesAffectedByArrayAssociations(
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final Collection<String> entityNames
  ) {
    for (final String entityName : entityNames) {
      addGeneratedFilesForEntity(entityNameToGeneratedFileSetMap, entityName, FILE_TYPES_AFFECTED_BY_ARRAY_ASSOCIATIONS);
    }
  }

  /**
   * Merges fileTypes into the name's entry, creating the entry on first use. GeneratedFileSet is
   * immutable, so the merged instance must be put back or the merge is lost. Example: Foo holding
   * {ENTITY} merged with the extension set becomes AUXILIARY, ENHANCEMENT, ENTITY, ENTITY_INTERNAL
   * and VERSION_LIST.
   */
  private void addGeneratedFilesForEntity(
      @NotNull final Map<String, GeneratedFileSet<GeneratedEntityFileType>> entityNameToGeneratedFileSetMap,
      @NotNull final String entityName,
      @NotNull final ImmutableSet<GeneratedEntityFileType> fileTypes
  ) {
    GeneratedFileSet<GeneratedEntityFileType> generatedFileSet = entityNameToGeneratedFileSetMap.get(entityName);
    if (generatedFileSet == null) {
      generatedFileSet = GeneratedFileSet.newInstance(entityName, fileTypes);
    } else {
      generatedFileSet = generatedFileSet.addFileTypes(fileTypes);
    }
    entityNameToGeneratedFileSetMap.put(entityName, generatedFileSet);
  }

  private void addAllGeneratedFilesForTypelist(
      @NotNull final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap,
      @NotNull final String typelistName
  ) {
    addGeneratedFilesForTypelist(typelistNameToGeneratedFileSetMap, typelistName, ALL_TYPELIST_FILE_TYPES);
  }

  private void addGeneratedFilesAffectedByTypelistExtensions(
      @NotNull final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap,
      @NotNull final String typelistName
  ) {
    addGeneratedFilesForTypelist(typelistNameToGeneratedFileSetMap, typelistName, FILE_TYPES_AFFECTED_BY_TYPELIST_EXTENSIONS);
  }

  /**
   * The same merge as for entities, keyed by typelist name; a typelist holding {TYPELIST} merged
   * with all types becomes {TYPELIST, TYPELIST_FRIEND}.
   */
  private void addGeneratedFilesForTypelist(
      @NotNull final Map<String, GeneratedFileSet<GeneratedTypelistFileType>> typelistNameToGeneratedFileSetMap,
      @NotNull final String typelistName,
      @NotNull final ImmutableSet<GeneratedTypelistFileType> fileTypes
  ) {
    GeneratedFileSet<GeneratedTypelistFileType> generatedFileSet = typelistNameToGeneratedFileSetMap.get(typelistName);
    if (generatedFileSet == null) {
      generatedFileSet = GeneratedFileSet.newInstance(typelistName, fileTypes);
    } else {
      generatedFileSet = generatedFileSet.addFileTypes(fileTypes);
    }
    typelistNameToGeneratedFileSetMap.put(typelistName, generatedFileSet);
  }

}
