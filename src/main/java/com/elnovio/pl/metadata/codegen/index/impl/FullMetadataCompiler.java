/*
 * Runs the post-parse stage over metadata already held in a WritableMetadataService, with problems
 * going to a shared WritableMetadataErrorList. parseComplete is the single entry point. It first
 * validates entity extensions and merges them into entities and delegates. It then runs a fixed
 * chain of post-parse processors, validates and merges typelist extensions, and finally adds
 * associative properties. Every step mutates the same service in place, so each later step works
 * on the metadata as the earlier steps left it.
 */
package com.elnovio.pl.metadata.codegen.index.impl;

import com.elnovio.pl.metadata.codegen.validation.Validator;
import com.elnovio.pl.metadata.codegen.validation.impl.ValidatorImpl;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.extension.DelegateExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.EntityExtensionApplier;
import com.elnovio.pl.persistence.metadata.extension.TypelistExtensionApplier;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.PostCompileAssocPropertyCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseDenormColumnCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseEdgeForeignKeyProcessor;
import com.elnovio.pl.persistence.metadata.reader.PostParseL10NProcessor;
import com.elnovio.pl.persistence.metadata.reader.PostParseMonetaryAmountColumnCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseOneToOneArrayCreator;
import com.elnovio.pl.persistence.metadata.reader.PostParseSubtypeDataCreator;

import org.jetbrains.annotations.NotNull;

/**
 * Performs the "compilation" and validation steps that need to happen after the metadata has been parsed.
 *
 */
class FullMetadataCompiler
{
  /**
   * The service is shared by the validator and by every processor below, and each of them changes
   * it in place.
   */
  private final WritableMetadataService _metadataService;
  private final WritableMetadataErrorList _errorList;
  private final Validator _validator;

  FullMetadataCompiler(
      @NotNull WritableMetadataService metadataService,
      @NotNull WritableMetadataErrorList errorList)
  {
    _metadataService = metadataService;
    _errorList = errorList;
    // The validator is built over the same service and error list, so its findings land in the
    // list the caller passed in.
    _validator = new ValidatorImpl(_metadataService, _errorList);
  }

  /**
   * Each validate call runs before the matching apply step, so validation sees extensions as
   * parsed, not yet merged. Associative properties come last, after both entities and typelists
   * are complete.
   */
  void parseComplete()
  {
    _validator.validateEntityExtensions();
    entitiesParseComplete();
    _validator.validateTypelistExtensions();
    typelistsParseComplete();

      PostCompileAssocPropertyCreator assocPropertyCreator = new PostCompileAssocPropertyCreator();
      assocPropertyCreator.addAssociativePropertiesToAllEntities(_metadataService);
  }

  private void entitiesParseComplete()
  {
    // Sort of a patch up method to do things we need to do after parsing metadata

    // Apply entity extensions...
    for (EntityData entity : _metadataService.getAllEntities()) {
      // Extensions are looked up by entity name, so an entity with none is left untouched. The
      // cast requires every entity from the service to be a BaseEntityDataImpl, or a
      // ClassCastException ends the run.
      for (ExtensionDataImpl entityExtension: _metadataService.getEntityExtensions(entity.getName())) {
        EntityExtensionApplier.apply((BaseEntityDataImpl) entity, entityExtension);
      }
    }
    for (DelegateData delegate : _metadataService.getAllDelegates()) {
      // Delegates draw their extensions from the same entity-extension lookup, keyed by the
      // delegate's name.
      for (ExtensionDataImpl delegateExtension : _metadataService.getEntityExtensions(delegate.getName())) {
        DelegateExtensionApplier.apply((DelegateDataImpl) delegate, delegateExtension);
      }
    }

    PostParseMonetaryAmountColumnCreator macc = new PostParseMonetaryAmountColumnCreator();
    macc.addColumnsForMonetaryAmounts(_metadataService);

    _metadataService.addAllSubtypeRelationships();

    PostParseSubtypeDataCreator sdc = new PostParseSubtypeDataCreator();
    sdc.createAllSubtypeInfo(_metadataService);
    
    // Of the processors in this method, only this one is handed the error list, so it is the one
    // that can report errors here.
    PostParseEdgeForeignKeyProcessor fkp = new PostParseEdgeForeignKeyProcessor(_metadataService, _errorList);
    fkp.processEdgeForeignKeys();

    PostParseL10NProcessor l10NProcessor = new PostParseL10NProcessor(_metadataService);
    l10NProcessor.processL10NElements();
    
    PostParseDenormColumnCreator denormColumnCreator = new PostParseDenormColumnCreator();
    denormColumnCreator.addLinguisticSearchDenormCols(_metadataService);
    
    PostParseOneToOneArrayCreator oneToOneArrayCreator = new PostParseOneToOneArrayCreator();
    oneToOneArrayCreator.createOneToOneArrays(_metadataService);
  }

  private void typelistsParseComplete()
  {
    // Apply typelist extensions to base typelists
    for (TypelistData typelist : _metadataService.getAllTypelists()) {
      // As with entities, the cast requires each typelist from the service to be a
      // TypelistDataImpl.
      for (TypelistExtensionDataImpl typelistExtension: _metadataService.getTypelistExtensions(typelist.getName())) {
        TypelistExtensionApplier.apply((TypelistDataImpl) typelist, typelistExtension);
      }
    }
  }
}
