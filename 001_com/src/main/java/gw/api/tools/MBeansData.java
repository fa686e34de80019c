package gw.api.tools;

import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.GWMBean;
import gw.plugin.management.OperationInfo;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists and edits the JMX beans known to the server's management agent. Every bean lookup here
 * goes through ServerDependencies.
 */
public class MBeansData {
  /**
   * Returns the values of all readable JMX attributes of the given bean.
   *
   * @param beanName The name of the bean in question
   * @return An array of the bean's readable attributes
   */
  public Attribute[] getBeanAttributes( String beanName ) {
    final GWMBean bean = getBeanByName( beanName );

    // TODO - handle any possible exceptions here
    final List<String> attrNames = new ArrayList<String>();
    // Only readable attributes are collected, so the bulk read below never asks for a write-only
    // attribute.
    for ( AttributeInfo nextAttrInfo : bean.getMBeanInfo().getAttributes() ) {
      if ( nextAttrInfo.isReadable() ) {
        attrNames.add( nextAttrInfo.getName() );
      }
    }

    // TODO - handle any exceptions here
    final List attributes = bean.getAttributes( attrNames.toArray( new String[ attrNames.size() ] ) );
    // Every element of the raw list must be an Attribute. Any other type makes the typed array
    // store throw.
    return ( Attribute[] ) attributes.toArray( new Attribute[ attributes.size() ] );
  }


  /**
   * Returns the bean with the given name (can be null if no such bean exists)
   */
  public GWMBean getBeanByName( String beanName ) {
    return ServerDependencies.getManagementAgent().getBeanByName( beanName );
  }

  /**
   * Returns whether the named attribute of the bean is writable; false if the bean has no such attribute.
   */
  public boolean isBeanAttributeEditable( GWMBean bean, String attributeName ) {
    // Returns at the first exact, case-sensitive name match, so a later duplicate name is never
    // consulted.
    for ( AttributeInfo info : bean.getMBeanInfo().getAttributes() ) {
      if ( info.getName().equals( attributeName ) ) {
        return info.isWritable();
      }
    }
    return false;
  }

  /**
   * Builds a new attribute with the name of the original one and the given value, converted to the attribute's
   * Boolean or Integer type where needed. A blank value is treated as null.
   */
  public Attribute newAttributeFromValue( GWMBean bean, Attribute originalAttr, String value ) {
    // Stays null when the bean has no attribute of that name. In that case the value below is
    // passed on as a String.
    Class clazz = null;
    for ( AttributeInfo info : bean.getMBeanInfo().getAttributes() ) {
      if ( info.getName().equals( originalAttr.getName() ) ) {
        clazz = info.getType();
        break;
      }
    }

    // Trimming first means both "" and "   " become null.
    if ( value != null ) {
      value = value.trim();
      if ( value.length() == 0 ) {
        value = null;
      }
    }

    Object typedVal = value;
    if ( clazz == Boolean.class ) {
      // Boolean.valueOf gives true only for "true" in any case, so "yes", "1" or a blank value all
      // become FALSE.
      typedVal = value == null ? Boolean.FALSE : Boolean.valueOf( value );
    } else if ( clazz == Integer.class ) {
      // TODO - handle NumberFormatException
      typedVal = value == null ? null : Integer.valueOf( value );
    }

    return new Attribute( originalAttr.getName(), typedVal );
  }

  /**
   * Returns a String array of the names of all operations available in this bean.
   */
  public String[] getBeanOperations( String beanName ) {
    GWMBean bean = getBeanByName( beanName );
    List<String> optNames = new ArrayList<String>();
    for ( OperationInfo nextOptInfo : bean.getMBeanInfo().getOperations() ) {
      optNames.add( nextOptInfo.getName() );
    }
    return optNames.toArray( new String[ optNames.size() ] );
  }

  /**
   * Invokes the no-argument method with the given name on the bean. Any failure is reported to the user.
   */
  public void executeBeanOperation( GWMBean bean, String optName ) {
    try {
      // getMethod finds only public methods, inherited ones included, and here only those taking
      // no arguments. Operations with parameters cannot be run this way.
      Method method = bean.getClass().getMethod( optName );
      method.invoke( bean );
    } catch ( Exception e ) {
      // A missing method, an access failure and an exception thrown inside the operation all
      // surface as one localized message naming the operation and the bean.
      throw new UserDisplayableException( PLDisplayKeys.Java_JMX_Operation_Error.localize( optName, bean.getBeanName() ), e );
    }
  }

  /**
   * Returns all JMX beans whose names start with the given prefix, sorted by bean name.
   */
  public GWMBean[] getAllBeans( String classNameFilterKey ) {
    List<GWMBean> allBeans = ServerDependencies.getManagementAgent().getAllBeans();

    ArrayList<GWMBean> resultBeans = new ArrayList<GWMBean>();
    for ( GWMBean bean : allBeans ) {
      // The prefix match is case-sensitive. An empty filter keeps every bean.
      if ( bean.getBeanName().startsWith( classNameFilterKey ) ) {
        resultBeans.add( bean );
      }
    }

    Collections.sort( resultBeans, MBEAN_COMPARATOR );

    return resultBeans.toArray( new GWMBean[ resultBeans.size() ] );
  }

  /**
   * Orders by String.compareTo on bean names, so uppercase names sort before lowercase ones.
   */
  private static final Comparator<GWMBean> MBEAN_COMPARATOR = new Comparator<GWMBean>() {
    public int compare( GWMBean a, GWMBean b ) {
      return a.getBeanName().compareTo( b.getBeanName() );
    }
  };
}
