/*
 * Rebuilds the form fields of a document template descriptor from four texts that the Builder
 * collects: the descriptor XML and three CSV texts. importFormFieldsFromCSV parses the descriptor
 * first. It then reads context objects and groups into name-keyed maps that keep file order, reads
 * the fields through FormFieldParser and attaches each field to a group. Finally it adds back only
 * the context objects and groups that fields use. The helpers clear and fill the descriptor held
 * in _documentTemplateDescriptor, so they only work after that parse. Each step logs into one
 * ResultsBuffer, using pushLevel and popLevel in pairs to nest its lines.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.ContextObject;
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
import com.elnovio.commons.xml.parser.ConfigParser;

import gw.api.util.DocumentTemplateDescriptorParser;
import gw.pl.util.ResultsBuffer;
import gw.pl.util.csv.CSVParser;
import gw.util.Pair;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Imports the form fields of a document template descriptor from CSV texts: the context objects, the form field
 * groups and the form fields. Only the context objects that some form field uses are kept, and only the groups that
 * hold fields.
 */
public class CSVFormFieldsImporter {
  /**
   * This is the message of the IllegalStateException thrown when the group text yields no groups,
   * because every field must land in some group.
   */
  static final String NO_GROUPS_STRING = "No FormFieldGroups found! At least one FormFieldGroup must exist.";

  private final String _contextObjectFileContents;
  private final String _fieldGroupFileContents;
  private final String _fieldFileContents;
  private final String _descriptorFileContents;
  /**
   * This is replaced on each call of importFormFieldsFromCSV, which means a second call parses the
   * descriptor text again rather than reusing the first result.
   */
  private DocumentTemplateDescriptor _documentTemplateDescriptor;

  /**
   * Only Builder.build calls this, and any content left unset in the builder arrives here as null.
   */
  private CSVFormFieldsImporter(Builder builder) {
    _contextObjectFileContents = builder._contextObjectFileContents;
    _fieldGroupFileContents = builder._fieldGroupFileContents;
    _fieldFileContents = builder._fieldFileContents;
    _descriptorFileContents = builder._descriptorFileContents;
  }

  /**
   * The descriptor read from the descriptor contents, with the imported form fields; null until
   * {@link #importFormFieldsFromCSV} has read it.
   */
  public DocumentTemplateDescriptor getDocumentTemplateDescriptor() {
    return _documentTemplateDescriptor;
  }

  /**
   * Reads the descriptor, then replaces its context objects and form field groups with the imported ones.
   *
   * @return the log of the import
   */
  public ResultsBuffer importFormFieldsFromCSV() throws IOException {
    ResultsBuffer results = new ResultsBuffer();
    ConfigParser parser = new DocumentTemplateDescriptorParser();
    // The descriptor is parsed before anything else, because the two import helpers below clear
    // children of this descriptor.
    _documentTemplateDescriptor = (DocumentTemplateDescriptor) parser.parse(new StringReader(_descriptorFileContents), null, "com.elnovio.commons.docmgmt.template", null, null);

    // Context objects are read before groups and fields because the pruning pass below needs their
    // map. Both maps are LinkedHashMaps, so iteration follows the order of the files.
    Map<String, ContextObject> availableObjectsMap = importContextObjects(results);
    Map<String, FormFieldGroup> fieldGroupsMap = importFormFieldGroups(results);

    results.appendLine("Importing FormField information...");
    results.pushLevel();
    // The fields are attached to the group objects built above, so at least one group must exist.
    addFieldsFromCSVLines(new CSVParser(new StringReader(_fieldFileContents)), fieldGroupsMap, results);
    results.popLevel();

    results.appendLine("Pruning unused ContextObjects from the list...");
    // These lists are built from scratch because the descriptor's context objects and form fields
    // were cleared earlier, so only what is added below ends up in it.
    List<ContextObject> usedObjectsList = new ArrayList<ContextObject>();
    List<FormFieldGroup> usedGroupsList = new ArrayList<FormFieldGroup>();
    // Context objects are kept in the order in which a field first uses them, walking groups in
    // map order, not in context object file order. For example, if group G1 has a field
    // "policy.Number" and group G2 has "claim.Id", policy is kept before claim even when claim
    // came first in the file.
    for (FormFieldGroup group : fieldGroupsMap.values()) {
      // Groups with no fields are dropped from the descriptor.
      if (group.getFormFields().size() > 0) {
        usedGroupsList.add(group);
        for (FormField field : group.getFormFields()) {
          // Only the text before the first '.' names the context object: "claim.Insured.Name" keeps "claim".
          String initialObjectName = StringUtils.substringBefore(field.getGosu(), ".");
          // A null Gosu, or one starting with '.', gives an empty name and keeps nothing. A Gosu
          // with no '.' uses its whole text as the name.
          if (!StringUtils.isEmpty(initialObjectName)) {
            // Removing the entry returns the object and also stops a second field on the same
            // object from adding it twice. A name with no matching context object is skipped
            // without any log line.
            ContextObject usedObject = availableObjectsMap.remove(initialObjectName);
            if (usedObject != null) {
              usedObjectsList.add(usedObject);
            }
          }
        }
      }
    }
    results.pushLevel();
    for (ContextObject contextObject : usedObjectsList) {
      results.appendLine("Keeping ContextObject: " + contextObject.getName());
      // Context objects are added to the descriptor before the groups.
      _documentTemplateDescriptor.addChild(contextObject);
    }
    results.popLevel();

    for (FormFieldGroup fieldGroup : usedGroupsList) {
      _documentTemplateDescriptor.addChild(fieldGroup);
    }
    return results;
  }

  /**
   * Each line is name, type and default-value Gosu, with an optional fourth column for the possible-values Gosu.
   * The descriptor's context objects are cleared first.
   */
  private Map<String, ContextObject> importContextObjects(ResultsBuffer results) throws IOException {
    CSVParser ctxObjParser = new CSVParser(new StringReader(_contextObjectFileContents));

    results.appendLine("Importing ContextObject information...");
    results.pushLevel();
    results.appendLine("Clearing existing ContextObjects...");
    // If reading fails with an IOException after this point, the descriptor is left with no
    // context objects, because imported ones are only added back at the end of
    // importFormFieldsFromCSV.
    _documentTemplateDescriptor.clearContextObjects();
    Map<String, ContextObject> availableObjectsMap = new LinkedHashMap<String, ContextObject>();
    while (ctxObjParser.hasMoreLines()) {
      ctxObjParser.nextLine();
      ContextObject ctxObj = new ContextObject();
      ctxObj.setName(ctxObjParser.nextString());
      ctxObj.setType(ctxObjParser.nextString());
      DefaultObjectValue defaultValue = new DefaultObjectValue();
      // The default-value Gosu is stored as the node's text and is not checked here.
      defaultValue.addText(ctxObjParser.nextString());
      ctxObj.addChild(defaultValue);
      results.appendLine("Found ContextObject: " + ctxObj.getName());
      results.pushLevel();
      results.appendLine("DefaultValueExpression: " + ctxObj.getDefaultValue());
      // The possible-values column is read only when the line has a fourth value, and any columns
      // after it are ignored.
      if (ctxObjParser.hasMoreValues()) {
        PossibleObjectValues possibleValues = new PossibleObjectValues();
        possibleValues.addText(ctxObjParser.nextString());
        ctxObj.addChild(possibleValues);
        results.appendLine("PossibleValuesExpression: " + ctxObj.getPossibleObjectValues());
      }
      results.popLevel();
      // A repeated name replaces the earlier object but keeps its position.
      availableObjectsMap.put(ctxObj.getName(), ctxObj);
    }
    results.popLevel();
    return availableObjectsMap;
  }

  /**
   * Each line is a group name, then optionally the null, true and false display values and the number, date and
   * time formats. The descriptor's form fields are cleared first.
   */
  private Map<String, FormFieldGroup> importFormFieldGroups(ResultsBuffer results) throws IOException {
    CSVParser fieldGroupsParser = new CSVParser(new StringReader(_fieldGroupFileContents));

    results.appendLine("Importing FormFieldGroup information...");
    results.pushLevel();
    results.appendLine("Clearing existing FormFieldGroups...");
    // Existing groups and fields are dropped before the CSV is read, so none of the parsed
    // descriptor's own form fields survive the import.
    _documentTemplateDescriptor.clearFormFields();
    Map<String, FormFieldGroup> fieldGroupsMap = new LinkedHashMap<String, FormFieldGroup>();
    while (fieldGroupsParser.hasMoreLines()) {
      fieldGroupsParser.nextLine();
      String fieldGroupName = fieldGroupsParser.nextString();
      results.appendLine("Creating FormFieldGroup: " + fieldGroupName);
      results.pushLevel();
      FormFieldGroup fieldGroup = new FormFieldGroup();
      fieldGroup.setName(fieldGroupName);

      // Slots that are not reached because the line ended stay null, and StringUtils.isEmpty
      // treats null like an empty column. Columns past the sixth are never read.
      String[] values = new String[6];
      for (int i = 0; i < values.length && fieldGroupsParser.hasMoreValues(); i++) {
        values[i] = fieldGroupsParser.nextString();
      }
      // A DisplayValues node is attached only when at least one of the six values is non-empty.
      if (!StringUtils.isEmpty(values[0]) || !StringUtils.isEmpty(values[1]) || !StringUtils.isEmpty(values[2])
          || !StringUtils.isEmpty(values[3]) || !StringUtils.isEmpty(values[4]) || !StringUtils.isEmpty(values[5])) {
        DisplayValues displayValues = new DisplayValues();
        results.appendLine("Found DisplayValues");
        results.pushLevel();
        maybeCreateDisplayValue(displayValues, values[0], new NullDisplayValue(), "NullDisplayValue", results);
        maybeCreateDisplayValue(displayValues, values[1], new TrueDisplayValue(), "TrueDisplayValue", results);
        maybeCreateDisplayValue(displayValues, values[2], new FalseDisplayValue(), "FalseDisplayValue", results);
        maybeCreateDisplayValue(displayValues, values[3], new NumberFormat(), "NumberFormat", results);
        maybeCreateDisplayValue(displayValues, values[4], new DateFormat(), "DateFormat", results);
        maybeCreateDisplayValue(displayValues, values[5], new TimeFormat(), "TimeFormat", results);
        fieldGroup.addChild(displayValues);
        results.popLevel();
      }
      // A repeated group name replaces the earlier group in the earlier group's position, so
      // fields naming it go to the group defined last.
      fieldGroupsMap.put(fieldGroup.getName(), fieldGroup);
      results.popLevel();
    }
    return fieldGroupsMap;
  }

  /**
   * The node is attached and logged only for a non-empty value, so an empty column adds no display
   * modifier; the unused node is simply dropped.
   */
  private void maybeCreateDisplayValue(DisplayValues displayValues, String value, DisplayValueModifierNode node, String name, ResultsBuffer results) {
    if (!StringUtils.isEmpty(value)) {
      node.addText(value);
      displayValues.addChild(node);
      results.appendLine(name + ": " + value);
    }
  }

  /**
   * The field lines: names, values (both read by {@link FormFieldParser}), then optionally the group of each field
   * (the first group when empty or unknown), the prefixes and the suffixes.
   */
  private static void addFieldsFromCSVLines(CSVParser csvParser, Map<String, FormFieldGroup> formFieldGroupsMap, ResultsBuffer results) throws IOException {
    results.appendLine("Reading FormFields...");
    // This check runs before FormFieldParser reads anything. The exception propagates out of
    // importFormFieldsFromCSV with the descriptor already cleared of context objects and form
    // fields.
    if (formFieldGroupsMap.isEmpty()) {
      throw new IllegalStateException(NO_GROUPS_STRING);
    }
    results.pushLevel();

    // FormFieldParser reads the name and value lines from this same parser, so the optional lines
    // below are read after those two.
    Pair<List<FormField>, ResultsBuffer> parsed = new FormFieldParser().parseFields(csvParser);
    List<FormField> fieldList = parsed.getFirst();
    results.appendBuffer(parsed.getSecond());

    // The default group is the first group read from the group text, because the map keeps
    // insertion order.
    FormFieldGroup defaultGroup = formFieldGroupsMap.values().iterator().next();
    // Each of the three optional lines is positional: column i applies to the i-th parsed field.
    if (csvParser.hasMoreLines()) {
      csvParser.nextLine();
      int i = 0;
      // i outlives this loop so that the next loop can send every field past the last group column
      // to the default group. For example, with 5 fields and a group line of 3 values, fields 0 to
      // 2 get their named groups and fields 3 and 4 get the default group.
      for (; i < fieldList.size() && csvParser.hasMoreValues(); i++) {
        FormField field = fieldList.get(i);
        String groupName = csvParser.nextString();
        if (StringUtils.isEmpty(groupName)) {
          results.appendLine("No group name found for field: " + field.getName() + "; adding to the default group.");
          defaultGroup.addChild(field);
          continue;
        }
        FormFieldGroup fieldGroup = formFieldGroupsMap.get(groupName);
        if (fieldGroup == null) {
          results.appendLine("Field " + field.getName() + " referenced non-existent group: " + groupName + "; adding to the default group.");
          defaultGroup.addChild(field);
          continue;
        }
        results.appendLine("Adding field " + field.getName() + " to group " + groupName);
        fieldGroup.addChild(field);
      }
      for (; i < fieldList.size(); i++) {
        results.appendLine("No group name found for field: " + fieldList.get(i).getName() + "; adding to the default group.");
        defaultGroup.addChild(fieldList.get(i));
      }
    }
    else {
      results.appendLine("No field to fieldGroup mapping found, adding all fields to the default group.");
      for (FormField formField : fieldList) {
        defaultGroup.addChild(formField);
      }
    }

    // On the prefix line, an empty or missing column leaves that field's prefix as it was parsed,
    // and columns beyond the field count are not read.
    if (csvParser.hasMoreLines()) {
      csvParser.nextLine();
      for (int i = 0; i < fieldList.size() && csvParser.hasMoreValues(); i++) {
        String prefix = csvParser.nextString();
        if (!StringUtils.isEmpty(prefix)) {
          fieldList.get(i).setPrefix(prefix);
        }
      }
    }

    // The suffix line follows the same rules as the prefix line, and it is read only after both a
    // group line and a prefix line.
    if (csvParser.hasMoreLines()) {
      csvParser.nextLine();
      for (int i = 0; i < fieldList.size() && csvParser.hasMoreValues(); i++) {
        String suffix = csvParser.nextString();
        if (!StringUtils.isEmpty(suffix)) {
          fieldList.get(i).setSuffix(suffix);
        }
      }
    }
    results.popLevel();
  }

  /**
   * Collects the four file contents of an import.
   */
  public static class Builder {
    private String _contextObjectFileContents;
    private String _fieldGroupFileContents;
    private String _fieldFileContents;
    private String _descriptorFileContents;

    public Builder contextObjectFileContents(String contextObjectFileContents) {
      _contextObjectFileContents = contextObjectFileContents;
      return this;
    }

    public Builder fieldGroupFileContents(String fieldGroupFileContents) {
      _fieldGroupFileContents = fieldGroupFileContents;
      return this;
    }

    public Builder fieldFileContents(String fieldFileContents) {
      _fieldFileContents = fieldFileContents;
      return this;
    }

    public Builder descriptorFileContents(String descriptorFileContents) {
      _descriptorFileContents = descriptorFileContents;
      return this;
    }

    /**
     * Each call makes a new importer from the current values, so setter calls made later do not
     * change importers that were already built.
     */
    public CSVFormFieldsImporter build() {
      return new CSVFormFieldsImporter(this);
    }
  }
}
