/*
 * Represents a node in an XML tree. Its attributes and children are reached through declared field
 * objects: attribute declarations, child element declarations and child list declarations.
 * getOrderedFields controls the order of siblings, and the insertion methods use it to pick a slot
 * before going through the add and remove overrides, which notify the registered structure
 * listeners. validateSchema checks this node and then recurses into its legal children, collecting
 * errors in one shared SchemaValidationResults. Subclasses get their type metadata from
 * XMLNodeIntrinsicTypeFactory, while a plain PLXMLNode has no XML type, so code that needs one
 * either skips that step or throws.
 */
package gw.xml.parser2;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.util.SpaceEfficientHashMap;
import gw.xml.AbstractXMLNode;
import gw.xml.IXMLNode;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLNodeVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.ObjectUtils;

public class PLXMLNode extends AbstractXMLNode<PLXMLNode> implements IGosuObject
{

  /**
   * Created on the first addNodeStructureListener call. It stays null until then, which the fire
   * and remove methods check for.
   */
  private List<XMLNodeStructureListener<PLXMLNode>> _listeners;

  /**
   * A generic default constructor.  Well-behaved sub-types should implement this method with
   * just a call to super()
   */
  public PLXMLNode()
  {
  }

  public PLXMLNode( String elementName )
  {
    super( elementName );
  }

  public PLXMLNode( QName qname )
  {
    super( qname );
  }
  
  public final String getAttributeValue( XMLAttributeDeclaration attribute )
  {
    return getAttributeValue( attribute.getAttributeName() );
  }

  public final <T extends IXMLNode> List<T> getChildList( XMLChildListDeclaration<T> childList )
  {
    return getChildList( childList.getElementClass() );
  }

  /**
   * Passes true, so commented-out children are returned as well.
   */
  public final List getChildList( List<XMLFieldDeclaration> childTypes )
  {
    return getChildList( childTypes, true );
  }

  /**
   * Walks the children in document order and keeps each one whose class matches the element class
   * of a child-list or child-element declaration; other declaration kinds match nothing. A child
   * matching several declarations is added once for each match.
   */
  public final List getChildList( List<XMLFieldDeclaration> childTypes, boolean includeCommentedChildren )
  {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for (PLXMLNode node : getChildren())
    {
      if (!includeCommentedChildren && node.isCommented()) {
        continue;
      }
      
      for ( XMLFieldDeclaration childType : childTypes ) {
        if ( ( childType instanceof XMLChildListDeclaration ) &&
             ( ((XMLChildListDeclaration) childType).getElementClass().isInstance( node ) ) ) {
          children.add( node );
        }
        else if ( ( childType instanceof XMLChildElementDeclaration ) &&
                  ( ((XMLChildElementDeclaration) childType).getElementClass().isInstance( node ) ) ) {
          children.add( node );
        }
      }
    }
    return children;
  }

  public final <T extends IXMLNode> T getChildElement( XMLChildElementDeclaration<T> field )
  {
    return (T) getChildElement( field.getElementClass() );
  }

  public final <T extends PLXMLNode> T getOrCreateChildElement( XMLChildElementDeclaration<T> field )
  {
    return getOrCreateChildElement( field.getElementClass() );
  }

  /**
   * Keeps document order, not the order of fields. A field that is neither a child list nor a
   * child element raises IllegalArgumentException, but only once there is at least one child to
   * test it against.
   */
  public List<PLXMLNode> getOrderedChildren( List<XMLFieldDeclaration> fields )
  {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for ( PLXMLNode child : getChildren() )
    {
      for ( XMLFieldDeclaration field : fields )
      {
        if ( field instanceof XMLChildListDeclaration )
        {
          if (((XMLChildListDeclaration) field).getElementClass().isInstance( child ) ) {
            children.add( child );
          }
        }
        else
        if ( field instanceof XMLChildElementDeclaration )
        {
          if (((XMLChildElementDeclaration) field).getElementClass().isInstance( child ) ) {
            children.add( child );
          }
        }
        else
        {
          throw new IllegalArgumentException( "Non-child field passed to getOrderedChildren." );
        }
      }
    }
    return children;
  }

  public final void setAttributeValue(XMLAttributeDeclaration attribute, String value)
  {
    setAttributeValue( attribute.getAttributeName(), value );
  }

  /**
   * Each child is removed through removeChildElement, so every listener receives a childRemoved
   * for each one.
   */
  public final <T extends PLXMLNode> void clearChildList(XMLChildListDeclaration<T> field)
  {
    List<T> childList = getChildList( field );
    if ( childList != null )
    {
      for ( T t : childList )
      {
        removeChildElement( t );
      }
    }
  }
  
  /**
   * The position comes from the ordering for field rather than the end of the list. Going through
   * addChildElementBefore also fires childAdded.
   */
  public final void addChildElement( XMLChildListDeclaration field, PLXMLNode node ) {
    addChildElementBefore( node, getNodeToInsertBefore( field ) );
  }
  
  /**
   * Finds the child a node of field should precede. It walks the ordering entries while a cursor
   * moves over the children: each entry advances the cursor past the consecutive children whose
   * field it matches. Once field's entry has been seen, the next entry not matching field returns
   * the cursor child. Example: ordering [A, B, C], children [a1, c1], inserting a B. Entry A moves
   * the cursor from a1 to c1. Entry B sets foundSlot. Entry C does not match B, so c1 is returned
   * and B goes before c1.
   */
  private PLXMLNode getNodeToInsertBefore( XMLFieldDeclaration field) {
    PLXMLNode before = null;
    List<PLXMLNode> children = getChildren();
    // With no children or no ordering there is nothing to place before, so null is returned.
    if ( !children.isEmpty() && !getOrderedFields().isEmpty() ) {
      before = children.get( 0 );
      int childrenIndex = 0;
      boolean foundSlot = false;
      
    outerFor:
      for( XMLFieldOrderingElement child : getOrderedFields() ) {
        if ( foundSlot && !child.matches( field ) ) {
          return before;
        }
        
        if ( child.matches( field ) ) {
          foundSlot = true;
        }
        
        while ( childrenIndex < children.size() && child.matches( getField( before ) ) ) {
          childrenIndex++;
          if ( childrenIndex < children.size() ) { 
            before = children.get( childrenIndex );
          } 
        }
        
        // The cursor has passed every child, so null means the node belongs after all of them.
        if ( childrenIndex == children.size() ) { 
          before = null;
          break outerFor;
        }
      }
    }
    
    return before;
  }

  public final <T extends IXMLNode> void setChildElement(XMLChildElementDeclaration<T> field, T node)
  {
    // The slot is computed from the children as they are before any change.
    setChildElement(field, node, getNodeToInsertBefore(field));
  }

  /**
   * Reads the old child for field before inserting, since afterwards both the old and the new
   * child would be present. It then inserts the new node, with a null insertBefore meaning append,
   * and removes the old one. Listeners get childAdded, then childRemoved. A null node only removes
   * the existing child.
   */
  public final void setChildElement(XMLChildElementDeclaration field, IXMLNode node, PLXMLNode insertBefore )
  {
    IXMLNode existing = getChildElement( field );
    if (node != null) {
      if ( insertBefore == null ) {
        getChildren().add((PLXMLNode)node);
      } else {
        // If insertBefore is not a child, indexOf gives -1 and add throws
        // IndexOutOfBoundsException.
        getChildren().add( getChildren().indexOf( insertBefore ), ((PLXMLNode)node) );
      }
      ((PLXMLNode)node).setParent(this);
      fireChildAdded( ((PLXMLNode)node) );
    }
    if (existing != null) {
      getChildren().remove((PLXMLNode)existing);
      ((PLXMLNode)existing).setParent(null);
      fireChildRemoved( ((PLXMLNode)existing) );
    }
  }
  
  /**
   * Returns the existing child of this class, or builds one with the no-arg constructor, wrapping
   * reflective failures in RuntimeException. When this type declares fields, the new child is
   * placed through its matching declaration: a child element goes through setChildElement, a list
   * member is inserted in order. With no declared fields it is simply appended.
   */
  public <T extends PLXMLNode> T getOrCreateChildElement( Class<T> elementClass )
  {
    T childElement = (T) getChildElement( elementClass );
    if ( childElement == null )
    {
      try
      {
        childElement = elementClass.newInstance();
      }
      catch ( Exception e )
      {
        throw new RuntimeException( e );
      }

      // This code puts the child element in the correct spot
      IXmlNodeType intrinsicType = XMLNodeIntrinsicTypeFactory.getType( elementClass );
      if ( !getTypeInfo().getFields().isEmpty() ) {
        XMLFieldDeclaration field = getTypeInfo().getFieldForNodeType(intrinsicType);
        // The class must map to one of this type's declared fields.
        if ( field == null ) {
          throw new IllegalArgumentException(intrinsicType.getTypeInfo().getDisplayName()+" is not a valid child for "+getElementName());
        }
        if ( field instanceof XMLChildElementDeclaration) {
          setChildElement((XMLChildElementDeclaration)field, childElement);
        } else if ( field instanceof XMLChildListDeclaration) {
          addChildElement((XMLChildListDeclaration)field, childElement);
        }
      } else {
        addChild( childElement );
      }
    }
    return childElement;
  }

  /**
   * Replaces the whole attribute map with a new map of the type's defaults, so attributes set
   * earlier are dropped. It needs a subclass with a factory-provided type.
   */
  public void setDefaults() {
    IXmlNodeType nodeIntrinsicType = (IXmlNodeType) XMLNodeIntrinsicTypeFactory.getType( getClass() );
    setAttributes( new SpaceEfficientHashMap(((XMLNodeInstanceTypeInfo)nodeIntrinsicType.getTypeInfo()).getAttributeDefaults()) );
  }

  /**
   * A plain PLXMLNode resolves its type by class through TypeSystem. Subclasses use the factory
   * type, which getXMLType then casts to IXmlNodeType.
   */
  public IType getIntrinsicType() {
    if ( getClass() == PLXMLNode.class )
      return TypeSystem.get( PLXMLNode.class );
    else
      return XMLNodeIntrinsicTypeFactory.getType( getClass() );
  }

  public IXmlNodeType getXMLType() {
    if ( getClass() == PLXMLNode.class )
      throw new IllegalStateException("Cannot get the XML type for a generic PLXMLNode");
    return (IXmlNodeType) getIntrinsicType();
  }

  public XMLNodeInstanceTypeInfo getTypeInfo()
  {
    return (XMLNodeInstanceTypeInfo) getXMLType().getTypeInfo();
  }

  public final SchemaValidationResults validateSchema()
  {
    SchemaValidationResults results = new SchemaValidationResults();
    validateSchema(results);
    return results;
  }

  /**
   * Checks this node, then its children, which call back into this method. One results object can
   * gather errors from several trees.
   */
  public final void validateSchema(SchemaValidationResults results)
  {
    validateThis(results);
    validateChildren(results);
  }

  /**
   * onValidateSchema runs for every node. The field, attribute and text checks run only for
   * subclasses, since a plain PLXMLNode has no declared fields.
   */
  private void validateThis(SchemaValidationResults results)
  {
    onValidateSchema( results );
    if( !getClass().equals(PLXMLNode.class) ) {
      IXmlNodeType nodeIntrinsicType = (IXmlNodeType) XMLNodeIntrinsicTypeFactory.getType( getClass() );
      List<XMLFieldDeclaration> fields = ((XMLNodeInstanceTypeInfo)nodeIntrinsicType.getTypeInfo()).getFields();
      for (XMLFieldDeclaration declaration : fields) {
        declaration.validateSchema( results, this );
      }
      validateNoExtraneousAttributes( results, nodeIntrinsicType );
      validateNoExtraneousValue( results, fields );
    }
  }

  private void validateNoExtraneousAttributes( SchemaValidationResults results, IXmlNodeType type )
  {
    for ( String attribute : getAttributes().keySet() )
    {
      if(!((XMLNodeInstanceTypeInfo)type.getTypeInfo()).getAttributeMap().containsKey(attribute)) {
        if(!isHeaderAttribute(attribute))
          results.addError( new SchemaValidationError(this, "Does not define any attribute named '" + attribute + "'") );
      }
    }
  }

  /**
   * The schema-location attribute is allowed only on a node without a parent. The xmlns and
   * xmlns:xsi declarations are allowed at any depth.
   */
  private boolean isHeaderAttribute(String attribute) {
    return (getParent() == null && "xsi:noNamespaceSchemaLocation".equals(attribute)) ||
           ("xmlns:xsi".equals(attribute)) ||
           ("xmlns".equals(attribute));
  }

  /**
   * Null text always passes. Any non-null text, even an empty string, needs a node-value
   * declaration among the fields.
   */
  private void validateNoExtraneousValue( SchemaValidationResults results, List<XMLFieldDeclaration> fields )
  {
    if ( getText() == null )
    {
      return;
    }

    // Check if there is anything in fields that will accept a text value
    for ( XMLFieldDeclaration field : fields )
    {
      if ( field instanceof XMLNodeValueDeclaration )
      {
        return;
      }
    }
    results.addError( new SchemaValidationError( this, "Cannot have any text content" ) );
  }

  /**
   * Illegal children are reported unless commented, and they are not descended into. Once one
   * ordering violation is found, correctlyOrdered stays false and later positions are not checked,
   * even when that child was commented and nothing was reported. Every legal child is still
   * validated recursively.
   */
  private void validateChildren( SchemaValidationResults results )
  {
    boolean correctlyOrdered = true;
    for(int i=0; i<getChildren().size(); i++) {
      PLXMLNode child = getChildren().get( i );
      PLXMLNode previous = i == 0 ? null : getChildren().get( i - 1 );
      PLXMLNode next = i == getChildren().size() - 1 ? null : getChildren().get( i + 1 );

      if ( !isLegalChild( child ) ) {
        if ( !child.isCommented() ) {
          results.addError( new SchemaValidationError( this, "Cannot have children of type " + child.getElementName() + " (" + child.getClass() + ")" ) );
        }
      } else {
        if ( correctlyOrdered && !isLegalPosition( child, previous, next ) ) {
          correctlyOrdered = false;
          if ( !child.isCommented() ) {
            results.addError( new SchemaValidationError( this, "Illegal ordering found for element " + child.getElementName() ) );
          }
        }
        child.validateSchema( results );
      }
    }
  }

  private boolean isLegalChild( PLXMLNode child )
  {
    for ( Class childClass : getTypeInfo().getLegalChildren() )
    {
      if ( childClass.isAssignableFrom( child.getClass() ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A missing neighbour, or one that is a plain PLXMLNode, is passed to canInsertNode as a null
   * field.
   */
  private boolean isLegalPosition( PLXMLNode node, PLXMLNode previous, PLXMLNode next )
  {
    XMLFieldDeclaration field = (XMLFieldDeclaration) getTypeInfo().getFieldForNodeType( node.getXMLType() );
    XMLFieldDeclaration previousField = previous == null || previous.getClass() == PLXMLNode.class ? null : (XMLFieldDeclaration) getTypeInfo().getFieldForNodeType( previous.getXMLType() );
    XMLFieldDeclaration nextField = next == null || next.getClass() == PLXMLNode.class ? null : (XMLFieldDeclaration) getTypeInfo().getFieldForNodeType( next.getXMLType() );
    return canInsertNode( field, previousField, nextField );
  }

  /**
   * Scans the ordering once. An entry matching before that comes after toInsert's entry means the
   * previous sibling belongs later, so the result is false. An entry matching after that comes
   * before it means the next sibling belongs earlier, so the result is also false. Example:
   * ordering [A, B, C], toInsert B, before A, after C gives true; with before C, entry C is
   * reached after B was found, so it gives false.
   */
  public final boolean canInsertNode( XMLFieldDeclaration toInsert, XMLFieldDeclaration before, XMLFieldDeclaration after )
  {
    List<XMLFieldOrderingElement> ordering = getOrderedFields();
    boolean foundElement = false;
    for ( XMLFieldOrderingElement orderingElement : ordering )
    {
      if ( orderingElement.matches( toInsert ) )
      {
        foundElement = true;
        continue; // keep scanning instead of breaking so that duplicate elements work too
      }
      if ( orderingElement.matches( before ) && foundElement )
      {
        return false;
      }
      if ( orderingElement.matches( after ) && !foundElement )
      {
        return false;
      }
    }
    // An empty ordering allows any position. A non-empty one that lacks toInsert allows none.
    return foundElement || ordering.isEmpty();
  }

  /**
   * Runs before the declared-field checks, and also for plain PLXMLNode instances.
   */
  protected void onValidateSchema( SchemaValidationResults results )
  {

  }

  /**
   * An empty list means no ordering constraints. getNodeToInsertBefore then appends, and
   * canInsertNode accepts any position.
   */
  public List<XMLFieldOrderingElement> getOrderedFields()
  {
    return Collections.emptyList();
  }

  /**
   * Throws IllegalStateException for a plain PLXMLNode child, because getXMLType does.
   */
  public XMLFieldDeclaration getField( PLXMLNode child ) {
    return (XMLFieldDeclaration) getTypeInfo().getFieldForNodeType( child.getXMLType() );
  }
  
  /**
   * For subclasses, an attribute equal to its type default is left out, and ObjectUtils.equals
   * treats two nulls as equal. A plain PLXMLNode includes every attribute.
   */
  protected boolean includeAttribute( String name )
  {
    if ( getClass() != PLXMLNode.class )
    {
      String defaultValue = (String) getTypeInfo().getAttributeDefaults().get( name );
      return !ObjectUtils.equals( getAttributeValue( name ), defaultValue );
    }
    else
    {
      return true;
    }
  }

  public static IXmlNodeType createIntrinsicType( Class<? extends PLXMLNode> nodeClass )
  {
    return new XMLNodeTypeFromJava( nodeClass );
  }
  
  /**
   * Returns the classes of the first ordering entry in the parent that matches this node's field.
   * The list is empty for a root or when no entry matches.
   */
  public List<Class> getValidReplacements()
  {
    List<Class> repl = new ArrayList<Class>();
    PLXMLNode parent = (PLXMLNode) getParent();
    if(parent != null) {
      List<XMLFieldOrderingElement> orderedFields = parent.getOrderedFields();
      XMLFieldDeclaration fieldForThis = parent.getTypeInfo().getFieldForNodeType(getXMLType());
      int indexOfThis = -1;
      for(int i=0; i<orderedFields.size(); i++) {
        XMLFieldOrderingElement fieldOrderingElement = orderedFields.get(i);
        if(fieldOrderingElement.matches(fieldForThis)) {
          indexOfThis = i;
          break;
        }
      }
      if(indexOfThis != -1) {
        repl.addAll(orderedFields.get(indexOfThis).getClasses());
      }
      return repl;
    } else {
      return repl;
    }
  }

  /**
   * Creates a targetClass node and copies only the attributes the target type declares. Children
   * are kept only when their exact class, not a subtype, is a legal child of the target, and the
   * same child objects are handed to copy.addChild rather than copies.
   */
  public PLXMLNode transform(Class<? extends PLXMLNode> targetClass) {
    PLXMLNode copy;
    try {
      copy = targetClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    Set<String> validTargetAttributes = ((XMLNodeInstanceTypeInfo)copy.getTypeInfo()).getAttributeMap().keySet();
    for (Map.Entry<String, String> attribute : getAttributes().entrySet()) {
      if(validTargetAttributes.contains(attribute.getKey())) {
        copy.setAttributeValue(attribute.getKey(), attribute.getValue());
      }
    }
    List<Class<? extends IXMLNode>> legalChildren = copy.getTypeInfo().getLegalChildren();
    for (PLXMLNode child : getChildren()) {
      if(legalChildren.contains(child.getClass())) {
        copy.addChild(child);
      }
    }

    return copy;
  }

  /**
   * Builds one step per level from this node upward. A step is the id attribute, or "_noid_" plus
   * the element name, "||" and the index in the parent. The walk stops at the node whose parent is
   * the tree root. For R > P > Q > this, the path is [Q, this], resolved from root's children, so
   * root stands in for P.
   */
  public PLXMLNode findUnderNewRoot(PLXMLNode root) {
    List<String> pathToRoot = new ArrayList<String>();
    AbstractXMLNode node = this;
    while(node.getParent() != null && node.getParent().getParent() != null) {
      String id = node.getAttributeValue("id");
      if(id == null) {
        id = "_noid_" + node.getElementName() + "||" + node.getParent().getIndexOfChild(node);
      }
      pathToRoot.add(id);
      node = node.getParent();
    }
    Collections.reverse(pathToRoot);
    return root.findNodeByPath(pathToRoot, 0);
  }

  /**
   * A child matches a step either by its encoded name and index or by its id attribute. If a
   * matching child's subtree cannot finish the path, later children are tried. The result is null
   * when none succeeds.
   */
  private PLXMLNode findNodeByPath(List<String> path, int i) {
    if(i == path.size())
      return this;

    String pathElt = path.get(i);
    for (PLXMLNode child : getChildren()) {
      if((pathElt.startsWith("_noid_")
            && pathElt.substring("_noid_".length(), pathElt.indexOf("||")).equals(child.getElementName())
            && Integer.parseInt(pathElt.substring(pathElt.indexOf("||") + 2)) == getIndexOfChild(child))
          || pathElt.equals(child.getAttributeValue("id"))) {
        PLXMLNode node = child.findNodeByPath(path, i + 1);
        if(node != null) {
          return node;
        }
      }
    }

    return null;
  }

  @Deprecated
  public void eachForUpgrade( XMLNodeVisitor<PLXMLNode> visitor )
  {
    super.visitAllForUpgrade( visitor );
  }

  /**
   * Visits direct children only, not deeper descendants.
   */
  public void eachChild( XMLNodeVisitor<PLXMLNode> visitor )
  {
    for ( PLXMLNode child : getChildren() )
    {
      visitor.visit( child );
    }
  }

  public <T extends PLXMLNode> void eachChild( Class<T> type, XMLNodeVisitor<T> visitor )
  {
    for ( PLXMLNode child : getChildren() ) {
      if ( type.isInstance( child ) ) {
        visitor.visit( (T) child );
      }
    }
  }

  /**
   * This and the three add overrides below make the change in AbstractXMLNode first and notify
   * listeners afterwards, so listeners see the tree already updated.
   */
  public final void removeChildElement( PLXMLNode node )
  {
    super.removeChildElement( node );
    fireChildRemoved( node );
  }

  public final void addChildElementBefore( PLXMLNode node, PLXMLNode insertBefore )
  {
    super.addChildElementBefore( node, insertBefore );
    fireChildAdded( node );
  }

  public final void addChild( PLXMLNode child )
  {
    super.addChild( child );
    fireChildAdded( child );
  }
  
  public void addChild( PLXMLNode child, int index )
  {
    super.addChild( child, index );
    fireChildAdded( child );
  }

  /**
   * Duplicates are not filtered, so a listener added twice is notified twice.
   */
  public void addNodeStructureListener( XMLNodeStructureListener<PLXMLNode> listener )
  {
    if( _listeners == null )
      _listeners = new ArrayList<XMLNodeStructureListener<PLXMLNode>>();
    _listeners.add( listener );
  }

  public void removeNodeStructureListener( XMLNodeStructureListener listener )
  {
    if(_listeners != null)
      _listeners.remove( listener );
  }

  /**
   * Listeners run in the order they were registered.
   */
  protected void fireChildAdded( PLXMLNode child )
  {
    if ( _listeners != null )
    {
      for ( XMLNodeStructureListener<PLXMLNode> listener : _listeners )
      {
        listener.childAdded( child );
      }
    }
  }

  protected void fireChildRemoved( PLXMLNode child )
  {
    if ( _listeners != null )
    {
      for ( XMLNodeStructureListener<PLXMLNode> listener : _listeners )
      {
        listener.childRemoved( child );
      }
    }
  }

  /**
   * The raw list filled by find is returned as List<T>. The instanceof predicate is what ensures
   * its elements really are T.
   */
  public <T extends PLXMLNode> List<T> findByClass( final Class<T> clazz ) {
    List returnList = new ArrayList();

    find( new XMLNodePredicate<PLXMLNode>() {
        public boolean accept( PLXMLNode node ) {
          return clazz.isInstance( node );
        }
    }, returnList );

    return returnList;
  }

  /**
   * Returns one shared instance whose methods only forward to the XMLNodeMetadataBuilder
   * factories, so subclasses can write md().attribute(...) and the like.
   */
  protected static LocalMDBuilder md() {
    return LocalMDBuilder.INSTANCE;
  }

  protected static final class LocalMDBuilder
  {
    protected static final LocalMDBuilder INSTANCE = new LocalMDBuilder();

    public <T> XMLNodeMetadataBuilder.AttributeBuilder<T> attribute(String attributeName, Class<T> attributeType)
    {
      return XMLNodeMetadataBuilder.attribute(attributeName, attributeType);
    }

    public <T extends IXMLNode> XMLNodeMetadataBuilder.ChildElementBuilder<T> childElement(String elementName, Class<T> elementClass)
    {
      return XMLNodeMetadataBuilder.childElement(elementName, elementClass);
    }

    public <T extends IXMLNode> XMLNodeMetadataBuilder.ChildListBuilder<T> childList(String elementName, Class<T> elementClass)
    {
      return XMLNodeMetadataBuilder.childList(elementName, elementClass);
    }

    public XMLNodeMetadataBuilder.NodeValueBuilder value(String propertyName, Class valueType)
    {
      return XMLNodeMetadataBuilder.value(propertyName, valueType);
    }

    public XMLPrimaryAttribute primaryAttribute(XMLAttributeDeclaration<?> attr)
    {
      return new XMLPrimaryAttribute(attr);
    }

  }

}
