/*
 * Serializable bean for an app version record: version code and name, download link, content text,
 * the isneed flag and a file size held in a long. Each field has a plain getter and setter, with
 * no validation and no defaults beyond Java's zero and null.
 */
package com.jalnodex.cdzmerchant.entity;

import java.io.Serializable;

public class Update implements Serializable {

	private int versionCode;
	private String versionName;
	private String downloadLink;
	private String content;
	private int isneed;
	private long fileSize;

	public String getContent() {
		return content;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getIsneed() {
		return isneed;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIsneed(int isneed) {
		this.isneed = isneed;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
