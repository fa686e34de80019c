/*
 * Loads entity and typelist metadata XML from base metadata directories and an extensions
 * directory, and sorts each parsed root node into name-keyed maps of definitions and extensions,
 * recording file checksums and load errors as it goes. Work runs in stages. CompilerState keeps a
 * queue of generators for each stage, and nodes built by the shared node factory can queue more
 * generators for the current or a later stage. StageAwareEntityLoader lets generators read
 * entities only once the entity stage is done. The whole load runs in the constructor, and
 * getErrors adds a one-time validation pass; sources that fail to parse or validate can be
 * replaced by shared placeholder nodes, so lookups by name still succeed.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.schema.dm2.DeleteEntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNodeBase;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.metadata.checksum.FileEntry;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A container for all xml entities and typelists.
 */
public class MetadataObjectCompiler {
    /**
     * Base definitions and internal extensions (.eti/.eix, .tti/.tix) are read from the metadata
     * directories, while the extensions directory supplies definitions plus extension files
     * (.eti/.etx, .tti/.ttx), as wired in the constructor.
     */
    public static final String ENTITY_FILE_EXTENSION = ".eti";
    public static final String ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION = ".eix";
    public static final String ENTITY_EXTENSION_FILE_EXTENSION = ".etx";
    public static final String TYPELIST_FILE_EXTENSION = ".tti";
    public static final String TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION = ".tix";
    public static final String TYPELIST_EXTENSION_FILE_EXTENSION = ".ttx";

    public final static String ERROR_ENTITY_NAME = "ErrorEntity";
    /**
     * Minimal entity definition parsed lazily by getErrorEntity; its node stands in under the name
     * of any source that failed to parse or validate.
     */
    public final static String ERROR_ENTITY_SOURCE = 
        "<?xml version=\"1.0\"?>\n" +
        "<entity xmlns=\"http://elnovio.com/datamodel\"\n" +
        "        desc=\"An entity used as a placeholder for a malformed entity\"\n" +
        "        entity=\"ErrorEntity\"\n" +
        "        platform=\"true\"\n" +
        "        table=\"errorentity\"\n" +
        "        type=\"keyable\"\n" +
        "        final=\"false\">\n" +
        "</entity>\n";
    public final static String ERROR_TYPELIST_NAME = "ErrorTypelist";
    /**
     * Minimal typelist definition parsed lazily by getErrorTypelist and shared by every
     * placeholder typelist entry.
     */
    public final static String ERROR_TYPELIST_SOURCE = 
        "<?xml version=\"1.0\"?>\n" +
        "<typelist xmlns=\"http://elnovio.com/typelists\"\n" +
        "    desc=\"An typelist used as a placeholder for a malformed typelist\"\n" +
        "    name=\"ErrorTypelist\"/>\n";

    /**
     * Primary definitions by name, including placeholder entries; the first definition seen for a
     * name is kept and later ones are reported as duplicates.
     */
    private final CaseInsensitiveHashMap<String, EntityNodeBase> _entities;
    private final CaseInsensitiveHashMap<String, TypelistNode> _typelists;

    /**
     * Extension nodes grouped under the name of the object they extend, in load order; names with
     * no primary definition are reported by checkOrphanedExtensions.
     */
    private final CaseInsensitiveHashMap<String, ArrayList<ExtensionNodeBase>>
            _entityExtensions;
    private final CaseInsensitiveHashMap<String, ArrayList<TypelistExtensionNodeBase>>
            _typelistExtensions;

    private final MetadataNodeFactory _nodeFactory;
    private final ExtensionAwareNodeConstructionListener _extensionListener;
    private final EntityLoader _entityLoader;
    private final CompilerState _compilerState;

    private final MultiDirFileSource _baseEntityFileSource;
    private final SingleDirFileSource _extEntityFileSource;
    private final MultiDirFileSource _baseTypelistFileSource;
    private final SingleDirFileSource _extTypelistFileSource;

    /**
     * Checksums of file-backed nodes keyed by module and file name, sorted by FileEntry order;
     * entity extensions also land in the entity maps, split by the source's customer-extension
     * flag rather than by node kind.
     */
    private final TreeMap<FileEntry, String> _entityChecksums = new TreeMap<>();
    private final TreeMap<FileEntry, String> _typelistChecksums = new TreeMap<>();
    private final TreeMap<FileEntry, String> _entityExtensionChecksums = new TreeMap<>();
    private final TreeMap<FileEntry, String> _typelistExtensionChecksums = new TreeMap<>();

    /**
     * Issues keyed by source or file name with its last extension cut off (see addError);
     * LinkedListMultimap keeps them in insertion order.
     */
    private final Multimap<String, MetadataValidationIssue> _errors;

    /**
     * Set once getErrors has run validate, so the validation pass happens at most once per
     * compiler.
     */
    private boolean validated = false;
    private TypelistNode _errorTypelist;
    private EntityNodeBase _errorEntity;

    public MetadataObjectCompiler(MultiDirectory metadataDir, Directory extensionsDir)
    {
        // The file sources must be assigned before the CompilerState below is constructed, because
        // its constructor wraps them into the first generators; assigning them later would hand it
        // nulls.
        _baseEntityFileSource =
                new MultiDirFileSource(metadataDir, XMLSourceType.DATAMODEL, ENTITY_FILE_EXTENSION, ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION);
        _extEntityFileSource =
                new SingleDirFileSource(extensionsDir, XMLSourceType.DATAMODEL, ENTITY_FILE_EXTENSION, ENTITY_EXTENSION_FILE_EXTENSION);
        _baseTypelistFileSource =
                new MultiDirFileSource(metadataDir, XMLSourceType.TYPELIST, TYPELIST_FILE_EXTENSION, TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION);
        _extTypelistFileSource =
                new SingleDirFileSource(extensionsDir, XMLSourceType.TYPELIST, TYPELIST_FILE_EXTENSION, TYPELIST_EXTENSION_FILE_EXTENSION);

        _entities = new CaseInsensitiveHashMap<String, EntityNodeBase>();
        _typelists = new CaseInsensitiveHashMap<String, TypelistNode>();
        
        _entityExtensions = new CaseInsensitiveHashMap<String, ArrayList<ExtensionNodeBase>>();
        _typelistExtensions = new CaseInsensitiveHashMap<String, ArrayList<TypelistExtensionNodeBase>>();

        _entityLoader = new StageAwareEntityLoader();

        _compilerState = new CompilerState();

        _nodeFactory = new MetadataNodeFactory();
        // Both listeners see every node the factory builds: CompilerState collects generators from
        // nodes that produce more metadata, and the other stamps the customer-extension flag.
        _nodeFactory.addNodeConstructionListener(_compilerState);
        _extensionListener = new ExtensionAwareNodeConstructionListener();
        _nodeFactory.addNodeConstructionListener(_extensionListener);
        //noinspection unchecked
        _errors = LinkedListMultimap.create();
        // The whole staged load runs here, so a constructed compiler already holds all maps,
        // checksums and load errors.
        compile();
        
        // need to call this here because extensions rely on the main entities being parsed
        checkOrphanedExtensions();
    }

    /**
     * Looks the typelist up through MetadataLoader.getInstance() rather than this object's map,
     * and files each of its validation messages under the node's file name, so 'Foo.tti' becomes
     * key 'Foo' with extension 'tti'.
     */
    public void validateTypelist(String typelistName)
    {
        TypelistNode node = MetadataLoader.getInstance().getTypelist(typelistName);
        List<String> typelistValidationErrors = node.getValidationErrors();
        for (String error : typelistValidationErrors) {
            addError(node.getLocation().getFileName(), new MetadataValidationIssue(error));
        }
    }

    /**
     * Same as validateTypelist but for entities, again resolved through
     * MetadataLoader.getInstance().
     */
    public void validateEntity(String entityName)
    {
        EntityNodeBase node = MetadataLoader.getInstance().getEntity(entityName);
        List<String> entityValidationErrors = node.getValidationErrors();
        for (String error : entityValidationErrors) {
            addError(node.getLocation().getFileName(), new MetadataValidationIssue(error));
        }
    }

    /**
     * Returns the live multimap; the first call also runs validate, which appends node validation
     * errors after the load errors recorded during construction.
     */
    public Multimap<String, MetadataValidationIssue> getErrors()
    {
        if (!validated) {
            validate();
            validated = true;
        }
        return _errors;
    }

    private void validate()
    {
        // Clears validator registry state before the pass; entity names are visited before
        // typelist names, placeholder names included.
        MetadataValidatorRegistry.resetRegistry();

        for (String entityName : getEntityNames()) {
            validateEntity(entityName);
        }
        for (String typelistName : getTypelistNames()) {
            validateTypelist(typelistName);
        }
    }

    /**
     * Reports an error for each extension that doesn't have a corresponding Entity or Typelist.
     */
    private void checkOrphanedExtensions()
    {
        // Entity and typelist orphans are gathered into one list, then reported by bare file name:
        // a path such as 'ext/Foo.etx' becomes key 'Foo' with extension 'etx'.
        ArrayList<String> orphanedExtensionFiles = new ArrayList<>();
        checkOrphanedExtensions(_entities, _entityExtensions, orphanedExtensionFiles);
        checkOrphanedExtensions(_typelists, _typelistExtensions, orphanedExtensionFiles);

        for (String orphanedExtensionFile : orphanedExtensionFiles) {
            String name = new File(orphanedExtensionFile).getName();
            addError(name, new MetadataValidationIssue("This extension does not have a corresponding definition."));
        }
    }

    private void checkOrphanedExtensions(Map<String, ? extends PLXMLNode> primaryMap,
            Map<String, ? extends Iterable<? extends PLXMLNode>> extensionsMultiMap,
            Collection<String> orphanedExtensionFiles)
    {
        //noinspection unchecked
        Sets.SetView<String> orphanedExtensions = Sets.difference(extensionsMultiMap.keySet(), primaryMap.keySet());

        // Sets.difference is a live view of extension names with no key in the primary map; each
        // node under such a name adds its file path, or its location's file name when there is no
        // File, and nodes without a location are skipped.
        for (String objectName : orphanedExtensions) {
            final Iterable<? extends PLXMLNode> nodes = extensionsMultiMap.get(objectName);
            if (nodes != null) {
                for (PLXMLNode node : nodes) {
                    FileNameAndLineNumber location = node.getLocation();
                    if (location != null) {
                        File file = location.getFile();
                        orphanedExtensionFiles.add(file == null ? location.getFileName() : file.getPath());
                    }
                }
            }
        }
    }

    public Set<String> getEntityNames()
    {
        return Collections.unmodifiableSet(_entities.keySet());
    }

    /**
     * An exact match on ErrorEntity returns the placeholder even if it was never put in the map;
     * any other name goes to the map, which gives null when absent.
     */
    public EntityNodeBase getEntity(CharSequence name)
    {
        if (name.toString().equals(ERROR_ENTITY_NAME)) {
            return getErrorEntity();
        }
        return _entities.get(name.toString());
    }

    /**
     * Read-only view of the extensions filed under that entity name, or an empty list; never null.
     */
    public List<? extends ExtensionNodeBase> getEntityExtensions(CharSequence entityName)
    {
        return getValuesFromMultimap(_entityExtensions, entityName.toString());
    }

    public Set<String> getTypelistNames()
    {
        return Collections.unmodifiableSet(_typelists.keySet());
    }

    public TypelistNode getTypelist(CharSequence name)
    {
        if (name.toString().equals(ERROR_TYPELIST_NAME)) {
            return getErrorTypelist();
        }
        return _typelists.get(name.toString());
    }

    public List<? extends TypelistExtensionNodeBase> getTypelistExtensions(CharSequence typelistName)
    {
        return getValuesFromMultimap(_typelistExtensions, typelistName.toString());
    }

    /**
     * Parsed on first use and cached, so every placeholder typelist entry shares this one node.
     */
    public TypelistNode getErrorTypelist()
    {
        if (_errorTypelist == null) {
            XMLSource errorTypelistSource = new InMemoryXMLSource(MetadataObjectCompiler.ERROR_TYPELIST_NAME,
                MetadataObjectCompiler.ERROR_TYPELIST_SOURCE, null, XMLSourceType.TYPELIST, /*customerExtension*/ false);
            // parseObject sets the factory mode for this source, and each later source resets it,
            // so building the placeholder in the middle of compile does not disturb the next
            // parse.
            _errorTypelist = (TypelistNode) parseObject(errorTypelistSource);
        }
        return _errorTypelist;
    }

    public EntityNodeBase getErrorEntity()
    {
        if (_errorEntity == null) {
            XMLSource errorEntitySource = new InMemoryXMLSource(MetadataObjectCompiler.ERROR_ENTITY_NAME,
                MetadataObjectCompiler.ERROR_ENTITY_SOURCE, null, XMLSourceType.DATAMODEL, /*customerExtension*/ false);
            _errorEntity = (EntityNodeBase) parseObject(errorEntitySource);
        }
        return _errorEntity;
    }

    private void compile()
    {
        // initialize the errorEntity and errorTypelist
        if (MetadataLoader.isErrorTolerant()) {
            // In error-tolerant mode the placeholders are also registered under their own names
            // before any source is loaded.
            _entities.put(ERROR_ENTITY_NAME, getErrorEntity());
            _typelists.put(ERROR_TYPELIST_NAME, getErrorTypelist());
        }

        // hasMoreSources advances past emptied stages; generators queued while parsing are picked
        // up in later iterations, so the loop ends only when every remaining stage queue is empty.
        while (_compilerState.hasMoreSources()) {
            MetadataGenerator generator = _compilerState.nextSource();
            // Generators receive the stage-aware loader, which throws if they read entities before
            // the entity stage has finished.
            Iterable<? extends XMLSource> sources = generator.generate(_entityLoader);

            // A generator may return null when it has nothing to emit; it has already been removed
            // from its queue.
            if (sources == null) {
                continue;
            }

            for (XMLSource xmlSource : sources) {
                PLXMLNode xml;
                try {
                    xml = parseObject(xmlSource);
                } catch (Throwable e) {
                    // Any throwable is turned into an issue keyed on the source name; only in
                    // error-tolerant mode does that name also get a placeholder.
                    if (MetadataLoader.isErrorTolerant()) {
                        addAsErrorMetadata(xmlSource);
                    }
                    addError(xmlSource.getName(), new MetadataValidationIssue(e));
                    continue;
                }

                SchemaValidationResults schemaValidationResults = new SchemaValidationResults();
                xml.validateSchema(schemaValidationResults);

                // Every schema error is recorded, then the source name is mapped to a placeholder
                // whether or not error-tolerant mode is on, and the parsed node is dropped.
                if (schemaValidationResults.hasErrors()) {
                    for (SchemaValidationError xmlParseError : schemaValidationResults.getErrors()) {
                        addError(xmlSource.getName(), new MetadataValidationIssue(xmlParseError.getMessage()));
                    }

                    addAsErrorMetadata(xmlSource);
                } else {
                    if (xml instanceof AutoGeneratedAware) {
                        ((AutoGeneratedAware) xml).setAutoGenerated(xml.getLocation().getFile() == null);
                    }

                    // Reapplies the source's customer-extension flag to the root node once parsing
                    // is done.
                    if (xml instanceof ExtensionAware) {
                        ((ExtensionAware) xml).setCustomerExtension(xmlSource.isCustomerExtension());
                    }

                    // resolve source.child relationships
                    PLXMLNode parent = xmlSource.getParent();
                    // Child sources are attached to their parent node and never enter a name map
                    // or checksum table.
                    if (parent != null) {
                        parent.addChild(xml);
                    } else {
                        //
                        // Deal with the fact that the same class of metadata (entities, typelists)
                        // may be built from multiple types of sources (primary/extension). At this
                        // point we are independent of the MetadataNodeFactory so they're all the same.
                        //
                        if (xml instanceof EntityNodeBase) {
                            EntityNodeBase entity = (EntityNodeBase) xml;
                            // Example: an entity whose name is null, read from 'Foo.eti', is filed
                            // under 'Foo' and also reported as having an invalid name.
                            String entityName = computeEntityName(entity, xmlSource);
                            if (entity.getEntityName() == null) {
                                addError(entity.getLocation().getFileName(), new MetadataValidationIssue("Entity " + entityName + " has an invalid name."));
                            }

                            // The first definition is kept: a later one is reported, gets no
                            // checksum and is dropped. Base sources are generated before
                            // extension-directory sources, so a base definition keeps its slot
                            // over one with the same name from the extensions directory.
                            if (_entities.containsKey(entityName)) {
                                EntityNodeBase existingEntity = _entities.get(entityName);
                                addError(entity.getLocation().getFileName(),
                                    new MetadataValidationIssue("Duplicate declaration of entity " + entityName +
                                        ". The duplicate entity is defined in " +
                                        existingEntity.getLocation().getFileName()));
                            } else {
                                addChecksum(_entityChecksums, _entityExtensionChecksums, xmlSource, entity);
                                _entities.put(entityName, entity);
                            }
                        } else if (xml instanceof TypelistNode) {
                            TypelistNode typelist = (TypelistNode) xml;
                            // A typelist named ErrorTypelist is keyed by its source name, and
                            // duplicates are handled as for entities.
                            final String typelistName = calculateTypelistName(typelist, xmlSource);

                            if (_typelists.containsKey(typelistName)) {
                                TypelistNode existingTypelist = _typelists.get(typelistName);
                                addError(typelist.getLocation().getFileName(),
                                        new MetadataValidationIssue("Duplicate declaration of typelist " + typelistName +
                                                ". The duplicate typelist is defined in " +
                                                existingTypelist.getLocation().getFileName()));
                            } else {
                                addChecksum(_typelistChecksums, _typelistExtensionChecksums, xmlSource, typelist);
                                _typelists.put(typelistName, typelist);
                            }
                        } else if (xml instanceof ExtensionNodeBase) {
                            ExtensionNodeBase extension = (ExtensionNodeBase) xml;
                            // Extensions are not checked for duplicates; each one is appended
                            // under the entity name it declares, and orphans are found only after
                            // compile.
                            addChecksum(_entityChecksums, _entityExtensionChecksums, xmlSource, extension);
                            addToMultimap(_entityExtensions, extension.getEntityName(), extension);
                        }
                        else if (xml instanceof TypelistExtensionNodeBase) {
                            TypelistExtensionNodeBase typelist = (TypelistExtensionNodeBase) xml;

                            addChecksum(_typelistChecksums, _typelistExtensionChecksums, xmlSource, typelist);
                            // Unlike entity extensions, the key goes through
                            // calculateTypelistName, so an extension named ErrorTypelist is keyed
                            // by its source name.
                            String typelistName = calculateTypelistName(typelist, xmlSource);
                            addToMultimap(_typelistExtensions, typelistName, typelist);
                        }
                        else if (xml instanceof DeleteEntityNode)
                        {
                            DeleteEntityNode delete = (DeleteEntityNode) xml;
                            // Only a delete that targets an entity already loaded is reported;
                            // otherwise the node is ignored, and nothing is removed from the maps
                            // either way.
                            if (_entities.containsKey(delete.getName()))
                            {
                                addError(delete.getLocation().getFileName(), new MetadataValidationIssue("Cannot delete an internal entity (" + delete.getName() + ")"));
                            }
                        }
                        else {
                            // Any other root node type is reported together with its full XML
                            // text.
                            addError(xmlSource.getName(), new MetadataValidationIssue("Can't handle xml\n" + xml.asUTFString() + "\nfrom source " + xmlSource.getName()));
                        }

                    }
                }
            }
        }
    }

    private void addAsErrorMetadata(XMLSource xmlSource)
    {
        String name = xmlSource.getName();
        // we chop off the file extension and use the entity name ...ErrorEntity
        int index = name.lastIndexOf('.');
        // Example: 'Claim.eti' maps 'Claim' to the shared placeholder, and a name without a dot is
        // used whole. An existing entry with that name is overwritten, and sources of any other
        // type are ignored.
        if (index >= 0) {
            name = name.substring(0, index);
        }
        if (xmlSource.getType() == XMLSourceType.DATAMODEL) {
            _entities.put(name, getErrorEntity());
        } else if (xmlSource.getType() == XMLSourceType.TYPELIST) {
            _typelists.put(name, getErrorTypelist());
        }
    }

    /**
     * Calculates the name of a typelist.
     *
     * @param typelist the TypelistNode
     * @param originalXMLSource the XMLSource
     * @return the name of the typelist
     */
    private String calculateTypelistName(TypelistNodeBase typelist, XMLSource originalXMLSource)
    {
        // Only the placeholder name is replaced, by the source name minus its last extension
        // ('Foo.tti' gives 'Foo'); the source name is expected to contain a dot.
        String typelistName = typelist.getName();
        if (typelistName.equals(ERROR_TYPELIST_NAME)) {
            // we chop off the file extension and use the typelist name ...ErrorTypelist
            typelistName = originalXMLSource.getName();
            typelistName = typelistName.substring(0, typelistName.lastIndexOf('.'));
        }
        return typelistName;
    }

    /**
     * Computes the name of an entity.
     *
     * @param entity the EntityNodeBase
     * @param originalXMLSource the XMLSource
     * @return the name of the entity
     */
    private String computeEntityName(EntityNodeBase entity, XMLSource originalXMLSource)
    {
        // A null name or the placeholder name is replaced by the source name minus its last
        // extension ('Foo.eti' gives 'Foo'); the source name is expected to contain a dot.
        String entityName = entity.getEntityName();
        if (entityName == null || entityName.equals(ERROR_ENTITY_NAME)) {
            //for error entities, we chop off the file extension and use the entity name ...ErrorEntity.
            entityName = originalXMLSource.getName();
            entityName = entityName.substring(0, entityName.lastIndexOf('.'));
        }
        return entityName;
    }

    private void addError(String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue)
    {
        String extension = null;
        // Splits at the last dot: 'Foo.eti' is stored under 'Foo' with extension 'eti', while
        // 'Foo' is stored whole with a null extension; the issue passed in is changed.
        int index = entityOrTypelistName.lastIndexOf('.');
        if (index >= 0) {
            extension = entityOrTypelistName.substring(index + 1);
            entityOrTypelistName = entityOrTypelistName.substring(0, index);
        }
        metadataValidationIssue.setExtension(extension);
        _errors.put(entityOrTypelistName, metadataValidationIssue);
    }

    //
    // Use MetadataChecksumBuilder to add a checksum for the given node.
    //
    private void addChecksum(
        Map<FileEntry, String> primaryMap,
        Map<FileEntry, String> extensionMap,
        XMLSource xmlSource,
        PLXMLNode node
        )
    {
        // Only nodes backed by a real file get a checksum, so in-memory sources such as the
        // placeholders are skipped, as is any node for which the builder returns null.
        FileNameAndLineNumber location = node.getLocation();
        if (location != null) {
            File file = location.getFile();
            if (file != null) {
                String checksum = MetadataChecksumBuilder.createXMLNodeChecksum(node);

                if (checksum != null) {
                    Map<FileEntry, String> map = xmlSource.isCustomerExtension() ? extensionMap : primaryMap;
                    // A later node with the same module and file name replaces the earlier
                    // checksum.
                    map.put(new FileEntry(xmlSource.getModule(), file.getName()), checksum);
                }
            }
        }
    }

    /**
     * Returns the internal TreeMap itself, so changes by callers show up here.
     */
    public TreeMap<FileEntry, String> getEntityChecksums()
    {
        return _entityChecksums;
    }

    public TreeMap<FileEntry, String> getTypelistChecksums()
    {
        return _typelistChecksums;
    }

    public TreeMap<FileEntry, String> getEntityExtensionChecksums()
    {
        return _entityExtensionChecksums;
    }

    public TreeMap<FileEntry, String> getTypelistExtensionChecksums()
    {
        return _typelistExtensionChecksums;
    }

    private <K, V> void addToMultimap(Map<K, ArrayList<V>> map, K key, V value)
    {
        // Creates the list the first time a key is used; values keep insertion order and
        // duplicates are kept.
        ArrayList<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    private <K, V> List<V> getValuesFromMultimap(Map<K, ? extends List<V>> map, K key)
    {
        // Wraps the stored list read-only, so callers see later additions but cannot change it; a
        // missing key yields the immutable empty list.
        List<V> list = map.get(key);
        if (list == null) {
            list = Collections.emptyList();
        } else {
            list = Collections.unmodifiableList(list);
        }
        return list;
    }

    private PLXMLNode parseObject(XMLSource source)
    {
        // The factory and the extension listener are shared mutable state, so both must be set for
        // this source before parsing; a fresh parser is built for each call.
        initNodeFactory(source.getType());
        
        _extensionListener.setParsingExtensions(source.isCustomerExtension());
        
        return source.parse(new PLXMLParser<>(_nodeFactory));
    }

    private void initNodeFactory(XMLSourceType sourceType)
    {
        switch (sourceType) {
            case DATAMODEL:
                _nodeFactory.setParsingDatamodel();
                break;
            case TYPELIST:
                _nodeFactory.setParsingTypelists();
                break;
            // Any source type other than DATAMODEL or TYPELIST fails here, before parsing starts.
            default:
                throw new IllegalStateException("Unknown source type: " + sourceType);
        }
    }

    /**
     * Per-stage FIFO queues of generators, plus the index of the earliest stage that may still
     * have work; the index only moves forward.
     */
    private class CompilerState implements NodeConstructionListener
    {
        private final EnumMap<Stage, LinkedList<MetadataGenerator>> _generatorsByStage;
        private int _currentStage;

        CompilerState()
        {
            _generatorsByStage = new EnumMap<Stage, LinkedList<MetadataGenerator>>(Stage.class);

            for (Stage stage : Stage.values()) {
                _generatorsByStage.put(stage, new LinkedList<MetadataGenerator>());
            }

            // Seeds each of these two stages with one generator that yields its base files, then
            // its extension-directory files.
            _generatorsByStage.get(Stage.ENTITY).add(new MetadataFileSource(_baseEntityFileSource, _extEntityFileSource));
            _generatorsByStage.get(Stage.TYPELIST).add(new MetadataFileSource(_baseTypelistFileSource, _extTypelistFileSource));

            _currentStage = 0;
        }

        /**
         * A node that generates metadata may queue a generator for the current stage or any later
         * one; stages already passed are never reopened.
         */
        public void nodeCreated(PLXMLNode node)
        {
            if (node instanceof GeneratesMetadata) {
                GeneratesMetadata source = (GeneratesMetadata) node;
                for (Stage stage : remainingStages()) {
                    MetadataGenerator generator = source.getGeneratorForStage(stage);
                    if (generator != null) {
                        _generatorsByStage.get(stage).add(generator);
                    }
                }
            }
        }

        private Iterable<? extends Stage> remainingStages()
        {
            // Stages in declaration order from the current index on; compareTo in isStageFinished
            // uses the same enum order.
            return Arrays.asList(Stage.values()).subList(_currentStage, Stage.values().length);
        }

        private Stage currentStage()
        {
            // Side effect: empty stage queues are skipped and passed for good. Example: index 0,
            // first queue empty, second holding one generator, so the index becomes 1 and the
            // second stage is returned; if all queues are empty, the index reaches the end and
            // null is returned.
            for (Stage stage : remainingStages()) {
                if (!_generatorsByStage.get(stage).isEmpty()) {
                    return stage;
                } else {
                    _currentStage++;
                }
            }

            return null;
        }

        boolean hasMoreSources()
        {
            return currentStage() != null;
        }

        MetadataGenerator nextSource()
        {
            // Takes the head of the current stage's queue; callers must first see hasMoreSources
            // return true, because with no work left currentStage is null.
            return _generatorsByStage.get(currentStage()).remove();
        }

        boolean isStageFinished(Stage stage)
        {
            // True once all work is drained or the active stage lies after the given one; for
            // ENTITY this holds only after every entity-stage generator, including any queued
            // during parsing, has been taken.
            Stage currentStage = currentStage();
            return currentStage == null || currentStage.compareTo(stage) > 0;
        }
    }

    private class StageAwareEntityLoader implements EntityLoader
    {
        public EntityNodeBase getEntity(CharSequence name)
        {
            checkLoaderStateFinishedEntities();
            return MetadataObjectCompiler.this.getEntity(name);
        }

        public Set<String> getEntityNames()
        {
            checkLoaderStateFinishedEntities();
            return MetadataObjectCompiler.this.getEntityNames();
        }

        private void checkLoaderStateFinishedEntities()
        {
            // Keeps generators from reading a partly built entity map.
            if (!_compilerState.isStageFinished(Stage.ENTITY)) {
                throw new IllegalStateException("Cannot access entities while we're still in the entity loading stage.");
            }
        }
    }

    private class MetadataFileSource implements MetadataGenerator
    {
        private final MultiDirFileSource _metadataSource;
        private final SingleDirFileSource _extensionsSource;

        MetadataFileSource(MultiDirFileSource metadataSource, SingleDirFileSource extensionsSource)
        {
            _metadataSource = metadataSource;
            _extensionsSource = extensionsSource;
        }

        public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
        {
            // Base sources come first, then extension-directory sources, and this order decides
            // which definition is kept when two share a name.
            return Iterables.concat(_metadataSource.sources(), _extensionsSource.sources());
        }
    }

    private static class ExtensionAwareNodeConstructionListener implements NodeConstructionListener
    {
        /**
         * Flag for the source being parsed; parseObject sets it before each parse.
         */
        private boolean _parsingExtensions;
        
        void setParsingExtensions(boolean parsingExtensions)
        {
            _parsingExtensions = parsingExtensions;
        }

        public void nodeCreated(PLXMLNode node)
        {
            // Stamps every extension-aware node built during the parse, not just the root.
            if (node instanceof ExtensionAware) {
                ((ExtensionAware) node).setCustomerExtension(_parsingExtensions);
            }
        }
    }
}
