/*
 * Parses the output of a decision service run into lists of rule messages and of entity, attribute
 * and association change metrics, and keeps a rule catalog supplied separately, so that a
 * subclass's processAnalytics can read them. The output may be a JDOM Document or an org.json
 * JSONObject. setOutput stores the output and picks the XML or JSON pair of parsers by its type;
 * each parser builds fresh lists and swaps them into the fields. createRuleCatalog and setOutput
 * must run before call(). call() runs processAnalytics and then clears the input, the output and
 * all five lists, so the data lasts for one call.
 */
package com.dradaza.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply only processAnalytics; everything else is final or private, so the parsing and
 * the clear-after-run order cannot be overridden, apart from clear() itself.
 */
public abstract class CcAnalyticsHandler implements Callable<Object> {

	/**
	 * These names serve as JSON keys and as XML element names, so one set of names drives both
	 * parser pairs.
	 */
	public static final String RULEMESSAGES                       = "Messages";
	public static final String RULEMESSAGE                        = "Message";
	public static final String RULEMESSAGE_SEVERITY               = "severity";
	public static final String RULEMESSAGE_TEXT                   = "text";
	public static final String RULEMESSAGE_ENTITYREFERENCE        = "entityReference";
	public static final String RULEMESSAGE_HREF                   = "href";
	/**
	 * In XML the change fields below are read as attributes of each change element, and in JSON as
	 * keys of each change object.
	 */
	public static final String RULETRACE_METRICS                  = "Metrics";
	public static final String RULETRACE_SEQUENCE                 = "sequence";
	public static final String RULETRACE_ACTION                   = "action";
	public static final String RULETRACE_ENTITY_CHANGES           = "entityChanges";
	public static final String RULETRACE_ENTITY_CHANGE            = "entityChange";
	public static final String RULETRACE_ENTITY_NAME                    = "entityName";
	public static final String RULETRACE_ENTITY_IDENTITY                = "entityIdentity";
	public static final String RULETRACE_ENTITY_ID                 = "entityDradazaId";	
	public static final String RULETRACE_ATTRIBUTE_CHANGES       = "attributeChanges";
	public static final String RULETRACE_ATTRIBUTE_CHANGE        = "attributeChange";
	public static final String RULETRACE_ATTRIBUTE_NAME          = "attributeName";
	public static final String RULETRACE_ATTRIBUTE_BEFORE_VALUE  = "beforeValue";
	public static final String RULETRACE_ATTRIBUTE_AFTER_VALUE   = "afterValue";
	public static final String RULETRACE_ASSOCIATION_CHANGES      = "associationChanges";
	public static final String RULETRACE_ASSOCIATION_CHANGE       = "associationChange";
	public static final String RULETRACE_ASSOCIATION_SOURCE_ENTTY_NAME    = "sourceEntityName";
	public static final String RULETRACE_ASSOCIATION_SOURCE_ENTITY_IDENTITY = "sourceEntityIdentity";
	public static final String RULETRACE_ASSOCIATION_SOURCE_ENTITY_ID    = "sourceEntityDradazaId";
	public static final String RULETRACE_ASSOCIATION_ROLE_NAME  = "associationRoleName";
	public static final String RULETRACE_ASSOCIATION_TARGET_ENTITY_NAME   = "targetEntityName";
	public static final String RULETRACE_ASSOCIATION_TARGET_ENTITY_IDENTITY = "targetEntityIdentity";
	public static final String RULETRACE_ASSOCIATION_TARGET_ENTITY_ID = "targetEntityDradazaId";
	/**
	 * The rule catalog names below hold the same strings as these two, so catalog entries and
	 * change rows use the same "rulesheetName" and "ruleNumber" keys.
	 */
	public static final String RULETRACE_RULESHEET_NAME           = "rulesheetName";
	public static final String RULETRACE_RULE_NUMBER             = "ruleNumber";
	public static final String RULETRACE_RULE_CATALOG_RULESHEET_NAME = "rulesheetName";
	public static final String RULETRACE_RULE_CATALOG_RULE_NUMBER    = "ruleNumber";

	//---------------------------------------------------------------------------------------------
	// Accessors
	//---------------------------------------------------------------------------------------------

	private String istrDecisionServiceName = null;
	public final String getDecisionServiceName() { return istrDecisionServiceName; }
	public final void setDecisionServiceName(String astrValue) { istrDecisionServiceName = astrValue; }

	private int iiMajorVersionNumber = 0;
	public final int getMajorVersionNumber() { return iiMajorVersionNumber; }
	public final void setMajorVersionNumber(int aiValue) { iiMajorVersionNumber = aiValue; }

	private int iiMinorVersionNumber = 0;
	public final int getMinorVersionNumber() { return iiMinorVersionNumber; }
	public final void setMinorVersionNumber(int aiValue) { iiMinorVersionNumber = aiValue; }
	
    /**
     * The input is only stored and later cleared; nothing in this class reads it.
     */
    private Object iobjInput = null;
    public final Object getInput() { return iobjInput; }
    public final void setInput(Object aobjValue) { iobjInput = aobjValue; }

    private Object iobjOutput = null;
    public final Object getOutput() { return iobjOutput; }
    /**
     * Setting the output parses it at once, so the message and metric getters reflect it straight
     * after this call; a null or a value of another type is stored but parses nothing.
     */
    public final void setOutput(Object aobjValue) { iobjOutput = aobjValue; parseOutput(aobjValue); }

    /**
     * Filled only by createRuleCatalog, which appends; setOutput never touches it.
     */
    private List<CcAnalyticsHandlerRuleCatalog> ilstRuleCatalog = new ArrayList<CcAnalyticsHandlerRuleCatalog>();
    public final List<CcAnalyticsHandlerRuleCatalog> getRuleCatalog() { return ilstRuleCatalog; }
    
    /**
     * Replaced with a new list by whichever message parser finds messages; if the output has none,
     * the previous list stays.
     */
    private List<CcAnalyticsHandlerRuleMessage> ilstRuleMessage = new ArrayList<CcAnalyticsHandlerRuleMessage>();
    public final List<CcAnalyticsHandlerRuleMessage> getRuleMessges() { return ilstRuleMessage; }
    private final void setRuleMessges(List<CcAnalyticsHandlerRuleMessage> alstRuleMessages) { ilstRuleMessage = alstRuleMessages; }

    /**
     * Each category's list is replaced only when that category appears in the output; e.g. an
     * output with entity and attribute changes only leaves the association list as it was.
     */
    private List<CcAnalyticsHandlerMetric> ilstEntityChanges = new ArrayList<CcAnalyticsHandlerMetric>();
    private List<CcAnalyticsHandlerMetric> ilstAttributeChanges = new ArrayList<CcAnalyticsHandlerMetric>();
    private List<CcAnalyticsHandlerMetric> ilstAssociationChanges = new ArrayList<CcAnalyticsHandlerMetric>();
    public final List<CcAnalyticsHandlerMetric> getEntityChanges() { return ilstEntityChanges; }
    private final void setEntityChanges(List<CcAnalyticsHandlerMetric> alstValue) { ilstEntityChanges = alstValue; }
    public final List<CcAnalyticsHandlerMetric> getAttributeChanges() { return ilstAttributeChanges; }
    private final void setAttributeChanges(List<CcAnalyticsHandlerMetric> alstValue) { ilstAttributeChanges = alstValue; }
    public final List<CcAnalyticsHandlerMetric> getAssociationChanges() { return ilstAssociationChanges; }
    private final void setAssociationChanges(List<CcAnalyticsHandlerMetric> alstValue) { ilstAssociationChanges = alstValue; }

	/**
	 * These timing values, like the service name and version fields, are plain holders that
	 * clear() does not reset.
	 */
	private long ilExecutionStartTime = 0l;
	public final long getExecutionStartTime() { return ilExecutionStartTime; }
	public final void setExecutionStartTime(long alValue) { ilExecutionStartTime = alValue; }

	private long ilExecutionTotalTime = 0l;
	public final long getExecutionTotalTime() { return ilExecutionTotalTime; }
	public final void setExecutionTotalTime(long alValue) { ilExecutionTotalTime = alValue; }


	//---------------------------------------------------------------------------------------------
	// Abstract Methods
	//---------------------------------------------------------------------------------------------

   	public abstract void processAnalytics();
   
	//---------------------------------------------------------------------------------------------
	// Implementation Methods
	//---------------------------------------------------------------------------------------------

	@Override
    public final Object call() {
		// processAnalytics runs against the data set up beforehand; the finally block clears it
		// even when processAnalytics throws.
		try {
			processAnalytics();
			
		} finally {
			clear();
		}
        // The Callable result carries nothing; subclasses deliver their results through their own
        // means.
        return null;
    }

	//-----------------------------------------------------------------------------------------------
	// used to supply the names of the rules which make up the Decision Service
	//-----------------------------------------------------------------------------------------------
    public final void createRuleCatalog(JSONArray ajsonArrayDecisionServiceRuleCatalog) {
        // A null array adds nothing and leaves existing catalog entries in place.
        if (ajsonArrayDecisionServiceRuleCatalog == null) { return; }
        
        // Entries are appended, so calling this twice with the same array lists each rule twice,
        // until clear() runs.
        for (int liIndex=0; liIndex<ajsonArrayDecisionServiceRuleCatalog.length(); liIndex++) {
        	// Array elements that are not JSON objects give null here and are skipped.
        	JSONObject ljsonObjectRuleCatalog = ajsonArrayDecisionServiceRuleCatalog.optJSONObject(liIndex);
        	if (ljsonObjectRuleCatalog != null) {
        		String lstrRulesheetName = ljsonObjectRuleCatalog.optString(RULETRACE_RULESHEET_NAME);
        		String lstrRuleNumber = ljsonObjectRuleCatalog.optString(RULETRACE_RULE_NUMBER);
         		// Both values must be non-blank; e.g. {"rulesheetName":"A","ruleNumber":""} is
         		// skipped, because optString gives "" and isValid rejects it, and a missing key
         		// also gives "".
         		if ((isValid(lstrRulesheetName)) && (isValid(lstrRuleNumber))){
        			CcAnalyticsHandlerRuleCatalog lCcAnalyticsRuleCatalog = new CcAnalyticsHandlerRuleCatalog(lstrRulesheetName
						, lstrRuleNumber);
        			ilstRuleCatalog.add(lCcAnalyticsRuleCatalog);
        		}
        	}
        }
    }
    
	//---------------------------------------------------------------------------------------------
	// Parsers
	//---------------------------------------------------------------------------------------------

	private void parseOutput(Object aobjOutput) {
		// A null output fails both instanceof tests, so the parsers below never receive null from
		// here.
		if (aobjOutput instanceof Document) {
			Document ldocOutput = (Document) aobjOutput; 
			createRuleMessagesFromXML(ldocOutput);
			createMetricsFromXML(ldocOutput);
		} else if (aobjOutput instanceof JSONObject) {
			// Messages are parsed before metrics, but the two are independent and write disjoint
			// fields.
			JSONObject ljsonObjectOutput = (JSONObject) aobjOutput;
			createRuleMessagesFromJSON(ljsonObjectOutput);
			createMetricsFromJSON(ljsonObjectOutput);
		}
	}
	  
	//---------------------------------------------------------------------------------------------
	private void createRuleMessagesFromJSON(JSONObject ajsonObjectOutput) {
		if (ajsonObjectOutput == null) { return; }
		
		// Expects {"Messages":{"Message":[...]}}; a missing Messages object returns early and
		// keeps the previous messages.
		JSONObject ljsonObjectMessages = ajsonObjectOutput.optJSONObject(RULEMESSAGES);
		if (ljsonObjectMessages == null) { return; }
		
		// optJSONArray gives null when Message is absent or is not an array, e.g. a single object,
		// and then no messages are replaced.
		JSONArray ljsonArrayRuleMessages = ljsonObjectMessages.optJSONArray(RULEMESSAGE);
		if (ljsonArrayRuleMessages == null) { return; }
			
		List<CcAnalyticsHandlerRuleMessage> llstRuleMessages = new ArrayList<CcAnalyticsHandlerRuleMessage>();
		
	    for (int liIndex=0; liIndex<ljsonArrayRuleMessages.length(); liIndex++) {
		    JSONObject ljsonObjectRuleMessage = ljsonArrayRuleMessages.optJSONObject(liIndex);
		    // optString gives "" for a missing key, so JSON messages carry empty strings where XML
		    // messages carry null.
		    String lstrSeverity = ljsonObjectRuleMessage.optString(RULEMESSAGE_SEVERITY);
		    String lstrText = ljsonObjectRuleMessage.optString(RULEMESSAGE_TEXT);
		    String lstrEntityReference = ljsonObjectRuleMessage.optString(RULEMESSAGE_ENTITYREFERENCE);
		    CcAnalyticsHandlerRuleMessage lCcAnalyticsRuleMessage = new CcAnalyticsHandlerRuleMessage (lstrSeverity, lstrText, lstrEntityReference);
		    llstRuleMessages.add(lCcAnalyticsRuleMessage);
	    }  
	    
		// Swaps in the new list rather than adding to the old one, so messages from an earlier
		// output do not accumulate.
		setRuleMessges(llstRuleMessages);

	}
	
	//---------------------------------------------------------------------------------------------
	private void createMetricsFromJSON(JSONObject ajsonObjectOutput) {
		// Not null-checked, as parseOutput only passes a non-null JSONObject.
		JSONObject ljsonObjectMetrics = ajsonObjectOutput.optJSONObject(RULETRACE_METRICS);
		if (ljsonObjectMetrics == null) { return;}

		List<CcAnalyticsHandlerMetric> llstEntityMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		List<CcAnalyticsHandlerMetric> llstAttributeMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		List<CcAnalyticsHandlerMetric> llstAssociationMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		
		// A category counts as present only when its key holds a JSON array; anything else is
		// treated as absent.
		JSONArray ljsonArrayEntityChanges = ljsonObjectMetrics.optJSONArray(RULETRACE_ENTITY_CHANGES);
		JSONArray ljsonArrayAttributeChanges = ljsonObjectMetrics.optJSONArray(RULETRACE_ATTRIBUTE_CHANGES);
		JSONArray ljsonArrayAssociationChanges = ljsonObjectMetrics.optJSONArray(RULETRACE_ASSOCIATION_CHANGES);
		
		if (ljsonArrayEntityChanges != null) {
			llstEntityMetrics = createMetricsListFromJSON(ljsonArrayEntityChanges);
			setEntityChanges(llstEntityMetrics);
		}
		if (ljsonArrayAttributeChanges != null) {
			llstAttributeMetrics = createMetricsListFromJSON(ljsonArrayAttributeChanges);
			setAttributeChanges(llstAttributeMetrics);
		}
		if (ljsonArrayAssociationChanges != null) {
			llstAssociationMetrics = createMetricsListFromJSON(ljsonArrayAssociationChanges);
			setAssociationChanges(llstAssociationMetrics);
		}
		
	}

	//---------------------------------------------------------------------------------------------
	private List<CcAnalyticsHandlerMetric> createMetricsListFromJSON(JSONArray ajsonArray) {
		List<CcAnalyticsHandlerMetric> llstMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		
		// One metric is created per array element, in array order; the sequence field is carried
		// along but does not reorder the list.
		for (int liIndex=0; liIndex<ajsonArray.length(); liIndex++) {
			JSONObject ljsonObjectRuleAuditingChange = ajsonArray.optJSONObject(liIndex);

			// optInt gives 0 when the key is missing or its value cannot be read as a number.
			int liSequenceNumber =  ljsonObjectRuleAuditingChange.optInt(RULETRACE_SEQUENCE);
			String lstrAction = ljsonObjectRuleAuditingChange.optString(RULETRACE_ACTION);
			
			String lstrEntityName = ljsonObjectRuleAuditingChange.optString(RULETRACE_ENTITY_NAME);
			String lstrEntityIdentityValues = ljsonObjectRuleAuditingChange.optString(RULETRACE_ENTITY_IDENTITY);

			String lstrAttributeName = ljsonObjectRuleAuditingChange.optString(RULETRACE_ATTRIBUTE_NAME);
			// opt keeps the JSON value's own type, e.g. a Number or Boolean, so these may not be
			// strings.
			Object lobjAttributeBeforeValue = ljsonObjectRuleAuditingChange.opt(RULETRACE_ATTRIBUTE_BEFORE_VALUE);
			// An explicit JSON null is JSONObject.NULL, a non-null sentinel; turning it into Java
			// null makes it look the same as a missing key to consumers.
			if (lobjAttributeBeforeValue == JSONObject.NULL) {
				lobjAttributeBeforeValue = null;
			}
			Object lobjAttributeAfterValue = ljsonObjectRuleAuditingChange.opt(RULETRACE_ATTRIBUTE_AFTER_VALUE);
			if (lobjAttributeAfterValue == JSONObject.NULL) {
				lobjAttributeAfterValue = null;
			}
			
			// Every field is read whatever the change kind, so an entity change carries "" for the
			// attribute and association fields.
			String lstrRoleName = ljsonObjectRuleAuditingChange.optString(RULETRACE_ASSOCIATION_ROLE_NAME);
			String lstrTargetEntityName = ljsonObjectRuleAuditingChange.optString(RULETRACE_ASSOCIATION_TARGET_ENTITY_NAME);
			String lstrTargetEntityIdentityValues = ljsonObjectRuleAuditingChange.optString(RULETRACE_ASSOCIATION_TARGET_ENTITY_IDENTITY);
			
			String lstrRulesheetName = ljsonObjectRuleAuditingChange.optString(RULETRACE_RULESHEET_NAME);
			String lstrRuleNumber = ljsonObjectRuleAuditingChange.optString(RULETRACE_RULE_NUMBER);
			
			// The int sequence is autoboxed into the Integer the constructor takes.
			CcAnalyticsHandlerMetric lCcAnalyticsMetric = new CcAnalyticsHandlerMetric(liSequenceNumber, lstrAction, lstrEntityName, lstrEntityIdentityValues
					, lstrAttributeName, lobjAttributeBeforeValue, lobjAttributeAfterValue, lstrRoleName, lstrTargetEntityName, lstrTargetEntityIdentityValues, lstrRulesheetName, lstrRuleNumber);
			llstMetrics.add(lCcAnalyticsMetric);
		
		}
		
		return llstMetrics;
	}
	
	//---------------------------------------------------------------------------------------------
	private void createRuleMessagesFromXML(Document adocOutput) {
		if (adocOutput == null) { return; }

		// The root is checked, but the search below starts again from getRootElement(), which
		// returns the same element.
		Element lEleRoot = adocOutput.getRootElement();
		if (lEleRoot == null) { return;}
		
		// Messages may sit at any depth, found by the depth-first search, whereas Metrics must be
		// a direct child of the root.
		Element lEleMessages = findSpecificElement(adocOutput.getRootElement(), RULEMESSAGES);
		if (lEleMessages == null) { return;}

		// Message children are matched in the namespace of the Messages element itself, so
		// messages in another namespace are not found.
		List llstMessages = lEleMessages.getChildren(RULEMESSAGE,lEleMessages.getNamespace());
		if (llstMessages == null) { return; }

		List<CcAnalyticsHandlerRuleMessage> llstRuleMessages = new ArrayList<CcAnalyticsHandlerRuleMessage>();
		
		Iterator litMessages = llstMessages.iterator(); 
		
		Element lEleMessage = null;
		Element lEleSeverity = null;
		Element lEleText = null;
		Element lEleEntityReference = null;

		String lstrSeverity = null;
		String lstrText = null;
		String lstrHrefId = null;
	
		while (litMessages.hasNext()) {
			lEleMessage = (Element) litMessages.next();
			
			// A missing severity, text or entityReference child gives null, like an absent attribute.
			lEleSeverity = lEleMessage.getChild(RULEMESSAGE_SEVERITY,lEleMessage.getNamespace());
			lEleText = lEleMessage.getChild(RULEMESSAGE_TEXT,lEleMessage.getNamespace());
			lEleEntityReference = lEleMessage.getChild(RULEMESSAGE_ENTITYREFERENCE,lEleMessage.getNamespace());	
				
			lstrSeverity = (lEleSeverity == null) ? null : lEleSeverity.getText();
			lstrText = (lEleText == null) ? null : lEleText.getText();
			// The entity reference comes from the href attribute of the entityReference child, not
			// from its text; a child without href gives null.
			lstrHrefId = (lEleEntityReference == null) ? null : lEleEntityReference.getAttributeValue(RULEMESSAGE_HREF);

			CcAnalyticsHandlerRuleMessage lCcAnalyticsRuleMessage = new CcAnalyticsHandlerRuleMessage(lstrSeverity,lstrText,lstrHrefId);
			llstRuleMessages.add(lCcAnalyticsRuleMessage);
		}
		
		// As in the JSON case, this replaces the previous message list instead of extending it.
		setRuleMessges(llstRuleMessages);
		
	}

	//---------------------------------------------------------------------------------------------
	private void createMetricsFromXML(Document aDocOutput) {
		if (aDocOutput == null) { return; }
		
		Element lEleRoot = aDocOutput.getRootElement();
		if (lEleRoot == null) { return;}
		
		// Only a Metrics element directly under the root, in the root's namespace, is accepted.
		Element lEleMetrics = lEleRoot.getChild(RULETRACE_METRICS, lEleRoot.getNamespace());
		if (lEleMetrics == null) { return;}
		
		List<CcAnalyticsHandlerMetric> llstEntityMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		List<CcAnalyticsHandlerMetric> llstAttributeMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		List<CcAnalyticsHandlerMetric> llstAssociationMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		
		// All three change containers are looked up in the root's namespace, not that of the
		// Metrics element.
		Element lEleEntityChanges  = lEleMetrics.getChild(RULETRACE_ENTITY_CHANGES, lEleRoot.getNamespace());
		Element lEleAttributeChanges  = lEleMetrics.getChild(RULETRACE_ATTRIBUTE_CHANGES, lEleRoot.getNamespace());
		Element lEleAssociationChanges  = lEleMetrics.getChild(RULETRACE_ASSOCIATION_CHANGES, lEleRoot.getNamespace());
				
		if (lEleEntityChanges != null) {
			llstEntityMetrics = createMetricsListFromXML(lEleEntityChanges); 
			setEntityChanges(llstEntityMetrics);
		}
		if (lEleAttributeChanges != null) {
			llstAttributeMetrics = createMetricsListFromXML(lEleAttributeChanges);
			setAttributeChanges(llstAttributeMetrics);
		}
		if (lEleAssociationChanges != null) {
			llstAssociationMetrics = createMetricsListFromXML(lEleAssociationChanges);
			setAssociationChanges(llstAssociationMetrics);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private List<CcAnalyticsHandlerMetric> createMetricsListFromXML(Element aEleMetrics) {
		List<CcAnalyticsHandlerMetric> llstMetrics = new ArrayList<CcAnalyticsHandlerMetric>();
		
		// Every child element is turned into a metric, whatever its name, so the container must
		// hold change elements only.
		List<Element> llstChanges = aEleMetrics.getChildren();
		for (int liIndex=0; liIndex<llstChanges.size(); liIndex++) {
			Element lEleMetric = llstChanges.get(liIndex);
			
			int liSequenceNumber = 0;
			// Only an all-digit attribute is parsed; e.g. "12" gives 12, while "-3", " 3" or a
			// missing attribute leave 0, and an all-digit value beyond int range, e.g.
			// "3000000000", passes the check and makes Integer.parseInt throw
			// NumberFormatException out of setOutput.
			String lstrSequenceNumber = lEleMetric.getAttributeValue(RULETRACE_SEQUENCE);
			if (isInteger(lstrSequenceNumber)) {
				liSequenceNumber =  Integer.parseInt(lstrSequenceNumber);
			}
			String lstrAction = lEleMetric.getAttributeValue(RULETRACE_ACTION);

			String lstrEntityName = lEleMetric.getAttributeValue(RULETRACE_ENTITY_NAME);
			String lstrEntityIdentityValues = lEleMetric.getAttributeValue(RULETRACE_ENTITY_IDENTITY);

			String lstrAttributeName = lEleMetric.getAttributeValue(RULETRACE_ATTRIBUTE_NAME);
			// Attribute values are always Strings or null, unlike the JSON parser, which keeps the
			// JSON value types.
			Object lobjAttributeBeforeValue = lEleMetric.getAttributeValue(RULETRACE_ATTRIBUTE_BEFORE_VALUE);
			Object lobjAttributeAfterValue = lEleMetric.getAttributeValue(RULETRACE_ATTRIBUTE_AFTER_VALUE);
			
			// Attributes absent from the element give null, so fields that do not apply to this
			// change kind are null.
			String lstrRoleName = lEleMetric.getAttributeValue(RULETRACE_ASSOCIATION_ROLE_NAME);
			String lstrTargetEntityName = lEleMetric.getAttributeValue(RULETRACE_ASSOCIATION_TARGET_ENTITY_NAME);
			String lstrTargetEntityIdentityValues = lEleMetric.getAttributeValue(RULETRACE_ASSOCIATION_TARGET_ENTITY_IDENTITY);
			
			String lstrRulesheetName = lEleMetric.getAttributeValue(RULETRACE_RULESHEET_NAME);
			String lstrRuleNumber = lEleMetric.getAttributeValue(RULETRACE_RULE_NUMBER);

			CcAnalyticsHandlerMetric lCcAnalyticsMetric = new CcAnalyticsHandlerMetric(liSequenceNumber, lstrAction, lstrEntityName, lstrEntityIdentityValues
					, lstrAttributeName, lobjAttributeBeforeValue, lobjAttributeAfterValue, lstrRoleName, lstrTargetEntityName, lstrTargetEntityIdentityValues
						, lstrRulesheetName, lstrRuleNumber);
			llstMetrics.add(lCcAnalyticsMetric);
		}
		
		return llstMetrics;
	}
	
	//---------------------------------------------------------------------------------------------
	private boolean isValid(String astrValue) {
		// Null, "" and whitespace-only strings such as "  " are rejected, and "A" is accepted.
		if (astrValue == null) { return false; }
		boolean lbResult = false;		
		if (astrValue.trim().length() > 0) {
			lbResult = true;
		}
		return lbResult;
	}

	//---------------------------------------------------------------------------------------------
	private boolean isInteger(String astrValue) {
		// Null or "" is not an integer, so the digit loop below never sees an empty string.
		if ((astrValue == null)
			|| (astrValue.length() == 0)){ return false; }
		
		boolean lbIsInteger = true;
		for (int liIndex=0; liIndex<astrValue.length(); liIndex++) {
			// Any non-digit fails, including a sign or a space; e.g. "42" passes and "4 2" fails
			// at index 1.
			if (!Character.isDigit(astrValue.charAt(liIndex))) {
				lbIsInteger = false;
				break;
			}
		}
		
		return lbIsInteger;
	}
	
	//---------------------------------------------------------------------------------------------
	private Element findSpecificElement(Element aRoot, String astrElementName) {
		// A depth-first search in document order that returns the first element whose local name
		// matches, ignoring namespaces.
		if (aRoot == null) { return null; }

		// Check if this is the DradazaRequest (or element we are looking for)
		if (aRoot.getName().equals(astrElementName)) {
			return aRoot;
		}

		// Traverse through all the children to see if we can find
		// a DradazaRequest (or element we are looking for).
		List llstChildren = aRoot.getChildren();
		// Each subtree is searched fully before the next sibling, so a deep match in an earlier
		// child wins over a shallower one in a later child.
		for (int liIndex=0; liIndex<llstChildren.size(); liIndex++) {
			Element lEleChild = (Element) llstChildren.get(liIndex);
			
			Element lEleSpecificElement = findSpecificElement(lEleChild, astrElementName);
			if (lEleSpecificElement != null) {
				return lEleSpecificElement;
			}
		}
		return null;
	}
	
	//---------------------------------------------------------------------------------------------
	// Cleanup
	//---------------------------------------------------------------------------------------------
	public void clear() {
		// Only the input, the output and the five lists are reset; the name, version and timing
		// fields keep their values.
		iobjInput = null;
		iobjOutput = null;
		// The lists are emptied in place, so a caller still holding a list returned by a getter
		// sees it become empty.
		ilstRuleMessage.clear();
		ilstRuleCatalog.clear();
		ilstEntityChanges.clear();
		ilstAttributeChanges.clear();
		ilstAssociationChanges.clear();
	}
}
