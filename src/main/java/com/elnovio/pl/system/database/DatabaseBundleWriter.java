/*
 * Writes a bundle's changes to the database by filling in the preparation hooks of BundleWriter.
 * Before ids are generated, it runs pre-update rules (unless the commit options turn them off),
 * then the base preparation and internal callbacks, then effective-dated branch handling, and
 * then, if the validation option asks for it, a full refresh and validation. After ids are
 * generated, it generates messages, merges them with Message beans already inserted, and stamps
 * each with a per-primary-object send order and a creation time. Message generation snapshots each
 * bean's bundle status first, so beans changed during generation can be checked, called back and
 * given ids.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinderImpl;
import com.elnovio.pl.system.bundle.validation.ValidationTriggerGraph;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.EffDatedBranchProxy;
import com.elnovio.pl.system.integration.messaging.events.MessageGenerationContext;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.preupdate.PreUpdateHelper;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.validation.ValidationManagerImpl;

import entity.KeyableBean;
import entity.Message;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DatabaseBundleWriter is a subclass of {@link BundleWriter} that writes bundle changes
 * to the database.
 */
public class DatabaseBundleWriter
    extends BundleWriter
{
  /*
     * Information about how to handle the commit
  */
  private CommitOptions _commitOptions;

  /**
   * Validates the root beans that the trigger graph selects; used only when the bundle's
   * validation option calls for it.
   */
  private BundleBeanValidator _bundleBeanValidator;

  /**
   * Used to build the root-bean finder that both the pre-update rules and validation use.
   */
  private ValidationTriggerGraph _validationTriggerGraph;

  /**
   * Create a new DatabaseBundleWriter instance for the passed in parameters.
   */
  public DatabaseBundleWriter(CommitOptions commitOptions, BundleBeanValidator beanValidator, ValidationTriggerGraph validationTriggerGraph)
  {
    // Builds the default changed-beans writer from the same commit options, so both parts follow
    // one set of commit rules.
    this(new DatabaseChangedBeanWriter(commitOptions), commitOptions, beanValidator, validationTriggerGraph);
  }

  /**
   * Package-private so a different ChangedBeansWriter can be passed in.
   */
  DatabaseBundleWriter(ChangedBeansWriter changedBeansWriter, CommitOptions commitOptions, BundleBeanValidator beanValidator, ValidationTriggerGraph validationTriggerGraph)
  {
    // The internal-fields callback is told whether version conflicts are ignored for this commit.
    super(changedBeansWriter, DatabaseDependencies.getKeyGenerator(), new DBInternalFieldsCallback(commitOptions.ignoreVersionConflicts()));
    _commitOptions = commitOptions;
    _bundleBeanValidator = beanValidator;
    _validationTriggerGraph = validationTriggerGraph;
  }

  @Override
  protected void prepareBundleForWritePreIDGeneration(EntityBundleImpl bundle)
  {
    RootValidatableBeansFinder rootBeanFinder = new RootValidatableBeansFinderImpl(_validationTriggerGraph);
    // Pre-update rules, and the after-pre-update event, run only when the commit options allow
    // them; the base preparation below runs either way.
    if (!_commitOptions.ignorePreUpdateRules()) {
      PreUpdateHelper.executePreUpdateRules(bundle, rootBeanFinder);
      bundle.fireAfterPreUpdate();
    }
    
    super.prepareBundleForWritePreIDGeneration(bundle);
    // Fired after the base preparation, so listeners see beans whose internal-bean callbacks have
    // already run.
    _commitOptions.fireAfterInternalBeanCallbacks();
    
    EffDatedBranchProxy.handleEffDatedBranchChanges(bundle);

    // The thread flag is set before the refresh and cleared in the finally block, so it cannot
    // stay on the thread if validation throws.
    if (BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().shouldValidate(bundle.getCommitOptions().getValidationOption())) {
      try {
        ValidationManagerImpl.setIgnoreBundleRefreshForThread();
        bundle.refresh(); // Complete bundle refresh.
        // Only the root beans the finder picks from the refreshed bundle are validated.
        _bundleBeanValidator.validateBeans(rootBeanFinder.findRootBeansToValidate(bundle), bundle.getCommitOptions().getValidationOption());
        bundle.fireAfterValidation();
      } finally {
        ValidationManagerImpl.clearIgnoreBundleRefreshForThread();
      }
    }
  }

  @Override
  protected void prepareBundleForWritePostIDGeneration(EntityBundleImpl bundle, Rekey[] rekeys)
  {
    // Read before message generation, which may insert more beans, including Message beans.
    Collection insertedBeans = bundle.getInsertedBeans();
    Message[] msgs = null;
    // msgs stays null when message generation is turned off; Message beans already inserted are
    // still given send orders below.
    if (!_commitOptions.ignoreMessageGeneration()) {
      // Generate asynchronous messages
      msgs = generateMessages(bundle);
    }

    // Merges generated messages with Message beans inserted directly into the bundle, so both get
    // send orders and creation times.
    List<Message> messages = new ArrayList<Message>();
    if ((msgs != null) && (msgs.length != 0)) {
      List<Message> l = Arrays.asList(msgs);
      messages.addAll(l);
    }

    for (Object modifiedBean : insertedBeans) {
      if (modifiedBean instanceof Message) {
        messages.add((Message) modifiedBean);
      }
    }

    if (!messages.isEmpty()) {
      Date currentDateTime = PLDependencies.getSystemClock().getDateTime();

      // Caches the last send order given per primary key in this bundle, so the database is asked
      // once per key; a null key is kept like any other.
      Map<Key, Integer> sendOrdersOnPrimary = new HashMap<Key, Integer>();
      // This next section computes the send order needed on the message so the
      // messages that affect a primary object are returned in the correct order.
      // The send order is one greater than the previous message with
      // this object as primary.
      for (Message msg : messages) {
        // Messages that already carry a send order keep it and only get the creation time.
        if (msg.getSendOrder() == null) {
          Key primaryObjectKey = msg.getPrimaryObjectKey();
          Integer sendOrderInt = sendOrdersOnPrimary.get(primaryObjectKey);
          if (sendOrderInt == null) {
            // A primary object that is null or being inserted in this bundle has no committed row
            // to lock.
            if ((primaryObjectKey == null) || bundle.isForInsert(primaryObjectKey)) {
              // No lock needed; the select statement for max sendOrder will return
              // either null or whatever sendOrder is currently in the database
            } else {
              // The primary object already exists in the DB, so lock it before reading.
              ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(primaryObjectKey, "primary entity of a new message");
            }
            // ask DB for max sendOrder
            sendOrderInt = PLDependencies.getMessageFinder().findLastMessageSendOrder(primaryObjectKey);
          }

          // Example: with a database maximum of 3 for key K, the first new message for K gets 4
          // and the map holds 4, so the next gets 5; with no earlier message the query gives null
          // and the order starts at 1.
          int sendOrder = (sendOrderInt == null ? 0 : sendOrderInt) + 1;

          InternalMethods.asMessageInternal(msg).setSendOrder(sendOrder);
          sendOrdersOnPrimary.put(primaryObjectKey, sendOrder);
        }
        // All messages in one commit share the one clock reading taken above.
        InternalMethods.asMessageInternal(msg).setCreationTime(currentDateTime);
      }
    }
  }

  /**
   * Generate the asynchronous {@link Message} instances that will be added to the bundle.
   *
   * @return An array of {@link Message} instances to be added to the bundle or null
   * @internal
   */
  private Message[] generateMessages(EntityBundleImpl bundle)
  {
    // Custom bean events are taken out of the bundle's message context before generation starts.
    List customBeanEvents = MessageGenerationContext.removeBeanEvents(bundle, _commitOptions.isCustomEventsForRemovedBeansEnabled());
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GENERATE_EVENTS);
    try {
      // Taken before the generator runs, so any bean it adds, updates or removes can be found
      // afterwards by a missing or different status.
      Map bundleStatusMap = createSnapshotOfBundleStatus(bundle);
      ChangedBeans changedBeans = new ChangedBeans();
      // When bean change events are ignored, the generator gets an empty ChangedBeans but still
      // receives the custom events.
      if (!_commitOptions.ignoreBeanChangeEvents()) {
        changedBeans = new ChangedBeans(filterRuleVisibleBeans(bundle.getInsertedBeans()), filterEventOnlyChangedBeans(bundle.getUpdatedBeans()), bundle.getRemovedBeans());
      }
      MessageGenerationContext msgCtx = new MessageGenerationContext(bundle, changedBeans, customBeanEvents);
      Message[] msgs = PLDependencies.getMessageGenerator().generateMessages(msgCtx);


      // Ids assigned to beans inserted during generation are returned as rekeys, and each
      // generated message's key map is rekeyed with them.
      Rekey[] rekeys = executeBeanCallbacksAfterMessageGen(bundle, bundleStatusMap);
      if (msgs != null) {
        for (Message msg : msgs) {
          InternalMethods.asMessageInternal(msg).rekeyKeyMap(rekeys);
        }
      }

      return msgs;
    } finally {
      // Popped in finally so the profiler frame is closed even if generation throws.
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Compares the bundle with the snapshot: beans new since then get the internal-field callbacks,
   * and beans whose status changed cause an IllegalStateException.
   */
  private Rekey[] executeBeanCallbacksAfterMessageGen(EntityBundleImpl bundle, Map bundleStatusMap)
  {
    // Execute the internal field callback for beans added during message generation.
    // Beans inserted during message generation still need ids.
    List toSetId = new ArrayList();

    // Handle Removes
    Collection removed = bundle.getRemovedBeans();
    for (Iterator i = removed.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();

      BeanStatus status = (BeanStatus) bundleStatusMap.get(bean.getId());
      if (status == null) {
        // A removal that is missing from the snapshot is allowed only when the Message type can be
        // assigned to the bean's type.
        if (!bean.getIntrinsicType().isAssignableFrom(Message.TYPE.get())) { // only Message beans may be removed during message generation
          throw new IllegalStateException("Can't remove a bean during message generation");
        }
      } else if (!status.isRemoved()) {
        // A bean that was updated or inserted before generation and is now removed breaks the
        // rule, so beanChanged throws.
        beanChanged(bean, "remove", status);
      }
    }

    // Handle Updates
    Collection updated = bundle.getUpdatedBeans();
    for (Iterator i = updated.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();

      BeanStatus status = (BeanStatus) bundleStatusMap.get(bean.getId());
      if (status == null) {
        // Beans first updated during generation get the before-update callback here, since the
        // earlier callbacks did not see them.
        _internalFieldsCallback.beforeUpdate(bean);
      } else if (!status.isUpdate()) {
        beanChanged(bean, "update", status);
      }
    }

    // Handle Inserts
    Collection inserted = bundle.getInsertedBeans();
    for (Iterator i = inserted.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();

      BeanStatus status = (BeanStatus) bundleStatusMap.get(bean.getId());
      if (status == null) {
        // Beans first inserted during generation get the before-insert callback and are queued for
        // id assignment.
        _internalFieldsCallback.beforeInsert(bean);
        toSetId.add(bean);

      } else if (!status.isInserted()) {
        beanChanged(bean, "insert", status);
      }
    }

    // Assign ids to the beans inserted during message generation
    return setIds(bundle, toSetId);
  }

  /**
   * Always throws; it never returns normally.
   */
  private void beanChanged(KeyableBean bean, String action, BeanStatus status)
  {
    String id = KeyUtil.encodeIdToString(bean);
    String displayName = "<unknown>";
    String bundle = "<unknown>";
    String changedFields = "<unknown>";
    // If any of these lookups throws, the remaining values stay "<unknown>" and the error message
    // is still built.
    try {
      displayName = bean.getDisplayName();
      bundle = bean.getBundle().toString();
      changedFields = bean.getChangedFields().toString();
    } catch (Exception e) {
    }

    throw new IllegalStateException("Can't " + action + " bean that was in bundle for " + status + ". Bean id = " + id + " display name = " + displayName + " changed fields = " + changedFields + " bundle = " + bundle);
  }

  /**
   * Maps bean id to status; removes are put first, then updates, then inserts, so an id found in
   * more than one collection ends with the later status.
   */
  private Map createSnapshotOfBundleStatus(EntityBundleImpl bundle)
  {
    Map bundleStatusMap = new HashMap();
    // Handle Removes
    Collection removed = bundle.getRemovedBeans();
    for (Iterator i = removed.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      bundleStatusMap.put(bean.getId(), BeanStatus.REMOVE);
    }

    // Handle Updates
    Collection updated = bundle.getUpdatedBeans();
    for (Iterator i = updated.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      bundleStatusMap.put(bean.getId(), BeanStatus.UPDATE);
    }

    // Handle Inserts
    Collection inserted = bundle.getInsertedBeans();
    for (Iterator i = inserted.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      bundleStatusMap.put(bean.getId(), BeanStatus.INSERT);
    }
    return bundleStatusMap;
  }

}
