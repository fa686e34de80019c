/*
 * Compares two XML API dumps and returns a sorted set of changes: additions, removals,
 * deprecations, display-key value changes and PCF content diffs. compareDumps parses each stream
 * with a SAX handler into a map of TypeRecords keyed by name, applies the exception records to the
 * old map, then runs findRemovals in both directions. The old-to-new pass yields removals,
 * deprecations and the display-key and PCF changes, while the new-to-old pass yields additions.
 * Used exceptions become changes, and unused ones are logged and written to a temp file. A final
 * pass over the sorted set drops member changes already covered by a type change and turns some
 * member removals into deprecations.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;
import com.elnovio.util.diff.lcs.LineBasedLCS;

import gw.util.StreamUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class APIDiff {

  /**
   * Finds the features of oldTypes that have no counterpart in newTypes,
   * objects which are either types or their elements (properties, methods).
   */
  private static Set<FeatureRecord> findRemovals(Map<String, TypeRecord> oldTypes, Map<String, TypeRecord> newTypes, final Set<FeatureRecord> deprecations,
                                                 final Set<APIChange> additionalChanges)
  {
    // Holds a whole type when its counterpart is missing or a placeholder, otherwise the single
    // properties and methods that have no match.
    Set<FeatureRecord> removals = new HashSet<FeatureRecord>();
    for (TypeRecord oldType : oldTypes.values()) {
      // Placeholder types are skipped here, so they are never reported as removed or added.
      if (oldType.isPlaceholder()) {
        PLLoggerCategory.TEST.debug("Place holder type " + oldType.getName() + " found in set");
        continue;
      }
      // The counterpart is looked up in the other map by the owning type's name.
      TypeRecord newType = newTypes.get(oldType.getOwningType().getName());
      // The whole type is reported once, and its members are not checked one by one.
      if (newType == null || newType.isPlaceholder()) {
        removals.add(oldType);
      } else {
        // Check the DisplayKey for changes
        if (additionalChanges != null && oldType.getDisplayKeyValue() != null && newType.getDisplayKeyValue() != null && !oldType.getDisplayKeyValue().equals(newType.getDisplayKeyValue())) {
          additionalChanges.add(new APIChange(APIChangeType.displaykey, oldType, newType));
        }
        // The new type exists.  Check for deprecation.
        if (deprecations != null && Boolean.FALSE.equals(oldType.isDeprecated()) && Boolean.TRUE.equals(newType.isDeprecated())) {
          deprecations.add(oldType);
        }

        // For each of its properties, check the other properties.
        for (PropertyRecord oldProperty : oldType.getProperties()) {
          // The false flag asks for the strict match; the cleanup pass in compareDumps retries
          // removed members with true.
          PropertyRecord found = newType.findProperty(oldProperty, false);
          if (found != null) {
            if (deprecations != null && Boolean.FALSE.equals(oldProperty.isDeprecated()) && Boolean.TRUE.equals(found.isDeprecated())) {
              deprecations.add(oldProperty);
            }
          } else {
            removals.add(oldProperty);
          }
        }
        for (MethodRecord oldMethod : oldType.getMethods()) {
          MethodRecord found = newType.findMethod(oldMethod, false);
          if (found != null) {
            if (deprecations != null && Boolean.FALSE.equals(oldMethod.isDeprecated()) && Boolean.TRUE.equals(found.isDeprecated())) {
              deprecations.add(oldMethod);
            }
          } else {
            removals.add(oldMethod);
          }
        }

        // additionalChanges is non-null only on the old-to-new pass, so display-key and PCF
        // changes are reported once, not again as the reverse pass runs.
        if (additionalChanges != null) {
          if (oldType.getPCF() != null && newType.getPCF() != null) {
            // Splitting on runs of CR and LF also drops blank lines and ignores line-ending style,
            // so neither shows up as a diff.
            String[] oldPCF = oldType.getPCF().split("[\r\n]+");
            String[] newPCF = newType.getPCF().split("[\r\n]+");
            final LineBasedLCS lcs = new LineBasedLCS(oldPCF, newPCF);
            // A PCF change is added only when the line-based LCS finds a difference, and it
            // carries that diff.
            if (!lcs.diffListHasNoChanges()) {
              APIChange apiChange = new APIChange(APIChangeType.pcf, oldType, newType);
              apiChange.setDiff(lcs.diff());
              additionalChanges.add(apiChange);
            }
          } else {
            // Expects a PCF value on both sides or on neither.
            assert (oldType.getPCF() == null && newType.getPCF() == null);
          }
        }
      }
    }

    return removals;
  }

  /**
   * exceptions may be null. The cleanup pass keeps only the most recently seen removed or
   * deprecated type, so it drops a member change only when it follows its type in the set's sort
   * order.
   */
  public static SortedSet<APIChange> compareDumps(InputStream oldIn, InputStream newIn, List<ExceptionRecord> exceptions) throws IOException, SAXException, ParserConfigurationException  {
    Map<String, TypeRecord> oldTypes = parseXML(oldIn);
    Map<String, TypeRecord> newTypes = parseXML(newIn);
    if (exceptions != null) {
      for (ExceptionRecord e : exceptions) {
        if (e instanceof CommentExceptionRecord) {
          continue;
        }
        // Only the first feature of each exception decides whether it applies.
        FeatureRecord f = e.getFeatures()[0];
        TypeRecord oldType = f.getOwningType();
        TypeRecord newType = newTypes.get(oldType.getName());
        // When the type is gone from the new dump, the exception is always applied to the old map.
        if (newType == null || newType.isPlaceholder()) {
          e.apply(oldTypes);
        } else {
          // A type-level exception whose type still exists in the new dump does not apply.
          if (f instanceof TypeRecord) {
            if (PLLoggerCategory.TEST.isDebugEnabled()) {
              PLLoggerCategory.TEST.debug("Ignoring n/a exception: " + e);
            }
            continue;
          }

          // A member exception is skipped when the new type still holds an equal member; otherwise
          // it is applied to the old map.
          if (f instanceof MethodRecord) {
            if (newType.getMethods().contains(f)) {
              if (PLLoggerCategory.TEST.isDebugEnabled()) {
                PLLoggerCategory.TEST.debug("Ignoring n/a exception: " + e);
              }
              continue;
            }
          } else {
            if (f instanceof PropertyRecord) {
              if (newType.getProperties().contains(f)) {
                if (PLLoggerCategory.TEST.isDebugEnabled()) {
                  PLLoggerCategory.TEST.debug("Ignoring n/a exception: " + e);
                }
                continue;
              }
            }
          }
          e.apply(oldTypes);
        }
      }
    }

    SortedSet<APIChange> changes = new TreeSet<APIChange>();
    Set<FeatureRecord> deprecations = new HashSet<FeatureRecord>();
    // The reverse pass gets null sets, so it collects only features found solely in the new dump,
    // which become additions.
    Set<FeatureRecord> onlyInOld = findRemovals(oldTypes, newTypes, deprecations, changes);
    Set<FeatureRecord> onlyInNew = findRemovals(newTypes, oldTypes, null, null);
    // convert to change records
    for (FeatureRecord deprecation : deprecations) {
      changes.add(new APIChange(APIChangeType.deprecated, deprecation));
    }

    for (FeatureRecord oldRecord : onlyInOld) {
      changes.add(new APIChange(APIChangeType.remove, oldRecord));
    }

    for (FeatureRecord newRecord : onlyInNew) {
      changes.add(new APIChange(APIChangeType.add, newRecord));
    }

    int _unusedExceptionCount = 0;
    StringBuilder unusedExceptionsContent = new StringBuilder();

    if (exceptions != null) {
      for (ExceptionRecord exceptionRecord : exceptions) {
        if (exceptionRecord instanceof CommentExceptionRecord) {
          continue;
        }
        // Used exceptions are reported as changes of their own; unused ones are counted, logged
        // and gathered for the file below.
        if (exceptionRecord.isUsed()) {
          changes.add(exceptionRecord.asAPIChange());
        } else {
            _unusedExceptionCount++;
            String s = "Exception record[" + exceptionRecord.getLineNumber() + "] not used " + exceptionRecord.toStringWithoutComments();
            unusedExceptionsContent.append(s).append("\n");
            PLLoggerCategory.TEST.warn( s );
        }
      }
    }

    if (_unusedExceptionCount > 0) {
      PLLoggerCategory.TEST.warn( "" + _unusedExceptionCount + " exception records not used" );
      // The file is written only when at least one exception went unused, under apidiff in the
      // webapp temp dir.
      File unusedExceptionsFile = new File(ServletProperties.getWebappContextTempDir(), "apidiff/unused-exceptions.txt");
      FileUtil.write(unusedExceptionsFile, unusedExceptionsContent.toString());
      PLLoggerCategory.TEST.warn( "Unused exceptions written to " + unusedExceptionsFile.getAbsolutePath() );
    }

    // The most recently seen removed and deprecated types; member changes of those types are dropped.
    TypeRecord removedType = null;
    TypeRecord deprecatedType = null;

    // Now go back and clean up the duplicate clauses...
    for (Iterator<APIChange> iter = changes.iterator(); iter.hasNext();) {
      APIChange change = iter.next();
      // Comment changes are passed over before getFeatures()[0] is read.
      if (change.getChangeType() == APIChangeType.comment) {
        continue;
      }
      FeatureRecord feature = change.getFeatures()[0];
      if (feature instanceof TypeRecord) {
        // Only remove and deprecated type changes update the trackers; add, displaykey and pcf
        // type changes leave them as they are.
        if (change.getChangeType() == APIChangeType.remove) {
          removedType = (TypeRecord)feature;
        } else {
          if (change.getChangeType() == APIChangeType.deprecated) {
            deprecatedType = (TypeRecord)feature;
          }
        }
      } else {
        // A member change of the last removed type is dropped, since the type removal already
        // covers it.
        if (feature.getOwningType().equals(removedType)) {
          iter.remove();
        } else {
          // A member deprecation under the last deprecated type is dropped for the same reason,
          // while other member changes of that type are kept.
          if (change.getChangeType() == APIChangeType.deprecated && feature.getOwningType().equals(deprecatedType)) {
            iter.remove();
          } else {
            // A removed method counts as deprecated when the new type still offers the property it
            // reached. For example, a removed getName() with no parameters becomes deprecated if
            // newType.isPropAvail("Name") is true, and so does setName with one parameter. A
            // looser findMethod match also makes it deprecated.
            if (change.getChangeType().equals(APIChangeType.remove) && feature instanceof MethodRecord) {
              MethodRecord methodRecord = (MethodRecord)feature;
              final TypeRecord newType = newTypes.get(feature.getOwningType().getName());
              if (newType != null) {
                if (isAccessorToProperty(methodRecord, newType, "get", 0) ||
                    isAccessorToProperty(methodRecord, newType, "is", 0) ||
                    isAccessorToProperty(methodRecord, newType, "set", 1)) {
                  change.setChangeType( APIChangeType.deprecated );
                } else {
                  if ( newType.findMethod(methodRecord, true) != null ) {
                    change.setChangeType( APIChangeType.deprecated );
                  }
                }
              }
            } else {
              // A removed property counts as deprecated when a looser findProperty match exists on
              // the new type.
              if (change.getChangeType().equals(APIChangeType.remove) && feature instanceof PropertyRecord) {
                PropertyRecord prop = (PropertyRecord)feature;
                final TypeRecord newType = newTypes.get(prop.getOwningType().getName());
                if ( newType != null && newType.findProperty(prop, true) != null ) {
                  change.setChangeType( APIChangeType.deprecated );
                }
              }
            }
          }
        }
      }
    }
    return changes;
  }

  /**
   * Checks the parameter count and the prefix, then asks whether the new type has the property
   * named by the rest of the name, with its case unchanged: setFoo with one parameter and the
   * prefix "set" checks "Foo".
   */
  private static boolean isAccessorToProperty(final MethodRecord method, final TypeRecord newType, final String prefix, final int params) {
    final int paramCount = method.getParameters().size();
    final String name = method.getName();
    return paramCount == params && name.startsWith(prefix) && newType.isPropAvail(name.substring(prefix.length()));
  }

  /**
   * External general and parameter entities are turned off before parsing. The result is the
   * handler's own map, keyed by type name, by display-key name, or by "pcf/" plus the file name.
   */
  private static Map<String, TypeRecord> parseXML(InputStream in) throws SAXException, ParserConfigurationException, IOException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser = factory.newSAXParser();
    APIDiffContentHandler handler = new APIDiffContentHandler();
    parser.parse(in, handler);
    return handler._types;
  }

  /**
   * A missing attribute or "false" gives FALSE, "true" gives TRUE, "unsupported" gives null, and
   * any other value throws. Callers test against FALSE only, so null counts as true.
   */
  private static Boolean parseThreeWayBoolean(String value) {
    if (value == null || value.equals("false")) {
      return Boolean.FALSE;
    } else {
      if (value.equals("true")) {
        return Boolean.TRUE;
      } else if (value.equals("unsupported")) {
        return null;
      } else {
        throw new IllegalArgumentException("Expected true/false/unsupported, but got " + value);
      }
    }
  }

  /**
   * Runs the Runnable in _handlers that matches each element's name and ignores elements with no
   * handler. Type and method elements set _currentType and _currentMethod, which later property,
   * method and parameter elements read, so those elements must come after their owner in the
   * document. Parameter types and the names of supertypes and property types are resolved only in
   * endDocument.
   */
  private static class APIDiffContentHandler extends DefaultHandler {
    /**
     * Holds the attributes of the element being handled, and is valid only during its handler
     * call.
     */
    private Attributes _attributes;
    private TypeRecord _currentType;
    private MethodRecord _currentMethod;
    private Map<String, Runnable> _handlers = new HashMap<String, Runnable>();
    private Map<String, TypeRecord> _types = new HashMap<String, TypeRecord>();
    /**
     * Parallel lists: entry i pairs a method with the type name of one parameter, in document
     * order, so parameters are added in their declared order.
     */
    private List<MethodRecord> _todoMethods = new ArrayList<MethodRecord>();
    private List<String> _todoParameters = new ArrayList<String>();

    /**
     * Parameter types are looked up by name, and an unknown one is created as a bare TypeRecord
     * and added to _types. Supertypes and property types are then swapped for the map's records,
     * and a name not found becomes null.
     */
    public void endDocument() throws SAXException {
      assert _todoMethods.size() == _todoParameters.size();
      for (int i = 0; i < _todoMethods.size(); i++) {
        String typeName = _todoParameters.get(i);
        MethodRecord method = _todoMethods.get(i);
        TypeRecord type = _types.get(typeName);
        if (type == null) {
          type = new TypeRecord(typeName);
          _types.put(typeName, type);
          PLLoggerCategory.TEST.debug("Type=" + type + " Method=" + method + " uses unfound parameter type=" + typeName);
        }
        method.addParameter(type);
      }
      // This loop also visits the bare types just added for unknown parameter types.
      for (TypeRecord type : _types.values()) {
        TypeRecord st = type.getSuperType();
        if (st != null) {
          TypeRecord superType = _types.get(st.getName());
          if (superType == null) {
            PLLoggerCategory.TEST.debug("Type " + type + " failed to find super type " + st.getName());
          }
          type.setSuperType(superType);
        }
        for (PropertyRecord prop : type.getProperties()) {
          TypeRecord pt = prop.getType();
          if (pt != null) {
            TypeRecord propType = _types.get(pt.getName());
            if (propType == null) {
              PLLoggerCategory.TEST.debug("Type " + type + " prop=" + prop + " failed to find type " + pt.getName());
            }
            prop.setType(propType);
          }
        }
      }
    }

    public APIDiffContentHandler() {
      // Each display key becomes its own type named by the key and holding its value, with no
      // deprecation flag set.
      _handlers.put("displaykey", new Runnable() {
        public void run() {
          String name = _attributes.getValue("name");
          String value = _attributes.getValue("value");
          _currentType = new TypeRecord( name, false, null );
          _currentType.setDisplayKeyValue( value );
          _types.put( _currentType.getName(), _currentType );
        }
      });
      _handlers.put("pcf", new Runnable() {
        public void run() {
          // The "pcf/" prefix keeps PCF entries apart from type names in the same map.
          String typeName = "pcf/" + _attributes.getValue("filename");
          String xml = _attributes.getValue("content");
          _currentType = new TypeRecord( typeName, false, null );
          _types.put( _currentType.getName(), _currentType );
          PLXMLNode root = PLXMLParser.parseInputStream(Collections.<String, Class<? extends PLXMLNode>>emptyMap(), StreamUtil.getStringInputStream(xml), "embedded:" + typeName);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          try {
            // Rewriting the embedded XML in DIFF_FRIENDLY format normalizes it, so the line diff
            // in findRemovals compares formatted text. An IOException is rethrown unchecked.
            root.writeTo(baos, IXMLNodeFormat.DIFF_FRIENDLY);
          } catch (IOException ex) {
            throw new RuntimeException(ex);
          }
          String pcf = StreamUtil.toString(baos.toByteArray());
          _currentType.setPCF(pcf);
        }
      });
      _handlers.put("type", new Runnable() {
        public void run() {
          String typeName = _attributes.getValue("name");
          String deprecated = _attributes.getValue("deprecated");
          String scriptable = _attributes.getValue("scriptable"); // If "unsupported", then assume it is "true".
          String superType = _attributes.getValue("supertype");
          // The type always becomes current, but it is added to the map only when scriptable is
          // not "false", so members of a non-scriptable type attach to a record the map never
          // holds.
          _currentType = new TypeRecord( typeName, false, superType );
          _currentType.setDeprecated( parseThreeWayBoolean( deprecated ) );
          if (!Boolean.FALSE.equals(parseThreeWayBoolean(scriptable))) {
            _types.put( _currentType.getName(), _currentType );
          }
        }
      });
      _handlers.put("property", new Runnable() {
        public void run() {
          String scriptable = _attributes.getValue("scriptable"); // If "unsupported", then assume it is "true".
          // Non-scriptable properties are dropped entirely.
          if (Boolean.FALSE.equals(parseThreeWayBoolean(scriptable))) {
            return;
          }
          String propertyName = _attributes.getValue("name");
          String deprecated = _attributes.getValue("deprecated");
          String propertyType = _attributes.getValue("type");
          PropertyRecord property = new PropertyRecord( _currentType, propertyName );
          // Stores a name-only type that endDocument replaces with the map's record.
          property.setType( new TypeRecord( propertyType ) );
          property.setDeprecated( parseThreeWayBoolean( deprecated ) );
          _currentType.addProperty( property );
        }
      });
      _handlers.put("method", new Runnable() {
        public void run() {
          String methodName = _attributes.getValue("name");
          String deprecated = _attributes.getValue("deprecated");
          String scriptable = _attributes.getValue("scriptable"); // If "unsupported", then assume it is "true".
          // The method becomes current even when it is non-scriptable, so its parameter elements
          // still have a target, though it is not added to the type.
          _currentMethod = new MethodRecord( _currentType, methodName );
          _currentMethod.setDeprecated( parseThreeWayBoolean( deprecated ) );
          if (!Boolean.FALSE.equals(parseThreeWayBoolean(scriptable))) {
            _currentType.getMethods().add( _currentMethod );
          }
        }
      });
      _handlers.put("parameter", new Runnable() {
        public void run() {
          String paramType = _attributes.getValue("type");
          // Deferred, because the parameter's type may be declared later in the document.
          _todoMethods.add( _currentMethod );
          _todoParameters.add( paramType );
        }
      });
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // Matched on qName, not localName.
      Runnable r = _handlers.get( qName );
      if (r != null) {
        _attributes = attributes;
        r.run();
      }
    }
  }
}
