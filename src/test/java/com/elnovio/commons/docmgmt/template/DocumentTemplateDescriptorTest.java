/*
 * Checks that a descriptor given a list of context objects hands back the same objects in list
 * order, and derives a collection of their names in that same order, here Claim then Note.
 */
package com.elnovio.commons.docmgmt.template;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Context objects set as a list are kept in order and can be found by name.
 */
public class DocumentTemplateDescriptorTest {
  @Test
  public void setContextObjectsKeepsTheListAndFillsTheNames() {
    ContextObject claim = new ContextObject();
    claim.setName("Claim");
    ContextObject note = new ContextObject();
    note.setName("Note");
    List<ContextObject> objects = new ArrayList<ContextObject>(Arrays.asList(claim, note));

    DocumentTemplateDescriptor descriptor = new DocumentTemplateDescriptor();
    descriptor.setContextObjects(objects);

    assertEquals(Arrays.asList(claim, note), new ArrayList<ContextObject>(descriptor.getContextObjects()));
    // The names are the ones set on each object before the list was handed over. Copying into an
    // ArrayList makes the comparison with a List depend on order.
    assertEquals(Arrays.asList("Claim", "Note"), new ArrayList<String>(descriptor.getContextObjectNames()));
  }
}
