/*
 * Holds one group chat message as three plain strings: sender, body and time, set by the
 * constructor and replaceable through setters.
 */
package com.galbevel.EMBAGOLF.Chat;

public class GroupChatElements {

	//訊息發送者
	String groupFrom; 
	//聊天訊息
	String groupBody; 
	//訊息時間
	String time;
	
	
	public GroupChatElements(String groupFrom,String groupBody,String time){
		this.groupFrom=groupFrom;
		this.groupBody=groupBody;
		this.time=time;
	}
	public String getGroupFrom() {
		return groupFrom;
	}
	public void setGroupFrom(String groupFrom) {
		this.groupFrom = groupFrom;
	}
	public String getGroupBody() {
		return groupBody;
	}
	public void setGroupBody(String groupBody) {
		this.groupBody = groupBody;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	
	
}
