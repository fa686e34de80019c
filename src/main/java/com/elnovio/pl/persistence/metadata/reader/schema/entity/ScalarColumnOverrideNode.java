/*
 * Declares the "column-override" element, which reuses five attribute names and both child
 * declarations from ScalarColumnNode but marks none required and gives none a default. An override
 * can therefore omit every attribute, and an absent one gets no value from this declaration.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "column-override")
public class ScalarColumnOverrideNode extends FieldOverrideNodeBase {
    public static final XmlAttributeDeclaration<String> TYPE = XmlNodeMetadataBuilder.attribute("type", String.class)
            .withDescription("Data type of the column (and field).  See COLTYPE for possible values. Each coltype maps to a database column type and a Java class field type.")
            .build();

    public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class)
            .build();

    public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
            .build();

    public static final XmlAttributeDeclaration<String> DEFAULT_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("default", String.class)
            .build();

    /**
     * The field name drops the _ATTRIBUTE suffix used in ScalarColumnNode, yet the XML name is the
     * same "supportsLinguisticSearch".
     */
    public static final XmlAttributeDeclaration<Boolean> SUPPORTS_LINGUISTIC_SEARCH =
            XmlNodeMetadataBuilder.attribute("supportsLinguisticSearch", Boolean.class)
                    .build();

    /**
     * Constructed with the same arguments as ScalarColumnNode's PARAMS and LOCALIZATION.
     */
    public static final XmlChildListDeclaration<ColumnParameterNode> PARAMS = new XmlChildListDeclaration<>(ColumnParameterNode.class, 0, -1, null, null);

    public static final XmlChildElementDeclaration<LocalizationNode> LOCALIZATION = new XmlChildElementDeclaration<>(LocalizationNode.class, false, null, null);
}
