package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.InternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This validator ensures that all extensions do not declare any fields when they extend a non-extendable
 * entity.
 */
public class ExtensionRespectsExtendableValidator implements PostParseEntityExtensionValidator
{
  public ExtensionRespectsExtendableValidator()
  {
  }

  @Override
  public void validate( @NotNull final ExtensionDataImpl extensionDataToValidate,
                        @NotNull final WritableMetadataService writableMetadataService,
                        @NotNull final WritableMetadataErrorList writableMetadataErrorList )
  {
    // Nothing to do if the extension is internal since they can extend
    // anything.
    if( extensionDataToValidate instanceof InternalExtensionDataImpl )
    {
      // Internal extensions may extend any entity, so none of the checks below apply.
      return;
    }

    boolean isExtendable = false;
    DelegateDataImpl delegateData = null;

    // Determine if the entity the extension is extending is extendable
    BaseEntityDataImpl extendedEntity = (BaseEntityDataImpl)writableMetadataService.getEntity( extensionDataToValidate.getExtendedEntityName() );
    if( extendedEntity != null )
    {
      isExtendable = extendedEntity.isExtendable();
    }
    else // it's the name of a delegate
    {
      // A delegate is looked up only when no entity has the name.
      delegateData = (DelegateDataImpl)writableMetadataService.getDelegate( extensionDataToValidate.getExtendedEntityName() );
      if( delegateData != null )
      {
       isExtendable = delegateData.isExtendable();
      }

    }

    // A name matching neither an entity nor a delegate gives no error here.
    if( (extendedEntity != null || delegateData != null ) && !isExtendable )
    {
      List<String> elementTypesPresent = new ArrayList<String>();
      // If the entity is non extendable, make sure the extension doesn't declare any fields
      if( !extensionDataToValidate.getFields().isEmpty() )
      {
        // We don't know which type of field, different extensions implement FieldData,
        // but for the purposes of this error we only need to know one of them is present.
        elementTypesPresent.add( "column, array, foreignkey, etc" );
      }
      if( !extensionDataToValidate.getCheckConstraints().isEmpty() )
      {
        elementTypesPresent.add( "checkconstraint" );
      }
      if( !extensionDataToValidate.getCustomConsistencyChecks().isEmpty() )
      {
        elementTypesPresent.add( "customconsistencycheck" );
      }
      if( !extensionDataToValidate.getDBCheckBuilders().isEmpty() )
      {
        elementTypesPresent.add( "dbcheckbuilder" );
      }
      // Events and internal-only fields are tested for presence, not emptiness, so an empty but
      // non-null value still counts as declared.
      if( extensionDataToValidate.getEvents() != null )
      {
        elementTypesPresent.add( "events" );
      }
      if( !extensionDataToValidate.getImplementsDelegateDeclarations().isEmpty() )
      {
        elementTypesPresent.add( "implementsEntity" );
      }
      if( !extensionDataToValidate.getImplementedInterfaces().isEmpty() )
      {
        elementTypesPresent.add( "implementsInterface" );
      }
      if( !extensionDataToValidate.getRemoveIndexes().isEmpty() )
      {
        elementTypesPresent.add( "remove-index" );
      }
      // Checked for non-null like events above, unlike the list checks, which test for emptiness.
      if( extensionDataToValidate.getInternalOnlyFields() != null )
      {
        elementTypesPresent.add( "internalfield" );
      }
      // All element kinds found go into one error rather than one error each.
      if( elementTypesPresent.size() != 0 )
      {
        // The label is singular for one kind and plural otherwise, e.g. "element:events" or
        // "elements:checkconstraint, events".
        StringBuilder message =
          new StringBuilder( elementTypesPresent.size() == 1 ? "element:" : "elements:" );
        for( int cntr = 0; cntr < elementTypesPresent.size(); cntr++ )
        {
          message.append( elementTypesPresent.get( cntr ) );
          // The separator goes only between items, so the message never ends with a comma.
          if( cntr < elementTypesPresent.size() - 1 )
          {
            message.append( ", " );
          }
        }
        writableMetadataErrorList.add(
          extensionDataToValidate,
          "Entity.Metadata.Validation.EntityNotExtendable",
          message.toString() );
      }
    }
  }
}
