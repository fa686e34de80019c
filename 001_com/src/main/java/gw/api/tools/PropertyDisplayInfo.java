/*
 * Wraps the metadata of one entity property and renders it as localized strings for a data
 * dictionary page: name, type, size, attributes, default value and whether it is stored in the
 * database. The _isLocal flag comes from the caller and is only reported back through isLocal and
 * isInherited. getType gives a specific type name, such as the typelist name, linked entity, array
 * element type or data type name. getGenericType gives a category label and falls back to Method.
 * Each getter reads the wrapped info on every call; nothing is cached.
 */
package gw.api.tools;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PropertyDisplayInfo {
  private boolean _isLocal;
  private IEntityPropInfoInternal _info;

  public IEntityPropInfoInternal getInfo() {
    return this._info;
  }

  public PropertyDisplayInfo(IEntityPropInfoInternal info, boolean isLocal) {
    _info = info;
    _isLocal = isLocal;
  }

  public boolean isLocal() {
    return _isLocal;
  }

  public boolean isInherited() {
    return !isLocal();
  }

  public String getExtension() {
    return getInfo().isExtension() ? PLDisplayKeys.Web_Dictionary_Properties_Attributes_Yes.localize()
            : PLDisplayKeys.Web_Dictionary_Properties_Attributes_No.localize();
  }

  public String getName() {
    return getInfo().getDisplayName();
  }

  /**
   * The checks run in a fixed order, so a property that is both an ID and a column reports as
   * primary key.
   */
  public String getType() {
    if (getInfo().isID()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_PrimaryKey.localize();
    }
    else if (getInfo().isTypekey()) {
      ITypekeyPropInfoInternal tki = getInfo().asTypekey();
      return tki.getTypeListName();
    }
    else if (getInfo().isLink()) {
      ILinkPropertyInfo link = getInfo().asLink();
      return link.getFeatureType().getRelativeName();
    }
    else if (getInfo().isArray()) {
      IArrayPropertyInfo array = getInfo().asArray();
      IType type = array.getFeatureType();
      // An array property's feature type is an array type, so its component type gives the element
      // type's name.
      return type.getComponentType().getRelativeName();
    }
    else if (getInfo().isColumn()) {
      IColumnPropertyInfo cpi = getInfo().asColumn();
      // For a column, the data type name is preferred; the feature type's relative name is used
      // only when DataTypes has no data type for it.
      IDataType dataType = DataTypes.get(cpi);
      if (dataType != null) {
        return dataType.getName();
      }
      return cpi.getFeatureType().getRelativeName();
    }
    // Reached by properties that are none of ID, typekey, link, array or column.
    return getInfo().getFeatureType().getRelativeName();
  }

  public String getSpecificType() {
    return getType();
  }

  /**
   * The length comes from the constrained data type; no data type, a null length or a length of 0
   * or less shows the not-applicable label. Example: a length of 30 shows "30", and a length of 0
   * shows not applicable.
   */
  public String getSize() {
    IDataType dataType = DataTypes.get(getInfo());
    Integer length = dataType != null ? dataType.asConstrainedDataType().getLength(null, getInfo()) : null;
    if (length != null && length > 0) {
      return String.valueOf(length);
    }
    else {
      return PLDisplayKeys.Web_Dictionary_Properties_Attributes_NotApplicable.localize();
    }
  }

  public String getAttributes() {
    ArrayList<String> attributes = new ArrayList<String>();
    // Exactly one of nullable or non-nullable is always added, so the attribute list is never
    // empty.
    if (getInfo().allowNullValue()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Nullable.localize());
    } else {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_NonNullable.localize());
    }
    if (getInfo().isDeprecated()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Deprecated.localize());
    }
    // Importable is listed only for properties that also have a database column.
    if (getInfo().isImportable() && getInfo().isColumnInDb()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Importable.localize());
    }
    if (getInfo().isExportable()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Exportable.localize());
    }
    if (getInfo().isSearchable()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Searchable.localize());
    }
    if (getInfo().isWritable()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Writable.localize());
    }
    if (getInfo().isReadable()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Readable.localize());
    }
    if (getInfo().isExtension()) {
      attributes.add(PLDisplayKeys.Web_Dictionary_Properties_Attributes_Extension.localize());
    }

    // Sorting uses the localized text, so the order depends on the locale's wording and not on the
    // order of the checks above; for example, "Exportable, Nullable, Readable".
    Collections.sort(attributes);

    // comma delimit them
    StringBuffer sb = new StringBuffer();
    for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
      String att = (String) iterator.next();
      sb.append(att);
      // Adds a separator only between items, so there is no trailing comma.
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public String getDescription() {
    return getInfo().getDescription();
  }

  public String getDefaultValue() {
    // Returns the default value's toString, or the fixed text n/a when the property has no
    // default.
    return getInfo().getDefaultValue() != null ? getInfo().getDefaultValue().toString() : "n/a";
  }

  public String getInDatabase() {
    return this.isInDatabase() ? PLDisplayKeys.Web_Dictionary_Properties_Attributes_Yes.localize()
            : PLDisplayKeys.Web_Dictionary_Properties_Attributes_No.localize();
  }

  public String getGenericType() {
    // Order matters: a link is labelled foreign key before any other check. A column without a
    // database column fails isColumn here and falls through to the array, view column and Method
    // cases.
    if (this.isPrimaryKey()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_PrimaryKey.localize();
    }
    else if (this.isForeignKey()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_ForeignKey.localize();
    }
    else if (this.isTypeKey()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_TypeKey.localize();
    }
    else if (this.isColumn()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_Column.localize();
    }
    else if (this.isArray()) {
      IArrayPropInfoInternal array = getInfo().asArray();
      // An owned array is labelled as a virtual array; any other array is labelled as a plain
      // array.
      if (array.isOwned()) {
        return PLDisplayKeys.Web_Dictionary_Properties_Types_VirtualArray.localize();
      }
      else {
        return PLDisplayKeys.Web_Dictionary_Properties_Types_Array.localize();
      }
    }
    else if (getInfo().isViewEntityColumn()) {
      return PLDisplayKeys.Web_Dictionary_Properties_Types_ViewColumn.localize();
    }

    // Everything not matched above is labelled Method, including non-stored columns that are not
    // view columns.
    return PLDisplayKeys.Web_Dictionary_Properties_Types_Method.localize();
  }

  public boolean isRequired() {
    return !getInfo().allowNullValue();
  }

  public boolean isArray() {
    return getInfo().isArray();
  }

  public boolean isColumn() {
    // Unlike the wrapped info's isColumn, this also requires a database column, and getGenericType
    // relies on that.
    return getInfo().isColumn() && isInDatabase();
  }

  public boolean isPrimaryKey() {
    return getInfo().isID();
  }

  public boolean isForeignKey() {
    return getInfo().isLink();
  }

  public boolean isViewColumn() {
    return getInfo().isViewEntityColumn();
  }

  public boolean isTypeKey() {
    return getInfo().isTypekey();
  }

  public boolean isInDatabase() {
    return getInfo().isColumnInDb();
  }
}
