/*
 * Converts Blob values to Base64 text for XSD storage and back, and reports the Blob type, which
 * is resolved from the type system once.
 */
package gw.api.importing;

import gw.lang.Blob;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.Base64Util;
import gw.util.concurrent.LazyVar;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

public class BlobTypeWrapper extends XSDTypeWrapper {
  /**
   * The type system is queried on the first get() only.
   */
  private static final LazyVar<IType> TYPE =
      new LazyVar<IType>() {
        @Override
        protected IType init() {
          return TypeSystem.get(Blob.class);
        }
      };

  @Override
  public String toStorage(Object value) {
    return Base64Util.encode(((Blob) value).getBytes());
  }

  @Override
  public Object fromStorage(Object value) {
    // A value that is not a String fails the cast.
    return new Blob(Base64Util.decode((String) value));
  }

  public IType getType() {
    return TYPE.get();
  }
}
