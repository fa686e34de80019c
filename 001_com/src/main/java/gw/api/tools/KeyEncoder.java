/*
 * Static pass-throughs to KeyUtil: one encodes a keyable bean's id as a string, the other decodes
 * such a string back to a Key.
 */
package gw.api.tools;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.KeyUtil;

public class KeyEncoder
{
  public static String encodeIdToString( KeyableBean bean ) {
    return KeyUtil.encodeIdToString( bean);
  }

  public static Key decodeFromString( String keyStr ) {
    return KeyUtil.decodeFromString( keyStr );
  }
}
