/*
 * Builds an importer from CSV and descriptor text held in memory, runs the import, and reads back
 * each form field group's name and field count.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import static org.junit.Assert.assertEquals;

import com.elnovio.commons.docmgmt.template.FormFieldGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Imported form fields are placed in the groups named on the mapping line.
 */
public class CSVFormFieldsImporterTest {

  @Test
  public void fieldsBeyondAShortGroupLineGoToTheDefaultGroup() throws Exception {
    // The field file gives three field names, their three mapping paths, and a group line that
    // names only Other. So A goes to Other, while B and C, which lie beyond the end of that line,
    // go to the default group, Main here.
    CSVFormFieldsImporter importer = new CSVFormFieldsImporter.Builder()
        .contextObjectFileContents("")
        .fieldGroupFileContents("Main\nOther\n")
        .fieldFileContents("A,B,C\nclaim.A,claim.B,claim.C\nOther\n")
        .descriptorFileContents("<?xml version=\"1.0\"?>\n<DocumentTemplateDescriptor id=\"t\"/>")
        .build();
    importer.importFormFieldsFromCSV();

    List<String> groups = new ArrayList<>();
    for (Object group : importer.getDocumentTemplateDescriptor().getFormFieldGroups()) {
      groups.add(((FormFieldGroup) group).getName() + "=" + ((FormFieldGroup) group).getFormFields().size());
    }
    // The result is Main holding B and C and Other holding A.
    assertEquals("[Main=2, Other=1]", groups.toString());
  }
}
