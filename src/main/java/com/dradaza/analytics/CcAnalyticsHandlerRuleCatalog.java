/*
 * Holds one rulesheet name and rule number pair, which the handler's createRuleCatalog creates
 * only when both are non-blank.
 */
package com.dradaza.analytics;

public class CcAnalyticsHandlerRuleCatalog {

	private String istrRulesheetName = null;
	private String istrRuleNumber = null;
	
	public CcAnalyticsHandlerRuleCatalog(String astrRulesheetName, String astrRuleNumber){
		istrRulesheetName = astrRulesheetName;
		istrRuleNumber = astrRuleNumber;
	}
	
	public final String getRuleSheetName() { return istrRulesheetName; }
	public final String getRuleNumber() { return istrRuleNumber; }

}
