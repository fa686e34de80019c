package gw.datatype.handler;

import com.elnovio.commons.entity.Bean;

import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;

/**
 * Handles translations from JDBC values to bean values to application values and back for persistence purposes.
 * <p/>
 * <h3>JDBC->Bean Conversion during Loads</h3>
 * <p/>
 * During loads, the jdbc value will be converted to a bean value. The following conversions should always be done:
 * <ul>
 * <li>Loaded values are immutable. It is a good idea to convert loaded mutable value types to immutable. For example,
 * use <code>value.setImmutable();</code>on arrays.
 * </ul>
 * <p/>
 * Optionally, you can validate the value. For example, you might validate that arrays are of a fixed size. Although
 * loaded data should always be valid, for most kinds of invalid data, you should just continue on. However, there are
 * instances where, if the type system has been corrupted, you might want to crash the server to avoid data corruption.
 * For example, if the application reads into a scalar type but suddenly gets a collection, it should crash the server
 * as the metadata and data have become out of sync.
 * <p/>
 * <h2>Bean->Application conversion during "gets" from business code</h2>
 * <p/>
 * During getting from business code or the UI, the bean value will be converted to an application value. This
 * conversion should pass thru immutable values. If mutable values are not supported, it will be converted to an
 * immutable value. For mutable values, if the requesting code does not indicate that it's read-only,
 * the bean value will be cloned and the clone will be returned as the application value.
 * <p/>
 * <h3>Application->Bean Conversion during "sets" from business code</h3>
 * <p/>
 * <p>During setting from business code or the UI, an application value will be converted to an bean value. This conversion
 * should accept null or immutable values. If the application passes a mutable value, it will be converted to an
 * immutable value per above. If the value is an aliased immutable value, the value will be copied, converted to an
 * immutable value, and validated. If the application passes a non-aliased mutable value, the value will be converted to
 * mutable and then an immutable value created from it.</p>
 */
public interface IDataTypePersistenceHandler {

  /**
   * Get the JDBC Type implemented by this handler.
   */
  public JdbcType getJdbcType();


  //================================================================================
  // GET AND SET METHODS
  //================================================================================

  /**
   * Convert a bean value to an application value when getting values into application code. Return a clone unless the
   * application has indicated that it is read-only.
   *
   * @param ctx    the bean context
   * @param property the property being bound to
   * @param beanValue     a non null bean value
   *
   * @return a non null application value
   */
  Object beanToApplication(Bean ctx, IEntityPropertyInfo property, Object beanValue);

  /**
   * Convert an application value to a bean value when setting values from application code.
   *
   * @param ctx              the bean context
   * @param property       the property being bound to
   * @param applicationValue a non null application value
   *
   * @return non null bean value
   */
  Object applicationToBean(Bean ctx, IEntityPropertyInfo property, Object applicationValue);

  //================================================================================
  // LOAD AND STORE METHODS
  //================================================================================

  /**
   * Converts a jdbc value into a bean value on load. You can assume that the jdbcValue is valid. This method should
   * to ensure that the bean value is immutable.
   *
   * @param property  the property being bound to
   * @param jdbcValue     a non null jdbc value
   *
   * @return a non null bean value
   */
  Object jdbcToBean(IEntityPropertyInfo property, Object jdbcValue);

  /**
   * Converts a bean value to a jdbc value on store. If the bean value is mutable, this value must make a copy
   * of it before passing.
   *
   * @param property the property being bound to
   * @param beanValue     a non null bean value
   *
   * @return a non null jdbc value
   */
  Object beanToJdbc(IEntityPropertyInfo property, Object beanValue);

  /**
   * Returns the size of the value.
   * @param beanValue the value for which size is being calculated
   * @return The size in bytes
   */
  int getSize(Object beanValue);
}
