/*
 * Turns the metadata of one entity property into localized display strings for a data dictionary
 * view, such as its type, size, sorted attribute list and whether it is stored in the database.
 * Each getter reads the wrapped property info on demand, so the object holds nothing beyond that
 * info and the local flag given at construction. The boolean checks near the end feed the
 * classification in getGenericType, and the order in which that method tests them decides which
 * label a property gets when several checks could match.
 */
package gw.api.tools;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.api.locale.DisplayKey;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/*
 * Presenter for the display attributes of an entity property.
 */
public class PropertyDisplayInfo
{
  /**
   * True when the property is declared on the entity being shown; isInherited simply negates it.
   */
  private boolean _isLocal;
  private IEntityPropInfoInternal _info;

  public IEntityPropInfoInternal getInfo()
  {
    return _info;
  }

  public PropertyDisplayInfo(IEntityPropInfoInternal info, boolean isLocal)
  {
    _info = info;
    _isLocal = isLocal;
  }

  public boolean isLocal()
  {
    return _isLocal;
  }

  public boolean isInherited()
  {
    return !isLocal();
  }

  public String getExtension()
  {
    return getInfo().isExtension() ? DisplayKey.get("Web.Dictionary.Properties.Attributes.Yes") :
           DisplayKey.get("Web.Dictionary.Properties.Attributes.No");
  }

  public String getName()
  {
    return getInfo().getDisplayName();
  }

  /*
   * Returns the "type" of the field, this is relative to what is being looked at.
   *  ID - PK
   *  Typekey - the typelist name
   *  Link - the linked entity type
   *  Array - the array's component type
   *  Column - the data type name, or the property type if there is none
   *  Otherwise - the property type
   */
  public String getType()
  {
    // The first matching test wins, so a property that several tests could match gets the label of
    // the earliest one, with the primary key checked before typekey, link, array and column.
    if (getInfo().isID())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.PrimaryKey");
    }
    else if (getInfo().isTypekey())
    {
      ITypekeyPropInfoInternal tki = getInfo().asTypekey();
      return tki.getTypeListName();
    }
    else if (getInfo().isLink())
    {
      ILinkPropertyInfo link = getInfo().asLink();
      return link.getFeatureType().getRelativeName();
    }
    else if (getInfo().isArray())
    {
      IArrayPropertyInfo array = getInfo().asArray();
      IType type = array.getFeatureType();
      // An array property's feature type is the array type itself, so its component type gives the
      // name of the element type.
      return type.getComponentType().getRelativeName();
    }
    else if (getInfo().isColumn())
    {
      IColumnPropertyInfo cpi = getInfo().asColumn();
      IDataType dataType = DataTypes.get(cpi);
      // A column with no registered data type falls back to its feature type name, the same value
      // the final return gives for properties that match none of the tests.
      if (dataType != null) {
        return dataType.getName();
      } else {
        return cpi.getFeatureType().getRelativeName();
      }
    }

    return getInfo().getFeatureType().getRelativeName();
  }

  public String getSpecificType()
  {
    return getType();
  }

  public String getSize()
  {
    IDataType dataType = DataTypes.get(getInfo());
    // Only a data type found for this property yields a length; with no data type, or a null or
    // non-positive length such as 0, the size shows as not applicable, while a length of 30 shows
    // as "30".
    Integer length = dataType != null ? dataType.asConstrainedDataType().getLength(null, getInfo()) : null;
    if (length != null && length > 0) {
      return String.valueOf(length);
    }
    return DisplayKey.get("Web.Dictionary.Properties.Attributes.NotApplicable");
  }

  public String getAttributes()
  {
    ArrayList<String> attributes = new ArrayList<String>();
    // Exactly one of nullable or non-nullable is added in every case, so the attribute list is
    // never empty.
    if (getInfo().allowNullValue())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Nullable"));
    } else
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.NonNullable"));
    }
    if (getInfo().isDeprecated())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Deprecated"));
    }
    // Importable is shown only for properties backed by an actual database column.
    if (getInfo().isImportable() && getInfo().isColumnInDb())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Importable"));
    }
    if (getInfo().isExportable())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Exportable"));
    }
    if (getInfo().isSearchable())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Searchable"));
    }
    if (getInfo().isWritable())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Writable"));
    }
    if (getInfo().isReadable())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Readable"));
    }
    if (getInfo().isExtension())
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Properties.Attributes.Extension"));
    }

    // Sorting by the localized text gives a fixed order no matter which checks fired; for example
    // Writable, Nullable and Readable come out as "Nullable, Readable, Writable" in English, with
    // ", " only between entries.
    Collections.sort(attributes);
    StringBuilder sb = new StringBuilder();
    for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
    {
      String att = (String) iterator.next();
      sb.append(att);
      if (iterator.hasNext())
      {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public String getDescription()
  {
    return getInfo().getDescription();
  }

  public String getDefaultValue()
  {
    // The fallback is the literal text n/a, not a localized display key.
    return getInfo().getDefaultValue() != null ? getInfo().getDefaultValue().toString() : "n/a";
  }

  public String getInDatabase()
  {
    return isInDatabase() ? DisplayKey.get("Web.Dictionary.Properties.Attributes.Yes") :
      DisplayKey.get("Web.Dictionary.Properties.Attributes.No");
  }

  /*
   * Returns the "type" of the field.
   *
   * Can be one of the following:
   *  PrimaryKey
   *  ForeignKey
   *  Array
   *  Column
   *  TypeKey
   *  ViewColumn
   *  Method
   */
  public String getGenericType()
  {
    // The first match wins: a link reports as ForeignKey before typekey, column or array are
    // tested, and because isColumn also requires a database column, a column that is not stored
    // falls through to the array, view-column and finally Method checks.
    if (isPrimaryKey())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.PrimaryKey");
    }
    else if (isForeignKey())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.ForeignKey");
    }
    else if (isTypeKey())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.TypeKey");
    }
    else if (isColumn())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.Column");
    }
    else if (isArray())
    {
      IArrayPropInfoInternal array = getInfo().asArray();
      // Owned arrays are labelled as virtual arrays, all other arrays as plain arrays.
      if (array.isOwned())
      {
       return DisplayKey.get("Web.Dictionary.Properties.Types.VirtualArray");
      }
      else
      {
        return DisplayKey.get("Web.Dictionary.Properties.Types.Array");
      }
    }
    else if (getInfo().isViewEntityColumn())
    {
      return DisplayKey.get("Web.Dictionary.Properties.Types.ViewColumn");
    }
    return DisplayKey.get("Web.Dictionary.Properties.Types.Method");
  }

  public boolean isRequired()
  {
    return !getInfo().allowNullValue();
  }

  public boolean isArray()
  {
    return getInfo().isArray();
  }

  public boolean isColumn()
  {
    // Unlike getInfo().isColumn(), this also requires the property to be a database column, which
    // getGenericType relies on to keep non-stored columns out of the Column label.
    return getInfo().isColumn() && isInDatabase();
  }

  public boolean isPrimaryKey()
  {
    return getInfo().isID();
  }

  public boolean isForeignKey()
  {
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
