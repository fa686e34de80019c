/*
 * Maps a batch-process element, identified by its required typeCode attribute, with its own nested
 * param children. The root config's batch-process child list is built from this class.
 */
package com.elnovio.pl.system.batchprocessing.config;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class BatchProcessXmlNode extends EnvSpecificNodeBase {

    public static final QName ELEMENT_NAME = new QName(BatchProcessConfigFile.BATCH_PROCESS_NAMESPACE, "batch-process");
    public static final XMLAttributeDeclaration<String> TYPE_CODE = XMLNodeMetadataBuilder.attribute("typeCode", String.class).required().build();
    /**
     * Holds only the param elements nested inside this batch-process element, separate from the
     * param list on the root element.
     */
    public static final XMLChildListDeclaration<BatchParamNode> PARAMS = XMLNodeMetadataBuilder.childList("param", BatchParamNode.class).build();

    public String getTypeCode() {
        return getAttributeValue(TYPE_CODE);
    }

    public List<BatchParamNode> getParams() {
        return getChildList(PARAMS);
    }

    /**
     * Overriding this to return true, so that every attribute of this node is included.
     */
    @Override
    protected boolean includeAttribute(String name) {
        return true;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }
}
