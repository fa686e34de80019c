/*
 * Validates document template descriptors from the IDocumentTemplateSource plugin, and rebuilds a
 * descriptor's context objects and form field groups from three CSV texts. Every step writes
 * progress, warnings and errors into a ResultsBuffer, and matching pushLevel/popLevel calls nest
 * the report. For validation, each public entry point fetches the plugin and then
 * validateOneTemplate checks the template stream, the Gosu expressions, the permission codes and
 * the typelist codes. For import, the descriptor XML is parsed and its context objects and form
 * fields are cleared. Context objects, groups and fields are then read in that order, unused
 * objects and groups are pruned, and the result is serialized back to XML text.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.commons.docmgmt.template.DateFormat;
import com.elnovio.commons.docmgmt.template.DefaultObjectValue;
import com.elnovio.commons.docmgmt.template.DisplayValueModifierNode;
import com.elnovio.commons.docmgmt.template.DisplayValues;
import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.docmgmt.template.FalseDisplayValue;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.commons.docmgmt.template.FormFieldGroup;
import com.elnovio.commons.docmgmt.template.NullDisplayValue;
import com.elnovio.commons.docmgmt.template.NumberFormat;
import com.elnovio.commons.docmgmt.template.PossibleObjectValues;
import com.elnovio.commons.docmgmt.template.TimeFormat;
import com.elnovio.commons.docmgmt.template.TrueDisplayValue;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.domain.document.tl.DocumentSection;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.ResultsBuffer;
import com.elnovio.util.csv.CSVParser;
import com.elnovio.util.xml.DOMWriter;

import gw.api.util.DocumentTemplateDescriptorParser;
import gw.api.webservice.templateTools.TemplateImportResults;
import gw.document.ContextObject;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds no instance state, and each public call builds its own ResultsBuffer, so reports from
 * different calls never mix; subclasses can supply always-valid symbols by overriding
 * addDefaultSymbols.
 */
public abstract class TemplateToolsImpl implements ITemplateToolsBaseAPI {


    //-------------------------------------------------------------
    // Validation
    //-------------------------------------------------------------

    @Override
    public String validateTemplate(String templateID)
    {
      // Every outcome, including a missing plugin or an unknown template ID, is written into this
      // buffer rather than thrown; the returned string is the whole report.
      ResultsBuffer results = new ResultsBuffer();
      results.appendLine("Looking for document template named: " + templateID);

      // Find template
      IDocumentTemplateSource templateSource = null;
      try
      {
        // Without the plugin no template can be read, so a lookup failure ends the report at once.
        templateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      }
      catch (PluginException e)
      {
        results.appendError("Couldn't retrieve the IDocumentTemplateSource plugin:" + e.getMessage());
        return results.getResults();
      }
      // A null descriptor is reported as an error, and the deeper checks in validateOneTemplate
      // are skipped.
      IDocumentTemplateDescriptor template = templateSource.getDocumentTemplate(templateID);
      if (template == null)
        results.appendError("Couldn't load document template descriptor; please check that you have entered a valid document template name (names are case-sensitive). Also check for errors on the server console.");
      else
        validateOneTemplate(templateSource, template, results);


      // Done
      return results.getResults();
    }

    /**
     * Runs the stream check, Gosu check, permission check and typelist check in that order against
     * one shared buffer; none of them stops the ones after it.
     */
    private void validateOneTemplate(IDocumentTemplateSource templateSource, IDocumentTemplateDescriptor template, ResultsBuffer results)
    {
      // See if template can be loaded
      InputStream is = null;
      // Opening the stream only proves the template file can be found; any exception here leaves
      // the stream null, and the finally block reports that.
      try
      {
        is = templateSource.getTemplateAsStream(template.getTemplateId(), template.getLocale());
      }
      catch (Exception e)
      {
        // a missing stream is reported below
      }
      finally {
        // A null stream is a warning except for the "InetSoft" production type, which is exempt
        // from this check; in every other case the stream is closed at once and any exception from
        // closing is ignored.
        if (is == null && !"InetSoft".equals(template.getDocumentProductionType())) {
          results.appendWarning("Couldn't load document template " + template.getTemplateId() +
                  "; please check that the template name is correct in the template descriptor. Note that the template name is case-sensitive.");
        } else {
          try { is.close(); } catch (Exception e2) {}
        }
      }


      // Validate template gosu

      validateTemplateDescriptorScript(template, results);
      validateTemplateDescriptorPermissions(template, results);
      validateTemplateDescriptorTypelists(template, results);
    }

    @Override
    public String validateAllTemplates()
    {
      ResultsBuffer results = new ResultsBuffer();

      IDocumentTemplateSource templateSource = null;
      try
      {
        templateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      }
      catch (PluginException e)
      {
        results.appendLine("Exception encountered while attempting to retrieve template list: " + e.getMessage());
        return results.getResults();
      }
      // The same listing call is used as in listTemplates, so both report the same set of
      // templates.
      IDocumentTemplateDescriptor[] templates = templateSource.getDocumentTemplates(null, Collections.EMPTY_MAP, -1);
      results.appendLine("Found " + templates.length + " templates to validate. Beginning validation...");
      for (int i = 0; i < templates.length; i++) {
        // Each template's output is indented one level, and the error context tags its errors with
        // the template name; both are undone before the next template so the tags don't leak.
        results.pushLevel();
        IDocumentTemplateDescriptor template = templates[i];
        results.appendLine("Validating template: " + template.getName(null));
        results.setErrorContext(template.getName(null));
        validateOneTemplate(templateSource, template, results);
        results.unsetErrorContext();
        results.popLevel();
        // A blank line separates one template's block from the next.
        results.appendLine();
      }

      return results.getResults();
    }

    @Override
    public String listTemplates()
    {
      ResultsBuffer results = new ResultsBuffer();

      IDocumentTemplateSource templateSource = null;
      try
      {
        templateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      }
      catch (PluginException e)
      {
        results.appendLine("Exception encountered while attempting to retrieve template list: " + e.getMessage());
        return results.getResults();
      }
      IDocumentTemplateDescriptor[] templates = templateSource.getDocumentTemplates(null, Collections.EMPTY_MAP, -1);
      results.appendLine("Found " + templates.length + " templates. Templates (format: id (name)):");
      for (int i = 0; i < templates.length; i++) {
        IDocumentTemplateDescriptor template = templates[i];
        // Each entry follows the "id (name)" format announced in the header line.
        results.appendLine("  " + template.getTemplateId() + " (" + template.getName(null) + ")");
      }

      return results.getResults();
    }

    /**
     * Runs before any context object is added to the symbol set, so every expression in the
     * template can refer to these symbols; a context object with a default expression whose name
     * matches one of them triggers the duplicate warning.
     */
    public void addDefaultSymbols(SymbolSet symbols, ResultsBuffer results)
    {
      // override this to define a set of symbols which are always valid
    }

    /**
     * Context objects are checked in declared order, and each is added to the symbol set only
     * after its own check, so an expression can use earlier objects but not later ones. Form
     * fields are then compiled against the complete set.
     */
    public void validateTemplateDescriptorScript(IDocumentTemplateDescriptor template, ResultsBuffer results)
    {
      SymbolSet symbols = new SymbolSet();

      addDefaultSymbols(symbols, results);

      // Validate CtxObj scripts
      String[] objNames = template.getContextObjectNames();
      // Starts with every context object name; a name is removed when a form field value begins
      // with it, and whatever remains is warned about at the end.
      Set unusedCtxObjs = new HashSet();
      results.appendLine("Validating ContextObject expressions...");
      results.pushLevel();
      for (int i = 0; i < objNames.length; i++) {
        String objName = objNames[i];
        unusedCtxObjs.add(objName);

        String defaultValueExpression = template.getContextObjectDefaultValueExpression(objName);
        String possibleValuesExpression = template.getContextObjectPossibleValuesExpression(objName);

        // Verify possibleValuesExpression is a Collection/Map/Array
        if (!StringUtils.isEmpty(possibleValuesExpression)) {
          // The possible-values expression is typed against the symbols defined so far and must be
          // assignable to Collection, Map or Object[]; a parse or typing failure becomes an error
          // that carries the exception message.
          GosuExpression exp = new GosuExpression(possibleValuesExpression, ScriptabilityModifiers.SCRIPTABLE_RULES);
          try {
            IType type = exp.getType(symbols.getSymbols());
            if (!IJavaType.COLLECTION.isAssignableFrom(type) && !IJavaType.MAP.isAssignableFrom(type) && !TypeSystem.get(Object[].class).isAssignableFrom(type)) {
              results.appendError("Validation failed for a context object: " + objName + ", possible values expression (" + possibleValuesExpression + ") must be a collection, map, or array, but was: " + type.getName());
            }
          } catch (Exception e) {
            results.appendError("Validation failed for a context object: " + objName + ", value: " + possibleValuesExpression + "; Error details: " + e.getMessage());
          }
        }

        // Verify defaultValueExpression
        if (!StringUtils.isEmpty(defaultValueExpression)) {
          // The symbol is registered with the type inferred from the default expression, not the
          // declared type. If typing throws, the name is never added, so later expressions that
          // use it also fail.
          GosuExpression exp = new GosuExpression(defaultValueExpression, ScriptabilityModifiers.SCRIPTABLE_UI);
          try {
            IType type = exp.getType(symbols.getSymbols());
            validateExpressionType(template, objName, type, results);
            if (symbols.isSymbolDefined(objName)) {
              results.appendWarning("Context Object defined more than once (last definition is used): " + objName);
            }
            symbols.add(objName, type, null);
          } catch (Exception e) {
            results.appendError("Validation failed for a context object: " + objName + ", value: " + defaultValueExpression + "; Error details: " + e.getMessage());
          }
        } else {
          // Add default value to symbol
          String type = template.getContextObjectType(objName);
          // With no default expression, the declared type alone sets the symbol: string types
          // become String with an empty-string value, "bean" becomes Bean, and anything else gets
          // its intrinsic type.
          if (ContextObject.isStringType(type)) {
            symbols.add(objName, IJavaType.STRING, "");
          } else if ("bean".equals(type)) {
            symbols.add(objName, TypeSystem.get(Bean.class), null);
          } else {
            symbols.add(objName, ContextObject.getIntrinsicType(type), null);
          }
        }
      }
      results.popLevel();

      // Validate FormField scripts
      Set fieldNames = new HashSet();
      String[] fields = template.getFormFieldNames();
      results.appendLine("Validating FormField expressions...");
      results.pushLevel();
      for (int i = 0; i < fields.length; i++)
      {
        String fieldName = fields[i];
        if (fieldNames.contains(fieldName)) {
          results.appendError("Form Field defined more than once (behavior is undefined): " + fieldName);
        } else {
          fieldNames.add(fieldName);
        }

        String fieldValue = template.getFormFieldValueExpression(fieldName);
        // A blank value gets a warning and is skipped entirely, so it neither marks a context
        // object as used nor gets compiled.
        if (StringUtils.isBlank(fieldValue)) {
          results.addWarning("FormField has no defined value: " + fieldName);
          continue;
        } else {
          //remove context object from unused symbols
          if (fieldValue.indexOf('.') >= 0) {
            String ctxObjName = fieldValue.substring(0, fieldValue.indexOf('.'));
            unusedCtxObjs.remove(ctxObjName);
          } else {
            unusedCtxObjs.remove(fieldValue);
          }
        }

        // The field expression is compiled only to surface errors, and the inferred type isn't
        // used; the message comes from the wrapped cause when there is one, otherwise from the
        // exception itself.
        GosuExpression exp = new GosuExpression(fieldValue, ScriptabilityModifiers.SCRIPTABLE_UI);
        try {
          IType type = exp.getType(symbols.getSymbols());
        } catch (Exception e) {
          String msg = "Validation failed for a form field: " + fieldName +  ", value: " + fieldValue;
          if (e.getCause() != null) {
            msg += "; Error details: " + e.getCause().getMessage();
          } else {
            msg += "; Error details: " + e.getMessage();
          }
          results.appendError(msg);
        }
      }
      // The set is a HashSet, so the order of these warnings is unspecified.
      if (unusedCtxObjs.size() > 0) {
        Iterator iterator = unusedCtxObjs.iterator();
        while (iterator.hasNext()) {
          String objName = (String) iterator.next();
          results.appendWarning("Found a context object which is defined but never used: " + objName);
        }
      }

      results.popLevel();
    }

    /**
     * Static so it can run without an instance. An empty declared type counts as "bean", and type
     * names are compared in lower case, so "String", "TEXT" and "string" all take the first
     * branch.
     */
    public static void validateExpressionType(IDocumentTemplateDescriptor template, String objName, IType expressionType, ResultsBuffer results)
    {
      String expectedType = template.getContextObjectType(objName);
      if (StringUtils.isEmpty(expectedType))
        expectedType = "bean"; // default

      boolean mismatch = false;

      // String and text types require the expression type to be exactly IJavaType.STRING. For
      // example, declared "string" with an Integer expression yields "expected string, but found"
      // followed by the Integer type.
      if ("string".equals(expectedType.toLowerCase()) || "text".equals(expectedType.toLowerCase())) {
        // Anything with a string type must evaluate to a string
        if (expressionType != IJavaType.STRING)
          mismatch = true;

      } else if ("bean".equals(expectedType.toLowerCase())) {
        // A bean must evaluate to a Bean type
        if (!TypeSystem.isBeanType(expressionType))
          mismatch = true;
      } else {
        // Others must simply evaluate to their coerced intrinsic type
        IType expectedIntrinsicType = ContextObject.getIntrinsicType(expectedType);
        // An unknown type name has no intrinsic type and therefore always counts as a mismatch.
        if (expectedIntrinsicType == null || !expectedIntrinsicType.isAssignableFrom(expressionType))
          mismatch = true;
      }

      if (mismatch) {
        results.addError("Type mismatch found for context object " + objName + "; expected "
                + expectedType + ", but found " + expressionType.toString());
      }
    }


    /**
     * The labels passed to each helper appear only in the error messages; an empty code is treated
     * as unset and passes.
     */
    public void validateTemplateDescriptorPermissions(IDocumentTemplateDescriptor template, ResultsBuffer results)
    {
      results.appendLine("Validating permission settings...");
      results.pushLevel();

      validateSystemPermissionCode(template.getRequiredPermission(), "permissionRequired", results);
      validateSecurityTypeCode(template.getDefaultSecurityType(), "default-security-type", results);

      results.popLevel();
    }


    /**
     * The section is read as a metadata property value of any type and is converted to a string
     * before lookup.
     */
    public void validateTemplateDescriptorTypelists(IDocumentTemplateDescriptor template, ResultsBuffer results)
    {
      results.appendLine("Validating miscellaneous document typelist settings...");
      results.pushLevel();

      validateDocumentType(template.getTemplateType(), "type", results);
      validateSectionType(template.getMetadataPropertyValue("section"), "section", results);


      results.popLevel();
    }

    //
    // Validator helpers
    //
    private void validateSystemPermissionCode(String permission, String fieldName, ResultsBuffer results)
    {
      // Follows the pattern shared by all four helpers: an empty value means the setting is unset,
      // and otherwise a null typelist key means the code is unknown and an error is added.
      if (StringUtils.isEmpty(permission))
        return;
      SystemPermissionType permissionType = SystemPermissionType.getTypeKey(permission);
      // if it's null, it's not valid
      if (permissionType == null) {
        results.appendError("value for " + fieldName +
                " (" + permission + ") is not valid; please make sure a valid system permission code is specified" );
      }
    }

    private void validateSecurityTypeCode(String securityType, String fieldName, ResultsBuffer results)
    {
      // An empty security type means none was set and is not an error.
      if (StringUtils.isEmpty(securityType))
        return;
      DocumentSecurityType securityTypeKey = DocumentSecurityType.getTypeKey(securityType);
      // if it's null, it's not valid
      if (securityTypeKey == null) {
        results.appendError("value for " + fieldName +
                " (" + securityType + ") is not valid; please make sure a valid document security type code is specified" );
      }
    }

    private void validateDocumentType(String documentType, String fieldName, ResultsBuffer results)
    {
      // An empty document type code passes; only a non-empty code that the DocumentType typelist
      // doesn't know is reported.
      if (StringUtils.isEmpty(documentType))
        return;
      DocumentType documentTypeKey = DocumentType.getTypeKey(documentType);
      // if it's null, it's not valid
      if (documentTypeKey == null) {
        results.appendError("value for " + fieldName +
                " (" + documentType + ") is not valid; please make sure a valid document type code is specified" );
      }
    }

    private void validateSectionType(Object section, String fieldName, ResultsBuffer results)
    {
      // The value may be any object, so it is stringified first; null and empty strings both end
      // the check without an error.
      String sectionCode = null;
      if (section != null)
        sectionCode = section.toString();
      if (StringUtils.isEmpty(sectionCode))
        return;
      DocumentSection sectionTypeKey = DocumentSection.getTypeKey(sectionCode);
      // if it's null, it's not valid
      if (sectionTypeKey == null) {
        results.appendError("value for " + fieldName +
                " (" + section + ") is not valid; please make sure a valid section code is specified" );
      }
    }


    //-------------------------------------------------------------
    // CSV Import
    //-------------------------------------------------------------

    /**
     * Reads the form field lines of the CSV and adds each field to its named group,
     * falling back to the first group; at least one group must exist.
     */
    private static void addFieldsFromCSVLines(CSVParser csvParser, Map formFieldGroupsMap, ResultsBuffer results) throws IOException {
      // The CSV holds up to five rows with one column per field: names, value text, group names,
      // prefixes and suffixes. The last three rows are optional, and later rows are matched to the
      // collected fields by column order, stopping at whichever side ends first.
      List fieldList = new ArrayList();

      results.appendLine("Reading FormFields...");
      // This check is needed because the first group becomes the fallback group below; it runs
      // before pushLevel, so the exception leaves the indent level unchanged.
      if (formFieldGroupsMap.size() == 0) {
        throw new IllegalStateException("No FormFieldGroups found! At least one FormFieldGroup must exist.");
      }
      results.pushLevel();

      //BUILD FIELDS
      csvParser.nextLine();
      // The first row names the fields, and empty names are skipped rather than creating nameless
      // fields.
      while (csvParser.hasMoreValues()) {
        String name = csvParser.nextString();
        if (StringUtils.isEmpty(name)) {
          continue;
        }
        FormField field = new FormField();
        field.setName(name);
        fieldList.add(field);
      }
      Iterator fieldIterator = fieldList.iterator();

      //SET CSV TEXT VALUE
      if (csvParser.hasMoreLines()) {
        // The second row gives each field its value text. When the row is missing, an error is
        // logged but the import continues, and the fields keep no text.
        csvParser.nextLine();
        while (csvParser.hasMoreValues() && fieldIterator.hasNext()) {
          FormField field = (FormField) fieldIterator.next();
          String value = csvParser.nextString();
          field.addText(value);
        }
      } else {
        results.appendError("Could not find field values! Original CSV seems to be incorrectly formatted.");
      }

      //SET GROUP MAPPING
      FormFieldGroup defaultGroup = (FormFieldGroup) formFieldGroupsMap.values().toArray()[0];
      // The fallback group is the first value in the map; because importFormFieldsFromCSV passes a
      // LinkedHashMap, that is the first row of the groups CSV. For example, with groups "Main"
      // and "Extra", a field whose group is empty or "Missing" joins "Main".
      if (csvParser.hasMoreLines()) {
        csvParser.nextLine();
        fieldIterator = fieldList.iterator();
        while (csvParser.hasMoreValues() && fieldIterator.hasNext()) {
          FormField field = (FormField) fieldIterator.next();
          String groupName = csvParser.nextString();
          //membership in group defaults to the first group
          if (StringUtils.isEmpty(groupName)) {
            results.appendLine("No group name found for field: " + field.getName() + "; adding to the default group.");
            defaultGroup.addChild(field);
            continue;
          }
          FormFieldGroup fieldGroup = (FormFieldGroup) formFieldGroupsMap.get(groupName);
          if (fieldGroup == null) {
            results.appendLine("Field " + field.getName() + " referenced non-existent group: " + groupName + "; adding to the default group.");
            defaultGroup.addChild(field);
            continue;
          }
          results.appendLine("Adding field " + field.getName() + " to group " + groupName);
          fieldGroup.addChild(field);
        }
      } else {
        // With no third row, every field joins the fallback group, so all fields still reach a
        // group.
        results.appendLine("No field to fieldGroup mapping found, adding all fields to the default group.");
        for (Iterator iterator = fieldList.iterator(); iterator.hasNext();) {
          FormField formField = (FormField) iterator.next();
          defaultGroup.addChild(formField);
        }
      }


      //SET PREFIXES
      if (csvParser.hasMoreLines()) {
        // The fourth row is optional; an empty cell leaves that field's prefix unset.
        csvParser.nextLine();
        fieldIterator = fieldList.iterator();
        while (csvParser.hasMoreValues() && fieldIterator.hasNext()) {
          FormField field = (FormField) fieldIterator.next();
          String prefix = csvParser.nextString();
          if (!StringUtils.isEmpty(prefix)) {
            field.setPrefix(prefix);
          }
        }
      }

      //SET SUFFIXES
      if (csvParser.hasMoreLines()) {
        // The fifth row is optional and works like the prefix row, filling in suffixes instead.
        csvParser.nextLine();
        fieldIterator = fieldList.iterator();
        while (csvParser.hasMoreValues() && fieldIterator.hasNext()) {
          FormField field = (FormField) fieldIterator.next();
          String suffix = csvParser.nextString();
          if (!StringUtils.isEmpty(suffix)) {
            field.setSuffix(suffix);
          }
        }
      }
      // Matches the pushLevel taken after the group-count check.
      results.popLevel();
    }

    /**
     * Replaces the descriptor's context objects and form field groups with the CSV contents. Each
     * CSV's lines are read in order, and objects and groups are collected by name in
     * LinkedHashMaps, so a repeated name replaces the earlier entry but keeps its original
     * position.
     */
    public void importFormFieldsFromCSV(DocumentTemplateDescriptor templateDescriptor, Reader ctxObjReader, Reader fieldGroupsReader, Reader fieldReader, ResultsBuffer results) throws IOException
    {

      CSVParser ctxObjParser = new CSVParser(ctxObjReader);

      results.appendLine("Importing ContextObject information...");
      results.pushLevel();
      results.appendLine("Clearing existing ContextObjects...");
      // Existing context objects are dropped before reading, so the descriptor ends up with only
      // the objects kept by the pruning step below.
      templateDescriptor.clearContextObjects();
      LinkedHashMap availableObjectsMap = new LinkedHashMap();
      ArrayList usedObjectsList = new ArrayList();
      while (ctxObjParser.hasMoreLines())
      {
        // Each row gives name, type and default expression, then an optional possible-values
        // expression; the default-value node is always added, even when its text is empty.
        ctxObjParser.nextLine();
        com.elnovio.commons.docmgmt.template.ContextObject ctxObj = new com.elnovio.commons.docmgmt.template.ContextObject();
        String objName = ctxObjParser.nextString();
        ctxObj.setName(objName);
        String type = ctxObjParser.nextString();
        ctxObj.setType(type);
        String defaultGosu = ctxObjParser.nextString();
        DefaultObjectValue defaultValue = new DefaultObjectValue();
        defaultValue.addText(defaultGosu);
        ctxObj.addChild(defaultValue);
        results.appendLine("Found ContextObject: " + ctxObj.getName());
        results.pushLevel();
        results.appendLine("DefaultValueExpression: " + ctxObj.getDefaultValue());
        if (ctxObjParser.hasMoreValues()) {
          String possibleGosu = ctxObjParser.nextString();
          PossibleObjectValues possibleValues = new PossibleObjectValues();
          possibleValues.addText(possibleGosu);
          ctxObj.addChild(possibleValues);
          results.appendLine("PossibleValuesExpression: " + ctxObj.getPossibleObjectValues());
        }
        results.popLevel();
        availableObjectsMap.put(ctxObj.getName(), ctxObj);
      }
      results.popLevel();




      CSVParser fieldGroupsParser = new CSVParser(fieldGroupsReader);

      results.appendLine("Importing FormFieldGroup information...");
      results.pushLevel();
      results.appendLine("Clearing existing FormFieldGroups...");
      // Existing form fields are cleared before the groups are read, so fields from the old
      // descriptor never mix with the imported ones.
      templateDescriptor.clearFormFields();
      LinkedHashMap fieldGroupsMap = new LinkedHashMap();
      // Each row is a group name followed by up to six optional columns in fixed order: null, true
      // and false display values, then number, date and time formats. For example,
      // "Main,N/A,Yes,No" sets only the three display values.
      while (fieldGroupsParser.hasMoreLines()) {
        fieldGroupsParser.nextLine();
        String fieldGroupName = fieldGroupsParser.nextString();
        results.appendLine("Creating FormFieldGroup: " + fieldGroupName);
        results.pushLevel();
        FormFieldGroup fieldGroup = new FormFieldGroup();
        fieldGroup.setName(fieldGroupName);

        String nullDisplayValue = null;
        String trueDisplayValue = null;
        String falseDisplayValue = null;
        String numberFormat = null;
        String dateFormat = null;
        String timeFormat = null;
        if (fieldGroupsParser.hasMoreValues())
          nullDisplayValue = fieldGroupsParser.nextString();
        if (fieldGroupsParser.hasMoreValues())
          trueDisplayValue = fieldGroupsParser.nextString();
        if (fieldGroupsParser.hasMoreValues())
          falseDisplayValue = fieldGroupsParser.nextString();
        if (fieldGroupsParser.hasMoreValues())
          numberFormat = fieldGroupsParser.nextString();
        if (fieldGroupsParser.hasMoreValues())
          dateFormat = fieldGroupsParser.nextString();
        if (fieldGroupsParser.hasMoreValues())
          timeFormat = fieldGroupsParser.nextString();

        // A DisplayValues node is added only when at least one of the six columns is non-empty, so
        // groups without display settings get no empty node.
        if (!StringUtils.isEmpty(nullDisplayValue)
            || !StringUtils.isEmpty(trueDisplayValue)
            || !StringUtils.isEmpty(falseDisplayValue)
            || !StringUtils.isEmpty(numberFormat)
            || !StringUtils.isEmpty(dateFormat)
            || !StringUtils.isEmpty(timeFormat)) {
          DisplayValues displayValues = new DisplayValues();
          results.appendLine("Found DisplayValues");
          results.pushLevel();
          maybeCreateDisplayValue(displayValues, nullDisplayValue, NullDisplayValue.class, "NullDisplayValue", results);
          maybeCreateDisplayValue(displayValues, trueDisplayValue, TrueDisplayValue.class, "TrueDisplayValue", results);
          maybeCreateDisplayValue(displayValues, falseDisplayValue, FalseDisplayValue.class, "FalseDisplayValue", results);
          maybeCreateDisplayValue(displayValues, numberFormat, NumberFormat.class, "NumberFormat", results);
          maybeCreateDisplayValue(displayValues, dateFormat, DateFormat.class, "DateFormat", results);
          maybeCreateDisplayValue(displayValues, timeFormat, TimeFormat.class, "TimeFormat", results);
          fieldGroup.addChild(displayValues);
          results.popLevel();
        }
        fieldGroupsMap.put(fieldGroup.getName(), fieldGroup);
        results.popLevel();
      }




      CSVParser fieldParser = new CSVParser(fieldReader);

      results.appendLine("Importing FormField information...");
      results.pushLevel();
      // Adds fields into the group objects held in fieldGroupsMap; pruning below reads the fields
      // back from those same objects.
      addFieldsFromCSVLines(fieldParser, fieldGroupsMap, results);
      results.popLevel();

      // Only groups with at least one field are kept, in map order. Each field's text before its
      // first dot names a context object; if there is no dot, the whole text is used. For example,
      // "claim.Number", "claim.Date" and "policy" keep the objects claim and policy.
      results.appendLine("Pruning unused ContextObjects from the list...");
      List usedGroupsList = new ArrayList();
      for (Iterator iterator = fieldGroupsMap.values().iterator(); iterator.hasNext();) {
        FormFieldGroup group = (FormFieldGroup) iterator.next();
        if (group.getFormFields().size() > 0) {
          usedGroupsList.add(group);
          for (Iterator iterator1 = group.getFormFields().iterator(); iterator1.hasNext();) {
            FormField field = (FormField) iterator1.next();
            String gosu = field.getGosu();
            String initialObjectName = StringUtils.substringBefore(gosu, ".");
            if (!StringUtils.isEmpty(initialObjectName)) {
              //find the object and move it to the used list
              com.elnovio.commons.docmgmt.template.ContextObject usedObject = (com.elnovio.commons.docmgmt.template.ContextObject) availableObjectsMap.get(initialObjectName);
              // Removing the object from the available map after its first use means it is kept
              // only once, and kept objects follow the order in which they were first used.
              if (usedObject != null) {
                usedObjectsList.add(usedObject);
                availableObjectsMap.remove(initialObjectName);
              }
            }
          }
        }
      }
      results.pushLevel();
      // Kept context objects are added to the descriptor before the groups; objects never
      // referenced by any field are left out.
      for (Iterator iterator1 = usedObjectsList.iterator(); iterator1.hasNext();) {
        com.elnovio.commons.docmgmt.template.ContextObject contextObject = (com.elnovio.commons.docmgmt.template.ContextObject) iterator1.next();
        results.appendLine("Keeping ContextObject: " + contextObject.getName());
        templateDescriptor.addChild(contextObject);
      }
      results.popLevel();

      //set groups to templateDescriptor
      for (Iterator iterator2 = usedGroupsList.iterator(); iterator2.hasNext();) {
        FormFieldGroup fieldGroup = (FormFieldGroup) iterator2.next();
        templateDescriptor.addChild(fieldGroup);
      }

    }

    /**
     * Creates the given node class by reflection, which needs a no-argument constructor. An empty
     * value creates no node at all, and a failed instantiation is only printed.
     */
    private void maybeCreateDisplayValue(DisplayValues displayValues, String value, Class nodeClass, String name, ResultsBuffer results) {
      if (!StringUtils.isEmpty(value))
      {
        DisplayValueModifierNode node = null;
        try
        {
          node = (DisplayValueModifierNode) nodeClass.newInstance();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        node.addText(value);
        displayValues.addChild(node);
        results.appendLine(name + ": " + value);
      }
    }

    /**
     * The output is the log text. The file contents hold the rewritten descriptor XML, or null
     * when a failure happens before the writer is created.
     */
    @Override
    public TemplateImportResults importFormFields( String contextObjectFileContents,
                                    String fieldGroupFileContents,
                                    String fieldFileContents,
                                    String descriptorFileContents) {

      ResultsBuffer results = new ResultsBuffer();

      // The descriptor text comes first here, while it is the last parameter of this method; the
      // other three keep their order.
      String contents = importOneFile(descriptorFileContents, contextObjectFileContents, fieldGroupFileContents, fieldFileContents, results);
      TemplateImportResults importResults = new TemplateImportResults();
      importResults.setOutput(results.getResults());
      importResults.setFileContents(contents);
      return importResults;
    }

    /**
     * Every argument is text rather than a path and is wrapped in a StringReader. An
     * IllegalStateException from addFieldsFromCSVLines lands in the RuntimeException branch and is
     * logged as an error.
     */
    private String importOneFile(String templateFile, String contextObjectFilename, String fieldGroupFilename, String csvFilename, ResultsBuffer results)
    {
      Reader fileInputStream = null;
      Reader ctxObjReader = null;
      Reader fieldGroupReader = null;
      Reader fieldReader = null;
      StringWriter templateWriter = null;
      try
      {
        results.appendLine("Reading in existing template descriptor information...");

        fileInputStream = new StringReader(templateFile);

        ctxObjReader = new StringReader(contextObjectFilename);
        fieldGroupReader = new StringReader(fieldGroupFilename);
        fieldReader = new StringReader(csvFilename);

        ConfigParser parser = new DocumentTemplateDescriptorParser();
        // The parsed tree is cast to DocumentTemplateDescriptor; the package name passed is the
        // one holding the template node classes imported above.
        DocumentTemplateDescriptor templateDescriptor = (DocumentTemplateDescriptor) parser.parse(fileInputStream, null, "com.elnovio.commons.docmgmt.template", null, null);

        importFormFieldsFromCSV(templateDescriptor, ctxObjReader, fieldGroupReader, fieldReader, results);

        templateWriter = new StringWriter();
        writeDocTemplateDescriptor(templateDescriptor, templateWriter);

      } catch (FileNotFoundException fnfe) {
        results.appendError("FileNotFoundException encountered: " + fnfe.getMessage());
        fnfe.printStackTrace();
      } catch (IOException ioe) {
        results.appendError("IOException encountered: " + ioe.getMessage());
        ioe.printStackTrace();
      } catch (RuntimeException e) {
        results.appendError("Exception encountered: " + e.getMessage());
        e.printStackTrace();
      } finally {
        // Each reader is closed independently, and close errors are ignored so that one failure
        // does not keep the others open.
        if (fileInputStream != null) {
          try { fileInputStream.close(); } catch (Exception e) {}
        }
        if (ctxObjReader != null) {
          try { ctxObjReader.close(); } catch (Exception e) {}
        }
        if (fieldGroupReader != null) {
          try { fieldGroupReader.close(); } catch (Exception e) {}
        }
        if (fieldReader != null) {
          try { fieldReader.close(); } catch (Exception e) {}
        }
        if (templateWriter != null) {
          try { templateWriter.close(); } catch (Exception e) {}
        }
      }
      // When the writer exists, its text is returned even if an exception occurred while writing
      // into it.
      return templateWriter != null ? templateWriter.toString() : null;
    }

    private void writeDocTemplateDescriptor(DocumentTemplateDescriptor templateDescriptor, Writer outputTarget)
    {
      // Builds a fresh DOM document, converts the descriptor tree into its root node and writes
      // the whole document to the target.
      Document doc = DOMWriter.create();
      Node rootNode = templateDescriptor.createNode(doc);
      doc.appendChild(rootNode);
      DOMWriter.write(doc, outputTarget, true);
    }
  }
