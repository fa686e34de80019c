/*
 * Builds a CSV text from XML import data by passing a bean factory to the import code and
 * collecting what it builds in memory. During the import, the manager and the bean objects fill
 * maps shared through the outer instance: beans by public id, by key, by type name and public id,
 * and the field names seen per type. After the import, each type name is handled in sorted order:
 * its sorted field names are stored, a heading line is written, and then one line per registered
 * bean in public-id order. Array fields become a single quoted cell in one of two formats, chosen
 * after all elements are seen. Only beans that went through getOrCreateNewBeanFromPublicId are
 * registered, so only they get data lines.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.transaction.Bundle;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts XML import data to CSV, one section per entity type, with a
 * heading line followed by one line per bean sorted by public id.
 */
public class XmlToCsv
{
  /**
   * Entry point. The whole import must finish before any output is written, because a type's
   * columns are the union of field names set on all its beans.
   */
  public static String xmlToCsv(Reader xmlReader)
  {
    // A fresh instance per call keeps every map, counter and buffer private to this conversion.
    XmlToCsv xmlToCsv = new XmlToCsv();
    // The manager is an inner class, so the beans it creates write straight into this instance's
    // maps.
    XMLImport.importXML(xmlToCsv.new XmlToCsvManager(), xmlReader);
    // Type names come only from registered beans, so a type seen only through links gets no
    // section.
    ArrayList typesList = xmlToCsv.createSortedListOfTypes();
    Iterator typeIterator = typesList.iterator();
    while (typeIterator.hasNext())
    {
      String typeName = (String) typeIterator.next();
      // Passes the shared buffer, so every section lands in one string.
      xmlToCsv.handleBeansOfGivenType(typeName, xmlToCsv._sb);
    }
    return xmlToCsv._sb.toString();
  }

  /**
   * Filled per type just before that type's data lines are written, so handleDataFieldsOfOneBean
   * can find the column order by type name.
   */
  private HashMap _typeNameToSortedFieldNamesList = new HashMap();
  /**
   * One map across all types, so a public id can belong to only one bean, whatever its type.
   */
  private Map _beansByPublicId = new HashMap();
  /**
   * Keyed by each bean's Key, so setFieldValue can find the bean a link value points to.
   */
  private Map _beansById = new HashMap();

  /**
   * Type name to the set of field names ever set or appended on any bean of that type; this union
   * gives the columns.
   */
  private final Map _fieldNamesByTypeName = new HashMap();
  /**
   * Type name to a map of public id to bean, holding only registered beans; its keys decide which
   * sections are written.
   */
  private final Map _beansByTypeNameAndPublicId = new HashMap();

  private String _datasetString = "";
  private String _typeString = "";
  private StringBuffer _sb = new StringBuffer();
  // if _heading is true, write the type name above each type's section
  private boolean _heading = false;

  /**
   * Written as the second cell of every data line.
   */
  private int _dataset = 0;
  /**
   * Source of the sequential number in each new bean's Key; the first bean gets 0.
   */
  private int _idCounter = 0;

  /**
   * Appends a String to a StringBuffer converting every character to
   * lower case as specified by  Character.toLowerCase(char).
   *
   * @param string A string that will be converted to lower case.
   * @param sb     A string buffer to append to.
   */
  private void appendStringInLowerCase(String string, StringBuffer sb)
  {
    for (int i = 0; i < string.length(); i++)
    {
      sb.append(Character.toLowerCase(string.charAt(i)));
    }
  }

  /**
   * Writes three fixed headers that line up with the type name, dataset and public id cells of the
   * data lines, then the lower-cased field names with commas only between them.
   */
  private void createHeadingLineForGivenType(List fieldNamesList)
  {
    _sb.append(_typeString).append(',');
    _sb.append(_datasetString).append(',');
    _sb.append("entityid").append(',');
    Iterator fieldNameIterator = fieldNamesList.iterator();
    while (fieldNameIterator.hasNext())
    {
      String fieldName = (String) fieldNameIterator.next();
      // A new buffer per field, so names don't pile up from one column to the next.
      StringBuffer fieldNameToLower = new StringBuffer();
      handleOneFieldInHeadingLine(fieldName, fieldNameToLower, fieldNameIterator);
    }
  }

  /**
   * Natural String order, which is case-sensitive, so upper-case names sort before lower-case
   * ones.
   */
  private ArrayList createSortedListOfTypes()
  {
    Set types = _beansByTypeNameAndPublicId.keySet();
    ArrayList typesList = new ArrayList(types);
    Collections.sort(typesList);
    return typesList;
  }

  private List getSortedListOfFieldNamesForGivenType(String typeName)
  {
    // A type whose beans never had a field set has no entry here and gets no field columns.
    Set fieldNames = (Set) _fieldNamesByTypeName.get(typeName);
    if (fieldNames == null)
      fieldNames = new HashSet(0);

    List fieldNamesList = new ArrayList(fieldNames);
    Collections.sort(fieldNamesList);
    return fieldNamesList;
  }

  /**
   * Writes one data line: type name, dataset number and public id, then the field cells in the
   * same order as the heading line.
   */
  private void handleBeanWithGivenPublicId(String typeName, String publicId, Map publicIdToBean)
  {
    _sb.append(typeName).append(',');
    _sb.append(_dataset).append(',');
    _sb.append(publicId).append(',');
    // The public id comes from this map's own key set, so the lookup always finds a bean.
    XmlToCsvFakeKeyableBean bean = (XmlToCsvFakeKeyableBean) publicIdToBean.get(publicId);
    handleDataFieldsOfOneBean(bean);
    _sb.append('\n');
  }

  /**
   * Appends the heading line and the data lines to the output for all the
   * beans of the given type.
   *
   * @param typeName The EntityType to handle.
   * @param _sb      The StringBuffer to write to.
   */
  private void handleBeansOfGivenType(String typeName, StringBuffer _sb)
  {
    List fieldNamesList = getSortedListOfFieldNamesForGivenType(typeName);
    // Must happen before the data lines below, which read the column order from this map.
    _typeNameToSortedFieldNamesList.put(typeName, fieldNamesList);
    if (_heading)
    {
      _sb.append('\n').append(typeName).append('\n');
    }
    createHeadingLineForGivenType(fieldNamesList);
    _sb.append('\n');
    // Never null, because typeName was taken from this map's keys.
    Map publicIdToBean = (Map) _beansByTypeNameAndPublicId.get(typeName);
    Set publicIds = publicIdToBean.keySet();
    ArrayList publicIdsList = new ArrayList(publicIds);
    // Data lines are ordered by public id as a String, so "10" sorts before "9".
    Collections.sort(publicIdsList);
    Iterator publicIdIterator = publicIdsList.iterator();
    while (publicIdIterator.hasNext())
    {
      String publicId = (String) publicIdIterator.next();
      handleBeanWithGivenPublicId(typeName, publicId, publicIdToBean);
    }
  }

  private void handleDataFieldsOfOneBean(XmlToCsvFakeKeyableBean bean)
  {
    IEntityType entityIntrinsicType = bean.getEntityIntrinsicType();
    // Uses the same relative type name that registerBean grouped the bean under.
    List fieldNamesList = (List) _typeNameToSortedFieldNamesList.get(entityIntrinsicType.getRelativeName());
    Map fieldNameToFieldValue = bean._valuesByFieldName;
    Map fieldArrayNameToListOfNonKeyableArrayElements = bean._arrayBeansByFieldName;
    // Each column gets a cell, and a comma follows every cell but the last, so a bean without a
    // field still keeps later cells aligned.
    if (fieldNamesList != null)
    {
      Iterator fieldIterator = fieldNamesList.iterator();
      while (fieldIterator.hasNext())
      {
        String fieldName = (String) fieldIterator.next();
        handleOneDataField(fieldNameToFieldValue, fieldName, _sb, fieldArrayNameToListOfNonKeyableArrayElements, fieldIterator.hasNext());
      }
    }
  }

  /**
   * Writes one quoted cell for an array field. The old style needs every element to pass the
   * same-foreign-key test and to share the first element's _fieldToSet; for example
   * "Item|owner[p1,p2]" in quotes. Otherwise the new style is used, such as
   * "[[[a|1],[b|2]];[[a|3]]]" in quotes. Both buffers are filled in the same pass.
   */
  private void handleOneArrayField(List arrayBeansInField)
  {
    boolean oldStyleOk = true;
    StringBuffer oldStyleSb = new StringBuffer();
    StringBuffer newStyleSb = new StringBuffer();
    newStyleSb.append("\"[");
    IEntityPropertyInfo singleFk = null;
    if (arrayBeansInField != null)
    {
      Iterator arrayBeanIterator = arrayBeansInField.iterator();
      while (arrayBeanIterator.hasNext())
      {
        XmlToCsvFakeKeyableBean arrayBean = (XmlToCsvFakeKeyableBean) arrayBeanIterator.next();
        // Once any element fails, oldStyleOk stays false for the rest of the list.
        if (arrayBean._areAllPropertiesTheSameForeignKey == false)
        {
          oldStyleOk = false;
        }
        if (oldStyleOk)
        {
          // The first element fixes the foreign key and the type name written at the front of the
          // old style cell.
          if (singleFk == null)
          {
            singleFk = arrayBean._fieldToSet;
            oldStyleSb.append('"').append(arrayBean.getEntityIntrinsicType().getRelativeName());
            oldStyleSb.append('|');
            appendStringInLowerCase(singleFk.getName(), oldStyleSb);
            oldStyleSb.append('[');
          }
          // Identity comparison: elements that set a different property object rule out the old
          // style.
          if (arrayBean._fieldToSet != singleFk)
          {
            oldStyleOk = false;
          }
        }

        if (oldStyleOk)
          handleOneElementOfArray(arrayBean, oldStyleSb, true);
        handleOneElementOfArray(arrayBean, newStyleSb, false);

        // Old style separates elements with commas, new style with semicolons.
        if (arrayBeanIterator.hasNext())
        {
          newStyleSb.append(";");
          oldStyleSb.append(",");
        }
      }
    }

    newStyleSb.append("]\"");
    oldStyleSb.append("]\"");
    _sb.append(oldStyleOk ? oldStyleSb.toString() : newStyleSb.toString());
  }

  private void handleOneDataField(Map fieldNameToFieldValue, String fieldName, StringBuffer _sb, Map fieldArrayNameToListOfNonKeyableArrayElements, boolean hasMoreFields)
  {
    // A field name stored with a null value gives an empty cell; only names missing from the value
    // map are looked up as arrays.
    if (fieldNameToFieldValue.containsKey(fieldName))
    {
      Object o = fieldNameToFieldValue.get(fieldName);
      if (o != null)
      {
        _sb.append(o.toString());
      }
    }
    else
    {
      // Arrays are stored apart from plain values, because addArrayElement also adds their names
      // to the type's columns.
      Object o = fieldArrayNameToListOfNonKeyableArrayElements.get(fieldName);
      if (o != null)
        handleOneArrayField((List) o);
    }
    if (hasMoreFields)
    {
      _sb.append(',');
    }
  }

  /**
   * Writes out the non-key field values of an array element.
   * <p>
   * In the new style the element is written as [[field|value],[field|value],...].
   * In the old style only the values are written, separated by commas.
   * <p>
   * The caller writes to separate buffers for both styles because it only
   * knows after all elements are seen which style can be used.
   */
  private void handleOneElementOfArray(XmlToCsvFakeKeyableBean bean, StringBuffer sb, boolean oldStyle)
  {
    // Fields come out in HashMap iteration order, not sorted, so the order inside a cell may vary.
    Map valuesByFieldName = bean._valuesByFieldName;
    Set fieldNames = valuesByFieldName.keySet();

    if (!oldStyle)
      sb.append("[");
    boolean firstTime = true;
    Iterator fieldNameIterator = fieldNames.iterator();
    while (fieldNameIterator.hasNext())
    {
      String arrayEntityName = (String) fieldNameIterator.next();
      Object value = valuesByFieldName.get(arrayEntityName);
      if (value instanceof Key == false)       // key values are not written out
      {
        // firstTime turns false only after a value is written, so skipped Key values add no stray
        // commas.
        if (!firstTime)
        {
          sb.append(',');
        }
        if (!oldStyle)
          sb.append("[");
        if (!oldStyle)
        {
          appendStringInLowerCase(arrayEntityName, sb);
          sb.append('|');
        }
        // The value itself is written; for old-style elements this is the linked public id stored
        // by addLinkReference.
        sb.append(value);
        if (!oldStyle)
          sb.append("]");
        firstTime = false;
      }
    }
    if (!oldStyle)
      sb.append("]");
  }

  private void handleOneFieldInHeadingLine(String fieldName, StringBuffer fieldNameToLower, Iterator fieldNameIterator)
  {
    appendStringInLowerCase(fieldName, fieldNameToLower);
    _sb.append(fieldNameToLower.toString());
    // The caller's iterator tells whether a comma is needed, so the heading has no trailing comma.
    if (fieldNameIterator.hasNext())
    {
      _sb.append(',');
    }
  }

  /**
   * Import callback that builds in-memory beans instead of persisting them.
   */
  private class XmlToCsvManager extends ImportManager
  {
    XmlToCsvManager()
    {
      super(null, null, 100);
    }

    /**
     * Public ids are unique across all types: a known id with a different intrinsic type throws. A
     * bean created earlier by addLinkReference is reused here and registered only now, which gives
     * it a data line.
     */
    public KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, String publicId)
    {
      XmlToCsvFakeKeyableBean bean = (XmlToCsvFakeKeyableBean) _beansByPublicId.get(publicId);
      if (bean != null)
      {
        if (bean.getIntrinsicType() != intrinsicType)
        {
          throw new RuntimeException("Wrong type for bean with public Id " + publicId);
        }
        // Registering again only replaces the map entry with the same bean, so repeated calls add
        // no duplicates.
        bean.registerBean();
      }
      else
      {
        bean = new XmlToCsvFakeKeyableBean(intrinsicType);
        bean.setPublicID(publicId);
        bean.registerBean();
      }
      return bean;
    }

    /**
     * Beans made here get a Key but no public id and are never registered, so they appear only
     * inside the arrays or links of other beans.
     */
    public KeyableBean newBeanInstance(IEntityType classData)
    {
      return new XmlToCsvFakeKeyableBean(classData);
    }

    /**
     * The linked bean's type is the array's component type or the plain link's target type. Array
     * links add the linked bean as an element; plain links store the public id String as the field
     * value, which is what the cell shows.
     */
    public void addLinkReference(KeyableBean bean, IEntityPropertyInfo fk, String publicID)
    {
      IEntityType type;
      if (fk.isArray())
        type = fk.asArray().getComponentEntityType();
      else
        type = (IEntityType) fk.getFeatureType();

      // the linked bean may not have been read yet, so create it if needed
      XmlToCsvFakeKeyableBean linkee = (XmlToCsvFakeKeyableBean) _beansByPublicId.get(publicID);
      // A bean that is already known is reused as is, without checking its type against the link.
      if (linkee == null)
      {
        linkee = new XmlToCsvFakeKeyableBean(type);
        linkee.setPublicID(publicID);
      }

      if (fk.isArray())
        bean.addArrayElement(fk.asArray(), linkee);
      else
        bean.setFieldValue(fk, publicID);
    }
  }

  /**
   * Holds the data of an entity read by the import code. Most KeyableBean
   * operations are not supported.
   */
  private class XmlToCsvFakeKeyableBean implements KeyableBean
  {
    /**
     * Set at most once, through setPublicID.
     */
    private String _publicId = null;
    private Key _key = null;
    /**
     * Stays true while every field set is either Key-valued or the link that was set first;
     * handleOneArrayField uses it to decide on the old style.
     */
    private boolean _areAllPropertiesTheSameForeignKey = true;
    /**
     * The first property ever set on this bean; used both for the test above and to compare array
     * elements.
     */
    private IEntityPropertyInfo _fieldToSet = null;
    // Entity Intrinsic Type
    private IEntityType _eit;
    /**
     * Plain field values, keyed by property name.
     */
    private Map _valuesByFieldName = new HashMap();
    /**
     * Array property name to the list of elements added, in order and with duplicates.
     */
    private Map _arrayBeansByFieldName = new HashMap();

    /**
     * Every bean, registered or not, gets a Key and an entry in _beansById, so a link holding that
     * Key can resolve it.
     */
    public XmlToCsvFakeKeyableBean(IEntityType eit)
    {
      _eit = eit;
      _key = new Key(_eit, _idCounter++);
      _beansById.put(_key, this);
    }

    public Key getId()
    {
      return getID();
    }

    public Key getID()
    {
      return _key;
    }

    public String getPublicID()
    {
      return _publicId;
    }

    /**
     * Allowed only once and never null; indexing by public id at once lets later lookups and
     * getOrCreateNewBeanFromPublicId find beans created only as link targets.
     */
    public void setPublicID(String externalID)
    {
      if (externalID == null)
      {
        throw new IllegalArgumentException("Can't set null public id");
      }
      if (_publicId != null)
      {
        throw new IllegalArgumentException("Can't overwrite non-null public id");
      }
      _publicId = externalID;

      // make the bean findable by its public id as soon as it has one
      _beansByPublicId.put(_publicId, this);
    }

    /**
     * Groups the bean by relative type name and public id; requires a public id, so beans from
     * newBeanInstance can't be registered without one.
     */
    private void registerBean()
    {
      if (_publicId == null)
      {
        throw new IllegalArgumentException("Can't register null public id");
      }
      Map idToBean = (Map) _beansByTypeNameAndPublicId.get(_eit.getRelativeName());
      if (idToBean == null)
      {
        idToBean = new HashMap();
        _beansByTypeNameAndPublicId.put(_eit.getRelativeName(), idToBean);
      }
      idToBean.put(_publicId, this);
    }

    public IEntityType getEntityIntrinsicType()
    {
      return _eit;
    }

    public boolean canPersistToDatabase()
    {
      return false;
    }

    public Bean createNewBeanFromData(EntityBundle bundle, boolean cloneOwnedArrays)
    {
      return null;
    }

    public Bean shallowCopy()
    {
      return null;
    }

    /**
     * An array field with no stored value yields an empty KeyableBean array instead of null.
     */
    public Object getFieldValue(IEntityPropertyInfo field)
    {
      Object o = _valuesByFieldName.get(field.getName());
      if (field.isArray() && (o == null))
      {
        return new KeyableBean[0];
      }
      return o;
    }

    /**
     * The flag is ignored; the call goes to the String overload, which throws.
     */
    public Object getFieldValue(IEntityPropertyInfo field, boolean returnBeanForFK)
    {
      return getFieldValue(field.getName());
    }

    public Object getFieldValue(String field)
    {
      throw new RuntimeException("Operation not supported");
    }

    /**
     * Stores the value and records the field name as a column. When a link has associated arrays
     * and its value is the Key of a known bean, this bean is appended to each array of that bean
     * whose component type accepts this bean's type.
     */
    public void setFieldValue(IEntityPropertyInfo info, Object value)
    {
      IEntityPropertyInfo field = info;
      if (field.isLink())
      {
        if (((ILinkPropInfoInternal) field.asLink()).hasAssociatedArrays())
        {
          List<? extends IArrayPropertyInfo> associatedArrays = field.asLink().getAssociatedArrays();
          for (IArrayPropertyInfo associatedArray : associatedArrays)
          {
            // Only finds a container when value is a bean's Key; other values, such as a public id
            // String, find nothing here.
            XmlToCsvFakeKeyableBean container = (XmlToCsvFakeKeyableBean) _beansById.get(value);
            if (container != null)
            {
              if (associatedArray.getComponentEntityType().isAssignableFrom(getIntrinsicType()))
              {
                // add this bean to the matching array of the bean it links to
                container.addArrayElement(associatedArray, this);
              }
            }
          }
        }
      }

      // A later call for the same field replaces the earlier value.
      _valuesByFieldName.put(field.getName(), value);

      // for array elements
      if (_fieldToSet == null)
        _fieldToSet = field;
      // For example, if the first set is link owner with a public id and then a Key-valued field,
      // the flag stays true; setting amount to 5 then makes it false.
      if ((value instanceof Key == false) && !(field.isLink() && (field == _fieldToSet)))
      {
        _areAllPropertiesTheSameForeignKey = false;
      }
      addToFieldNames(field);
    }

    /**
     * Adds the name to the per-type union that handleBeansOfGivenType turns into the sorted column
     * list.
     */
    private void addToFieldNames(IEntityPropertyInfo field)
    {
      Set fields = (Set) _fieldNamesByTypeName.get(_eit.getRelativeName());
      if (fields == null)
      {
        fields = new HashSet();
        _fieldNamesByTypeName.put(_eit.getRelativeName(), fields);
      }
      fields.add(field.getName());
    }

    public void setFieldValue(String field, Object value)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Object getAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty)
    {
      return null;
    }

    public void setAssociativeArrayValue(IAssociativeArrayPropertyInfo associativeArrayProperty, Object value)
    {
    }

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public Object getDelegateImplForGosuIFace(IType ifaceType)
    {
      return null;
    }

    /**
     * Records the array name as a column of this bean's type, so the array gets a cell in the data
     * line.
     */
    public boolean addArrayElement(IArrayPropertyInfo field, Bean element)
    {
      addToFieldNames(field);
      List list = (List) _arrayBeansByFieldName.get(field.getName());
      if (list == null)
      {
        list = new ArrayList();
        _arrayBeansByFieldName.put(field.getName(), list);
      }
      return list.add(element);
    }

    /**
     * Removes the first matching element; returns false when the array or the element is absent.
     */
    public boolean removeArrayElement(IArrayPropertyInfo field, Bean element)
    {
      boolean remove = false;
      List list = (List) _arrayBeansByFieldName.get(field.getName());
      if (list != null)
        remove = list.remove(element);
      return remove;
    }

    public boolean isNew()
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isTemporary()
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isNewlyImported()
    {
      throw new RuntimeException("Operation not supported");
    }

    public void setNewlyImported(boolean newlyImported)
    {
      throw new RuntimeException("Operation not supported");
    }

    public KeyableBean downcast(IEntityType newSubtype)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isBeanChanged()
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isAnyFieldChanged()
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isFieldChanged(IEntityPropertyInfo field)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isFieldChanged(String field)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isArrayElementChanged(IArrayPropertyInfo array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isArrayElementChanged(String array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getChangedArrayElements(IArrayPropertyInfo arrayProp)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getChangedArrayElements(String array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean isArrayElementAddedOrRemoved(String array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getRemovedArrayElements(IArrayPropertyInfo array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getRemovedArrayElements(String array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getAddedArrayElements(IArrayPropertyInfo array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean[] getAddedArrayElements(String array)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Object getOriginalValue(IEntityPropertyInfo field)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Object getOriginalValue(String field)
    {
      throw new RuntimeException("Operation not supported");
    }

    public Bean getOriginalVersion()
    {
      throw new RuntimeException("Operation not supported");
    }

    public Set getChangedFieldsIncludingOwnedArrays()
    {
      throw new RuntimeException("Operation not supported");
    }

    public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow()
    {
      throw new RuntimeException("Operation not supported");
    }

    public Set getChangedFieldsAsStrings()
    {
      throw new RuntimeException("Operation not supported");
    }

    public EntityBundle getBundle()
    {
      throw new RuntimeException("Operation not supported");
    }

    public String getDisplayName()
    {
      throw new RuntimeException("Operation not supported");
    }

    public String getDisplayName(String displayType)
    {
      throw new RuntimeException("Operation not supported");
    }

    public boolean hasDisplayName()
    {
      throw new RuntimeException("Operation not supported");
    }

    public int compareTo(Bean o)
    {
      throw new RuntimeException("Operation not supported");
    }

    /**
     * Returns the same object as getEntityIntrinsicType, which getOrCreateNewBeanFromPublicId
     * compares by identity.
     */
    public IType getIntrinsicType()
    {
      return _eit;
    }

    public void remove()
    {
      throw new RuntimeException("Operation not supported");
    }

    @Override
    public KeyableBean refresh()
    {
      throw new UnsupportedOperationException();
    }

    public Bundle getSafeBundle()
    {
      throw new RuntimeException("Operation not supported");
    }

    /**
     * Goes through the two-argument getFieldValue, so this call ends in the same exception.
     */
    public Object getFieldValueForCodegen(IEntityPropertyInfo info)
    {
      return getFieldValue(info, true);
    }

    public void setFieldValueForCodegen(IEntityPropertyInfo info, Object value)
    {
      setFieldValue(info, value);
    }

    /**
     * The locale is ignored; reading goes through the same path as getFieldValueForCodegen.
     */
    @Override
    public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property)
    {
      return getFieldValue(property, true);
    }

    /**
     * The locale is ignored and the value is stored as a plain field, with the same bookkeeping as
     * setFieldValue.
     */
    @Override
    public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo property, Object value)
    {
      setFieldValue(property, value);
    }

  }
}
