/*
 * Base for string column handlers that turns application strings into bean values, trimming them
 * when configured and storing empty strings as null. When the column is flagged encrypted and an
 * encryption is currently configured, it encrypts values on the way to JDBC and decrypts them on
 * the way back. Subclasses supply the JDBC type and the other column details.
 */
package gw.datatype.impl;

import com.elnovio.pl.system.cache2.SizeOfUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.StringUtil;
import gw.datatype.handler.IEncryptablePersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public abstract class StringPersistenceHandlerBase extends DataTypePersistenceHandlerBase implements IEncryptablePersistenceHandler
{
  private final boolean _encrypted;
  private final boolean _trimWhitespace;

  /**
   * A null encrypted flag means not encrypted, but a null trim flag means trim, so trimming is the
   * default.
   */
  protected StringPersistenceHandlerBase( Boolean encrypted, Boolean trimWhitespace )
  {
    _encrypted = encrypted != null && encrypted;
    _trimWhitespace = trimWhitespace == null || trimWhitespace;
  }

  @Override
  public Object applicationToBean( Bean ctx, IEntityPropertyInfo property, Object applicationValue )
  {
    String strValue = (String)applicationValue;
    if( _trimWhitespace )
    {
      strValue = StringUtil.trim( strValue );
    }
    // With trimming on, input such as "   " becomes empty and is then turned into null, so blank
    // input and no input are stored alike.
    if( strValue.length() == 0 )
    {
      strValue = null;
    }
    return strValue;
  }

  public boolean isEncrypted()
  {
    return _encrypted;
  }

  @Override
  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    // Decryption runs after the base conversion here, and encryption runs before it in beanToJdbc,
    // so the base class only ever handles the encrypted form.
    jdbcValue = super.jdbcToBean( property, jdbcValue );
    return encryptionOn() ? PLDependencies.getEncryptionManager().getCurrentEncryption().decrypt( (String)jdbcValue ) : jdbcValue;
  }

  @Override
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    beanValue = encryptionOn() ? PLDependencies.getEncryptionManager().getCurrentEncryption().encrypt( (String)beanValue ) : beanValue;
    return super.beanToJdbc( property, beanValue );
  }

  /**
   * When no current encryption exists, encryption is skipped and plaintext is stored, even if the
   * column is marked encrypted.
   */
  private boolean encryptionOn()
  {
    return isEncrypted() && PLDependencies.getEncryptionManager().getCurrentEncryption() != null;
  }
  
  public int getSize( Object beanValue )
  {
    return SizeOfUtil.sizeOf( (String)beanValue );
  }
  
}
