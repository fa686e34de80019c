/*
 * Supplies ready-made row filters for a list of PropertyDisplayInfo objects, grouped into three
 * option sets: by database presence, by inheritance and by property kind. Each filter is a shared
 * static anonymous BeanBasedQueryFilter. Its applyFilter decides whether a row is kept, and its
 * toString supplies the option's localized label. The three public set objects expose the choices
 * through getFilterOptions, and each list starts with AllProps.
 */
package gw.api.tools;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;

import gw.api.locale.DisplayKey;

public class EntityPropertiesFilter
{
  /**
   * These fields are initialized before the private filters below. That is harmless, because
   * getFilterOptions reads the filter fields only when it is called, after class initialization
   * has finished.
   */
  public static final DataBaseFilterSetClass DataBaseFilterSet = new DataBaseFilterSetClass();
  public static final InheritanceFilterSetClass InheritanceFilterSet = new InheritanceFilterSetClass();
  public static final TypeFilterSetClass TypeFilterSet = new TypeFilterSetClass();

  private static BeanBasedQueryFilter DatabaseOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      // Every filter that inspects its argument casts it first, so passing anything other than a
      // PropertyDisplayInfo throws ClassCastException.
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isInDatabase() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      // The label is resolved through DisplayKey on each call rather than stored.
      return DisplayKey.get("Web.Dictionary.Filters.DatabaseOnly");
    }

  };

  private static BeanBasedQueryFilter NonDatabaseOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      // Tests the text form of the database flag: a value of "No" in any letter case keeps the
      // row.
      if( info.getInDatabase().equalsIgnoreCase("No") )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
    return DisplayKey.get("Web.Dictionary.Filters.NonDatabaseOnly");
    }
  };

  private static BeanBasedQueryFilter LocalOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      // Local means the property is declared on the displayed type itself; InheritedOnly below
      // keeps exactly the rows this one rejects.
      if( info.isLocal() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.LocalOnly");
    }
  };

  private static BeanBasedQueryFilter InheritedOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( !info.isLocal() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.InheritedOnly");
    }
  };

  private static BeanBasedQueryFilter AllProps = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      // Keeps every row, even null, because it never looks at its argument.
      return true;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.AllProps");
    }
  };

  private static BeanBasedQueryFilter NonArraysOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isArray() )
      {
        return false;
      }
      return true;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.NonArraysOnly");
    }
  };

  private static BeanBasedQueryFilter ArraysOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isArray() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.ArraysOnly");
    }
  };

  private static BeanBasedQueryFilter ColumnsOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isColumn() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.ColumnsOnly");
    }
  };
  private static BeanBasedQueryFilter TypeKeysOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isTypeKey() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.TypeKeysOnly");
    }
  };

  private static BeanBasedQueryFilter LinksOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      // The Links option keeps foreign-key properties.
      if( info.isForeignKey() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.LinksOnly");
    }
  };

  private static BeanBasedQueryFilter ViewColumnsOnly = new BeanBasedQueryFilter()
  {
    @Override
    public boolean applyFilter(Object obj)
    {
      PropertyDisplayInfo info = (PropertyDisplayInfo) obj;
      if( info.isViewColumn() )
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      return DisplayKey.get("Web.Dictionary.Filters.ViewColumnsOnly");
    }
  };

  public static final class DataBaseFilterSetClass
  {
    public BeanBasedQueryFilter[] getFilterOptions()
    {
      // A new array is built on each call, but its elements are the same shared filter instances,
      // so a caller may reorder its array without affecting anyone else.
      return new BeanBasedQueryFilter[]{AllProps, DatabaseOnly, NonDatabaseOnly};
    }
  }

  public static final class InheritanceFilterSetClass
  {
    public BeanBasedQueryFilter[] getFilterOptions()
    {
      return new BeanBasedQueryFilter[]{AllProps, LocalOnly, InheritedOnly};
    }
  }

  public static final class TypeFilterSetClass
  {
    public BeanBasedQueryFilter[] getFilterOptions()
    {
      // Each kind filter tests one independent predicate, so whether the kinds overlap is decided
      // by PropertyDisplayInfo, not here.
      return new BeanBasedQueryFilter[]{AllProps, ArraysOnly, ColumnsOnly, TypeKeysOnly, LinksOnly, ViewColumnsOnly};
    }
  }

}
