/*
 * Handles typekey fields. The schema declares an element typed by the typelist's relative name,
 * with "_nullable" appended when nulls are allowed. Import reuses plain field handling, and export
 * writes the typekey's code.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import entity.KeyableBean;

import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.xml.XMLWriter;

import java.io.IOException;
import java.util.Collections;

import org.w3c.dom.Node;

class XMLTypeKeyData {
  static void xsdGenerate(Node node, ITypekeyPropInfoInternal tk, boolean nullOk) {
    // Example: a nullable field on a typelist whose relative name is "Foo" is declared with the
    // type "Foo_nullable".
    String typeListName = tk.getTypeList().getRelativeName();

    if (nullOk) {
      typeListName += "_nullable";
    }

    XSDUtil.appendXSDElement(node, tk.getName(), typeListName, tk.requiresUserSuppliedValue());
  }

  // Typekeys are imported the same way as plain entity fields
  static void xmlImport(XMLImport.ImportNode node, ITypekeyPropertyInfo field, ImportManager manager, KeyableBean bean) {
    XMLFieldData.xmlImport(node, field, manager, bean);
  }

  static void xmlExport(XMLWriter xmlWriter, ITypekeyPropertyInfo field, KeyableBean bean) throws IOException {
    // A null typekey writes the element with null content, in the same shape XMLFieldData uses for
    // null values.
    TypeKey tk = (TypeKey) bean.getFieldValue(field);
    String strValue = (tk == null) ? null : tk.getCode();

    xmlWriter.writeElement(field.getName(), Collections.emptyMap(), strValue);
  }
}
