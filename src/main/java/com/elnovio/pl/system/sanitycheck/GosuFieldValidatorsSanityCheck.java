/*
 * Before startup, walks the field-validator directories, parses each file named
 * fieldvalidators.xml, and checks every validator definition that uses Gosu. A Gosu validation
 * class must resolve in the type system and be assignable to IFieldValidator. A Gosu format class
 * must likewise resolve and be assignable to IPresentationHandler. The first failure stops the
 * walk. Failures, along with parse and I/O errors, leave the block as unchecked exceptions:
 * checked ones are wrapped in RuntimeException and unchecked ones pass through unchanged.
 */
package com.elnovio.pl.system.sanitycheck;

import com.google.common.base.Throwables;
import com.elnovio.modules.file.MultiDirectory;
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

/**
 * This enforces not only valid XML formatting but that each gosu validator is registered with the IType system.
 */
public class GosuFieldValidatorsSanityCheck extends PreStartupSanityCheck {
  private static final String FIELD_VALIDATOR_FILE_NAME = "fieldvalidators.xml";
  /**
   * MessageFormat placeholders: {0} is the file path, {1} the class name, {2} the validator
   * description, and {3} in ASSIGNABLE_FAIL is the expected interface name.
   */
  private static final String VALIDATOR_TYPE_FAIL = "File: {0}. Cannot find IType associated with class: {1} in validator: {2}. Perhaps you made a typo.";
  private static final String INTERFACE_TYPE_FAIL = "This is rather tragic. Cannot find IType associated with the Gosu Validator Interface: {0}";
  private static final String ASSIGNABLE_FAIL = "File: {0}. The Gosu class: {1} in validator: {2}, was not an implementation of {3}.";

  @Override
  public void sanityCheck() throws GWLifecycleException {
    MultiDirectory fieldValidatorDir = PLConfigResourceKeys.FIELDVALIDATORS_DIR.getDirs();
    // The block filters the files it is handed. It skips anything that is not an existing regular
    // file named fieldvalidators.xml.
    fieldValidatorDir.eachFile(new MultiFileBlock() {
      @Override
      public void run(List<File> files) {
        for (File file : files) {
          if (!FileUtil.isFile(file)) {
            continue;
          }
          if (!file.exists() || !file.getName().equals(FIELD_VALIDATOR_FILE_NAME)) {
            continue;
          }
          try {
            // try-with-resources closes the stream even when parsing or a validation check throws.
            try (FileInputStream fis = new FileInputStream(file)) {
              FieldValidators validators = FieldValidatorsParser.parse(fis);
              Map<String, ValidatorDef> validatorDefMap = validators.getValidators();
              Set<Map.Entry<String, ValidatorDef>> validatorEntry = validatorDefMap.entrySet();
              // Validation and presentation types are tested separately, so one definition can be
              // checked twice: once for its value class and once for its format class.
              for (Map.Entry<String, ValidatorDef> entry : validatorEntry) {
                ValidatorDef def = entry.getValue();
                ValidationType validationType = def.getValidationType();
                PresentationType presentationType = def.getFormatType();
                if (ValidationType.GOSU == validationType) {
                  validateGosuValidatorDef(file, def);
                }
                if (PresentationType.GOSU == presentationType) {
                  validateGosuPresentationValidatorDef(file, def);
                }
              }
            }
          } catch (Exception exception) {
            // Unchecked exceptions are rethrown unchanged. Checked ones, including parse errors,
            // are wrapped because run declares no checked exceptions.
            Throwables.throwIfUnchecked(exception);
            throw new RuntimeException(exception);
          }
        }
      }

      // Resolves the class named by the definition's value, together with the IFieldValidator
      // type. A lookup exception is reported with the same not-found message as a null result, so
      // a missing class always produces one kind of error.
      private void validateGosuValidatorDef(File file, ValidatorDef def) throws GWLifecycleException {
        String gosuClassName = def.getValue();
        IType validatorType;
        IType validatorIFace;

        try {
          validatorType = TypeSystem.getByFullName(gosuClassName);
          validatorIFace = TypeSystem.get(IFieldValidator.class);
        } catch (Exception ex) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription());
          throw new GWLifecycleException(errorMsg);
        }

        if (validatorType == null) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription());
          throw new GWLifecycleException(errorMsg);
        } else if (validatorIFace == null) {
          throw new GWLifecycleException(MessageFormat.format(INTERFACE_TYPE_FAIL, IFieldValidator.class.getName()));
        } else if (!TypeUtil.isNominallyOrStructurallyAssignable(validatorIFace, validatorType)) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(ASSIGNABLE_FAIL, filePath, gosuClassName, def.getDescription(), IFieldValidator.class.getName());
          throw new GWLifecycleException(errorMsg);
        }
      }

      // Applies the same checks as validateGosuValidatorDef, but the class name comes from the
      // definition's format and the class must be assignable to IPresentationHandler.
      private void validateGosuPresentationValidatorDef(File file, ValidatorDef def) throws GWLifecycleException {
        String gosuClassName = def.getFormat();
        IType validatorType;
        IType validatorIFace;

        try {
          validatorType = TypeSystem.getByFullName(gosuClassName);
          validatorIFace = TypeSystem.get(IPresentationHandler.class);
        } catch (Exception ex) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription());
          throw new GWLifecycleException(errorMsg);
        }

        if (validatorType == null) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(VALIDATOR_TYPE_FAIL, filePath, gosuClassName, def.getDescription());
          throw new GWLifecycleException(errorMsg);
        } else if (validatorIFace == null) {
          throw new GWLifecycleException(MessageFormat.format(INTERFACE_TYPE_FAIL, IPresentationHandler.class.getName()));
        } else if (!TypeUtil.isNominallyOrStructurallyAssignable(validatorIFace, validatorType)) {
          String filePath = file.getAbsolutePath();
          String errorMsg = MessageFormat.format(ASSIGNABLE_FAIL, filePath, gosuClassName, def.getDescription(), IPresentationHandler.class.getName());
          throw new GWLifecycleException(errorMsg);
        }
      }
    });
  }
}
