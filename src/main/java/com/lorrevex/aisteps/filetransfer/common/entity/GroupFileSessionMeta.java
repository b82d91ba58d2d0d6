/*
 * File session message addressed to a group; both constructors preset the method to
 * "request_group", and the second also records the group id.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

public class GroupFileSessionMeta extends FileSessionMeta {

	private String groupId;
	
	public GroupFileSessionMeta() {
		setMethod(METHOD_REQUEST_GROUP);
	}

	public GroupFileSessionMeta(String groupId) {
		this();
		setGroupId(groupId);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
