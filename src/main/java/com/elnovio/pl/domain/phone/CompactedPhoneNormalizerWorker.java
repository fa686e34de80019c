/*
 * Normalizes the phone numbers of every bean named in one compacted work item and commits them in
 * a single bundle. That bundle skips bean events, message generation, pre-update rules and
 * validation. On a data type or validation exception, each bean is committed in its own bundle
 * instead. A bean that still fails has its offending phone column set restored to its original
 * number and extension, with country code TC_UNPARSEABLE; it is logged and tried again.
 * revertWouldChange guards each retry, so a bean with nothing left to revert is not retried. Any
 * other exception is wrapped and rethrown.
 */
package com.elnovio.pl.domain.phone;

import com.google.common.collect.Lists;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.bundle.validation.DisplayableEntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.workqueue.DistributedWorker;

import entity.KeyableBean;
import entity.PhoneNormalizerWorkItem;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.phone.EntityPhoneMapper;
import gw.api.util.phone.PhoneColumnProperties;
import gw.api.validation.FieldValidation;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationIssue;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.phone.IPhoneNormalizerPlugin;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

import typekey.PhoneCountryCode;

public class CompactedPhoneNormalizerWorker implements DistributedWorker<PhoneNormalizerWorkItem> {

  private final IPhoneNormalizerPlugin plugin;

  /**
   * Static and concurrent, so every worker instance shares the resolved types and skips repeated
   * type-system lookups for a name it has already seen.
   */
  private static Map<String, IEntityType> entityTypeCache = new ConcurrentHashMap<String, IEntityType>();

  public CompactedPhoneNormalizerWorker() {
    plugin = Plugins.get(IPhoneNormalizerPlugin.class);
  }

  @Override
  public void processWorkItem(PhoneNormalizerWorkItem workItem) throws Exception {
    ProfilerFrame frame = Profiler.push(ProfilerTag.PHONE_NORMALIZER_WORK_QUEUE_WORK_ITEM);
    EntityBundleImpl entityBundle = new EntityBundleImpl();
    try {
      CommitOptions options = entityBundle.getCommitOptions();
      // These options keep the bulk normalization commit free of change events, messages,
      // pre-update rules and bundle validation.
      options.setIgnoreBeanChangeEvents(true);
      options.setIgnoreMessageGeneration(true);
      options.setIgnorePreUpdateRules(true);
      options.setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
      entityBundle.setCommitOptions(options);

      List<KeyableBean> beanObjList = extractBeanListFromItem(workItem);

      for (KeyableBean bean : beanObjList) {
        // The plugin edits the bean returned by add, so its changes are the ones this bundle
        // commits.
        KeyableBean beanInBundle = entityBundle.add(bean);
        plugin.normalizePhoneNumbersInBean(beanInBundle);
      }

      entityBundle.commit();
    } catch (Exception e) {
      // On data type or validation errors, retry each bean on its own
      if ((e instanceof PLDataTypeException) || (e instanceof DisplayableEntityValidationException)) {
        // The failed bundle still holds the normalized beans, and each of them is then put into a
        // fresh bundle of its own.
        separateBundleAndCommitIndividually(entityBundle);
      } else {
        // Any other failure, including an unparseable ID in the item, is wrapped as unchecked and
        // reaches the caller.
        throw new RuntimeException(e);
      }
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Take the Bundle that contains all of the Beans of this work item and commit
   * each one individually so that if one of them should fail, just that one is handled.
   */
  private void separateBundleAndCommitIndividually(EntityBundleImpl entityBundle) {
    Collection<KeyableBean> beanColl = entityBundle.getBeansInBundle();
    for (KeyableBean bean : beanColl) {
      commitIndividualBean(bean);
    }
  }

  private void commitIndividualBean(KeyableBean bean) {
    // One bundle per bean, so a bean that fails cannot hold back the commit of the others.
    EntityBundleImpl newBundle = new EntityBundleImpl();

    newBundle.add(bean);
    try {
      newBundle.commit();
    } catch (Exception e) {
      if (e instanceof PLDataTypeException) {
        PLDataTypeException dataTypeException = (PLDataTypeException) e;
        IPropertyInfo propInfo = dataTypeException.getProperty();
        // Reverts the field named by the error, then retries. Retries stop on success, when nothing
        // can be reverted, or on an exception of another type, which is not rethrown.
        if (revertWouldChange(bean, propInfo.getName())) {
          revertOffendingFieldSet(bean, propInfo.getName());
          commitIndividualBean(bean);
        }
      } else if (e instanceof DisplayableEntityValidationException) {
        DisplayableEntityValidationException dEVExeption = (DisplayableEntityValidationException) e;
        List<ValidationExecutionResult> validationResultList = dEVExeption.getResults();
        // Set when any field issue led to a revert; several columns can be reverted before the
        // single retry.
        boolean reverted = false;
        for (ValidationExecutionResult result : validationResultList) {
          ValidationIssue[] issues = result.getIssues();
          for (ValidationIssue issue : issues) {
            // Only field-level issues name a column to revert. Other issues are left as they are,
            // and the retry happens only if something was reverted.
            if (issue instanceof FieldValidation) {
              FieldValidation fv = (FieldValidation) issue;
              String badFieldName = fv.getFieldName();
              if (revertWouldChange(bean, badFieldName)) {
                revertOffendingFieldSet(bean, badFieldName);
                reverted = true;
              }
            }
          }
        }
        if (reverted) {
          commitIndividualBean(bean);
        }
      }
    }

  }

  /**
   * Returns true when fieldName is a mapped phone number column whose set differs from the
   * reverted state: the number or extension has changed from its original, or the country code is
   * not TC_UNPARSEABLE. Example: after a revert, the number and extension equal their originals
   * and the code is TC_UNPARSEABLE, so the result is false and the retry loop ends. A name that
   * matches no phone number column also gives false.
   */
  private boolean revertWouldChange(KeyableBean bean, String fieldName) {
    for (EntityPhoneMapper mapper : plugin.getEntityPhoneMapperForIEntityType(bean.getIntrinsicType().getRootType())) {
      for (PhoneColumnProperties prop : mapper.getColumnList()) {
        if (prop.getPhoneNumber().getPropertyInfo().getName().equals(fieldName)
            && (!ObjectUtils.equals(prop.getPhoneNumber().get(bean), bean.getOriginalValue((IEntityPropertyInfo) prop.getPhoneNumber().getPropertyInfo()))
                || !ObjectUtils.equals(prop.getPhoneExtension().get(bean), bean.getOriginalValue((IEntityPropertyInfo) prop.getPhoneExtension().getPropertyInfo()))
                || !ObjectUtils.equals(prop.getPhoneCountryCode().get(bean), PhoneCountryCode.TC_UNPARSEABLE.get()))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Handles every column set whose number column is fieldName. It logs the rejected value, then
   * sets the country code to TC_UNPARSEABLE and puts back the original extension and number, which
   * is exactly the state revertWouldChange tests for.
   */
  private void revertOffendingFieldSet(KeyableBean bean, String fieldName) {
    List<EntityPhoneMapper> phoneMapperList
        = plugin.getEntityPhoneMapperForIEntityType(bean.getIntrinsicType().getRootType());
    for (EntityPhoneMapper mapper : phoneMapperList) {
      List<PhoneColumnProperties> propList = mapper.getColumnList();
      for (PhoneColumnProperties prop : propList) {
        if (prop.getPhoneNumber().getPropertyInfo().getName().equals(fieldName)) {
          // Blow away the work done
          String originalPhoneNumber = (String) bean.getOriginalValue((IEntityPropertyInfo) prop.getPhoneNumber().getPropertyInfo());
          String originalExtension = (String) bean.getOriginalValue((IEntityPropertyInfo) prop.getPhoneExtension().getPropertyInfo());
          // Logged before the sets, so the message holds the normalized number that failed rather
          // than the original one.
          PLLoggerCategory.GLOBALIZATION_PHONE_NORMALIZER.error(generateErrorMessage(bean, prop));
          prop.getPhoneCountryCode().set(bean, PhoneCountryCode.TC_UNPARSEABLE.get());
          prop.getPhoneExtension().set(bean, originalExtension);
          prop.getPhoneNumber().set(bean, originalPhoneNumber);
        }
      }
    }
  }

  /**
   * Resolves the item's entity type, splits its target-ID string on the shared separator, parses
   * each part as a long ID and loads all the beans in one call.
   */
  private List<KeyableBean> extractBeanListFromItem(PhoneNormalizerWorkItem item) {
    String entityName = item.getEntityTypeName();
    IEntityType entityType = null;
    if (entityTypeCache.containsKey(entityName)) {
      entityType = entityTypeCache.get(entityName);
    } else {
      entityType = (IEntityType) TypeSystem.getByFullName(entityName);
      entityTypeCache.put(entityName, entityType);
    }
    List<Key> keyList = Lists.newArrayList();
    String keyStrings = (String) item.getFieldValue(PhoneNormalizerWorkItem.TARGETIDS_PROP.get());
    // StringUtils.split treats adjacent separators as one, so "7 8" and "7  8" both give [7, 8]; a
    // part that is not a whole number makes parseLong throw.
    String[] keysArray = StringUtils.split(keyStrings, CompactedPhoneNormalizerBatchProcess.SEPARATOR_CHAR);
    for (String str : keysArray) {
      Key k = new Key(entityType, Long.parseLong(str));
      keyList.add(k);
    }

    // load beans
    List<KeyableBean> beanObjList = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(keyList);
    return beanObjList;
  }

  @Override
  public void workItemFailed(PhoneNormalizerWorkItem workItem) {
  }

  @Override
  public void logStackTraceForWorkItem(PhoneNormalizerWorkItem workItem, Throwable throwable) {
  }

  /**
   * Builds one log line of semicolon-separated fields: the public ID, the display name, the phone
   * column's name and that column's current number.
   */
  private String generateErrorMessage(KeyableBean bean, PhoneColumnProperties columnProps) {
    String phoneNumber = columnProps.getPhoneNumber().get(bean);

    StringBuffer strBuff = new StringBuffer();
    strBuff.append("public_id,");
    strBuff.append(bean.getPublicID());
    strBuff.append(";");
    strBuff.append("display_name,");
    strBuff.append(bean.getDisplayName());
    strBuff.append(";");
    strBuff.append("phone_number_column");
    strBuff.append(columnProps.getPhoneNumber().getPropertyInfo().getName());
    strBuff.append(";");
    strBuff.append("phone_number,");
    strBuff.append(phoneNumber);
    return strBuff.toString();
  }
}
