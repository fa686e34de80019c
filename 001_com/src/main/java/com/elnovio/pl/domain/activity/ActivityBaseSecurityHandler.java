/*
 * Binds each activity permission key to the handler that decides it, filling the map that
 * AbstractSecurityHandler passes to addHandlersToMap. Several keys map to a
 * StaticPermissionHandler on one system permission with a description string. Edit and approve use
 * dedicated handlers, and assign passes two system permissions plus the entity type.
 * Next-from-queue and pick-from-queue use a queue-update handler, view queue combines those two
 * keys, and view all queues uses a queue handler.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.impl.ActivityQueuePermissionHandler;
import com.elnovio.pl.domain.activity.impl.EditActivityPermissionHandler;
import com.elnovio.pl.domain.activity.impl.UpdateActivityQueuePermissionHandler;
import com.elnovio.pl.domain.assignment.impl.StaticAssignmentPermissionHandler;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticOrPermissionHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class ActivityBaseSecurityHandler extends AbstractSecurityHandler {

  /**
   * Each key gets one handler here; a key from ActivityBasePermissionKeys with no entry in this
   * map has no handler from this class.
   */
  protected void addHandlersToMap(Map handlerMap) {
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.VIEW,
        new StaticPermissionHandler(SystemPermissionType.TC_ACTVIEW.get(),
            "Permission to view an activity"));
    addPermissionToMap(handlerMap, ActivityBasePermissionKeys.EDIT, new EditActivityPermissionHandler());
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.MAKE_MANDATORY,
        new StaticPermissionHandler(SystemPermissionType.TC_ACTMAKEMAND.get(),
            "Permission to make activities mandatory"));
    // Assign checks two system permissions, TC_ACTRAOWN and TC_ACTRAUNOWN, and also receives the
    // ActivityBase type.
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.ASSIGN,
        new StaticAssignmentPermissionHandler(
           SystemPermissionType.TC_ACTRAOWN.get(),
            SystemPermissionType.TC_ACTRAUNOWN.get(),
            ActivityBase.TYPE.get()));
    addPermissionToMap(handlerMap, ActivityBasePermissionKeys.APPROVE, new ApproveActivityPermissionHandler());
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.APPROVE_ANY,
        new StaticPermissionHandler(SystemPermissionType.TC_ACTAPPROVEANY.get(),
            "Permission to approve any approval activity"));
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.REVIEW_ASSIGNMENT,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ACTREVIEWASSIGN.get(),
            "Permission to complete assignment review activities"));
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.OWN,
        new StaticPermissionHandler(SystemPermissionType.TC_ACTOWN.get(), "Permission to own activities"));
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.NEXT_FROM_QUEUE,
        new UpdateActivityQueuePermissionHandler(SystemPermissionType.TC_ACTQUEUENEXT.get(),
            "Permission to get the next activity off of a queue"));
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.PICK_FROM_QUEUE,
        new UpdateActivityQueuePermissionHandler(SystemPermissionType.TC_ACTQUEUEPICK.get(),
            "Permission to pick an activity from a queue"));
    // VIEW_QUEUE has no system permission of its own. It is granted by holding NEXT_FROM_QUEUE or
    // PICK_FROM_QUEUE, as its description states, and it reports the ViewQueue display-key error
    // otherwise.
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.VIEW_QUEUE,
        new StaticOrPermissionHandler(
            new PermissionKeys.StaticPermissionKey[]{ ActivityBasePermissionKeys.NEXT_FROM_QUEUE, ActivityBasePermissionKeys.PICK_FROM_QUEUE },
            "Permission to view the activity queues page.  Requires either next from queue or pick from queue permission",
            PLDisplayKeys.Java_Error_Permission_ViewQueue));
    addPermissionToMap(handlerMap,
        ActivityBasePermissionKeys.VIEW_ALL_QUEUES,
        new ActivityQueuePermissionHandler(SystemPermissionType.TC_ACTVIEWALLQUEUES.get(),
            "Permission to see all queues, regardless of security zone"));
  }

  /**
   * The entity name and bean type identify which entity this handler covers, and they match the
   * ActivityBase type that every key in ActivityBasePermissionKeys is bound to.
   */
  protected String getEntityName() {
    return "ActivityBase";
  }

  protected IType getBeanClass() {
    return ActivityBase.TYPE.get();
  }

}
