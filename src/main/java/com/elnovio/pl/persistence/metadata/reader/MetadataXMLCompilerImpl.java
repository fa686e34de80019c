package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.extension.DelegateExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.EntityExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.TypelistExtensionApplier;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MetadataErrorListImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.datatype.DataTypeDefinitionXMLParser;
import com.elnovio.pl.persistence.metadata.reader.entity.MetadataXMLParser;
import com.elnovio.pl.persistence.metadata.reader.entity.ValidatingMetadataXMLParser;
import com.elnovio.pl.persistence.metadata.validator.MetadataValidator;

import java.util.HashSet;

/**
 * This class takes the XML representing the metadata as input, fills the metadata service with it and
 * collects any errors found along the way.
 */
public class MetadataXMLCompilerImpl {

  /**
   * The service that every parser fills and that parseComplete later extends and validates.
   */
  private WritableMetadataService _metadataService;
  private MetadataErrorListImpl _metadataErrorList;

  // these are the compilers that do the heavy lifting
  private final DataTypeDefinitionXMLParser _dataTypeParser;
  private FieldTagsListParser _tagsListParser;
  // XML validation compilers
  private MetadataXMLParser _entityParser;
  private MetadataXMLParser _typelistParser;

  public MetadataXMLCompilerImpl(WritableMetadataService metadataService) {
    _metadataService = metadataService;
    // This one error list is shared by every parser, the validator and the edge foreign key
    // processor, so getErrors reports errors from all phases together.
    _metadataErrorList = new MetadataErrorListImpl();  // where we will place errors

    // Entity and typelist files are checked against different schema files, but both parsers fill
    // the same service and error list.
    _entityParser = new ValidatingMetadataXMLParser(metadataService, "datamodel.xsd", _metadataErrorList);
    _typelistParser = new ValidatingMetadataXMLParser(metadataService, "typelists.xsd", _metadataErrorList);

    _tagsListParser = new FieldTagsListParser(_metadataService, _metadataErrorList, new HashSet<String>());
    _dataTypeParser = new DataTypeDefinitionXMLParser(_metadataService, _metadataErrorList);
  }

  /**
   * Pass the tags list in as a string for parsing.
   * @param fileName Provides additional context for error messages.
   * @param tagsList The content of a tags.txt file.
   */
  public void parseTags(String fileName, String tagsList) {
    _tagsListParser.parse(fileName,tagsList);
  }

  /**
   * Pass the XML in as a string for parsing.
   * @param fileName Provides additional context for error messages.
   * @param dtiXML The content of an XML DataTypeDefinitions.
   */
  public void parseDataTypeDefinition(String fileName, String dtiXML) {
    _dataTypeParser.parse(fileName, dtiXML);
  }

  /**
   * Pass the XML in as a string for parsing.
   * @param fileName Used simply for error-handling purposes
   * @param xmlToParse The content of a datamodel-type file.
   */
  public void parseEntity(String fileName, String xmlToParse, boolean customerExtension) {
    _entityParser.parse(fileName, xmlToParse, customerExtension);
  }

  /**
   * Pass the XML in as a string for parsing.
   * @param fileName Used simply for error-handling purposes
   * @param xmlToParse The content of a typelists.xml file.
   */
  public void parseTypelist(String fileName, String xmlToParse, boolean customerExtension) {
    _typelistParser.parse(fileName, xmlToParse, customerExtension);
  }

  /**
   * You _must_ call this method exactly once when all parsing is complete.
   */
  public void parseComplete() {
    // Each extension kind is validated before it is applied. Typelist extensions are applied
    // before association properties are built, because typelist and subtype maps create one
    // property per unretired typecode. Typecodes added by extensions would otherwise get no
    // property.
    MetadataValidator validator = new MetadataValidator(_metadataService, _metadataErrorList);

    validator.validateEntityExtensions();
    entityParseComplete();
    validator.validateTypelistExtensions();
    typelistParseComplete();

    // note, PostCompileAssocPropertyCreator should be called before validation so that validators
    // can use properties, not just foreign keys
    PostCompileAssocPropertyCreator assocPropertyCreator = new PostCompileAssocPropertyCreator();
    assocPropertyCreator.addAssociativePropertiesToAllEntities(_metadataService);

    // Validations that needed to be delayed
    validator.validateTypelists();
    validator.validateDelegates();
    validator.validateEntities();

  }

  /**
   * Order matters here: extensions first, then the derived columns, subtype info and edge foreign
   * keys, which read the extended entities.
   */
  private void entityParseComplete() {
    // this is the place where we apply extensions to the entities
    for (EntityData entity : _metadataService.getAllEntities()) {
      // get all extensions with a base name of this entity
      // (note that there will be multiple extensions with the same base name... we match based
      // only on the base name
      for (ExtensionDataImpl entityExtension : _metadataService.getEntityExtensions(entity.getName())) {
        // Every extension sharing this base name is applied, in the order the service returns
        // them. The cast assumes every entity is a BaseEntityDataImpl.
        EntityExtensionApplier.apply((BaseEntityDataImpl) entity, entityExtension);

      }
    }

    for (DelegateData delegate : _metadataService.getAllDelegates()) {
      // Delegate extensions come from the same entity-extension lookup, matched by delegate name.
      for (ExtensionDataImpl delegateExtension : _metadataService.getEntityExtensions(delegate.getName())) {
        DelegateExtensionApplier.apply((DelegateDataImpl) delegate, delegateExtension);
      }
    }
    PostParseMonetaryAmountColumnCreator macc = new PostParseMonetaryAmountColumnCreator();

    // Runs after extensions are applied so that fields added by extensions are covered.
    macc.addColumnsForMonetaryAmounts(_metadataService);


    // Add subtype relationships
    _metadataService.addAllSubtypeRelationships();

    PostParseSubtypeDataCreator sdc = new PostParseSubtypeDataCreator();
    // Needs the subtype relationships added on the line above.
    sdc.createAllSubtypeInfo(_metadataService);

    PostParseEdgeForeignKeyProcessor fkp =
      new PostParseEdgeForeignKeyProcessor(_metadataService,_metadataErrorList);

    // Runs after subtype info is built, since the processor reads root entities and entity types.
    fkp.processEdgeForeignKeys();

    PostParseL10NProcessor l10NProcessor = new PostParseL10NProcessor(_metadataService);
    l10NProcessor.processL10NElements();

    //put this near the end so that all entities have been processed.
    PostParseDenormColumnCreator denormColumnCreator = new PostParseDenormColumnCreator();
    denormColumnCreator.addLinguisticSearchDenormCols(_metadataService);

    PostParseOneToOneArrayCreator oneToOneArrayCreator = new PostParseOneToOneArrayCreator();
    oneToOneArrayCreator.createOneToOneArrays(_metadataService);

    PostParseEntityEventsCreator eventsCreator = new PostParseEntityEventsCreator(_metadataService);
    eventsCreator.addStandardEventsToPersitentEntitiesThatDeclaresEventsTag();
  }

  private void typelistParseComplete(){
    for (TypelistData typelist : _metadataService.getAllTypelists()) {
      // get all extensions with a base name of this type list
      // (note that there will be multiple extensions with the same base name... we match based
      // only on the base name
      for (TypelistExtensionDataImpl typelistExtension : _metadataService.getTypelistExtensions(typelist.getName())) {
        // Every extension sharing this base name is applied. The cast assumes every typelist is a
        // TypelistDataImpl.
        TypelistExtensionApplier.apply((TypelistDataImpl) typelist, typelistExtension);
      }
    }
  }

  /**
   * Get the MetadataErrorList.
   * @return The MetadataErrorList.
   */
  public MetadataErrorList getErrors() {
    // Returns the live list, so errors added by later calls also appear in it.
    return _metadataErrorList;
  }
}
