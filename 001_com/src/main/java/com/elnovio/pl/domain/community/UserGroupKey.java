/*
 * Pairs a user key with a group key and converts the pair to and from a "userId;groupId" string.
 * For example, "12;34" gives user 12 and group 34.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;

import org.apache.commons.lang.StringUtils;

public class UserGroupKey {
  
  private Key _userId;
  private Key _groupId;
  
  // Parses the "userId;groupId" form produced by toString()
  public UserGroupKey(String userGroupId){
    // Split drops empty parts, so input lacking a second id throws ArrayIndexOutOfBoundsException
    // below.
    String[] idValues = StringUtils.split(userGroupId, ';');
    _userId = new Key(UserBase.TYPE.get(), Integer.valueOf(idValues[0]));
    _groupId = new Key(GroupBase.TYPE.get(), Integer.valueOf(idValues[1]));
    
  }

  public UserGroupKey(UserBase user, GroupBase group){
    _userId = user.getId();
    _groupId = group.getId();
  }

  public Key getUserId() { return this._userId; }

  public Key getGroupId() { return this._groupId; }

  @Override
  public String toString(){
    return _userId.getValue() + ";" + _groupId.getValue() ;
  }

}
