/*
 * Holds one change row from a rule trace: its sequence number, its action, the entity it touched,
 * the attribute's before and after values or the association's role and target, and the rulesheet
 * and rule that made the change. Every field is set once in the constructor and only read through
 * getters.
 */
package com.dradaza.analytics;

public class CcAnalyticsHandlerMetric {

	
	/**
	 * Stored as an Integer because the constructor takes an Integer, although the getter returns
	 * an int.
	 */
	private Integer iiSequenceNumber = null;
	private String istrAction = null;
	private String istrEntityName = null;
	private String istrEntityIdentityValues = null;
	private String istrAttributeName = null;
	/**
	 * The before and after values are Strings when parsed from XML attributes. When parsed from
	 * JSON they keep the JSON value's type, with JSON null turned into Java null.
	 */
	private Object iobjAttributeBeforeValue = null;
	private Object iobjAttributeAfterValue = null;
	private String istrRoleName = null;
	private String istrTargetEntityName = null;
	private String istrTargetEntityIdentityValues = null;
	private String istrRulesheetName = null;
	private String istrRuleNumber = null;

	//---------------------------------------------------------------------------------------------
	public CcAnalyticsHandlerMetric(Integer aiSequenceNumber, String astrAction, String astrEntityName, String astrEntityIdentityValues
										, String astrAttributeName, Object aobjAttributeBeforeValue,	Object aobjAttributeAfterValue
										, String astrRoleName, String astrTargetEntityName, String astrTargetEntityIdentityValues 
										, String astrRulesheetName, String astrRuleNumber){
		iiSequenceNumber = aiSequenceNumber;
		istrAction = astrAction;
		
		istrEntityName = astrEntityName;
		istrEntityIdentityValues = astrEntityIdentityValues;

		istrAttributeName = astrAttributeName;
		iobjAttributeBeforeValue = aobjAttributeBeforeValue;
		iobjAttributeAfterValue = aobjAttributeAfterValue;
		
		istrRoleName = astrRoleName;
		istrTargetEntityName = astrTargetEntityName;
		istrTargetEntityIdentityValues = astrTargetEntityIdentityValues;
		
		istrRulesheetName = astrRulesheetName;
		istrRuleNumber = astrRuleNumber;
	}
	
	//---------------------------------------------------------------------------------------------
	public final int getSequenceNumber() { return iiSequenceNumber; }
	public final String getAction() { return istrAction; }
	
	public final String getEntityName() { return istrEntityName; }
	public final String getEntityIdentityValues() { return istrEntityIdentityValues; }
	
	public final String getAttributeName() { return istrAttributeName; }
	public final Object getAttributeBeforeValue() { return iobjAttributeBeforeValue; }
	public final Object getAttributeAfterValue() { return iobjAttributeAfterValue; }
	
	public final String getRoleName() { return istrRoleName; }
	public final String getTargetEntityName() { return istrTargetEntityName; }
	public final String getTargetEntityIdentityValues() { return istrTargetEntityIdentityValues; }
	
	public final String getRulesheetName() { return istrRulesheetName; }
	public final String getRuleNumber() { return istrRuleNumber; }


}
