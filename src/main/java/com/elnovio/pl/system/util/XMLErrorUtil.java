/*
 * Validates an XML node against its schema, tolerating errors whose invalid value contains
 * substitution characters by logging them at info level, and fails the lifecycle only when some
 * other error exists.
 */
package com.elnovio.pl.system.util;

import com.elnovio.pl.external.configuration.SubstitutionUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.exception.GWLifecycleException;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLParseError;

public class XMLErrorUtil {

  public static void validateDoNotFailOnSubstitutionErrors(PLXMLNode nodeToValidate, String source, boolean enableLocalization) throws GWLifecycleException {
    SchemaValidationResults results = nodeToValidate.validateSchema();
    if (results.hasErrors()) {
      boolean failedOnNonSubstitutionError = false;
      for (XMLParseError xmlParseError : results.getErrors()) {
        // Each substitution-related error is logged individually, whether or not the overall check
        // fails.
        if (SubstitutionUtils.substitutionCharactersPresent(xmlParseError.getInvalidValue())) {
          PLLoggerCategory.CONFIG.info("Schema error, probably related to substitution. Will fail further if this xml part is not filtered due to env/server. " + xmlParseError.getInvalidValue());
        } else {
          failedOnNonSubstitutionError = true;
        }
      }
      // Full results, tolerated errors included, are logged only on failure, then the exception
      // points the reader to that log.
      if (failedOnNonSubstitutionError) {
        results.logResults(PLLoggerCategory.CONFIG, source, enableLocalization);
        throw new GWLifecycleException("Schema validation errors found in " + source + ". See log for details.");
      }
    }
  }

  /**
   * Localizes the logged results by default.
   */
  public static void validateDoNotFailOnSubstitutionErrors(PLXMLNode nodeToValidate, String source) throws GWLifecycleException {
    validateDoNotFailOnSubstitutionErrors(nodeToValidate, source, true);
  }

}
