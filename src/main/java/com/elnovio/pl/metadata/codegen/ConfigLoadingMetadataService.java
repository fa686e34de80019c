package com.elnovio.pl.metadata.codegen;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;
import com.elnovio.pl.metadata.codegen.metadata.MetadataException;
import com.elnovio.pl.metadata.codegen.parser.MetadataParser;
import com.elnovio.pl.metadata.codegen.validation.Validator;
import com.elnovio.pl.metadata.codegen.validation.impl.ValidatorImpl;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.extension.DelegateExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.EntityExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.TypelistExtensionApplier;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MetadataServiceImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.reader.PostCompileAssocPropertyCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseDenormColumnCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseEdgeForeignKeyProcessor;
import com.elnovio.pl.persistence.metadata.reader.PostParseL10NProcessor;
import com.elnovio.pl.persistence.metadata.reader.PostParseMonetaryAmountColumnCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseOneToOneArrayCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseSubtypeDataCreator;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXParseException;

/**
 * An extension of {@link MetadataServiceImpl} that automatically loads entities, extensions, delegates,
 * typelists and their extensions from metadata configuration files and their extensions on demand.
 */
public final class ConfigLoadingMetadataService
	extends MetadataServiceImpl
{
  @NotNull
  private final MetadataIndex _metadataIndex;

  @NotNull
  private final WritableMetadataErrorList _metadataErrorList;

  /**
   * Names of entities and delegates whose load is in progress, stored lowercased so that names
   * differing only in case count as the same load.
   */
  @NotNull
  private final Set<String> _entitiesAndDelegatesBeingLoaded = new HashSet<>();

  @NotNull
  private final MetadataParser _metadataParser;

  @NotNull
  private final Validator _validator;

  @NotNull
  private final PostCompileAssocPropertyCreator _postCompileAssocPropertyCreator;

  @NotNull
  private final PostParseDenormColumnCreator _postParseDenormColumnCreator;

  @NotNull
  private final PostParseEdgeForeignKeyProcessor _postParseEdgeForeignKeyProcessor;

  @NotNull
  private final PostParseL10NProcessor _postParseL10NProcessor;

  @NotNull
  private final PostParseMonetaryAmountColumnCreator _postParseMonetaryAmountColumnCreator;

  @NotNull
  private final PostParseOneToOneArrayCreator _postParseOneToOneArrayCreator;

  @NotNull
  private final PostParseSubtypeDataCreator _postParseSubtypeDataCreator;

  /**
   * Constructs a new {@link ConfigLoadingMetadataService} instance.
   *
   * @param metadataIndex      index of metadata files needed for parsing.
   * @param metadataErrorList  the error list to be used during parsing. {@link ConfigLoadingMetadataService} object uses that
   *                           error list during parse and validation.
   */
  public ConfigLoadingMetadataService(@NotNull final MetadataIndex metadataIndex,
                                      @NotNull final WritableMetadataErrorList metadataErrorList)
  {
    _metadataIndex = metadataIndex;
    _metadataErrorList = metadataErrorList;
    // The parser, validator and several post-parse processors receive this service itself, so
    // their lookups go back through the lazy getters and can start nested loads. The cycle guard
    // covers this.
    _metadataParser = new MetadataParser(this, _metadataErrorList);
    _validator = new ValidatorImpl(this, _metadataErrorList);
    _postCompileAssocPropertyCreator = new PostCompileAssocPropertyCreator();
    _postParseDenormColumnCreator = new PostParseDenormColumnCreator();
    _postParseEdgeForeignKeyProcessor = new PostParseEdgeForeignKeyProcessor(this, _metadataErrorList);
    _postParseL10NProcessor = new PostParseL10NProcessor(this);
    _postParseMonetaryAmountColumnCreator = new PostParseMonetaryAmountColumnCreator();
    _postParseOneToOneArrayCreator = new PostParseOneToOneArrayCreator();
    _postParseSubtypeDataCreator = new PostParseSubtypeDataCreator();
  }

  /**
   * {@inheritDoc}
   * <p>
   * The {@code ConfigLoadingMetadataService} implementation of this method returns the already loaded
   * {@link EntityData} or, if there is none, loads it by parsing config files, their extensions and applying it
   * to the {@link EntityData} object before returning it.
   * <p>
   * This method is not thread-safe while parsing is underway.
   *
   * @param entityName  the name of the entity; {@code null} yields {@code null}
   * @return the {@link EntityData} parsed from metadata configuration files.
   */
  @Nullable
  @Override
  public EntityData getEntity(@Nullable final String entityName)
  {
    if (entityName == null) return null;
    EntityData entityData = super.getEntity(entityName);
    if (entityData != null) return entityData;
    // A name already registered as a delegate yields null here rather than reparsing its files as
    // an entity.
    if (containsDelegate(entityName)) return null; // already loaded as a delegate
    return loadEntity(entityName);
  }

  @Nullable
  private EntityData loadEntity(@NotNull String entityName)
  {
    EntityOrDelegateData entityOrDelegate = loadEntityOrDelegate(entityName);
    return (entityOrDelegate instanceof EntityData) ? (EntityData) entityOrDelegate : null;
  }

  /**
   * {@inheritDoc}
   * <p>
   * The {@code ConfigLoadingMetadataService} implementation of this method returns the already loaded
   * {@link DelegateData} or, if there is none, loads it by parsing config files, their extensions and applying it
   * to the {@link DelegateData} object before returning it.
   * <p>
   * This method is not thread-safe while parsing is underway.
   *
   * @param delegateName  the name of the delegate; {@code null} yields {@code null}
   * @return the {@link DelegateData} parsed from metadata configuration files.
   */
  @Nullable
  @Override
  public DelegateData getDelegate(@Nullable final String delegateName)
  {
    if (delegateName == null) return null;
    DelegateData delegateData = super.getDelegate(delegateName);
    if (delegateData != null) return delegateData;
    // A name already registered as an entity yields null here rather than reparsing its files as a
    // delegate.
    if (containsEntity(delegateName)) return null; // already loaded as an entity
    return loadDelegate(delegateName);
  }

  @Nullable
  private DelegateData loadDelegate(@NotNull String delegateName)
  {
    EntityOrDelegateData entityOrDelegate = loadEntityOrDelegate(delegateName);
    return (entityOrDelegate instanceof DelegateData) ? (DelegateData) entityOrDelegate : null;
  }

  @Nullable
  private EntityOrDelegateData loadEntityOrDelegate(@NotNull String entityOrDelegateName)
  {
    String cycleDetectionKey = entityOrDelegateName.toLowerCase();
    // add returns false when the name is already being loaded further up the call stack, which
    // means a nested lookup has reached the same entity or delegate again.
    if (!_entitiesAndDelegatesBeingLoaded.add(cycleDetectionKey))
    {
      throw new MetadataException(String.format("Cycle detected while attempting to load entity or delegate \"%s\". " +
                                                "Entities/delegates being loaded: %s", entityOrDelegateName, _entitiesAndDelegatesBeingLoaded));
    }

    EntityOrDelegateData entityOrDelegate = null;
    try
    {
      // No defining files means nothing is parsed and null is returned. The guard key is still
      // released.
      Collection<Path> files = _metadataIndex.getFilesDefiningEntity(entityOrDelegateName);
      if (!files.isEmpty())
      {
        parseFiles(files);
        // Parsing does not say which kind it produced, so the entity registry is tried first and
        // then the delegate registry.
        entityOrDelegate = super.getEntity(entityOrDelegateName);
        if (entityOrDelegate == null) entityOrDelegate = super.getDelegate(entityOrDelegateName);
        if (entityOrDelegate != null)
        {
          // Extensions are validated before finalize applies them.
          _validator.validateEntityExtensions(entityOrDelegateName);
          if (entityOrDelegate instanceof EntityData)
            finalizeEntity((BaseEntityDataImpl) entityOrDelegate);
          else
            finalizeDelegate((DelegateData) entityOrDelegate);
        }
      }
    }
    finally
    {
      // The key is released even when parsing or finalizing throws, so a later lookup of the same
      // name is not reported as a cycle.
      _entitiesAndDelegatesBeingLoaded.remove(cycleDetectionKey);
    }
    return entityOrDelegate;
  }

  private void finalizeEntity(@NotNull final BaseEntityDataImpl entity)
  {
    // Extensions are merged first so that the processors below see the combined definition.
    for (final ExtensionDataImpl entityExtension : super.getEntityExtensions(entity.getName()))
      EntityExtensionApplier.apply(entity, entityExtension);

    _postParseL10NProcessor.processL10NElements(entity);
    _postParseEdgeForeignKeyProcessor.processEdgeForeignKeys(entity);
    _postParseDenormColumnCreator.addLinguisticSearchDenormCols(entity);

    if (_postParseSubtypeDataCreator.isSubtypeableEntity(entity))
      _postParseSubtypeDataCreator.createSubtypeColumn(this, entity);

    _postParseOneToOneArrayCreator.createOneToOneArrays(entity, this);
    _postParseMonetaryAmountColumnCreator.addColumnsForMonetaryAmounts(entity, this);
    _postCompileAssocPropertyCreator.addAssociativePropertiesToEntity(this, entity);
    // The subtype relationship is registered only after the entity has been fully finalized.
    final EntityData supertype = entity.getSupertype();
    if (supertype != null)
    {
      addSubtypeRelationship(supertype, entity);
    }

  }

  private void finalizeDelegate(@NotNull final DelegateData delegate)
  {
    for (final ExtensionDataImpl delegateExtension : super.getEntityExtensions(delegate.getName()))
      DelegateExtensionApplier.apply((DelegateDataImpl) delegate, delegateExtension);

    _postParseDenormColumnCreator.addLinguisticSearchDenormCols(delegate);
    _postParseMonetaryAmountColumnCreator.addColumnsForMonetaryAmounts(delegate, this);
  }

  /**
   * {@inheritDoc}
   * <p>
   * The {@code ConfigLoadingMetadataService} implementation of this method returns the already loaded
   * {@link TypelistData} or, if there is none, loads it by parsing config files, their extensions and applying it
   * to the {@link TypelistData} object before returning it.
   * <p>
   * This method is not thread-safe while parsing is underway.
   *
   * @param typelistName  the name of the typelist; {@code null} yields {@code null}
   * @return the {@link TypelistData} parsed from metadata configuration files.
   */
  @Override
  @Nullable
  public TypelistData getTypelist(@Nullable final String typelistName)
  {
    if (typelistName == null) return null;
    TypelistData typelistData = super.getTypelist(typelistName);
    if (typelistData != null) return typelistData;
    return loadTypelist(typelistName);
  }

  @Nullable
  private TypelistData loadTypelist(@NotNull String typelistName)
  {
    // If the index gives a subtype typelist for this name, its sub-entities are loaded and that
    // typelist is built and registered before this name's own files are parsed.
    String subtypeTypelistName = _metadataIndex.getSubtypeTypeList(typelistName);
    if (subtypeTypelistName != null)
    {
      loadSubtypes(subtypeTypelistName);
      createSubtypeTypelist(subtypeTypelistName);
    }

    // An empty file list parses nothing, and the lookup below then returns null.
    parseFiles(_metadataIndex.getFilesDefiningTypeList(typelistName));
    TypelistData typelistData = super.getTypelist(typelistName);
    if (typelistData != null)
    {
      _validator.validateTypelistExtensions(typelistName);
      finalizeTypelist(typelistData);
    }
    return typelistData;
  }

  private void loadSubtypes(String subtypeTypelistName)
  {
    for (String subEntityName : _metadataIndex.getSubEntities(subtypeTypelistName))
    {
      // The result is ignored. The call only loads and registers the sub-entity.
      getEntity(subEntityName); // caches the EntityData
    }
  }

  // builds a final typelist with one typecode for the entity and one per sub-entity
  private void createSubtypeTypelist(@NotNull String subtypeTypelistName)
  {
    TypelistDataImpl data = new TypelistDataImpl();
    data.setName(subtypeTypelistName);
    // The typelist is marked final. Its typecodes come only from the subtype names below.
    data.setFinal(true);

    // The first typecode uses the typelist's own name. For example, sub-entities B and C give
    // three typecodes: the typelist name, then B, then C.
    data.addTypecode(createSubtypeTypecode(subtypeTypelistName));
    for (String subEntityName : _metadataIndex.getSubEntities(subtypeTypelistName))
    {
      data.addTypecode(createSubtypeTypecode(subEntityName));
    }
    addTypelist(data);
  }

  @NotNull
  private TypecodeData createSubtypeTypecode(@NotNull String subtypeName)
  {
    TypecodeDataImpl typecode = new TypecodeDataImpl();
    typecode.setCode(subtypeName);
    String displayName = _metadataIndex.getDisplayName(subtypeName);
    // The display name falls back to the raw name when the index has none.
    typecode.setName(displayName != null ? displayName : subtypeName);
    typecode.setDescription(subtypeName);
    typecode.setCustomerExtension(isExtensionEntity(subtypeName));
    return typecode;
  }

  private boolean isExtensionEntity(@NotNull String entityName)
  {
    // An entity counts as an extension only if it has at least one defining file and every such
    // file is non-core. No files gives false.
    Collection<Path> filesDefiningEntity = _metadataIndex.getFilesDefiningEntity(entityName);
    return !filesDefiningEntity.isEmpty()
           && filesDefiningEntity.stream()
        .map(MetadataConfigFile::new)
        .allMatch(MetadataConfigFile::isNotCore);
  }

  private void finalizeTypelist(@NotNull TypelistData typelist)
  {
    for (final TypelistExtensionDataImpl typelistExtension : super.getTypelistExtensions(typelist.getName()))
      TypelistExtensionApplier.apply((TypelistDataImpl) typelist, typelistExtension);
  }

  /**
   * {@inheritDoc}
   * <p>
   * The {@code ConfigLoadingMetadataService} implementation of this method returns the already loaded
   * {@link DataTypeDefinition} or, if there is none, loads it by parsing config files before returning it.
   * <p>
   * This method is not thread-safe while parsing is underway.
   *
   * @param dataTypeName  the name of the data type to retrieve; must not be {@code null}
   * @return the {@link DataTypeDefinition} parsed from metadata configuration files.
   */
  @Nullable
  @Override
  public DataTypeDefinition getDataType(@NotNull final String dataTypeName)
  {
    DataTypeDefinition dataTypeDef = super.getDataType(dataTypeName);
    if (dataTypeDef != null) return dataTypeDef;
    return loadDataType(dataTypeName);
  }

  @Nullable
  private DataTypeDefinition loadDataType(@NotNull final String dataTypeName)
  {
    // An unknown data type parses nothing and returns null.
    parseFiles(_metadataIndex.getFilesDefiningDataType(dataTypeName));
    return super.getDataType(dataTypeName);
  }

  @Override
  @NotNull
  public Set<String> getFieldTags()
  {
    Set<String> fieldTags = super.getFieldTags();
    // An empty tag set is read as "not loaded yet". If the tags files define no tags, every call
    // reparses them.
    return !fieldTags.isEmpty() ? fieldTags : loadTags();
  }

  @NotNull
  private Set<String> loadTags()
  {
    parseFiles(_metadataIndex.getTagsFiles());
    return super.getFieldTags();
  }

  /**
   * Parse provided files in "parsing order".
   *
   * @param filesCollection  the files to be parsed; must not be {@code null}
   * @throws CodegenException  if parsing a file fails with a {@link SAXParseException}.
   */
  private void parseFiles(@NotNull Collection<Path> filesCollection)
  {
    // The collection is copied so that sorting never touches the caller's collection.
    final List<Path> files = new ArrayList<>(filesCollection);
    // Files are parsed in comparator order, not in the iteration order of the incoming collection.
    files.sort(MetadataConfigFile.PARSE_ORDER_COMPARATOR);
    for (Path file : files)
    {
      try
      {
        _metadataParser.parseFile(file);
      }
      catch (RuntimeException originalException)
      {
        // The cause chain is searched. A SAX error anywhere in it is rethrown with the file path,
        // line and column, and any other exception is rethrown unchanged.
        Optional<SAXParseException> maybeSAXParseException = findSAXParseException(originalException);
        if (maybeSAXParseException.isPresent())
        {
          final SAXParseException saxParseException = maybeSAXParseException.get();
          throw new CodegenException(new DeclLocation(file.toString(),
                                                      saxParseException.getLineNumber(),
                                                      saxParseException.getColumnNumber()), saxParseException);
        }
        else
        {
          throw originalException;
        }
      }
    }
  }

  @NotNull
  private Optional<SAXParseException> findSAXParseException(@Nullable Throwable t)
  {
    final Optional<SAXParseException> result;
    if (t instanceof SAXParseException)
    {
      result = Optional.of((SAXParseException) t);
    }
    else if (t != null)
    {
      // Recursion ends at the first null cause.
      result = findSAXParseException(t.getCause());
    }
    else
    {
      result = Optional.empty();
    }

    return result;
  }
}
