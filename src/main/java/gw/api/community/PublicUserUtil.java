package gw.api.community;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import entity.User;

import gw.lang.PublishInGosu;

import java.util.List;

/**
 * Util class for public accessor of the internal 'User' class
 */
@PublishInGosu
public interface PublicUserUtil {

  User getCurrentUser();

  /**
   * Returns a raw List, so this signature does not fix the element type.
   */
  List getUsersInCurrentUsersGroup();

  GWLocale getCurrentLocale();

  GWLanguage getCurrentLanguage();

  public User getUnrestrictedUser();
}
