/*
 * Validates field validator configuration after startup in two passes. First, the default
 * validators and each country's own validators have their properties checked, and all problems are
 * gathered into one RuntimeException. Then every file in the country field validator directory is
 * checked by name: an xml file whose name starts with fieldvalidators must go on with an
 * underscore and a known country code. Any other file only draws a warning. All naming errors are
 * collected and reported together in one GWLifecycleException.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.file.FileBlock;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.metadata.datatype.FieldValidators;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;

import gw.api.system.PLLoggerCategories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;

import typekey.Country;

/** A class to ensure that all field validators are configured correctly. Specifically...
 * 1) the properties of the default and per-country validators are valid
 * 2) each country validator file is named after an existing country code.
 */
public class FieldValidatorDescriptionsSanityCheck extends PostStartupSanityCheck {

  public void sanityCheck() throws GWLifecycleException {
    // Runs first and throws an unchecked exception, so a property error stops the check before any
    // file names are looked at.
    validatePropertiesForEachCountry();
    final List<TFile> files = new ArrayList<TFile>();
    PLConfigResourceKeys.FIELD_VALIADATORS_COUNTRIES.getDir().eachFile(new FileBlock() {
      @Override
      public void run(File file) {
        files.add(TFileFactory.physicalFile(file));
      }
    });
    validateAgainstCountryCode(files);
  }

  static void validateAgainstCountryCode(List<TFile> files) throws GWLifecycleException {
    final String fieldValidators = "fieldvalidators";
    final List<String> errors = new ArrayList<String>();
    for (TFile file : files) {
      StringBuilder errorMessage = new StringBuilder();
      if (file.name().startsWith(fieldValidators) && file.extname().equalsIgnoreCase("xml")) {
        String baseName = file.basename();
        // For basename fieldvalidators_US the length is longer than fieldvalidators and the next
        // char is '_', so the country code is US; plain fieldvalidators or fieldvalidatorsUS go to
        // the else branch.
        if (( (baseName.length() != fieldValidators.length()) && ( baseName.charAt(fieldValidators.length()) == '_'))) {
          String countryCode = baseName.substring(fieldValidators.length() + 1);
          if (Country.getTypeKey(countryCode) == null) {
            errorMessage.append("Cannot find country with code ").append(countryCode).append(" for field validator file");
          }
        } else {
          errorMessage.append("Field validator file should end with '_<countryCode>.xml'");
        }
        if (errorMessage.length() > 0) {
          errorMessage.append(": ").append(file.path());
          errors.add(errorMessage.toString());
        }
      } else {
        if (!file.name().startsWith(fieldValidators)) {
          PLLoggerCategories.CONFIG.warn("The file " + file.name() + " does not start with " + fieldValidators + ". Does it belong in the fieldvalidator configuration directorys?");
        }
        if (!file.extname().equalsIgnoreCase("xml")) {
          PLLoggerCategories.CONFIG.warn("The file " + file.name() + " is not an xml file. Does it belong in the fieldvalidator configuration directorys?");
        }
      }
    }
    // Each error is put on its own line, so the message starts with a newline.
    if (errors.size() > 0) {
      StringBuilder buffer = new StringBuilder();
      for (String error : errors) {
        buffer.append("\n").append(error);
      }
      throw new GWLifecycleException(buffer.toString());

    }
  }
    private void validatePropertiesForEachCountry() {
        List<Country> countries = Country.TYPE.get().getTypeKeys(false);
        StringBuilder sb = new StringBuilder();
        // Check default
        List<String> errors = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(null).validateProperties();
        if (!errors.isEmpty()) {
            sb.append("Default validators: ");
            sb.append(errors);
        }

        for (Country country : countries) {
            FieldValidators vf = FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country);
            // A null country gave the default validators above, and countries that report
            // isDefault are skipped, so the shared default set is validated only once.
            if (!vf.isDefault()) {
                errors = vf.validateProperties();
                if (!errors.isEmpty()) {
                    sb.append("Validators for ");
                    sb.append(country.getDisplayName());
                    sb.append(": ");
                    sb.append(errors);
                    sb.append("\n");
                }
            }
        }
        // Any collected text, from the default or from a country, fails the check.
        if (sb.length() > 0) {
            throw new RuntimeException("FieldValidator sanity check failed.  " + sb.toString());
        }
    }
}
