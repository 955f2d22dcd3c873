/*
 * Fields into which the page's notifyClientOnline JSON is parsed.
 */
package com.garsadex.sdk.web.model;

public class NotifyClientOnlineData {
	public String selectLine;
	public String userName;
	public String guid;

	public NotifyClientOnlineData() {}

	public NotifyClientOnlineData(String lineId, String userName, String guid) {
		selectLine = lineId;
		this.userName = userName;
		this.guid = guid;
	}
}
