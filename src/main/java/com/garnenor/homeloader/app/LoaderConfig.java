package com.garnenor.homeloader.app;

import java.io.Serializable;

public class LoaderConfig implements Serializable{

	private String label;

	private String imagePath;

	private String sectionId;

	private String footer;

	private String header;

	private String description;
	
	private String source;


	/**
	 * Get the value of label.
	 *
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set the value of label.
	 *
	 * @param value the label to set
	 */
	public void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Get the value of imagePath.
	 *
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Set the value of imagePath.
	 *
	 * @param value the imagePath to set
	 */
	public void setImagePath(String value) {
		this.imagePath = value;
	}

	/**
	 * Get the value of sectionId.
	 *
	 * @return the sectionId
	 */
	public String getSectionId() {
		return sectionId;
	}

	/**
	 * Set the value of sectionId.
	 *
	 * @param value the sectionId to set
	 */
	public void setSectionId(String value) {
		this.sectionId = value;
	}

	/**
	 * Get the value of footer.
	 *
	 * @return the footer
	 */
	public String getFooter() {
		return footer;
	}

	/**
	 * Set the value of footer.
	 *
	 * @param value the footer to set
	 */
	public void setFooter(String value) {
		this.footer = value;
	}

	/**
	 * Get the value of header.
	 *
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * Set the value of header.
	 *
	 * @param value the header to set
	 */
	public void setHeader(String value) {
		this.header = value;
	}

	/**
	 * Get the value of description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the value of description.
	 *
	 * @param value the description to set
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Set the value of source.
	 *
	 * @param value the source to set
	 */
	public void setSource(String value) {
		this.source = value;
	}

}
