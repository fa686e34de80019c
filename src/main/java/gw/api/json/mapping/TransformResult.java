/*
 * Result of a mapping run. It can be written out as compact or pretty JSON or as XML, each with
 * optional serialization options, and walked by property. It can also be checked for errors, which
 * it can log or throw.
 */
package gw.api.json.mapping;

import gw.api.json.JsonSerializationOptions;
import gw.xml.XmlElement;

import java.util.function.BiConsumer;

public interface TransformResult {

  String toJsonString();
  String toJsonString(JsonSerializationOptions options);
  String toPrettyJsonString();
  String toPrettyJsonString(JsonSerializationOptions options);

  XmlElement toXmlElement();
  XmlElement toXmlElement(JsonSerializationOptions options);
  String toXmlString();
  String toXmlString(JsonSerializationOptions options);

  void forEachPropertyWithoutErrors(BiConsumer<? super String, ? super TransformResultValue> consumer);
  void forEachProperty(BiConsumer<? super String, ? super TransformResultValue> consumer);
  void forEachPropertyInTree(BiConsumer<? super String, ? super TransformResultValue> consumer);

  boolean hasErrors();
  void logErrors();
  void throwIfErrors();

}
