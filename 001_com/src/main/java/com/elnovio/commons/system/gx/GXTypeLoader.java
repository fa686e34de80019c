/*
 * Builds Gosu XML node types from ".gx" resources found in the class repository, and gives each
 * model's root type extra members: two constructors, an eachException method and the read-only
 * ShouldSend and HasExceptions properties. A constructor first gives every referenced model a
 * namespace prefix on the root node through createNSPrefixMap. It then calls createXMLNode, which
 * walks the source object graph recursively, guided by the model's GXModellerNode metadata tree,
 * and fills in child XML nodes. State for each root, the ShouldSend flag and the suppressed
 * exceptions, lives in GXXMLNodeAdditionalData; the properties and eachException read it back
 * later. In incremental mode, changed entity fields and key fields are written, and arrays are
 * wrapped in GXArrayChanges so added and removed elements can carry ADD and REMOVE actions.
 */
package com.elnovio.commons.system.gx;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.lang.GosuShop;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.ConstructorInfoBuilder;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IIdeLoadableTypeLoader;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClassInstance;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.java.IJavaType;
import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.typeloader.IXmlNodeTypeFromXsd;
import gw.xml.xsd.typeloader.XMLNodeIntrinsicTypeInfoFromXSD;
import gw.xml.xsd.typeloader.XSDBasedXMLNode;
import gw.xml.xsd.typeloader.XSDResourceTypeLoaderBase;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;

public class GXTypeLoader extends XSDResourceTypeLoaderBase<GXModellerXMLModel> implements IIdeLoadableTypeLoader {

  public GXTypeLoader(IGosuClassRepository repository) {
    // Registers ".gx" as the resource extension handled by this loader, backed by the given
    // repository.
    super(".gx", repository);
  }

  @Override
  protected XSDSchemaIndex<GXModellerXMLModel> loadSchemaForNamespace(String namespace) {
    // Starts as null so the catch message can still be built if the filename step itself throws.
    // For example, namespace "a.b.Model" becomes the resource path "a/b/Model.gx".
    String gxFilename = null;
    try {
      gxFilename = namespace.replace('.', '/') + ".gx";
      URL resourceURL = getRepository().findResource(gxFilename);
      // A missing resource yields null instead of an exception.
      if (resourceURL == null) {
        return null;
      }
      GXModellerXMLModel model = new GXModellerXMLModel(namespace, resourceURL);
      // The same model object is passed in both model positions of the index.
      return new XSDSchemaIndex<GXModellerXMLModel>(namespace, model, model);
    } catch (Exception ex) {
      // Any failure, including a parse failure inside the model constructor, is rethrown with the
      // resource path in the message.
      throw new RuntimeException("Unable to load " + gxFilename, ex);
    }
  }

  @Override
  public void addMethods(final XMLNodeIntrinsicTypeInfoFromXSD<GXModellerXMLModel> typeInfo, List<IMethodInfo> methods) {
    final GXModellerXMLModel model = typeInfo.getContext();
    if (model != null) {
      // The root type's full name is the model name, a dot, then the root type's relative name;
      // for example "a.b.Model" and "Foo" give "a.b.Model.Foo". Only the type with that exact name
      // gets the extra method.
      final String xmlRootTypeName = model.getName() + '.' + model.getRootType().getRelativeName();
      final IXmlNodeTypeFromXsd<GXModellerXMLModel> type = typeInfo.getOwnersTypeAsXsdType();
      if (xmlRootTypeName.equals(type.getName())) {
        // Built only to describe the block's signature (Throwable, then String), so that a
        // matching function type can be made for the parameter of eachException.
        IMethodInfo blockMethodInfo = new MethodInfoBuilder().withName("block").withStatic().withParameters(
          new ParameterInfoBuilder().withName("throwable").withType(Throwable.class),
          new ParameterInfoBuilder().withName("fullDotPath").withType(String.class)
        ).build(typeInfo);
        methods.add(new MethodInfoBuilder()
          .withName("eachException")
          .withParameters(
            new ParameterInfoBuilder()
              .withName("block")
              .withType(GosuShop.createFunctionType(blockMethodInfo))
          )
          .withReturnType(type)
          .withCallHandler(new IMethodCallHandler() {
            @Override
            public Object handleCall(Object ctx, Object... args) {
              // Calls the block once for each entry in the root's error map, passing the value as
              // the throwable and the key as fullDotPath, in that order to match the block
              // signature.
              for (Map.Entry<String, Throwable> entry : GXXMLNodeAdditionalData.forNode((XSDBasedXMLNode) ctx).getErrors().entrySet()) {
                ((IDynamicFunctionSymbol) args[0]).invoke(new Object[]{entry.getValue(), entry.getKey()});
              }
              // Returns null even though the declared return type is the node type.
              return null;
            }
          }).build(typeInfo));
      }
    }
  }

  @Override
  public void addConstructors(final XMLNodeIntrinsicTypeInfoFromXSD<GXModellerXMLModel> typeInfo, List<IConstructorInfo> constructors) {
    final GXModellerXMLModel model = typeInfo.getContext();
    if (model != null) {
      String xmlRootTypeName = model.getName() + '.' + model.getRootType().getRelativeName();
      final IXmlNodeTypeFromXsd<GXModellerXMLModel> type = typeInfo.getOwnersTypeAsXsdType();
      if (xmlRootTypeName.equals(type.getName())) {

        // The first parameter is the model's root type, named after its relative name; both
        // constructors share this builder.
        ParameterInfoBuilder[] rootParameters = new ParameterInfoBuilder[]{
          new ParameterInfoBuilder().withType(model.getRootType()).withName(model.getRootType().getRelativeName())
        };

        // GXOptions is looked up by name once, when the constructors are built; its three
        // accessors are captured and reused on every construction.
        IType gxOptionsType = TypeSystem.getByFullName("gw.api.gx.GXOptions");
        final IPropertyAccessor verbosePropertyAccessor = gxOptionsType.getTypeInfo().getProperty("Verbose").getAccessor();
        final IPropertyAccessor incrementalPropertyAccessor = gxOptionsType.getTypeInfo().getProperty("Incremental").getAccessor();
        final IPropertyAccessor suppressExceptionsPropertyAccessor = gxOptionsType.getTypeInfo().getProperty("SuppressExceptions").getAccessor();

        ParameterInfoBuilder[] optionsParameters = new ParameterInfoBuilder[]{
          rootParameters[0],
          new ParameterInfoBuilder().withType(gxOptionsType).withName("GXOptions")
        };

        // One handler serves both constructors and tells them apart by argument count: a missing
        // or null options argument leaves all three flags false.
        ConstructorInfoBuilder builder = new ConstructorInfoBuilder().withConstructorHandler(new IConstructorHandler() {
          @Override
          public Object newInstance(Object... args) {
            boolean verbose = false;
            boolean incremental = false;
            boolean suppressExceptions = false;
            if (args.length > 1 && args[1] != null) {
              Object gxOptions = args[1];
              // The casts unbox, so each option property must return a non-null Boolean.
              verbose = (Boolean) verbosePropertyAccessor.getValue(gxOptions);
              incremental = (Boolean) incrementalPropertyAccessor.getValue(gxOptions);
              suppressExceptions = (Boolean) suppressExceptionsPropertyAccessor.getValue(gxOptions);
            }

            XSDBasedXMLNode rootXMLNode = createEmptyXMLNode(type);
            GXXMLNodeAdditionalData additionalData = GXXMLNodeAdditionalData.forNode(rootXMLNode);
            GXModellerNode metadata = model.getTree();
            // Starts false; createXMLNode sets it to true when it meets any changed entity field
            // anywhere in the tree.
            additionalData.setShouldSend(false);
            Map<String, String> nsPrefixMap = new TreeMap<String, String>();
            Set<String> usedPrefixes = new HashSet<String>();

            // The model's own namespace takes the empty (default) prefix, and the empty prefix is
            // reserved so no referenced model can get it. The TreeMap is keyed by model name.
            nsPrefixMap.put(model.getName(), "");
            usedPrefixes.add("");
            for (String refModelName : model.getReferencedModels()) {
              createNSPrefixMap(nsPrefixMap, usedPrefixes, refModelName, rootXMLNode);
            }

            // A null root object produces a nil root element, but the xmlns declarations above
            // have already been written onto it.
            if (args[0] == null) {
              rootXMLNode.setNil(true);
            } else {
              // Top-level mapping starts with the default prefix, the model's target namespace and
              // array level 0.
              createXMLNode(rootXMLNode, nsPrefixMap, "", model.getTargetNamespace(), additionalData, metadata, args[0], verbose, incremental, 0, suppressExceptions);
            }
            return rootXMLNode;
          }

          // The enclosing instance is ignored; construction depends only on the arguments.
          public Object newInstance(IGosuClassInstance enclosingClassInstance, Object... args) {
            return newInstance(args);
          }
        });
        // Adds two constructors, one taking just the root object and one also taking GXOptions.
        constructors.add(builder.withParameters(rootParameters).build(typeInfo));
        constructors.add(builder.withParameters(optionsParameters).build(typeInfo));
      }
    }
  }

  /**
   * Depth-first walk over referenced models that gives each one a unique prefix and declares it on
   * the root node. The containsKey check stops repeats and cycles, because a model is entered into
   * the map before its own references are visited.
   */
  private void createNSPrefixMap(Map<String, String> nsPrefixMap, Set<String> usedPrefixes, String refModelName, XSDBasedXMLNode rootXMLNode) {
    if (nsPrefixMap.containsKey(refModelName)) {
      return;
    }

    GXModellerXMLModel refModel = findSchemaForNamespace(refModelName).getContext();
    String refModelTargetNamespace = refModel.getTargetNamespace();
    StringBuilder refModelNormalizedNameSB = new StringBuilder();
    // Keeps only the letters and digits of the name without its package; for example
    // "a.b.My_Model" gives "MyModel".
    for (char ch : ClassUtil.getNameNoPackage(refModel.getName()).toCharArray()) {
      if (Character.isLetterOrDigit(ch)) {
        refModelNormalizedNameSB.append(ch);
      }
    }
    String refModelNormalizedName = refModelNormalizedNameSB.toString();
    // XML namespace rules reserve prefixes starting with "xml" in any case, so such names get a
    // leading 'x'; for example "XmlData" becomes "xXmlData".
    if (refModelNormalizedName.toLowerCase().startsWith("xml")) {
      refModelNormalizedName = 'x' + refModelNormalizedName;
    }
    if (refModelNormalizedName.length() == 0) {
      refModelNormalizedName = "ns";
    }
    String refModelNSPrefix = refModelNormalizedName;
    // On a collision, numeric suffixes are tried from 2 upward; if "MyModel" is taken, then
    // "MyModel2", then "MyModel3".
    for (int suffix = 2; usedPrefixes.contains(refModelNSPrefix); suffix++) {
      refModelNSPrefix = refModelNormalizedName + suffix;
    }

    nsPrefixMap.put(refModelName, refModelNSPrefix);
    usedPrefixes.add(refModelNSPrefix);
    // The declaration sits on the root so that every descendant element can use the prefix.
    rootXMLNode.setAttributeValue("xmlns:" + refModelNSPrefix, refModelTargetNamespace);

    for (String refRefModelName : refModel.getReferencedModels()) {
      createNSPrefixMap(nsPrefixMap, usedPrefixes, refRefModelName, rootXMLNode);
    }
  }

  @Override
  public void addProperties(final XMLNodeIntrinsicTypeInfoFromXSD<GXModellerXMLModel> typeInfo, List<IPropertyInfo> properties) {
    final GXModellerXMLModel model = typeInfo.getContext();
    if (model != null) {
      String xmlRootTypeName = model.getName() + '.' + model.getRootType().getRelativeName();
      final IXmlNodeTypeFromXsd<GXModellerXMLModel> type = typeInfo.getOwnersTypeAsXsdType();
      if (xmlRootTypeName.equals(type.getName())) {
        // ShouldSend and HasExceptions are read from the root's additional data; both reject
        // writes with UnsupportedOperationException.
        properties.add(new PropertyInfoBuilder().withName("ShouldSend").withType(IJavaType.BOOLEAN).withReadable(true).withWritable(false).withAccessor(
          new IPropertyAccessor() {
            public Boolean getValue(Object ctx) {
              return GXXMLNodeAdditionalData.forNode((XSDBasedXMLNode) ctx).getShouldSend();
            }

            public void setValue(Object ctx, Object value) {
              throw new UnsupportedOperationException();
            }
          }
        ).build(typeInfo));
        properties.add(new PropertyInfoBuilder().withName("HasExceptions").withType(IJavaType.BOOLEAN).withReadable(true).withWritable(false).withAccessor(
          new IPropertyAccessor() {
            public Boolean getValue(Object ctx) {
              return GXXMLNodeAdditionalData.forNode((XSDBasedXMLNode) ctx).hasExceptions();
            }

            public void setValue(Object ctx, Object value) {
              throw new UnsupportedOperationException();
            }
          }
        ).build(typeInfo));
      }
    }
  }

  /**
   * Fills xmlNode from copyFrom and returns whether anything worth sending was written; callers
   * attach a child only when it returns true. The branches are tried in this order: null value,
   * array level, structural node (no mapped property), referenced model, then leaf value.
   */
  private boolean createXMLNode(XSDBasedXMLNode xmlNode, Map<String, String> nsPrefixMap, String nsPrefix, String nsURI, GXXMLNodeAdditionalData additionalData, GXModellerNode metadata, Object copyFrom, boolean verbose, boolean incremental, int arrayLevel, boolean suppressExceptions) {
    boolean hasData = false;
    if (copyFrom == null) {
      // A null is written as an explicit nil only when verbose and not incremental; otherwise the
      // element is left out.
      if (verbose && !incremental) {
        xmlNode.setNil(true);
        return true;
      } else {
        return false;
      }

    } else if (arrayLevel > 0) {
      // The type of each entry node is the type parameter of the node's "Entrys" list property.
      IPropertyInfo entriesProperty = xmlNode.getType().getTypeInfo().getProperty("Entrys");
      IType paramType = entriesProperty.getFeatureType().getTypeParameters()[0];
      List<XSDBasedXMLNode> entries = new ArrayList<XSDBasedXMLNode>();
      // Identity map, so a bean already written as ADD is skipped by reference in the main loop,
      // not by equals.
      IdentityHashMap<Bean, Bean> alreadyAddedBeans = new IdentityHashMap<Bean, Bean>();

      QName entryQName = new QName(nsURI, "Entry", nsPrefix);
      // Added elements are written in full (incremental false) and marked ADD; each one counts as
      // data even if its content is empty.
      if (incremental && copyFrom instanceof GXArrayChanges) {
        GXArrayChanges changes = (GXArrayChanges) copyFrom;
        KeyableBean parent = changes.getParent();
        Bean[] addedArrayElements = parent.getAddedArrayElements(changes.getArrayPropertyInfo());
        for (Bean bean : addedArrayElements) {
          alreadyAddedBeans.put(bean, bean);
          hasData = true;
          XSDBasedXMLNode childXMLNode = createEmptyXMLNode(paramType);
          createXMLNode(childXMLNode, nsPrefixMap, nsPrefix, nsURI, additionalData, metadata, bean, verbose, false, arrayLevel - 1, suppressExceptions);
          entries.add(childXMLNode);
          childXMLNode.setQName(entryQName);
          childXMLNode.setAttributeValue("action", "ADD");
        }
      }

      // Array input must be Iterable, a Gosu array or an object array; anything else fails the
      // cast. GXArrayChanges is Iterable, so it passes through unchanged and the REMOVE step below
      // still sees it.
      if (!(copyFrom instanceof Iterable)) {
        if (copyFrom instanceof IGosuArrayClassInstance) {
          copyFrom = ((IGosuArrayClassInstance) copyFrom).getObjectArray();
        }
        copyFrom = Arrays.asList((Object[]) copyFrom);
      }
      Iterable<?> iterable = (Iterable<?>) copyFrom;
      for (Object childObject : iterable) {
        if (childObject instanceof Bean && alreadyAddedBeans.containsKey(childObject)) {
          continue;
        }
        XSDBasedXMLNode childXMLNode = createEmptyXMLNode(paramType);
        // An ordinary entry is kept only if it produced data, so in incremental mode unchanged
        // elements drop out.
        boolean entryHasData = createXMLNode(childXMLNode, nsPrefixMap, nsPrefix, nsURI, additionalData, metadata, childObject, verbose, incremental, arrayLevel - 1, suppressExceptions);
        if (entryHasData) {
          hasData = true;
          entries.add(childXMLNode);
          childXMLNode.setQName(entryQName);
        }
      }

      // Removed elements are added after the others and marked REMOVE; unlike ADD entries, they
      // keep the current incremental flag.
      if (incremental && copyFrom instanceof GXArrayChanges) {
        GXArrayChanges changes = (GXArrayChanges) copyFrom;
        KeyableBean parent = changes.getParent();
        Bean[] removedArrayElements = parent.getRemovedArrayElements(changes.getArrayPropertyInfo());
        for (Bean bean : removedArrayElements) {
          hasData = true;
          XSDBasedXMLNode childXMLNode = createEmptyXMLNode(paramType);
          createXMLNode(childXMLNode, nsPrefixMap, nsPrefix, nsURI, additionalData, metadata, bean, verbose, incremental, arrayLevel - 1, suppressExceptions);
          entries.add(childXMLNode);
          childXMLNode.setQName(entryQName);
          childXMLNode.setAttributeValue("action", "REMOVE");
        }
      }
      // The entry list is set only when something was produced, so an empty or unchanged array
      // leaves Entrys unset.
      if (hasData) {
        entriesProperty.getAccessor().setValue(xmlNode, entries);
      }

    } else if (metadata.getMappedProperty() == null) {

      IType copyFromType = TypeSystem.getFromObject(copyFrom);

      // Each metadata key names a source property, which may carry "[]" suffixes for array depth
      // or be wrapped in parentheses to mean a subtype; for example "Items[][]" gives "Items" at
      // array level 2, and "(a-b-Person)" gives element "a-b-Person" and type "a.b.Person".
      for (Map.Entry<String, GXModellerNode> entry : metadata.entrySet()) {
        String nameOfPropertyToCopy = entry.getKey();
        GXModellerNode childMetadata = entry.getValue();
        try {
          int childArrayLevel = 0;
          while (nameOfPropertyToCopy.endsWith("[]")) {
            nameOfPropertyToCopy = nameOfPropertyToCopy.substring(0, nameOfPropertyToCopy.length() - 2);
            childArrayLevel++;
          }
          boolean isSubtype = nameOfPropertyToCopy.startsWith("(") && nameOfPropertyToCopy.endsWith(")");
          String elementName;
          if (isSubtype) {
            elementName = nameOfPropertyToCopy.substring(1, nameOfPropertyToCopy.length() - 1);
          } else {
            elementName = nameOfPropertyToCopy;
          }

          QName childQName = new QName(nsURI, elementName, nsPrefix);
          XMLNodeIntrinsicTypeInfoFromXSD xmlNodeTypeInfo = xmlNode.getType().getTypeInfo();
          // The element's QName is turned into the name of the matching property on the generated
          // node type.
          String nameOfXMLNodePropertyToCopy = xmlNodeTypeInfo.getElementInfo().getPropertyNameByElementName(childQName);
          IPropertyInfo childXMLNodeProperty = xmlNodeTypeInfo.getProperty(nameOfXMLNodePropertyToCopy);
          IType childXMLNodeType = childXMLNodeProperty.getFeatureType();
          if (!(childXMLNodeType instanceof IXmlNodeTypeFromXsd)) {
            //The property found is not an element node, so use the nested "_elem" element property instead.
            nameOfXMLNodePropertyToCopy += "_elem";
            childXMLNodeProperty = xmlNodeTypeInfo.getProperty(nameOfXMLNodePropertyToCopy);
            childXMLNodeType = childXMLNodeProperty.getFeatureType();
          }
          XSDBasedXMLNode childXMLNode = createEmptyXMLNode(childXMLNodeType);
          boolean childHasData;
          // In incremental mode, a mapped child whose inclusion type does not cause structure is a
          // key field. It is always written in full, but it does not make its parent count as
          // having data, so an entity with only key fields is left out.
          boolean childIsKeyField = incremental && childMetadata.getMappedProperty() != null && !childMetadata.getMappedProperty().getPropertyInclusionType().causesStructure();
          if (isSubtype) {
            //We need to check whether copyFrom is assignable to this type
            IType subtype = TypeSystem.getByFullName(elementName.replace('-', '.'));
            // The same source object is mapped again with the subtype's metadata, but only if its
            // runtime type matches; otherwise the subtype element is skipped.
            if (subtype.isAssignableFrom(copyFromType)) {
              childHasData = createXMLNode(childXMLNode, nsPrefixMap, nsPrefix, nsURI, additionalData, childMetadata, copyFrom, verbose, incremental, childArrayLevel, suppressExceptions);
            } else {
              childHasData = false;
            }
          } else {
            IPropertyInfo childCopyFromProperty = copyFromType.getTypeInfo().getProperty(nameOfPropertyToCopy);
            // A missing, static or unreadable source property throws here; the catch below records
            // or wraps the error.
            if (childCopyFromProperty == null || childCopyFromProperty.isStatic()) {
              throw new RuntimeException("No property '" + nameOfPropertyToCopy + "' found on type " + copyFromType.getName());
            }
            if (!childCopyFromProperty.isReadable()) {
              throw new RuntimeException("Property '" + nameOfPropertyToCopy + "' of type " + copyFromType.getName() + " is not readable");
            }
            Object childCopyFrom = childCopyFromProperty.getAccessor().getValue(copyFrom);

            boolean childIncremental = incremental && !childIsKeyField;
            boolean childVerbose = verbose;

            // A changed entity field marks the whole tree as ShouldSend. For a changed non-array
            // field, the parent counts as having data and the child is written in full; if its new
            // value is null, verbose is forced on, so the null branch writes a nil and signals the
            // change.
            if (childCopyFromProperty instanceof IEntityPropertyInfo) {
              KeyableBean bean = (KeyableBean) copyFrom;
              if (bean.isFieldChanged((IEntityPropertyInfo) childCopyFromProperty)) {
                additionalData.setShouldSend(true);
                if (!(childCopyFromProperty instanceof IArrayPropertyInfo)) {
                  hasData = true;
                  if (childIncremental) {
                    childIncremental = false;
                    if (childCopyFrom == null) {
                      childVerbose = true;
                    }
                  }
                }
              }
            } else if (childIncremental) {
              childIncremental = false;
            }

            if (childCopyFromProperty instanceof IArrayPropertyInfo) {
              // Array properties are wrapped so the array branch can ask the parent bean for added
              // and removed elements; this cast requires the array value to hold KeyableBean
              // elements.
              childCopyFrom = new GXArrayChanges((KeyableBean) copyFrom, (IArrayPropertyInfo) childCopyFromProperty, (KeyableBean[]) childCopyFrom);
            }

            childHasData = createXMLNode(childXMLNode, nsPrefixMap, nsPrefix, nsURI, additionalData, childMetadata, childCopyFrom, childVerbose, childIncremental, childArrayLevel, suppressExceptions);
          }

          if (childHasData) {
            if (!childIsKeyField) {
              hasData = true;
            }
            childXMLNodeProperty.getAccessor().setValue(xmlNode, childXMLNode);
            // The child is attached first, then its QName is given the current namespace prefix.
            fixupNamespacePrefix(nsPrefix, childXMLNode);
          }
        } catch (Throwable throwable) {
          if (throwable instanceof GXRuntimeException) {
            if (!suppressExceptions) {
              throw (GXRuntimeException) throwable;
            }
          } else if (suppressExceptions) {
            additionalData.addException(childMetadata.getFullDotPath(), throwable);
          } else {
            throw new GXRuntimeException("Could not map property " + childMetadata.getFullDotPath(), throwable);
          }
        }
      }
    } else if (metadata.getMappedProperty().getReferencedModel() != null) {
      // Mapping switches to the referenced model's tree, target namespace and prefix from the map
      // built at construction, while filling the same node, with array level reset to 0.
      String referencedModel = metadata.getMappedProperty().getReferencedModel();
      XSDSchemaIndex<GXModellerXMLModel> refSchema = findSchemaForNamespace(referencedModel);
      GXModellerXMLModel refModel = refSchema.getContext();
      String refNSPrefix = nsPrefixMap.get(referencedModel);
      hasData = createXMLNode(xmlNode, nsPrefixMap, refNSPrefix, refModel.getTargetNamespace(), additionalData, refModel.getTree(), copyFrom, verbose, incremental, 0, suppressExceptions);
    } else if (!incremental) {
      hasData = true;
      boolean foundMatch = false;
      IType sourcePropertyIType = TypeSystem.getFromObject(copyFrom);
      IPropertyInfo targetProperty = xmlNode.getType().getTypeInfo().getProperty("Value");
      IType targetPropertyIType = targetProperty.getFeatureType();
      IPropertyAccessor targetPropertyAccessor = targetProperty.getAccessor();

      // Conversion is tried in order: direct assignment, then a primitive target that accepts the
      // source's primitive type, then enum to enum. If none applies, the mapping throws.
      if (targetPropertyIType.isAssignableFrom(sourcePropertyIType)) {
        targetPropertyAccessor.setValue(xmlNode, copyFrom);
        foundMatch = true;
      } else if (targetPropertyIType.isPrimitive()) {
        IType sourcePropertyPrimitiveIType = TypeSystem.getPrimitiveType(sourcePropertyIType);
        if (sourcePropertyPrimitiveIType != null && targetPropertyIType.isAssignableFrom(sourcePropertyPrimitiveIType)) {
          targetPropertyAccessor.setValue(xmlNode, copyFrom);
          foundMatch = true;
        }
      } else if (sourcePropertyIType.isEnum() && targetPropertyIType.isEnum()) {
        if (copyFrom instanceof IEnumValue) {
          IEnumValue sourceValue = (IEnumValue) copyFrom;
          // Gosu enum values are matched by code and Java enums by constant name; for example a
          // source with code "active" maps to the target value whose code is "active".
          IEnumValue targetValue = ((IEnumType) targetPropertyIType).getEnumValue(sourceValue.getCode());
          targetPropertyAccessor.setValue(xmlNode, targetValue);
          foundMatch = true;
        } else if (copyFrom instanceof Enum) {
          Enum sourceValue = (Enum) copyFrom;
          IEnumValue targetValue = ((IEnumType) targetPropertyIType).getEnumValue(sourceValue.name());
          targetPropertyAccessor.setValue(xmlNode, targetValue);
          foundMatch = true;
        }
      }
      if (!foundMatch) {
        throw new RuntimeException("Unmappable property type: " + targetPropertyIType.getName());
      }
    }

    return hasData;
  }

  private void fixupNamespacePrefix(String nsPrefix, XSDBasedXMLNode node) {
    // Rebuilds the QName with the same namespace URI and local part but the given prefix.
    node.setQName(new QName(node.getQName().getNamespaceURI(), node.getQName().getLocalPart(), nsPrefix));
  }

  /**
   * The no-argument constructor is looked up while the type system is locked; the instance is
   * created after the lock is released. A type with no such constructor throws.
   */
  private static XSDBasedXMLNode createEmptyXMLNode(IType childType) {
    TypeSystem.lock();
    IConstructorHandler constructorHandler;
    try {
      ITypeInfo typeInfo = childType.getTypeInfo();
      IConstructorInfo constructorInfo = typeInfo.getConstructor(new IType[0]);
      if (constructorInfo == null) {
        throw new RuntimeException("No constructor for " + childType);
      }
      constructorHandler = constructorInfo.getConstructor();
    } finally {
      TypeSystem.unlock();
    }
    return (XSDBasedXMLNode) constructorHandler.newInstance(new Object[0]);
  }

  /**
   * Lists one name per schema namespace, each with the GX suffix constant appended.
   */
  public Collection<String> getAllIdeLoadableTypeNames(boolean bInternalMode) {
    List<String> names = new ArrayList<String>();
    for (String namespace : getAllSchemaNamespaces()) {
      names.add(namespace + GX.GX_FILE_SUFFIX_FOR_TYPE_POPUP);
    }
    return names;
  }

  /**
   * Loads the schema for every namespace and collects its model, holding the type-system lock for
   * the whole loop.
   */
  public List<GXModellerXMLModel> getAllGXModels() {
    TypeSystem.lock();
    try {
      List<GXModellerXMLModel> models= new ArrayList<GXModellerXMLModel>();
      for (String namespace : getAllSchemaNamespaces()) {
        XSDSchemaIndex<GXModellerXMLModel> schema = findSchemaForNamespace(namespace);
        models.add(schema.getContext());
      }
      return models;
    } finally {
      TypeSystem.unlock();
    }
  }

  /**
   * Carries an array property's current value together with its owning bean and property info, so
   * that createXMLNode can ask the bean for the elements added to and removed from that array.
   */
  private class GXArrayChanges implements Iterable<KeyableBean> {

    private final KeyableBean _parent;
    private final IArrayPropertyInfo _arrayPropertyInfo;
    private final KeyableBean[] _maybeModifiedBeans;

    public GXArrayChanges(KeyableBean parent, IArrayPropertyInfo arrayPropertyInfo, KeyableBean[] maybeModifiedBeans) {
      _parent = parent;
      _arrayPropertyInfo = arrayPropertyInfo;
      _maybeModifiedBeans = maybeModifiedBeans;
    }

    public KeyableBean getParent() {
      return _parent;
    }

    public IArrayPropertyInfo getArrayPropertyInfo() {
      return _arrayPropertyInfo;
    }

    public KeyableBean[] getMaybeModifiedBeans() {
      return _maybeModifiedBeans;
    }

    @Override
    public Iterator<KeyableBean> iterator() {
      // Iteration covers the current array value passed in, not the removed elements.
      return Arrays.asList(_maybeModifiedBeans).iterator();
    }
  }
}
