package com.garnenor.homeloader.app;

import java.io.Serializable;

public class LoaderConfig implements Serializable{

	private String signatureCoordinates;

	private String signaturePressure;

	private String signatureSpeed;

	private String webViewHeight;

	private String webViewWidth;

	private String gpsCoordinates;
	
	private String source;


	/**
	 * Get the value of signatureCoordinates.
	 *
	 * @return the signatureCoordinates
	 */
	public String getSignatureCoordinates() {
		return signatureCoordinates;
	}

	/**
	 * Set the value of signatureCoordinates.
	 *
	 * @param value the signatureCoordinates to set
	 */
	public void setSignatureCoordinates(String value) {
		this.signatureCoordinates = value;
	}

	/**
	 * Get the value of signaturePressure.
	 *
	 * @return the signaturePressure
	 */
	public String getSignaturePressure() {
		return signaturePressure;
	}

	/**
	 * Set the value of signaturePressure.
	 *
	 * @param value the signaturePressure to set
	 */
	public void setSignaturePressure(String value) {
		this.signaturePressure = value;
	}

	/**
	 * Get the value of signatureSpeed.
	 *
	 * @return the signatureSpeed
	 */
	public String getSignatureSpeed() {
		return signatureSpeed;
	}

	/**
	 * Set the value of signatureSpeed.
	 *
	 * @param value the signatureSpeed to set
	 */
	public void setSignatureSpeed(String value) {
		this.signatureSpeed = value;
	}

	/**
	 * Get the value of webViewHeight.
	 *
	 * @return the webViewHeight
	 */
	public String getWebViewHeight() {
		return webViewHeight;
	}

	/**
	 * Set the value of webViewHeight.
	 *
	 * @param value the webViewHeight to set
	 */
	public void setWebViewHeight(String value) {
		this.webViewHeight = value;
	}

	/**
	 * Get the value of webViewWidth.
	 *
	 * @return the webViewWidth
	 */
	public String getWebViewWidth() {
		return webViewWidth;
	}

	/**
	 * Set the value of webViewWidth.
	 *
	 * @param value the webViewWidth to set
	 */
	public void setWebViewWidth(String value) {
		this.webViewWidth = value;
	}

	/**
	 * Get the value of gpsCoordinates.
	 *
	 * @return the gpsCoordinates
	 */
	public String getGpsCoordinates() {
		return gpsCoordinates;
	}

	/**
	 * Set the value of gpsCoordinates.
	 *
	 * @param value the gpsCoordinates to set
	 */
	public void setGpsCoordinates(String value) {
		this.gpsCoordinates = value;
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
