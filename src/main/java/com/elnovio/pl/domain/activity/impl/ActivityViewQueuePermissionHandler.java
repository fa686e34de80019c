/*
 * Gates viewing the activity queues page on two handlers, next-from-queue and pick-from-queue,
 * combined by StaticOrPermissionHandler2; its description states either one suffices, and the
 * display key supplies the denial message.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.StaticOrPermissionHandler2;

public class ActivityViewQueuePermissionHandler extends StaticOrPermissionHandler2
{
    public ActivityViewQueuePermissionHandler()
    {
        super(new OptionalObjectPermissionHandler[]{
         new ActivityNextFromQueuePermissionHandler(),
         new ActivityPickFromQueuePermissionHandler()
      },
      "Permission to view the activity queues page.  Requires either next from queue or pick from queue permission",
      new DisplayKey("Java.Error.Permission.ViewQueue")
    );
  }
}
