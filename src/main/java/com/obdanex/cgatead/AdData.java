/*
 * Holds one ad tag of a spot: its weight when one of the spot's tags is picked, its tag text, and
 * its name, which has no setter and so stays as constructed.
 */
package com.obdanex.cgatead;

public class AdData {
	private int distributionRate;
	private String jsTag;
	private String tagName;

	public AdData(int distributionRate, String jsTag, String tagName) {
		this.distributionRate = distributionRate;
		this.jsTag = jsTag;
		this.tagName = tagName;
	}

	public int getDistributionRate() {
		return distributionRate;
	}

	public void setDistributionRate(int distributionRate) {
		this.distributionRate = distributionRate;
	}

	public String getJsTag() {
		return jsTag;
	}

	public void setJsTag(String jsTag) {
		this.jsTag = jsTag;
	}

	public String getTagName() {
		return tagName;
	}
}
