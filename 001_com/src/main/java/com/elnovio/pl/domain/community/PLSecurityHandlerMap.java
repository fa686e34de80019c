/*
 * Fills a map owned by the caller that pairs each platform entity type with the security handler
 * guarding it. The single static method keys every entry by the type object from that entity's
 * TYPE holder and stores a fresh handler instance as the value. It keeps no state of its own and
 * returns nothing, so the caller reads the registrations back from its own map.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBaseSecurityHandler;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.impl.ActivityPatternBaseSecurityHandler;
import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.impl.GroupRegionSecurityHandler;
import com.elnovio.pl.domain.assignment.impl.RegionSecurityHandler;
import com.elnovio.pl.domain.calendar.BusinessWeek;
import com.elnovio.pl.domain.calendar.BusinessWeekSecurityHandler;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidaySecurityHandler;
import com.elnovio.pl.domain.community.impl.AttributeSecurityHandler;
import com.elnovio.pl.domain.community.impl.AttributeUserSecurityHandler;
import com.elnovio.pl.domain.community.impl.CredentialSecurityHandler;
import com.elnovio.pl.domain.community.impl.GroupSecurityHandler;
import com.elnovio.pl.domain.community.impl.GroupUserSecurityHandler;
import com.elnovio.pl.domain.community.impl.UserBaseSecurityHandler;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.security.ContactSecurityHandler;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;
import com.elnovio.pl.system.gosu.entity.impl.ScriptParameterSecurityHandler;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.impl.RolePrivilegeSecurityHandler;
import com.elnovio.pl.system.security.impl.RoleSecurityHandler;
import com.elnovio.pl.system.security.impl.SecurityZoneSecurityHandler;
import com.elnovio.pl.system.security.impl.UserRoleSecurityHandler;

import java.util.Map;

/**
 * Registers the platform's SecurityHandlers for persistent types.
 */
public final class PLSecurityHandlerMap {

    /**
     * Initializes all of our SecurityHandlers
     */
    public static void addPlatformHandlers(Map _securityHandlerMap) {
        // Entries go in through Map.put, so a type that already has a handler in the passed map is
        // overwritten. Calling this after custom handlers are registered replaces them with the
        // platform ones, while calling it first lets later registrations override these. A null
        // map fails here with a NullPointerException before anything is added.
        _securityHandlerMap.put(ActivityBase.TYPE.get(),              new ActivityBaseSecurityHandler());
        _securityHandlerMap.put(ActivityPatternBase.TYPE.get(),       new ActivityPatternBaseSecurityHandler());
        _securityHandlerMap.put(Attribute.TYPE.get(),                 new AttributeSecurityHandler());
        _securityHandlerMap.put(AttributeUser.TYPE.get(),             new AttributeUserSecurityHandler());
        _securityHandlerMap.put(BusinessWeek.TYPE.get(),              new BusinessWeekSecurityHandler());
        _securityHandlerMap.put(Contact.TYPE.get(),                   new ContactSecurityHandler());
        _securityHandlerMap.put(Credential.TYPE.get(),                new CredentialSecurityHandler());
        // The map parameter is raw, so the compiler checks neither keys nor values. Code that
        // casts on read depends on every entry keeping this shape: a type as key and a handler as
        // value.
        _securityHandlerMap.put(GroupBase.TYPE.get(),                 new GroupSecurityHandler());
        _securityHandlerMap.put(GroupRegion.TYPE.get(),               new GroupRegionSecurityHandler());
        _securityHandlerMap.put(GroupUser.TYPE.get(),                 new GroupUserSecurityHandler());
        _securityHandlerMap.put(Holiday.TYPE.get(),                   new HolidaySecurityHandler());
        _securityHandlerMap.put(Region.TYPE.get(),                    new RegionSecurityHandler());
        _securityHandlerMap.put(Role.TYPE.get(),                      new RoleSecurityHandler());
        _securityHandlerMap.put(RolePrivilege.TYPE.get(),             new RolePrivilegeSecurityHandler());
        _securityHandlerMap.put(ScriptParameter.TYPE.get(),           new ScriptParameterSecurityHandler());
        _securityHandlerMap.put(SecurityZone.TYPE.get(),              new SecurityZoneSecurityHandler());
        // Each call builds new handler objects, so two maps filled by separate calls never share
        // handler instances.
        _securityHandlerMap.put(UserBase.TYPE.get(),                  new UserBaseSecurityHandler());
        _securityHandlerMap.put(UserRole.TYPE.get(),                  new UserRoleSecurityHandler());
    }
}
