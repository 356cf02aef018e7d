package com.bramenix;

/**
 * One row of the settings list: a label, with an optional section header above and footer below.
 */
public class CycleSettingItem {
	private String label;
	/**
	 * All three fields stay null until set; nothing here checks or defaults them.
	 */
	private String header;
	private String footer;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
}
