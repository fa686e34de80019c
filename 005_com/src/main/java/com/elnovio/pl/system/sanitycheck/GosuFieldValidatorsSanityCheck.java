/*
 * Checks, before startup, the Gosu-backed entries in each fieldvalidators.xml found in the
 * field-validator config directories. The directory hands lists of files to an anonymous block,
 * which parses each matching file with FieldValidatorsParser and inspects its validator
 * definitions. A definition whose validation type is GOSU must name a type assignable to
 * IFieldValidator, and one whose format type is GOSU must name a type assignable to
 * IPresentationHandler. A single definition can be checked against both. The first bad definition
 * stops the check with an exception whose message names the file path, the class and the validator
 * description.
 */
package com.elnovio.pl.system.sanitycheck;

import com.google.common.base.Throwables;
import com.elnovio.modules.file.LocalizedMultiDirectory;
import com.elnovio.modules.file.MultiFileBlock;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.metadata.datatype.FieldValidators;
import com.elnovio.pl.metadata.datatype.FieldValidatorsParser;
import com.elnovio.pl.metadata.datatype.ValidatorDef;

import gw.api.util.TypeUtil;
import gw.api.validation.IFieldValidator;
import gw.api.validation.IPresentationHandler;
import gw.api.validation.PresentationType;
import gw.api.validation.ValidationType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GosuFieldValidatorsSanityCheck extends PreStartupSanityCheck
{
  private static final String FIELD_VALIDATOR_FILE_NAME = "fieldvalidators.xml";
  /**
   * MessageFormat pattern: {0} is the config file's absolute path, {1} the configured Gosu class
   * name and {2} the validator's description. It is used both when the type lookup throws and when
   * it returns null.
   */
  private static final String VALIDATOR_TYPE_FAIL = "File: {0}. Cannot find IType associated with class: {1} in validator: {2}. Perhaps you made a typo.";
  private static final String INTERFACE_TYPE_FAIL = "This is rather tragic. Cannot find IType associated with the Gosu Validator Interface: {0}";
  /**
   * {3} receives the fully qualified Java name of the required interface, either IFieldValidator
   * or IPresentationHandler.
   */
  private static final String ASSIGNABLE_FAIL = "File: {0}. The Gosu class: {1} in validator: {2}, was not an implementation of {3}.";

  public void sanityCheck() throws GWLifecycleException
  {
    LocalizedMultiDirectory fieldValidatorDir = PLConfigResourceKeys.FIELDVALIDATORS_DIR.getDirs();
    fieldValidatorDir.eachFile( new MultiFileBlock()
    {
      public void run( List<File> configResources )
      {
        for( File configResource : configResources )
        {
          // Only an existing regular file named exactly fieldvalidators.xml is examined. Anything
          // else in the list, such as another XML file in the same directory, is skipped without a
          // message.
          if( FileUtil.isFile( configResource ) && configResource.exists() && configResource.getName().equals( FIELD_VALIDATOR_FILE_NAME ) )
          {
            try
            {
              // try-with-resources closes the stream whether parsing and validation succeed or
              // throw.
              try( FileInputStream fis = new FileInputStream( configResource ))
              {
                FieldValidators fieldValidators = FieldValidatorsParser.parse( fis );
                Map<String, ValidatorDef> validators = fieldValidators.getValidators();
                Set<Map.Entry<String, ValidatorDef>> valSet = validators.entrySet();
                for( Map.Entry<String, ValidatorDef> validator : valSet )
                {
                  ValidatorDef def = validator.getValue();
                  ValidationType validationType = def.getValidationType();
                  PresentationType presentationType = def.getFormatType();
                  // The two checks are independent, so a definition with both types set to GOSU
                  // has its value and its format each resolved. Non-Gosu types are not checked
                  // here.
                  if( validationType == ValidationType.GOSU )
                  {
                    validateGosuValidatorDef( configResource, def );
                  }
                  if( presentationType == PresentationType.GOSU )
                  {
                    validateGosuPresentationValidatorDef( configResource, def );
                  }
                }
              }
            }
            catch( Exception e )
            {
              // Every failure, including the GWLifecycleException thrown by the helpers below,
              // leaves run through Throwables.propagate. Runtime exceptions are rethrown as they
              // are, and checked ones are wrapped in a RuntimeException, because run declares no
              // checked exceptions.
              Throwables.propagate( e );
            }
          }
        }
      }

      // Resolves the class named by the definition's value and requires it to be an
      // IFieldValidator. The null checks come first because the assignability test needs both
      // types to be present.
      private void validateGosuValidatorDef( File configResource, ValidatorDef def ) throws GWLifecycleException
      {
        String gosuClassName = def.getValue();
        IType validatorType;
        IType validatorIFace;

        // Any exception from either lookup, including the interface lookup, is reported with the
        // class-not-found message for the configured name.
        try
        {
          validatorType = TypeSystem.getByFullName( gosuClassName );
          validatorIFace = TypeSystem.get( IFieldValidator.class );
        }
        catch( Exception e )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription() );
          throw new GWLifecycleException( errorMsg );
        }

        if( validatorType == null )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription() );
          throw new GWLifecycleException( errorMsg );
        }

        if( validatorIFace == null )
        {
          throw new GWLifecycleException( MessageFormat.format( INTERFACE_TYPE_FAIL, IFieldValidator.class.getName() ) );
        }

        // Nominal or structural assignability is accepted, so a type can pass without declaring
        // that it implements the interface.
        if( !TypeUtil.isNominallyOrStructurallyAssignable( validatorIFace, validatorType ) )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( ASSIGNABLE_FAIL, filePath, gosuClassName, def.getDescription(), IFieldValidator.class.getName() );
          throw new GWLifecycleException( errorMsg );
        }
      }

      // Same sequence as validateGosuValidatorDef, but the class name comes from the definition's
      // format and the required interface is IPresentationHandler.
      private void validateGosuPresentationValidatorDef( File configResource, ValidatorDef def ) throws GWLifecycleException
      {
        String gosuClassName = def.getFormat();
        IType validatorType;
        IType validatorIFace;

        try
        {
          validatorType = TypeSystem.getByFullName( gosuClassName );
          validatorIFace = TypeSystem.get( IPresentationHandler.class );
        }
        catch( Exception e )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription() );
          throw new GWLifecycleException( errorMsg );
        }

        if( validatorType == null )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription() );
          throw new GWLifecycleException( errorMsg );
        }

        if( validatorIFace == null )
        {
          throw new GWLifecycleException( MessageFormat.format( INTERFACE_TYPE_FAIL, IPresentationHandler.class.getName() ) );
        }

        if( !TypeUtil.isNominallyOrStructurallyAssignable( validatorIFace, validatorType ) )
        {
          String filePath = configResource.getAbsolutePath();
          String errorMsg = MessageFormat.format( ASSIGNABLE_FAIL, filePath, gosuClassName, def.getDescription(), IPresentationHandler.class.getName() );
          throw new GWLifecycleException( errorMsg );
        }
      }
    } );
  }
}
