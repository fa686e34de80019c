package com.elnovio.datatype;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.elnovio.datatype package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java
 * representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type
 * definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.elnovio
     * .datatype
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ParameterDef }
     * 
     */
    public ParameterDef createParameterDef() {
        // Returns a new instance with every field unset. Its type and valueType attributes must be
        // set before it meets the schema.
        return new ParameterDef();
    }

    /**
     * Create an instance of {@link DataTypeDef }
     * 
     */
    public DataTypeDef createDataTypeDef() {
        // Returns a new instance with no attributes set. Its ParameterDef list is created on the
        // first getParameterDeves call.
        return new DataTypeDef();
    }

}
