/*
 * Models one element of a declaratively described XML configuration tree. Attributes are read and
 * written through typed declarations and fall back to declared defaults. Children are found and
 * inserted by element class, placed so they follow the parent's getOrderedFields sequence, and
 * validated against the declared fields, legal children and that ordering. The overridden add and
 * remove methods and setChildElement notify this node's structure listeners. A node whose runtime
 * class is exactly PLXMLNode is generic: it has no XML type, skips defaults and field checks, and
 * throws from getXMLType and everything built on it.
 */
package gw.xml.parser2;

import com.elnovio.pl.external.configuration.SubstitutionUtils;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.util.SpaceEfficientHashMap;
import gw.xml.AbstractXMLNode;
import gw.xml.IReadOnlyXMLNode;
import gw.xml.IXMLNode;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLNodeVisitor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.ObjectUtils;

public class PLXMLNode extends AbstractXMLNode<PLXMLNode> implements IGosuObject {

  /**
   * Created on the first addNodeStructureListener call; null means no listeners, and both fire
   * methods check for it.
   */
  private List<XMLNodeStructureListener<PLXMLNode>> _listeners;

  public PLXMLNode() {
  }

  public PLXMLNode(String elementName) {
    super(elementName);
  }

  public PLXMLNode(QName qname) {
    super(qname);
  }

  /**
   * Lenient read: a value that cannot be parsed yields null instead of an exception.
   */
  public final <T> T getTypedAttributeValue(XMLAttributeDeclaration<T> attribute) {
    return getTypedAttributeValue(attribute, false);
  }

  /**
   * Strict read: parse exceptions are rethrown, and booleans go through
   * SubstitutionUtils.parseBooleanNotSafe instead of Boolean.valueOf.
   */
  public final <T> T getTypedAttributeValueNotSafe(XMLAttributeDeclaration<T> attribute) {
    return getTypedAttributeValue(attribute, true);
  }

  /**
   * The text comes from getAttributeValue(declaration), so an absent attribute falls back to its
   * default, and the result is null only when both are null. For example, an Integer attribute
   * holding "12x" throws NumberFormatException, which is swallowed here in lenient mode and gives
   * null. A declared type outside the supported set throws UnsupportedOperationException in both
   * modes, but only when a value is present.
   */
  private <T> T getTypedAttributeValue(XMLAttributeDeclaration<T> attribute, boolean throwOnParseException) {
    String strValue = getAttributeValue(attribute);
    T result;
    if (strValue != null) {
      Class<T> type = attribute.getType();
      Object value;
      if (String.class.equals(type)) {
        value = strValue;
      } else if (Integer.class.equals(type)) {
        try {
          value = Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
          throwIfNeeded(throwOnParseException, e);
          value = null;
        }
      } else if (Long.class.equals(type)) {
        try {
          value = Long.valueOf(strValue);
        } catch (NumberFormatException e) {
          throwIfNeeded(throwOnParseException, e);
          value = null;
        }
      } else if (Boolean.class.equals(type)) {
        if (throwOnParseException) {
          value = SubstitutionUtils.parseBooleanNotSafe(strValue);
        } else {
          // Boolean.valueOf never throws: any text other than "true" in any case, such as "yes",
          // becomes false.
          value = Boolean.valueOf(strValue);
        }
      } else if (Enum.class.isAssignableFrom(type)) {
        try {
          // Matches the constant name exactly and case-sensitively; an unknown name throws
          // IllegalArgumentException.
          value = Enum.valueOf(type.asSubclass(Enum.class), strValue);
        } catch (IllegalArgumentException e) {
          throwIfNeeded(throwOnParseException, e);
          value = null;
        }
      } else if (BigDecimal.class.equals(type)) {
        try {
          value = new BigDecimal(strValue);
        } catch (NumberFormatException e) {
          throwIfNeeded(throwOnParseException, e);
          value = null;
        }
      } else {
        throw new UnsupportedOperationException("Unknown attribute type: " + type);
      }
      result = type.cast(value);
    } else {
      result = null;
    }
    return result;
  }

  /**
   * Rethrows the caught instance unchanged, so strict callers see the original parse exception.
   */
  private static void throwIfNeeded(boolean throwOnParseException, RuntimeException e) {
    if (throwOnParseException) {
      throw e;
    }
  }

  public final <T> void setTypedAttributeValue(XMLAttributeDeclaration<T> attribute, T value) {
    // Stores toString(), so reading the value back needs text that the matching branch can parse;
    // an enum's default toString is its name, which Enum.valueOf accepts.
    setAttributeValue(attribute, value == null ? null : value.toString());
  }

  /**
   * An absent attribute reads as its declared default, as on a parsed node, so a node built with
   * new (not parsed) also shows the defaults.
   */
  public final String getAttributeValue(XMLAttributeDeclaration attribute) {
    String value = getAttributeValue(attribute.getAttributeName());
    return value != null ? value : attribute.getDefault();
  }

  /**
   * Children are chosen by element class, not by element name.
   */
  public final <T extends IXMLNode> List<T> getChildList(XMLChildListDeclaration<T> childList) {
    return getChildList(childList.getElementClass());
  }

  public final List getChildList(List<XMLFieldDeclaration> childTypes) {
    return getChildList(childTypes, true);
  }

  /**
   * The result follows document order. A child matching more than one declaration is added once
   * per match, and declarations that are neither list nor single element are ignored.
   */
  public final List getChildList(List<XMLFieldDeclaration> childTypes, boolean includeCommentedChildren) {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for (PLXMLNode node : getChildren()) {
      if (!includeCommentedChildren && node.isCommented()) {
        continue;
      }
      for (XMLFieldDeclaration childType : childTypes) {
        if (childType instanceof XMLChildListDeclaration) {
          if (((XMLChildListDeclaration) childType).getElementClass().isInstance(node)) {
            children.add(node);
          }
        } else if (childType instanceof XMLChildElementDeclaration) {
          if (((XMLChildElementDeclaration) childType).getElementClass().isInstance(node)) {
            children.add(node);
          }
        }
      }
    }
    return children;
  }

  public final <T extends IXMLNode> T getChildElement(XMLChildElementDeclaration<T> field) {
    return this.getChildElement(field.getElementClass());
  }

  public final <T extends PLXMLNode> T getOrCreateChildElement(final XMLChildElementDeclaration<T> field) {
    return this.getOrCreateChildElement(field.getElementClass());
  }

  /**
   * Unlike getChildList, this always includes commented children and throws
   * IllegalArgumentException for a declaration that is not a child field.
   */
  public List<PLXMLNode> getOrderedChildren(List<XMLFieldDeclaration> fields) {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for (PLXMLNode child : getChildren()) {
      for (XMLFieldDeclaration field : fields) {
        if (field instanceof XMLChildListDeclaration) {
          if (((XMLChildListDeclaration) field).getElementClass().isInstance(child)) {
            children.add(child);
          }
        } else if (field instanceof XMLChildElementDeclaration) {
          if (((XMLChildElementDeclaration) field).getElementClass().isInstance(child)) {
            children.add(child);
          }
        } else {
          throw new IllegalArgumentException("Non-child field passed to getOrderedChildren.");
        }
      }
    }
    return children;
  }

  public final void setAttributeValue(XMLAttributeDeclaration attribute, String value) {
    setAttributeValue(attribute.getAttributeName(), value);
  }

  /**
   * Each removal goes through removeChildElement, so listeners get one childRemoved per child.
   */
  public final <T extends PLXMLNode> void clearChildList(XMLChildListDeclaration<T> field) {
    List<T> childList = this.getChildList(field);
    if (childList != null) {
      for (T t : childList) {
        removeChildElement(t);
      }
    }
  }

  public final void addChildElement(XMLChildListDeclaration field, PLXMLNode node) {
    this.addChildElementBefore(node, this.getNodeToInsertBefore(field));
  }

  /**
   * Returns the child to insert before, or null to append. The method walks the ordering elements
   * and moves a cursor past the existing children of each element. Once the target's element has
   * been seen, the next ordering element that does not match gives the answer. Example with
   * ordering [A, B, C], children a1 and c1, inserting a B: A moves the cursor to c1, B sets
   * foundSlot, and C returns c1, so the B goes between them. Each visited child must be typed,
   * because getField calls getXMLType.
   */
  private PLXMLNode getNodeToInsertBefore(XMLFieldDeclaration field) {
    PLXMLNode before = null;
    List<PLXMLNode> children = this.getChildren();
    if(children.isEmpty() || getOrderedFields().isEmpty()) {
      return  null;
    }

    before = children.get(0);
    int childrenIndex = 0;
    boolean foundSlot = false;
    for (XMLFieldOrderingElement child : this.getOrderedFields()) {
      if(foundSlot && !child.matches(field)) {
        return before;
      }
      if (child.matches(field)) {
        foundSlot = true;
      }
      // Skips the run of consecutive children whose field belongs to the current ordering element.
      while (childrenIndex < children.size() && child.matches(this.getField(before))) {
        childrenIndex++;
        if (childrenIndex < children.size()) {
          before = children.get(childrenIndex);
        }
      }
      // every existing child has been passed, so append at the end
      if (childrenIndex == children.size()) {
        return null;
      }
    }
    return before;
  }

  public final <T extends IXMLNode> void setChildElement(XMLChildElementDeclaration<T> field, T node) {
    this.setChildElement(field, node, this.getNodeToInsertBefore(field));
  }

  /**
   * The new node is inserted before the existing one is removed, so insertBefore may be the
   * existing child itself; its index is resolved while it is still in the list. insertBefore must
   * be a current child, because indexOf returns -1 otherwise and add(-1, ...) throws. The list is
   * changed directly, so the parent is set and events are fired here. A null node only removes the
   * existing child.
   */
  public final void setChildElement(XMLChildElementDeclaration field, IXMLNode node, PLXMLNode insertBefore) {
    IXMLNode existing = this.getChildElement(field);

    if (node != null) {
      if (insertBefore == null) {
        getChildren().add((PLXMLNode) node);
      } else {
        getChildren().add(getChildren().indexOf(insertBefore), (PLXMLNode) node);
      }
      ((PLXMLNode) node).setParent(this);
      fireChildAdded((PLXMLNode) node);
    }

    if (existing != null) {
      getChildren().remove(existing);
      ((PLXMLNode) existing).setParent(null);
      fireChildRemoved((PLXMLNode) existing);
    }
  }

  /**
   * The child class needs a public no-argument constructor, and any reflection failure is wrapped
   * in RuntimeException. When this node declares fields, the child must map to one of them, and
   * setChildElement or addChildElement places it in order; otherwise it is appended. getTypeInfo
   * throws on a generic node, so this cannot run on one.
   */
  public <T extends PLXMLNode> T getOrCreateChildElement(Class<T> elementClass) {
    T childElement = this.getChildElement(elementClass);
    if (childElement == null) {
      try {
        childElement = elementClass.newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }

      IXmlNodeType intrinsicType = XMLNodeIntrinsicTypeFactory.getType(elementClass);
      if (!this.getTypeInfo().getFields().isEmpty()) {
        XMLFieldDeclaration field = this.getTypeInfo().getFieldForNodeType(intrinsicType);
        if (field == null) {
          throw new IllegalArgumentException(intrinsicType.getTypeInfo().getDisplayName() + " is not a valid child for " + getElementName());
        } else if (field instanceof XMLChildElementDeclaration) {
          setChildElement((XMLChildElementDeclaration) field, childElement);
        } else if (field instanceof XMLChildListDeclaration) {
          addChildElement((XMLChildListDeclaration) field, childElement);
        }
      } else {
        this.addChild(childElement);
      }
    }

    return childElement;
  }

  /**
   * A parsed node starts from its declared attribute defaults; the attributes in the file then
   * replace them.
   */
  @Override
  public void parseStarted(QName qname, gw.xml.FileNameAndLineNumber location, boolean commented) {
    // Generic nodes have no declared defaults, so only typed subclasses seed them.
    if (getClass() != PLXMLNode.class) {
      setDefaults();
    }
    super.parseStarted(qname, location, commented);
  }

  /**
   * Replaces the whole attribute map, so any attribute set before this call is discarded.
   */
  public void setDefaults() {
    IXmlNodeType nodeIntrinsicType = XMLNodeIntrinsicTypeFactory.getType(this.getClass());
    setAttributes(new SpaceEfficientHashMap(((XMLNodeInstanceTypeInfo) nodeIntrinsicType.getTypeInfo()).getAttributeDefaults()));
  }

  @Override
  public IType getIntrinsicType() {
    // Generic nodes report their plain Java type from the type system, because no declarative XML
    // type exists for them.
    if (this.getClass() == PLXMLNode.class) {
      return TypeSystem.get(PLXMLNode.class);
    }
    return XMLNodeIntrinsicTypeFactory.getType(this.getClass());
  }

  /**
   * getTypeInfo, getField, isLegalPosition and getValidReplacements call this, so they all throw
   * on a generic node.
   */
  public IXmlNodeType getXMLType() {
    Class<? extends PLXMLNode> aClass = this.getClass();
    if (aClass == PLXMLNode.class) {
      throw new IllegalStateException("Cannot get the XML type for a generic PLXMLNode");
    }
    return XMLNodeIntrinsicTypeFactory.getType(aClass);
  }

  public XMLNodeInstanceTypeInfo getTypeInfo() {
    return (XMLNodeInstanceTypeInfo) getXMLType().getTypeInfo();
  }

  /**
   * The default validator checks this node and then recurses through validateChildren; a validator
   * passed to setSchemaValidator replaces both steps, including the recursion.
   */
  private XMLNodeSchemaValidator schemaValidator = new XMLNodeSchemaValidator() {
    @Override
    public void validateSchema(IReadOnlyXMLNode<?> node, SchemaValidationResults results) {
      PLXMLNode.this.validateThis(results);
      PLXMLNode.this.validateChildren(results);
    }
  };

  public void setSchemaValidator(XMLNodeSchemaValidator schemaValidator) {
    this.schemaValidator = schemaValidator;
  }

  /**
   * Collects errors for this whole subtree into a fresh results object.
   */
  public final SchemaValidationResults validateSchema() {
    SchemaValidationResults results = new SchemaValidationResults();
    validateSchema(results);
    return results;
  }

  public final void validateSchema(SchemaValidationResults results) {
    this.schemaValidator.validateSchema(this, results);
  }

  /**
   * The onValidateSchema hook runs for every node; field, attribute and text checks run only for
   * typed subclasses.
   */
  private void validateThis(SchemaValidationResults results) {
    this.onValidateSchema(results);
    if (!this.getClass().equals(PLXMLNode.class)) {
      IXmlNodeType nodeIntrinsicType = XMLNodeIntrinsicTypeFactory.getType(this.getClass());
      List<XMLFieldDeclaration> fields = ((XMLNodeInstanceTypeInfo) nodeIntrinsicType.getTypeInfo()).getFields();
      for (XMLFieldDeclaration declaration : fields) {
        declaration.validateSchema(results, this);
      }
      this.validateNoExtraneousAttributes(results, nodeIntrinsicType);
      this.validateNoExtraneousValue(results, fields);
    }
  }

  private void validateNoExtraneousAttributes(SchemaValidationResults results, IXmlNodeType type) {
    for (String attribute : getAttributes().keySet()) {
      // An undeclared attribute is reported unless it is a namespace header.
      if (((XMLNodeInstanceTypeInfo) type.getTypeInfo()).getAttributeMap().containsKey(attribute) || isHeaderAttribute(attribute)) {
        continue;
      }
      results.addError(new XMLParseError(this, new DisplayKey("Java.XML.DoesNotDefineAttribute"), attribute));
    }
  }

  /**
   * xsi:noNamespaceSchemaLocation is accepted only on a node without a parent; xmlns and xmlns:xsi
   * are accepted anywhere.
   */
  private boolean isHeaderAttribute(String attribute) {
    return (getParent() == null && "xsi:noNamespaceSchemaLocation".equals(attribute)) ||
            "xmlns:xsi".equals(attribute) ||
            "xmlns".equals(attribute);
  }

  private void validateNoExtraneousValue(
          SchemaValidationResults results, List<XMLFieldDeclaration> fields) {
    // Null text means no content. Text is allowed only when one of the fields is a value
    // declaration.
    if (this.getText() == null) {
      return;
    }
    for (XMLFieldDeclaration field : fields) {
      if (field instanceof XMLNodeValueDeclaration) {
        return;
      }
    }
    results.addError(new XMLParseError(this, new DisplayKey("Java.XML.CannotHaveTextContent")));
  }

  /**
   * An illegal child is reported unless commented and is not descended into; a legal child is
   * checked for position and validated recursively. Only the first ordering violation per parent
   * is reported, even if that child is commented and gets no error.
   */
  private void validateChildren(SchemaValidationResults results) {
    boolean correctlyOrdered = true;
    for (int i = 0; i < getChildren().size(); i++) {
      PLXMLNode child = getChildren().get(i);
      if (!this.isLegalChild(child)) {
        if (!(child).isCommented()) {
          results.addError(new XMLParseError(this, new DisplayKey("Java.XML.CannotHaveChildrenOfType"), child.getElementName(), child.getClass()));
        }
      } else {
        // Neighbours are the adjacent list entries, whether or not they are legal.
        PLXMLNode previous = i == 0 ? null : getChildren().get(i - 1);
        PLXMLNode next = i == getChildren().size() - 1 ? null : getChildren().get(i + 1);
        if (correctlyOrdered && !this.isLegalPosition(child, previous, next)) {
          correctlyOrdered = false;
          if (!(child).isCommented()) {
            results.addError(new XMLParseError(this, new DisplayKey("Java.XML.IllegalOrdering"), child.getElementName()));
          }
        }
        child.validateSchema(results);
      }
    }
  }

  private boolean isLegalChild(PLXMLNode child) {
    for (Class childClass : getTypeInfo().getLegalChildren()) {
      // Uses isAssignableFrom, so subclasses of a listed class are legal too.
      if ((childClass.isAssignableFrom(child.getClass()))) {
        return true;
      }
    }
    return false;
  }

  private boolean isLegalPosition(PLXMLNode node, PLXMLNode previous, PLXMLNode next) {
    XMLFieldDeclaration field = getTypeInfo().getFieldForNodeType(node.getXMLType());
    // A missing or generic neighbour contributes a null field.
    XMLFieldDeclaration previousField = previous == null || previous.getClass() == PLXMLNode.class ? null : getTypeInfo().getFieldForNodeType(previous.getXMLType());
    XMLFieldDeclaration nextField = next == null || next.getClass() == PLXMLNode.class ? null : getTypeInfo().getFieldForNodeType(next.getXMLType());

    return canInsertNode(field, previousField, nextField);
  }

  /**
   * Walks the ordering once. A previous sibling's element must not appear after the inserted
   * node's element, and a next sibling's element must not appear before it. With ordering [A, B,
   * C], inserting B after C fails at C; B between A and C passes. An element matching toInsert is
   * never tested against the neighbours, so siblings of the same field are accepted. The result is
   * true if toInsert's element was found, or if there is no ordering at all.
   */
  public final boolean canInsertNode(
          XMLFieldDeclaration toInsert, XMLFieldDeclaration before, XMLFieldDeclaration after) {
    List<XMLFieldOrderingElement> ordering = this.getOrderedFields();
    boolean foundElement = false;
    for (XMLFieldOrderingElement orderingElement : ordering) {
      if (orderingElement.matches(toInsert)) {
        foundElement = true;
      } else if (orderingElement.matches(before) && foundElement) {
        return false;
      } else if (orderingElement.matches(after) && !foundElement) {
        return false;
      }
    }
    return foundElement || ordering.isEmpty();
  }

  protected void onValidateSchema(SchemaValidationResults results) {
  }

  /**
   * The empty default means no ordering constraint: canInsertNode returns true and
   * getNodeToInsertBefore appends.
   */
  public List<XMLFieldOrderingElement> getOrderedFields() {
    return Collections.emptyList();
  }

  public XMLFieldDeclaration getField(PLXMLNode child) {
    return getTypeInfo().getFieldForNodeType(child.getXMLType());
  }

  /**
   * For typed nodes, an attribute equal to its declared default is excluded; ObjectUtils.equals
   * treats two nulls as equal, so an absent attribute with no default is also excluded. Generic
   * nodes keep every attribute.
   */
  protected boolean includeAttribute(String name) {
    if (this.getClass() != PLXMLNode.class) {
      String defaultValue =       getTypeInfo().getAttributeDefaults().get(name);
      return !ObjectUtils.equals(getAttributeValue(name), defaultValue);
    } else {
      return true;
    }
  }

  public static IXmlNodeType createIntrinsicType(Class<? extends PLXMLNode> nodeClass) {
    return new XMLNodeTypeFromJava(nodeClass);
  }

  /**
   * Returns the classes of the first parent ordering element that matches this node's field; the
   * list is empty without a parent or without a match.
   */
  public List<Class> getValidReplacements() {
    List<Class> repl = new ArrayList<Class>();
    PLXMLNode parent = getParent();
    if (parent != null) {
      List<XMLFieldOrderingElement> orderedFields = parent.getOrderedFields();
      XMLFieldDeclaration fieldForThis = parent.getTypeInfo().getFieldForNodeType(getXMLType());
      int indexOfThis = -1;
      for (int i = 0; i < orderedFields.size(); i++) {
        XMLFieldOrderingElement fieldOrderingElement = orderedFields.get(i);
        if (fieldOrderingElement.matches(fieldForThis)) {
          indexOfThis = i;
          break;
        }
      }

      if (indexOfThis != -1) {
        repl.addAll(orderedFields.get(indexOfThis).getClasses());
      }
      return repl;
    }
    return repl;
  }

  /**
   * Creates a node of the given class and carries over the attributes and children
   * that the target class allows.
   * @param targetClass the class of the node to create
   * @return the new node
   */
  public PLXMLNode transform(Class<? extends PLXMLNode> targetClass) {
    PLXMLNode copy;
    try {
      copy = targetClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    Set<String> validTargetAttributes = copy.getTypeInfo().getAttributeMap().keySet();
    for (Map.Entry<String, String> attribute : this.getAttributes().entrySet()) {
      if (validTargetAttributes.contains(attribute.getKey())) {
        copy.setAttributeValue(attribute.getKey(), attribute.getValue());
      }
    }

    List<Class<? extends IXMLNode>> legalChildren = copy.getTypeInfo().getLegalChildren();
    for (PLXMLNode child : getChildren()) {
      if (legalChildren.contains(child.getClass())) {
        copy.addChild(child);
      }
    }
    return copy;
  }

  /**
   * Given a node in one tree, find the corresponding node in a completely distinct tree by
   * (1) walking up the tree to get the id
   * (2) finding the matching node in the new tree
   *
   * @param root the root of the new tree
   * @return the corresponding node in the new tree, or null if none is found
   */
  public PLXMLNode findUnderNewRoot(PLXMLNode root) {
    // The loop stops once node's parent is the topmost node, so neither that node nor its direct
    // child on this branch enters the path. Lookup therefore starts from the children of the given
    // root. If this is the topmost node or its child, the path is empty and root itself is
    // returned.
    List<String> pathToRoot = new ArrayList<String>();
    AbstractXMLNode node = this;
    while (node.getParent() != null && node.getParent().getParent() != null ) {
      String id = node.getAttributeValue("id");
      if (id == null) {
        // A node without an id gets a key of its element name and its index from getIndexOfChild;
        // for example, an id-less "field" at index 2 gives "_noid_field||2".
        id = "_noid_" + node.getElementName()+"||"+node.getParent().getIndexOfChild(node);
      }
      pathToRoot.add(id);
      node = node.getParent();
    }
    // Ids were collected from this node upward; reversing makes the path run from the top down.
    Collections.reverse(pathToRoot);
    return root.findNodeByPath(pathToRoot, 0);
  }

  private PLXMLNode findNodeByPath(List<String> path, int i) {
    if (i == path.size()) {
      return this;
    }
    String pathElt = path.get(i);
    for (PLXMLNode child : getChildren()) {
      // A child matches either by a synthetic key (same element name and same index in the new
      // parent) or by an equal id attribute. The search is depth-first with backtracking, and the
      // first complete match wins.
      if ((pathElt.startsWith("_noid_") &&
              pathElt.substring("_noid_".length(), pathElt.indexOf("||")).equals(child.getElementName()) &&
              Integer.parseInt(pathElt.substring(pathElt.indexOf("||")+2)) == this.getIndexOfChild(child)) ||
              pathElt.equals(child.getAttributeValue("id"))) {
        PLXMLNode node = child.findNodeByPath(path, i + 1);
        if (node != null) {
          return node;
        }
      }
    }
    return null;
  }

  /**
   * Don't use this method for other than upgrade scenarios. Use eachChild instead.
   * @deprecated
   */
  @Deprecated
  public void eachForUpgrade(XMLNodeVisitor<PLXMLNode> visitor) {
    super.visitAllForUpgrade(visitor);
  }

  /**
   * Visits direct children only, without recursion.
   */
  public void eachChild(XMLNodeVisitor<PLXMLNode> visitor) {
    for(PLXMLNode child : getChildren()) {
      visitor.visit(child);
    }
  }

  public <T extends PLXMLNode> void eachChild(Class<T> type, XMLNodeVisitor<T> visitor) {
    for (AbstractXMLNode node : getChildren()) {
      if (type.isInstance(node)) {
        visitor.visit((T) node);
      }
    }
  }

  @Override
  public final void removeChildElement(PLXMLNode node) {
    super.removeChildElement(node);
    fireChildRemoved(node);
  }

  @Override
  public final void addChildElementBefore(PLXMLNode toAdd, PLXMLNode insertBefore) {
    super.addChildElementBefore(toAdd, insertBefore);
    fireChildAdded(toAdd);
  }

  @Override
  public void addChild(PLXMLNode child) {
    super.addChild(child);
    fireChildAdded(child);
  }

  @Override
  public void addChild(PLXMLNode child, int index) {
    super.addChild(child, index);
    fireChildAdded(child);
  }

  /**
   * Listeners hear about changes to this node's own child list only, not to descendants'. Adding
   * the same listener twice makes it hear each event twice.
   */
  public void addNodeStructureListener(XMLNodeStructureListener<PLXMLNode> listener) {
    if (_listeners == null) {
      _listeners = new ArrayList<XMLNodeStructureListener<PLXMLNode>>();
    }
    _listeners.add(listener);
  }

  public void removeNodeStructureListener(XMLNodeStructureListener listener) {
    if (_listeners != null) {
      _listeners.remove(listener);
    }
  }

  /**
   * Called after the child list has changed. In setChildElement, childAdded fires before the
   * replaced child is removed.
   */
  protected void fireChildAdded(PLXMLNode child) {
    if (_listeners != null) {
      for (XMLNodeStructureListener<PLXMLNode> listener : _listeners) {
        listener.childAdded(child);
      }
    }
  }

  protected void fireChildRemoved(PLXMLNode child) {
    if (_listeners != null) {
      for (XMLNodeStructureListener<PLXMLNode> listener : _listeners) {
        listener.childRemoved(child);
      }
    }
  }

  /**
   * The predicate is a plain isInstance test, so subclasses of clazz are included.
   */
  public <T extends PLXMLNode> List<T> findByClass(final Class<T> clazz) {
    List returnList = new ArrayList();
    find(new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return clazz.isInstance(node);
      }
    }, returnList);
    return returnList;
  }

  /**
   * Subclasses use this shared, stateless builder to declare attributes, children and values; each
   * method delegates to XMLNodeMetadataBuilder.
   */
  protected static LocalMDBuilder md() {
    return LocalMDBuilder.INSTANCE;
  }

  protected static final class LocalMDBuilder {

    protected static final LocalMDBuilder INSTANCE = new LocalMDBuilder();

    public <T> XMLNodeMetadataBuilder.AttributeBuilder<T> attribute(String attributeName, Class<T> attributeType) {
      return XMLNodeMetadataBuilder.attribute(attributeName, attributeType);
    }

    public <T extends IXMLNode> XMLNodeMetadataBuilder.ChildElementBuilder<T> childElement(String elementName, Class<T> elementClass) {
      return XMLNodeMetadataBuilder.childElement(elementName, elementClass);
    }

    public <T extends IXMLNode> XMLNodeMetadataBuilder.ChildListBuilder<T> childList(String elementName, Class<T> elementClass) {
      return XMLNodeMetadataBuilder.childList(elementName, elementClass);
    }

    public XMLNodeMetadataBuilder.NodeValueBuilder value(String propertyName, Class valueType) {
      return XMLNodeMetadataBuilder.value(propertyName, valueType);
    }

    public XMLPrimaryAttribute primaryAttribute(XMLAttributeDeclaration<?> attr) {
      return new XMLPrimaryAttribute(attr);
    }
  }
}
