/*
 * Rebuilds a PCFElementConfig tree from compiled protobuf nodes using reflection. Each node names
 * the config class to create. Base attributes (id, element name, flags, element class and source
 * location) are set through setters. Every other instance field is matched by name to a protobuf
 * field and decoded by the serializer for its declared Java type. The field list for each class is
 * worked out once and cached in a static concurrent map, and failures are rethrown as
 * RuntimeExceptions that name the class or field.
 */
package com.elnovio.pl.web.config.loader;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.CompiledFieldType;
import com.elnovio.pl.web.config.compiler.FieldSerializer;
import com.elnovio.pl.web.config.compiler.FieldSerializerFactory;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.simplexml.SimpleXmlNode;

import gw.fs.IFile;
import gw.lang.reflect.Modifier;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigDeserializer {
  /**
   * These field names are left out of the reflective pass in populateFields; id, element name and
   * packed flags are applied through setters in populateBaseFields instead.
   */
  private static final Set<String> BASE_FIELDS = ImmutableSet.of("_id",
      "_packedFlags", "_pcfElementName", "_clazz", "_fileNameAndLineNumber");

  private static Map<Class, List<Field>> _fieldsByClass = new ConcurrentHashMap<Class, List<Field>>();

  private static final ConfigDeserializer INSTANCE = new ConfigDeserializer();

  /** A utility method to deserialize a tree of PB nodes to a PCFElementConfig **/
  public static PCFElementConfig deserialize(PCFElementConfig parent, CompiledPCFProtos.Config configNode) {
    return INSTANCE.deserializeConfig(parent, configNode);
  }

  private PCFElementConfig deserializeConfig(PCFElementConfig parent, CompiledPCFProtos.Config configNode) {
    String classToConstruct = configNode.getClazz();
    try {
      // Needs an accessible no-argument constructor on the named class; a missing class, a wrong
      // type or a failing constructor ends in the wrapping RuntimeException below.
      PCFElementConfig config = (PCFElementConfig) Class.forName(classToConstruct).newInstance();
      // The parent must be set before the base fields, because a node without its own file URI
      // takes its source file from the nearest ancestor.
      config.setParent(parent);
      populateBaseFields(config, configNode);
      populateFields(config, configNode);
      // Runs only after every field is set, so the hook sees the fully populated config.
      config.afterDeserialize();
      return config;
    } catch (Exception e) {
      throw new RuntimeException("Error deserializing " + classToConstruct, e);
    }
  }

  private void populateBaseFields(PCFElementConfig config, CompiledPCFProtos.Config configNode) {
    if (configNode.hasId()) {
      config.setId(configNode.getId());
    }
    if (configNode.hasPcfElementName()) {
      config.setElementName(configNode.getPcfElementName());
    }
    if (configNode.hasPackedFlags()) {
      config.setPackedFlags(configNode.getPackedFlags());
    }
    if (configNode.hasPcfElementClass()) {
      config.setElementClass(TypeSystem.getJavaClassInfo(configNode.getPcfElementClass(), TypeSystem.getCurrentModule()));
    }
    if (configNode.hasParseLocation()) {
      config.setFileNameAndLineNumber(getFileNameAndLineNumber(config, configNode.getParseLocation()));
    }
  }

  private FileNameAndLineNumber getFileNameAndLineNumber(PCFElementConfig config, CompiledPCFProtos.ParseLocation parseLocation) {
    return new FileNameAndLineNumber(getSourceFile(config, parseLocation), parseLocation.getLine(), parseLocation.getColumn());
  }

  private IFile getSourceFile(PCFElementConfig config, CompiledPCFProtos.ParseLocation parseLocation) {
    if (parseLocation.hasFileUri()) {
      return getSourceFileFromUri(parseLocation);
    } else {
      return getSourceFileFromParent(config);
    }
  }

  private IFile getSourceFileFromUri(CompiledPCFProtos.ParseLocation parseLocation) {
    try {
      // Any failure while resolving the URI is reported as an IllegalArgumentException that
      // carries the original cause.
      File firstOccurrenceOfFile = IConfigFileAccess.util.findFirstFile(parseLocation.getFileUri());
      return IConfigFileAccess.util.getFileInTopNonCopyOnEditModule(firstOccurrenceOfFile, false);
    } catch (Exception e) {
        throw new IllegalArgumentException("Bad file URI in parse location: " + parseLocation.getFileUriBytes(), e);
    }
  }

  private IFile getSourceFileFromParent(PCFElementConfig config) {
    PCFElementConfig parent = config.getParent();
    // Walks up the parents until one has a file location; returns null when no ancestor has one,
    // e.g. for a root node without a URI.
    while (parent != null) {
      if (parent.getFileAndLineNumber() != null) {
        return parent.getFileAndLineNumber().getIFile();
      }
      parent = parent.getParent();
    }
    return null;
  }

  private void populateFields(PCFElementConfig config, CompiledPCFProtos.Config configNode) {
    List<Field> fields = getFieldsByClass(config.getClass());
    for (Field f : fields) {
      CompiledPCFProtos.Field pbField = findFieldNode(configNode, f.getName());
      // A field missing from the node keeps whatever value the no-argument constructor gave it.
      if (pbField != null) {
        // The serializer is picked by the field's declared Java type, and verifyTypesMatch then
        // requires the type recorded in the node to agree with it, so a mismatched node fails here
        // instead of being decoded.
        FieldSerializer fs = FieldSerializerFactory.getSerializerForClass(f.getType());
        try {
          verifyTypesMatch(pbField, fs);
          f.set(config, fs.deserializeValue(config, pbField));
        } catch (Exception e) {
          throw new RuntimeException("Error deserializing field " + fullyQualifiedName(f), e);
        }
      }
    }
  }

  /**
   * This XML variant reads the type from the targetFieldType attribute; an unknown name makes
   * valueOf throw IllegalArgumentException.
   */
  private void verifyTypesMatch(SimpleXmlNode fieldNode, FieldSerializer fs) {
    String targetType = fieldNode.getAttributes().get("targetFieldType");
    if (targetType == null) {
      throw new IllegalStateException("No targetFieldType specified for " + fieldNode.getAttributes().get("name"));
    }
    CompiledFieldType fieldType = CompiledFieldType.valueOf(targetType);
    if (fieldType != fs.expectedFieldType()) {
      throw new IllegalStateException("Field is marked as " + fieldType + " but maps to serializer with expected type " + fs.expectedFieldType());
    }
  }

  private void verifyTypesMatch(CompiledPCFProtos.Field fieldNode, FieldSerializer fs) {
    CompiledPCFProtos.Field.TargetFieldType targetType = fieldNode.getTargetFieldType();
    if (targetType == null) {
      throw new IllegalStateException("No targetFieldType specified for " + fieldNode.getName());
    }
    if (targetType != fs.expectedFieldType().getTargetFieldType()) {
      throw new IllegalStateException("Field is marked as " + targetType + " but maps to serializer with expected type " + fs.expectedFieldType());
    }
  }

  private String fullyQualifiedName(Field f) {
    return f.getDeclaringClass().getSimpleName() + "." + f.getName();
  }

  /**
   * This XML variant returns the first child element named Field whose name attribute matches, or
   * null if there is none.
   */
  private SimpleXmlNode findFieldNode(SimpleXmlNode configNode, String name) {
    for (SimpleXmlNode child : configNode.getChildren()) {
      if (child.getName().equals("Field") && child.getAttributes().get("name").equals(name)) {
        return child;
      }
    }
    return null;
  }

  private CompiledPCFProtos.Field findFieldNode(CompiledPCFProtos.Config configNode, String name) {
    // A linear scan that returns the first field with the given name, so a name repeated in a node
    // resolves to its first occurrence; null means the field is absent.
    for (CompiledPCFProtos.Field child : configNode.getFieldList()) {
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  private List<Field> getFieldsByClass(Class cls) {
    // Worked out on the first request for each class and then kept in the static map for every
    // later call.
    List<Field> fields = _fieldsByClass.get(cls);
    if (fields == null) {
      fields = gatherAllFields(cls);
      _fieldsByClass.put(cls, fields);
    }
    return fields;
  }

  private List<Field> gatherAllFields(Class cls) {
    List<Field> fields = new ArrayList<Field>();
    // Collects the declared fields of the class and of every superclass, private ones included, so
    // inherited config fields are populated too.
    while (cls != null) {
      fields.addAll(Arrays.asList(cls.getDeclaredFields()));
      cls = cls.getSuperclass();
    }
    // Drop filtered fields, then sort the rest by field name.
    // This is the order the fields will be serialized and deserialized in.
    Iterator<Field> it = fields.iterator();
    while (it.hasNext()) {
      Field f = it.next();
      if (shouldFilterOut(f)) {
        it.remove();
      } else {
        // Final fields are only reported on standard output; they stay in the list and are made
        // accessible like the rest.
        if (Modifier.isFinal(f.getModifiers())) {
          System.out.println("++++ Final field " + f.getName() + " on " + f.getDeclaringClass().getName());
        }
        f.setAccessible(true);
      }
    }
    Collections.sort(fields, new Comparator<Field>() {
      @Override
      public int compare(Field o1, Field o2) {
        // A same-named pair, e.g. a field that hides one in a superclass, is only reported; both
        // stay in the list and both are set from the same protobuf field.
        if (o1 != o2 && o1.getName().equals(o2.getName())) {
          System.out.println("++++ Duplicate names " + o1.getName() + " between " + o1.getDeclaringClass().getSimpleName() +
              " and " + o2.getDeclaringClass().getSimpleName());
        }
        return o1.getName().compareTo(o2.getName());
      }
    });
    return fields;
  }

  private boolean shouldFilterOut(Field f) {
    // Static and transient fields never take part in deserialization.
    return Modifier.isStatic(f.getModifiers()) ||
        Modifier.isTransient(f.getModifiers()) ||
        BASE_FIELDS.contains(f.getName());
  }
}
