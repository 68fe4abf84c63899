/*
 * Fills id, name, processUrl and school from the JSON keys "id", "name", "process_url" and
 * "school"; parseFrom changes nothing when given null, and school has no getter.
 */
package com.dormera.yt.upload.model;

import com.dormera.yt.base.net.JsonObjectWrapper;

public class UploadInfo {
	private String id;
	private String name;
	private String processUrl;
	private String school;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getProcessUrl() {
		return processUrl;
	}
	
	public void parseFrom(JsonObjectWrapper obj) {
		if (obj == null)
			return;
		
		id = obj.getString("id");
		processUrl = obj.getString("process_url");
		name=obj.getString("name");
		school=obj.getString("school");
	}
	
}
