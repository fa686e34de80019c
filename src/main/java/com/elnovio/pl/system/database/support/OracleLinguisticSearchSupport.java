package com.elnovio.pl.system.database.support;

import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBProcType;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.step.CreateDBJavaStep;
import com.elnovio.pl.system.database.upgrade.step.CreateOperatorStep;
import com.elnovio.pl.system.database.upgrade.step.CreateStoredProcedureStep;
import com.elnovio.pl.system.database.upgrade.step.DropDBJavaObjectStep;
import com.elnovio.pl.system.database.upgrade.step.DropFunctionStep;
import com.elnovio.pl.system.database.upgrade.step.DropOperatorStep;

import gw.util.Base64Util;
import gw.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OracleLinguisticSearchSupport extends DBLinguisticSearchSupport {
  private static final int SAFE_CLOB_SUBSTRING_LENGTH = 1200;

  public OracleLinguisticSearchSupport() {
    if (_useGwCreatedDbObjectsForDenorm) {
      _gwNormalize = buildGWNormalizeJavaClass(DBType.ORACLE);
      // The checksum is a hash of the shared GWNormalize source text, so any edit to that text
      // changes it.
      _denormJavaSourceChksum = Base64Util.encode(CryptUtil.getSharedInstance().hash(StreamUtil.toBytes(_gwNormalize.getText())));
      _localeSpecificJavaClass = buildLocalSpecificJavaClass();
      _localeSpecificDenormFunctions = buildLocaleSpecificDenormFunctions();
    }
  }

  @Override
  protected String constructLinguisticSearchFunctionName() {
    // LOWER replaces the Java normalizer only at secondary strength, and only for languages other
    // than Japanese and German. Every other case uses the locale-specific gwdenorm operator.
    if (languageUsesLowerForSecondarySearchStrength() && _linguisticSearchStrength.equals(CollationStrength.secondary)) {
      return "LOWER";
    }
    else {
      return "gwdenorm" + constructLocaleSuffix();
    }
  }

  @Override
  protected boolean languageUsesLowerForSecondarySearchStrength() {
    return !_language.equals(Locale.JAPANESE.getLanguage()) && !_language.equals(Locale.GERMAN.getLanguage());
  }

  // Build the Java stored procedure that normalizes the text for this locale.
  protected DBStoredProcedure buildLocalSpecificJavaClass() {
    // Build java source
    // The source needs to specify a static method called "normalize" taking a single string parameter
    //    and returning a string parameter
    String localeSpecificJavaSourceName = "GWNormalize" + constructLocaleSuffix();
    // This generated class name must equal the one named in the "language java name" clause of the
    // string function built below. The class fixes language, country and collator strength into
    // its call to GWNormalize.normalize.
    String text = "public class " + localeSpecificJavaSourceName + " {\n" +
            "static public String normalize(String value) {\n" +
            "    return " + "GWNormalize" + ".normalize(value, \"" + _language + "\", \"" + _country + "\", " + Integer.toString(_linguisticSearchStrength.getCollatorValue()) + ");\n" +
            "  }\n}";

    return new DBStoredProcedure(localeSpecificJavaSourceName, DBProcType.JAVA_SOURCE, text);
  }


  // Build the function, clob function, and operator that use the java class for this locale

  protected List<DBStoredProcedure> buildLocaleSpecificDenormFunctions() {
    List<DBStoredProcedure> dbStoredProcedures = new ArrayList<DBStoredProcedure>();

    // Build the denorm function
    String stringFunctionName = "gwdenorm" + constructLocaleSuffix() + "_using_string";
    String stringFunctionText = " (str varchar2) return varchar2 deterministic as " +
            "language java name " +
            "'" + "GWNormalize" + constructLocaleSuffix() + ".normalize(java.lang.String) return java.lang.String'";
    dbStoredProcedures.add(new DBStoredProcedure(stringFunctionName, DBProcType.FUNCTION, stringFunctionText));

    // Build the denorm clob function, which truncates the clob and delegates to the string function

    String clobFunctionName = "gwdenorm" + constructLocaleSuffix() + "_using_clob";
    // Only the first SAFE_CLOB_SUBSTRING_LENGTH characters of a CLOB reach the normalizer, so text
    // past that point never affects the result.
    String clobFunctionText = " (str clob) return varchar2 deterministic as "
            + "begin return "
            + stringFunctionName
            + "(DBMS_LOB.SUBSTR(str, "
            + SAFE_CLOB_SUBSTRING_LENGTH
            + ")); END";
    dbStoredProcedures.add(new DBStoredProcedure(clobFunctionName, DBProcType.FUNCTION, clobFunctionText));

    // Build the denormalize operator for this locale that is bound to the  function and the clob based function
    String operatorName = "gwdenorm" + constructLocaleSuffix();
    // A single operator name serves both VARCHAR2 and CLOB arguments. Its name equals what
    // constructLinguisticSearchFunctionName returns when LOWER is not chosen.
    String createOperatorText = "BINDING (VARCHAR2) RETURN VARCHAR2 USING " + stringFunctionName + ", " +
            "(CLOB) RETURN VARCHAR2 USING " + clobFunctionName;
    dbStoredProcedures.add(new DBStoredProcedure(operatorName, DBProcType.OPERATOR, createOperatorText));

    return dbStoredProcedures;
  }

  /**
   * Add linguistic search normalization upgrade steps.
   *
   * @param upgraderContext The database upgrade context
   */
  @Override
  public void addLinguisticSearchUpgradeSteps(UpgraderContext upgraderContext) {
    final SchemaVersion targetSchema = UpgraderContext.getActiveContext().getTargetSchemaVersion();
    final SchemaVersion sourceSchema = UpgraderContext.getActiveContext().getSourceSchemaVersion();
    final SchemaVersion currentSchema = UpgraderContext.getActiveContext().getCurrentSchemaVersion();

    final String targetDbSearchFunction = targetSchema.getDatabaseSearchFunction();
    DatabaseDependencies.getDatabase().getDBSupport().setSearchDenormFunction(targetDbSearchFunction);
    boolean updateDenormColumns = false;

    // A new database never requests a denorm refresh. Otherwise, columns are rebuilt when the
    // search function changes. They are also rebuilt when the function stays a gwdenorm function
    // and the normalizer checksum differs. With LOWER, the checksum is ignored.
    if (!UpgraderContext.getActiveContext().isNewDatabase()) {
      if (!targetDbSearchFunction.equals(currentSchema.getDatabaseSearchFunction())) {
        // The search function type is different so all denorm columns need to be updated.
        updateDenormColumns = true;
      }
      else {
        if (!targetDbSearchFunction.equals("LOWER")) {
          if (!targetSchema.getOraDenormJavaChecksum().equals(currentSchema.getOraDenormJavaChecksum())) {
            // There are differences in the java code that affect the string normalization.
            updateDenormColumns = true;
          }
        }
      }
    }
    upgraderContext.setUpdateAllDenormColumns(updateDenormColumns);

    if (isUseGwCreatedDbObjectsForDenorm()) {
      // Add the steps to create the DB objects only if we plan to use them
      for (DBStoredProcedure dbStoredProcedure : getLinguisticSearchDBStoredProcedureObjects()) {
        switch (dbStoredProcedure.getDbProcType()) {
          case JAVA_SOURCE:
            upgraderContext.addStep(new CreateDBJavaStep(dbStoredProcedure.getName(), dbStoredProcedure.getText()));
            break;
          case FUNCTION:
            upgraderContext.addStep(new CreateStoredProcedureStep(dbStoredProcedure.getName(), dbStoredProcedure.getText()));
            break;
          case OPERATOR:
            upgraderContext.addStep(new CreateOperatorStep(dbStoredProcedure.getName(), dbStoredProcedure.getText()));
            break;
          default:
            // An unknown type aborts here, while the drop loop below skips it.
            throw new RuntimeException("Invalid DBProcType " + dbStoredProcedure.getDbProcType());
        }
      }
    }

    final String currentDatabaseSearchFunction = sourceSchema.getDatabaseSearchFunction();
    // Old objects are derived from the source schema's function name. For example, a source
    // function "gwdenormXY" gives the old class "GWNormalizeXY".
    if (currentDatabaseSearchFunction.toLowerCase().startsWith("gwdenorm")) {
      // Add steps to drop the old DB objects
      final String oldLocaleSuffix = currentDatabaseSearchFunction.substring("gwdenorm".length());
      final String oldLocaleSpecificJavaClassName = "GWNormalize" + oldLocaleSuffix;
      final List<String> procsToDrop = new ArrayList<String>();

      // When GW objects are no longer used, the shared GWNormalize class is dropped as well. When
      // only the strength changed, the shared class stays and just the old locale-specific class
      // and operator are dropped.
      if (!isUseGwCreatedDbObjectsForDenorm()) {
        // previously created DB objects must be deleted, we're not using them for denormalization any longer
        procsToDrop.add("GWNormalize");
        procsToDrop.add(oldLocaleSpecificJavaClassName);
        procsToDrop.add(sourceSchema.getDatabaseSearchFunction().toUpperCase());
      }
      else if (!sourceSchema.getLinguisticSearchStrength().equals(targetSchema.getLinguisticSearchStrength())) {
        // The search strength changed, so drop the old locale-specific objects
        procsToDrop.add(oldLocaleSpecificJavaClassName);
        procsToDrop.add(sourceSchema.getDatabaseSearchFunction().toUpperCase());
      }
      // The bare "gwdenorm" name is listed whenever the source schema used a gwdenorm function.
      procsToDrop.add("gwdenorm");

      // Drop the existing stored procedures whose names are listed in procsToDrop.
      for (StoredProcedureSchema storedProcedureSchema : DatabaseDependencies.getDatabase().getDBCatalogSupport().getAllStoredProcedures()) {
        final String name = storedProcedureSchema.getName();
        final DBProcType type = storedProcedureSchema.getDbProcType();

        // Names are matched to the catalog by exact, case-sensitive comparison, so each entry must
        // be spelled in the catalog's case. Catalog objects of other types are left alone.
        if (procsToDrop.contains(name)) {
          switch (type) {
            case JAVA_SOURCE:
              upgraderContext.addStep(new DropDBJavaObjectStep(name));
              break;
            case FUNCTION:
              upgraderContext.addStep(new DropFunctionStep(name));
              break;
            case OPERATOR:
              upgraderContext.addStep(new DropOperatorStep(name));
              break;
            default:
              break;
          }
        }
      }
    }
  }
}
