/*
 * Declares a Gosu-visible contract whose one method supplies a UserBase.
 */
package gw.plugin.util;

import com.elnovio.pl.domain.community.UserBase;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface CurrentUser {
  @Scriptable
  UserBase getUser() ;
}
