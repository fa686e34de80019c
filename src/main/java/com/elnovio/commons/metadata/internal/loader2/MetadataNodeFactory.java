/*
 * Turns XML element names into fresh parse-tree node objects for two kinds of metadata documents,
 * data-model files and typelist files. The constructor fills two lookup tables, each mapping an
 * element's local name to a node class, by instantiating every known class once and reading its
 * qualified name. One of the two mode setters must be called before parsing; it points the shared
 * `_currentConstructors` reference at one table. `createNode` then looks up each incoming element
 * in that table, builds a new node through the no-argument constructor, and hands it to every
 * registered listener before returning it.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.AnnotationDefNode;
import com.elnovio.commons.metadata.schema.dm2.AnnotationNode;
import com.elnovio.commons.metadata.schema.dm2.ArgNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.AspectNode;
import com.elnovio.commons.metadata.schema.dm2.CheckConstraintNode;
import com.elnovio.commons.metadata.schema.dm2.CollectionNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnParamNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;
import com.elnovio.commons.metadata.schema.dm2.ComputedColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ComputedTypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.ConstantMapNode;
import com.elnovio.commons.metadata.schema.dm2.CustomConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.DBCheckBuilderNode;
import com.elnovio.commons.metadata.schema.dm2.DateTimeOrderingNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.DeleteEntityNode;
import com.elnovio.commons.metadata.schema.dm2.DependentFieldsNode;
import com.elnovio.commons.metadata.schema.dm2.DependentKeyNode;
import com.elnovio.commons.metadata.schema.dm2.DescriptionNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.EventsNode;
import com.elnovio.commons.metadata.schema.dm2.ExternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.ForceIndexNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.FullDescriptionNode;
import com.elnovio.commons.metadata.schema.dm2.ImplementsEntityNode;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;
import com.elnovio.commons.metadata.schema.dm2.IncludeNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.dm2.InternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.InternalFieldNode;
import com.elnovio.commons.metadata.schema.dm2.InternalOnlyFieldsNode;
import com.elnovio.commons.metadata.schema.dm2.JoinTableConsistencyCheckNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfiltersNode;
import com.elnovio.commons.metadata.schema.dm2.LinkAssociationNode;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import com.elnovio.commons.metadata.schema.dm2.MatchingColumnNode;
import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ParamNode;
import com.elnovio.commons.metadata.schema.dm2.PropertyNode;
import com.elnovio.commons.metadata.schema.dm2.RemoveIndexNode;
import com.elnovio.commons.metadata.schema.dm2.SearchColumnNode;
import com.elnovio.commons.metadata.schema.dm2.SearchTypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeMapNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.dm2.TableAugmenterNode;
import com.elnovio.commons.metadata.schema.dm2.TypecodeNode;
import com.elnovio.commons.metadata.schema.dm2.TypecodesNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.TypelistMapNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ValidateTypekeyNotInSetNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityLinkNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNameNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityTypekeyNode;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategorylistNode;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.ExternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.InternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Serves as the parser's node factory, and `shouldIntern` additionally declares through
 * `XMLInternData` that interning is wanted. One instance can parse both document kinds in turn by
 * switching modes between parses.
 */
public class MetadataNodeFactory implements XMLNodeFactory<PLXMLNode>, XMLInternData
{
  /**
   * Keys are local names only, so the namespace of an element plays no part in the lookup. Because
   * `put` replaces, a later class registered under an already used local name silently displaces
   * the earlier one.
   */
  private final HashMap<String, Class<? extends PLXMLNode>> _datamodelConstructors = new HashMap();
  /**
   * Kept apart from the data-model table so the same local name can resolve to a different class
   * depending on the mode, as the duplicated simple class names `IncludeNode` and `TypecodeNode`
   * in the two schema packages allow.
   */
  private final HashMap<String, Class<? extends PLXMLNode>> _typelistConstructors = new HashMap();
  /**
   * Stays null until a mode setter runs, and `createNode` refuses to work while it is null. It
   * refers to one of the two final tables rather than holding a copy.
   */
  private Map<String, Class<? extends PLXMLNode>> _currentConstructors;
  /**
   * Listeners are notified in the order they were added; the list has no synchronization of its
   * own.
   */
  private final ArrayList<NodeConstructionListener> _nodeConstructionListeners;
  
  public MetadataNodeFactory()
  {
    this._nodeConstructionListeners = new ArrayList();
    // Registration happens during construction, so a class without a usable no-argument
    // constructor or without a qualified name makes the constructor itself throw
    // `IllegalArgumentException`.
    initMaps();
  }
  
  /**
   * Affects only `createNode` calls made after it; nodes already built are untouched.
   */
  public void setParsingDatamodel()
  {
    this._currentConstructors = this._datamodelConstructors;
  }
  
  public void setParsingTypelists()
  {
    this._currentConstructors = this._typelistConstructors;
  }
  
  /**
   * The list accepts duplicates, so adding the same listener twice makes it receive each node
   * twice.
   */
  public void addNodeConstructionListener(NodeConstructionListener listener)
  {
    this._nodeConstructionListeners.add(listener);
  }
  
  /**
   * `ArrayList.remove` drops only the first matching entry; a listener added twice still receives
   * nodes after one removal.
   */
  public void removeNodeConstructionListener(NodeConstructionListener listener)
  {
    this._nodeConstructionListeners.remove(listener);
  }
  
  /**
   * Only the element's local name drives the choice of class; `parent` and `attributes` are not
   * consulted here. For example, in typelist mode an element whose local name is registered only
   * in the data-model table is rejected with `IllegalArgumentException`.
   */
  @Override
  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes)
  {
    String elementName = qname.getLocalPart();
    // The mode check comes after reading the local name, so a null `qname` fails with
    // `NullPointerException` before this message can appear.
    if (this._currentConstructors == null) {
      throw new IllegalStateException("No parsing mode set. Must call either setParsingDatamodel() or setParsingTypelists() first.");
    }
    Class<? extends PLXMLNode> nodeClass = this._currentConstructors.get(elementName);
    if (nodeClass != null)
    {
      try
      {
        // A new instance is created on every call, so no node object is shared between elements or
        // between parses.
        PLXMLNode node = nodeClass.newInstance();
        // Listeners run before the node is returned; an exception from any listener propagates out
        // of `createNode`, and the remaining listeners are skipped.
        for (NodeConstructionListener listener : this._nodeConstructionListeners) {
          listener.nodeCreated(node);
        }
        return node;
      }
      catch (InstantiationException e)
      {
        // The checked reflective failures are rethrown unchecked because the interface method
        // declares no checked exceptions.
        throw new RuntimeException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new RuntimeException(e);
      }
    }
    // Reached only when the current table has no entry for the local name.
    throw new IllegalArgumentException("Cannot create node of type '" + elementName + "'");
  }
  
  public boolean shouldIntern()
  {
    // Always returns true; the flag depends on nothing else in the factory.
    return true;
  }
  
  /**
   * Each `map` call instantiates its class once just to learn its element name. Within one table,
   * a later line that shares a local name with an earlier one overwrites it, so order matters only
   * for such collisions.
   */
  private void initMaps()
  {
    mapDatamodelClass(AnnotationDefNode.class);
    mapDatamodelClass(AnnotationNode.class);
    mapDatamodelClass(ArgNode.class);
    mapDatamodelClass(ArrayNode.class);
    mapDatamodelClass(ArrayAssociationNode.class);
    mapDatamodelClass(ArrayOverrideNode.class);
    mapDatamodelClass(AspectNode.class);
    mapDatamodelClass(CheckConstraintNode.class);
    mapDatamodelClass(ColumnNode.class);
    mapDatamodelClass(ColumnOverrideNode.class);
    mapDatamodelClass(ColumnParamNode.class);
    mapDatamodelClass(CollectionNode.class);
    mapDatamodelClass(ComputedColumnNode.class);
    mapDatamodelClass(ComponentNode.class);
    mapDatamodelClass(ComponentRefNode.class);
    mapDatamodelClass(ComputedTypekeyNode.class);
    mapDatamodelClass(ConstantMapNode.class);
    mapDatamodelClass(CustomConsistencyCheckNode.class);
    mapDatamodelClass(DateTimeOrderingNode.class);
    mapDatamodelClass(DBCheckBuilderNode.class);
    mapDatamodelClass(DelegateNode.class);
    mapDatamodelClass(ImplementsEntityNode.class);
    mapDatamodelClass(ImplementsInterfaceNode.class);
    mapDatamodelClass(DeleteEntityNode.class);
    mapDatamodelClass(DependentFieldsNode.class);
    mapDatamodelClass(DependentKeyNode.class);
    mapDatamodelClass(DescriptionNode.class);
    mapDatamodelClass(EdgeForeignKeyNode.class);
    mapDatamodelClass(EntityNode.class);
    mapDatamodelClass(EventNode.class);
    mapDatamodelClass(EventsNode.class);
    mapDatamodelClass(ExternalExtensionNode.class);
    mapDatamodelClass(ForceIndexNode.class);
    mapDatamodelClass(ForeignKeyNode.class);
    mapDatamodelClass(ForeignKeyOverrideNode.class);
    mapDatamodelClass(FullDescriptionNode.class);
    mapDatamodelClass(IncludeNode.class);
    mapDatamodelClass(IndexColNode.class);
    mapDatamodelClass(IndexNode.class);
    mapDatamodelClass(InternalExtensionNode.class);
    mapDatamodelClass(InternalFieldNode.class);
    mapDatamodelClass(InternalOnlyFieldsNode.class);
    mapDatamodelClass(JoinTableConsistencyCheckNode.class);
    mapDatamodelClass(KeyfilterNode.class);
    mapDatamodelClass(KeyfiltersNode.class);
    mapDatamodelClass(LinkAssociationNode.class);
    mapDatamodelClass(LocalizedNode.class);
    mapDatamodelClass(MatchingColumnNode.class);
    mapDatamodelClass(NonPersistentEntityNode.class);
    mapDatamodelClass(OneToOneNode.class);
    mapDatamodelClass(OneToOneOverrideNode.class);
    mapDatamodelClass(ParamNode.class);
    mapDatamodelClass(PropertyNode.class);
    mapDatamodelClass(RemoveIndexNode.class);
    mapDatamodelClass(SearchColumnNode.class);
    mapDatamodelClass(SearchTypekeyNode.class);
    mapDatamodelClass(SubtypeNode.class);
    mapDatamodelClass(SubtypeMapNode.class);
    mapDatamodelClass(TableAugmenterNode.class);
    mapDatamodelClass(TypecodeNode.class);
    mapDatamodelClass(TypecodesNode.class);
    mapDatamodelClass(TypekeyNode.class);
    mapDatamodelClass(TypekeyOverrideNode.class);
    mapDatamodelClass(TypelistMapNode.class);
    mapDatamodelClass(ValidateTypekeyInSetNode.class);
    mapDatamodelClass(ValidateTypekeyNotInSetNode.class);
    mapDatamodelClass(ViewEntityNode.class);
    mapDatamodelClass(ViewEntityColumnNode.class);
    mapDatamodelClass(ViewEntityExtensionNode.class);
    mapDatamodelClass(ViewEntityLinkNode.class);
    mapDatamodelClass(ViewEntityNameNode.class);
    mapDatamodelClass(ViewEntityTypekeyNode.class);
    
    mapTypelistClass(CategorylistNode.class);
    mapTypelistClass(CategoryNode.class);
    mapTypelistClass(ExcludeNode.class);
    mapTypelistClass(ExternalTypelistExtensionNode.class);
    // Written fully qualified because the unqualified name `IncludeNode` is already imported from
    // the data-model schema package.
    mapTypelistClass(com.elnovio.commons.metadata.schema.typelists2.IncludeNode.class);
    mapTypelistClass(InternalTypelistExtensionNode.class);
    mapTypelistClass(TypecodelocalizationNode.class);
    // Fully qualified for the same reason: `TypecodeNode` is imported from the data-model package
    // and points there.
    mapTypelistClass(com.elnovio.commons.metadata.schema.typelists2.TypecodeNode.class);
    mapTypelistClass(TypefilterNode.class);
    
    // Goes into the typelist table like the entries above it.
    mapTypelistClass(TypelistNode.class);
  }
  
  /**
   * Registers a class in the table used after `setParsingDatamodel`.
   */
  private void mapDatamodelClass(Class<? extends PLXMLNode> nodeClass)
  {
    map(nodeClass, this._datamodelConstructors);
  }
  
  private void mapTypelistClass(Class<? extends PLXMLNode> nodeClass)
  {
    // Registers a class in the table used after `setParsingTypelists`.
    map(nodeClass, this._typelistConstructors);
  }
  
  /**
   * Preconditions: the class must have an accessible no-argument constructor, and its instance
   * must report a non-null qualified name. Either failure is reported as
   * `IllegalArgumentException`. On success, the class is stored under that name's local part.
   */
  private void map(Class<? extends PLXMLNode> nodeClass, Map<String, Class<? extends PLXMLNode>> map)
  {
    // A throwaway instance supplies the element name the class is registered under
    PLXMLNode dummy;
    try
    {
      dummy = nodeClass.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IllegalArgumentException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalArgumentException(e);
    }
    // A null name is rejected outright rather than stored, because a null key would make the class
    // unreachable by any element name.
    QName qname = dummy.getQName();
    if (qname == null) {
      throw new IllegalArgumentException("Class " + nodeClass.getName() + " does not have a default qualified name. You must override " + "PLXMLNode.getDefaultQName() on this class.");
    }
    // The namespace URI and prefix are dropped here, matching `createNode`, which also looks up by
    // local part alone.
    map.put(qname.getLocalPart(), nodeClass);
  }
}
