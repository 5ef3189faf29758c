/*
 * Holds one rule message, set once and read through getters; from XML, absent parts are null and
 * the reference is the href attribute, and from JSON, absent parts are empty strings.
 */
package com.dradaza.analytics;

public class CcAnalyticsHandlerRuleMessage {
	
	private String istrSeverity = null;
	private String istrText = null;
	private String istrEntityReference = null;
	
	public CcAnalyticsHandlerRuleMessage(String astrSeverity, String astrText, String astrEntityReference){
		istrSeverity = astrSeverity;
		istrText = astrText;
		istrEntityReference = astrEntityReference;
	}
	
	public final String getSeverity() { return istrSeverity; }
	public final String getText() { return istrText; }
	public final String getEntityReference() { return istrEntityReference; }
	
}
