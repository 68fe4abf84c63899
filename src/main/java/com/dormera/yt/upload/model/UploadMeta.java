/*
 * Serializable holder for an upload's key, token, status and remark, each set on its own. The
 * token can be written but has no getter, so only key, status and remark can be read back.
 */
package com.dormera.yt.upload.model;

import java.io.Serializable;

public class UploadMeta implements Serializable {

	private String key;
	private String token;
	private String status;
	private String remark;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key){
		this.key = key;
	}

    public void setToken(String token) {
        this.token = token;
    }
}
