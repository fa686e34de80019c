/*
 * Extends the import manager so that each bean it gets or creates for an import node whose delete
 * attribute is true is recorded, and those beans are deleted from the bundle when retireBeans
 * runs. retireBeans therefore acts only on beans marked earlier in the import. Messages go to a
 * JSON message log created in the constructor. Success needs both the parent's result and no
 * logged message at ERROR severity or above. Admin data version strings can also be checked
 * against the running configuration.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.api.config.external.ConfigServiceInfo;
import gw.entity.IEntityType;
import gw.logging.LogLevel;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ImportManager} that collects its messages in a {@link JsonMessageLog}, available via {@link #getLog()},
 * and deletes imported beans whose node has the delete attribute set.
 */
public class ConfigServiceImportManager extends ImportManager {
  private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  public static final String DELETE_ATTRIBUTE = "delete";

  private JsonMessageLog _messageLog;
  /**
   * Filled in marking order by the three bean-producing overrides and read only by retireBeans.
   */
  private Collection<KeyableBean> markedForDeletion = new ArrayList<>();

  protected ConfigServiceImportManager(EntityBundleImpl bundle, PublicIdFinder finder, int maxErrors) {
    super(bundle, finder, maxErrors);
    _messageLog = new JsonMessageLog();
  }

  @Override
  public KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, XMLImport.ImportNode data) {
    KeyableBean bean = super.getOrCreateNewBeanFromPublicId(intrinsicType, data);
    maybeMarkBeanForDeletion(bean, data);
    return bean;
  }

  @Override
  protected KeyableBean createNewBeanInstance(IEntityType type, XMLImport.ImportNode data) {
    KeyableBean bean = super.createNewBeanInstance(type, data);
    maybeMarkBeanForDeletion(bean, data);
    return bean;
  }

  @Override
  public KeyableBean newBeanInstance(IEntityType classData, XMLImport.ImportNode data) {
    KeyableBean bean = super.newBeanInstance(classData, data);
    maybeMarkBeanForDeletion(bean, data);
    return bean;
  }

  @Override
  public void retireBeans() {
    // Without a bundle, marked beans are left undeleted.
    if (getBundle() != null) {
      for (KeyableBean bean : markedForDeletion) {
        getBundle().delete(bean);
      }
    }
  }

  @Override
  public MessageLog getLog() {
    return _messageLog;
  }

  @Override
  public boolean isSuccessful() {
    Optional<LogLevel> maxSeveritySeen = _messageLog.getMaxSeveritySeen();
    // Compares SLF4J integer levels: a worst level of WARN (30) is below ERROR (40), so it passes.
    // An empty log also counts as having no errors.
    boolean noErrors = !maxSeveritySeen.isPresent() || maxSeveritySeen.get().getSlf4jLevel().toInt() < LogLevel.ERROR.getSlf4jLevel().toInt();
    return super.isSuccessful() && noErrors;
  }

  public void maybeMarkBeanForDeletion(KeyableBean bean, XMLImport.ImportNode data) {
    // parseBoolean accepts "true" in any case. A missing attribute (null) or any other text leaves
    // the bean unmarked.
    if (Boolean.parseBoolean(data.getAttribute(DELETE_ATTRIBUTE))) {
      log.debug(String.format("bean %s %s is marked for deletion", bean.getIntrinsicType(), bean.getPublicID()));
      markedForDeletion.add(bean);
    }
  }

  public boolean isAdminDataVersionValid(String oldVersion, String newVersion) {
    if (StringUtils.isEmpty(newVersion)) {
      _messageLog.error("ExportImport.Version.MissingNewVersionForAdminData");
      return false;
    }
    // An empty old version skips the comparison, so old "" with new "5" is valid.
    if (StringUtils.isNotEmpty(oldVersion) && !StringUtils.equals(ConfigServiceInfo.getAdminDataVersion(), oldVersion)) {
      _messageLog.error("ExportImport.Version.CurrentVersionMismatchForAdminData", "currentVersion", ConfigServiceInfo.getAdminDataVersion(), "oldVersion", oldVersion);
      return false;
    }
    return true;
  }
}
