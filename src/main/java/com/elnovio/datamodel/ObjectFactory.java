package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.elnovio.datamodel package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java
 * representation for XML content. The Java representation of XML content can
 * consist of schema derived interfaces and classes representing the binding of
 * schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived
     * classes for package: com.elnovio.datamodel
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LinkAssociation }
     * 
     */
    public LinkAssociation createLinkAssociation() {
        // Each factory method returns a new instance on every call, and nothing is cached or
        // shared between callers. The @XmlRegistry annotation lets JAXB find these methods when a
        // context is built from this package's name. A type reachable only through this factory
        // must keep its method here to stay bound.
        return new LinkAssociation();
    }

    /**
     * Create an instance of {@link ConstantMap }
     * 
     */
    public ConstantMap createConstantMap() {
        return new ConstantMap();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link SubtypeMap }
     * 
     */
    public SubtypeMap createSubtypeMap() {
        return new SubtypeMap();
    }

    /**
     * Create an instance of {@link TypelistMap }
     * 
     */
    public TypelistMap createTypelistMap() {
        return new TypelistMap();
    }

    /**
     * Create an instance of {@link Typecode }
     * 
     */
    public Typecode createTypecode() {
        return new Typecode();
    }

    /**
     * Create an instance of {@link Fulldescription }
     * 
     */
    public Fulldescription createFulldescription() {
        // Fulldescription objects are what the fulldescription elements of Onetoone, SearchColumn
        // and SearchTypekey unmarshal into. They share one list with Tag objects, so code reading
        // those lists must check each entry's type.
        return new Fulldescription();
    }

    /**
     * Create an instance of {@link Datetimeordering }
     * 
     */
    public Datetimeordering createDatetimeordering() {
        return new Datetimeordering();
    }

    /**
     * Create an instance of {@link Keyfilters }
     * 
     */
    public Keyfilters createKeyfilters() {
        return new Keyfilters();
    }

    /**
     * Create an instance of {@link Keyfilter }
     * 
     */
    public Keyfilter createKeyfilter() {
        return new Keyfilter();
    }

    /**
     * Create an instance of {@link Tag }
     * 
     */
    public Tag createTag() {
        // Tag objects land in the same mixed lists as Fulldescription objects, in document order.
        return new Tag();
    }

    /**
     * Create an instance of {@link Entity }
     * 
     */
    public Entity createEntity() {
        return new Entity();
    }

    /**
     * Create an instance of {@link Array }
     * 
     */
    public Array createArray() {
        return new Array();
    }

    /**
     * Create an instance of {@link Checkconstraint }
     * 
     */
    public Checkconstraint createCheckconstraint() {
        return new Checkconstraint();
    }

    /**
     * Create an instance of {@link Column }
     * 
     */
    public Column createColumn() {
        return new Column();
    }

    /**
     * Create an instance of {@link Customconsistencycheck }
     * 
     */
    public Customconsistencycheck createCustomconsistencycheck() {
        return new Customconsistencycheck();
    }

    /**
     * Create an instance of {@link Dbcheckbuilder }
     * 
     */
    public Dbcheckbuilder createDbcheckbuilder() {
        return new Dbcheckbuilder();
    }

    /**
     * Create an instance of {@link EdgeForeignKey }
     * 
     */
    public EdgeForeignKey createEdgeForeignKey() {
        return new EdgeForeignKey();
    }

    /**
     * Create an instance of {@link Events }
     * 
     */
    public Events createEvents() {
        return new Events();
    }

    /**
     * Create an instance of {@link Event }
     * 
     */
    public Event createEvent() {
        return new Event();
    }

    /**
     * Create an instance of {@link Foreignkey }
     * 
     */
    public Foreignkey createForeignkey() {
        return new Foreignkey();
    }

    /**
     * Create an instance of {@link ImplementsEntity }
     * 
     */
    public ImplementsEntity createImplementsEntity() {
        return new ImplementsEntity();
    }

    /**
     * Create an instance of {@link ImplementsInterface }
     * 
     */
    public ImplementsInterface createImplementsInterface() {
        return new ImplementsInterface();
    }

    /**
     * Create an instance of {@link Index }
     * 
     */
    public Index createIndex() {
        return new Index();
    }

    /**
     * Create an instance of {@link Forceindex }
     * 
     */
    public Forceindex createForceindex() {
        return new Forceindex();
    }

    /**
     * Create an instance of {@link Indexcol }
     * 
     */
    public Indexcol createIndexcol() {
        return new Indexcol();
    }

    /**
     * Create an instance of {@link Jointableconsistencycheck }
     * 
     */
    public Jointableconsistencycheck createJointableconsistencycheck() {
        return new Jointableconsistencycheck();
    }

    /**
     * Create an instance of {@link Matchingcolumn }
     * 
     */
    public Matchingcolumn createMatchingcolumn() {
        return new Matchingcolumn();
    }

    /**
     * Create an instance of {@link Monetaryamount }
     * 
     */
    public Monetaryamount createMonetaryamount() {
        return new Monetaryamount();
    }

    /**
     * Create an instance of {@link Onetoone }
     * 
     */
    public Onetoone createOnetoone() {
        // The new Onetoone has name and fkentity null even though the schema requires them. nullok
        // is false because it is a primitive. Set all three before marshalling if the output must
        // satisfy the schema.
        return new Onetoone();
    }

    /**
     * Create an instance of {@link RemoveIndex }
     * 
     */
    public RemoveIndex createRemoveIndex() {
        return new RemoveIndex();
    }

    /**
     * Create an instance of {@link SearchColumn }
     * 
     */
    public SearchColumn createSearchColumn() {
        // The new SearchColumn has its required name, sourceForeignKey and sourceColumn set to
        // null. JAXB leaves a null attribute out of the output, so an unset required value yields
        // XML without that attribute.
        return new SearchColumn();
    }

    /**
     * Create an instance of {@link SearchTypekey }
     * 
     */
    public SearchTypekey createSearchTypekey() {
        // The new SearchTypekey starts with name, sourceForeignKey and sourceTypekey null. Any of
        // them left unset is simply absent from marshalled XML.
        return new SearchTypekey();
    }

    /**
     * Create an instance of {@link TableAugmenter }
     * 
     */
    public TableAugmenter createTableAugmenter() {
        return new TableAugmenter();
    }

    /**
     * Create an instance of {@link Typekey }
     * 
     */
    public Typekey createTypekey() {
        return new Typekey();
    }

    /**
     * Create an instance of {@link Validatetypekeyinset }
     * 
     */
    public Validatetypekeyinset createValidatetypekeyinset() {
        return new Validatetypekeyinset();
    }

    /**
     * Create an instance of {@link Typecodes }
     * 
     */
    public Typecodes createTypecodes() {
        return new Typecodes();
    }

    /**
     * Create an instance of {@link Validatetypekeynotinset }
     * 
     */
    public Validatetypekeynotinset createValidatetypekeynotinset() {
        return new Validatetypekeynotinset();
    }

    /**
     * Create an instance of {@link Internalfield }
     * 
     */
    public Internalfield createInternalfield() {
        return new Internalfield();
    }

    /**
     * Create an instance of {@link InternalExtension }
     * 
     */
    public InternalExtension createInternalExtension() {
        return new InternalExtension();
    }

    /**
     * Create an instance of {@link ArrayOverride }
     * 
     */
    public ArrayOverride createArrayOverride() {
        return new ArrayOverride();
    }

    /**
     * Create an instance of {@link ColumnOverride }
     * 
     */
    public ColumnOverride createColumnOverride() {
        return new ColumnOverride();
    }

    /**
     * Create an instance of {@link ColumnParam }
     * 
     */
    public ColumnParam createColumnParam() {
        return new ColumnParam();
    }

    /**
     * Create an instance of {@link Localization }
     * 
     */
    public Localization createLocalization() {
        return new Localization();
    }

    /**
     * Create an instance of {@link Description }
     * 
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create an instance of {@link EdgeForeignKeyOverride }
     * 
     */
    public EdgeForeignKeyOverride createEdgeForeignKeyOverride() {
        return new EdgeForeignKeyOverride();
    }

    /**
     * Create an instance of {@link ForeignkeyOverride }
     * 
     */
    public ForeignkeyOverride createForeignkeyOverride() {
        return new ForeignkeyOverride();
    }

    /**
     * Create an instance of {@link OnetooneOverride }
     * 
     */
    public OnetooneOverride createOnetooneOverride() {
        return new OnetooneOverride();
    }

    /**
     * Create an instance of {@link TypekeyOverride }
     * 
     */
    public TypekeyOverride createTypekeyOverride() {
        return new TypekeyOverride();
    }

    /**
     * Create an instance of {@link Computedcolumn }
     * 
     */
    public Computedcolumn createComputedcolumn() {
        return new Computedcolumn();
    }

    /**
     * Create an instance of {@link Computedtypekey }
     * 
     */
    public Computedtypekey createComputedtypekey() {
        return new Computedtypekey();
    }

    /**
     * Create an instance of {@link DeleteEntity }
     * 
     */
    public DeleteEntity createDeleteEntity() {
        return new DeleteEntity();
    }

    /**
     * Create an instance of {@link ArrayAssociation }
     * 
     */
    public ArrayAssociation createArrayAssociation() {
        return new ArrayAssociation();
    }

    /**
     * Create an instance of {@link ViewEntity }
     * 
     */
    public ViewEntity createViewEntity() {
        return new ViewEntity();
    }

    /**
     * Create an instance of {@link ViewEntityColumn }
     * 
     */
    public ViewEntityColumn createViewEntityColumn() {
        return new ViewEntityColumn();
    }

    /**
     * Create an instance of {@link ViewEntityLink }
     * 
     */
    public ViewEntityLink createViewEntityLink() {
        return new ViewEntityLink();
    }

    /**
     * Create an instance of {@link ViewEntityName }
     * 
     */
    public ViewEntityName createViewEntityName() {
        return new ViewEntityName();
    }

    /**
     * Create an instance of {@link ViewEntityTypekey }
     * 
     */
    public ViewEntityTypekey createViewEntityTypekey() {
        return new ViewEntityTypekey();
    }

    /**
     * Create an instance of {@link Subtype }
     * 
     */
    public Subtype createSubtype() {
        return new Subtype();
    }

    /**
     * Create an instance of {@link ViewEntityExtension }
     * 
     */
    public ViewEntityExtension createViewEntityExtension() {
        return new ViewEntityExtension();
    }

    /**
     * Create an instance of {@link Param }
     * 
     */
    public Param createParam() {
        return new Param();
    }

    /**
     * Create an instance of {@link NonPersistentEntity }
     * 
     */
    public NonPersistentEntity createNonPersistentEntity() {
        return new NonPersistentEntity();
    }

    /**
     * Create an instance of {@link Delegate }
     * 
     */
    public Delegate createDelegate() {
        return new Delegate();
    }

    /**
     * Returns a new Internalonlyfields on each call. Like the other methods here, its presence
     * lets JAXB bind that class when the context is built from this package.
     */
    public Internalonlyfields createInternalonlyfields() {
      return new Internalonlyfields();
    }

    /**
     * Create an instance of {@link Extension }
     * 
     */
    public Extension createExtension() {
        return new Extension();
    }

}
