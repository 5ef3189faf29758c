/*
 * Tests feed a CcAnalyticsHandler subclass decision service outputs in JSON and in XML, plus JSON
 * rule catalogs, and check the parsed messages, change metrics and catalog entries. setOutput
 * parses at once, so most checks read the lists without running the handler. Two tests submit the
 * handler to an executor. They check that processAnalytics sees all five lists filled and that
 * afterwards input, output and every list are cleared, whether or not processAnalytics throws. A
 * last test pins down where in an XML document the Messages and Metrics sections are looked for.
 */
package com.dradaza.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CcAnalyticsHandlerTest {

	//---------------------------------------------------------------------------------------------
	// Stands for a caller: records the list sizes that processAnalytics() sees, and throws when
	// told to.
	//---------------------------------------------------------------------------------------------
	private static class TestHandler extends CcAnalyticsHandler {
		/**
		 * This stays null until processAnalytics runs. It then holds five sizes in the order
		 * messages, catalog, entity, attribute and association changes, which the executor tests
		 * compare with "1 1 1 1 1".
		 */
		private String istrSeen = null;
		private boolean ibThrow = false;

		@Override
		public void processAnalytics() {
			istrSeen = getRuleMessges().size() + " " + getRuleCatalog().size() + " " + getEntityChanges().size()
				+ " " + getAttributeChanges().size() + " " + getAssociationChanges().size();
			// The throw comes after istrSeen is set, so the failing test can still check what the
			// run saw.
			if (ibThrow) { throw new IllegalStateException("processAnalytics failed"); }
		}
	}

	/**
	 * The single quotes are accepted by org.json's lenient parser. There is one item in each
	 * section, with a null beforeValue and a numeric afterValue of 5 that comes back as an
	 * Integer.
	 */
	private static final String JSON_OUTPUT = "{'Messages':{'Message':[{'severity':'Info','text':'Approved','entityReference':'Order1'}]}"
		+ ",'Metrics':{'entityChanges':[{'sequence':1,'action':'New','entityName':'Order','entityIdentity':'O1','rulesheetName':'Pricing','ruleNumber':'2'}]"
		+ ",'attributeChanges':[{'sequence':2,'action':'Update','entityName':'Order','attributeName':'total','beforeValue':null,'afterValue':5}]"
		+ ",'associationChanges':[{'sequence':3,'action':'Add','entityName':'Order','associationRoleName':'items','targetEntityName':'Item','targetEntityIdentity':'I1'}]}}";

	/**
	 * Messages sits under Body and Metrics directly under the root. The attribute change's
	 * sequence '-1' and the association change's missing sequence both come back as 0, and the
	 * association change has no entityName.
	 */
	private static final String XML_OUTPUT = "<Response xmlns='urn:ds'><Body><Messages>"
		+ "<Message><severity>Warning</severity><text>Check total</text><entityReference href='#Order1'/></Message></Messages></Body>"
		+ "<Metrics><entityChanges><entityChange sequence='12' action='New' entityName='Order' entityIdentity='O1'/></entityChanges>"
		+ "<attributeChanges><attributeChange sequence='-1' action='Update' attributeName='total' afterValue='5'/></attributeChanges>"
		+ "<associationChanges><associationChange action='Add' associationRoleName='items' targetEntityName='Item'"
		+ " targetEntityIdentity='I1' rulesheetName='Pricing' ruleNumber='3'/></associationChanges></Metrics></Response>";

	private static Document xml(String astrXml) throws Exception {
		return new SAXBuilder().build(new StringReader(astrXml));
	}

	//---------------------------------------------------------------------------------------------
	@Test
	public void jsonOutputFillsMessagesAndChanges() {
		TestHandler lHandler = new TestHandler();
		lHandler.setOutput(new JSONObject(JSON_OUTPUT));

		CcAnalyticsHandlerRuleMessage lMessage = lHandler.getRuleMessges().get(0);
		assertEquals("Info Approved Order1", lMessage.getSeverity() + " " + lMessage.getText() + " " + lMessage.getEntityReference());

		CcAnalyticsHandlerMetric lEntity = lHandler.getEntityChanges().get(0);
		assertEquals(1, lEntity.getSequenceNumber());
		assertEquals("New Order O1 Pricing 2", lEntity.getAction() + " " + lEntity.getEntityName() + " " + lEntity.getEntityIdentityValues()
			+ " " + lEntity.getRulesheetName() + " " + lEntity.getRuleNumber());
		// An entity change without attributeName yields "" from JSON, while the XML test below
		// gets null for a missing entityName.
		assertEquals("", lEntity.getAttributeName());

		CcAnalyticsHandlerMetric lAttribute = lHandler.getAttributeChanges().get(0);
		assertEquals("total", lAttribute.getAttributeName());
		assertNull(lAttribute.getAttributeBeforeValue());
		// JSON keeps the number's type, whereas the same afterValue from XML comes back as the
		// String "5".
		assertEquals(Integer.valueOf(5), lAttribute.getAttributeAfterValue());

		CcAnalyticsHandlerMetric lAssociation = lHandler.getAssociationChanges().get(0);
		assertEquals("3 Add items Item I1", lAssociation.getSequenceNumber() + " " + lAssociation.getAction() + " " + lAssociation.getRoleName()
			+ " " + lAssociation.getTargetEntityName() + " " + lAssociation.getTargetEntityIdentityValues());

		// A later output without messages, entity or association changes keeps those lists.
		lHandler.setOutput(new JSONObject("{'Metrics':{'attributeChanges':[]}}"));
		// Messages, entity and association changes keep one entry each, while the empty
		// attributeChanges array replaces the attribute list, giving "1 1 0 1".
		assertEquals("1 1 0 1", lHandler.getRuleMessges().size() + " " + lHandler.getEntityChanges().size() + " "
			+ lHandler.getAttributeChanges().size() + " " + lHandler.getAssociationChanges().size());
	}

	//---------------------------------------------------------------------------------------------
	@Test
	public void xmlOutputFillsMessagesAndChanges() throws Exception {
		TestHandler lHandler = new TestHandler();
		lHandler.setOutput(xml(XML_OUTPUT));

		CcAnalyticsHandlerRuleMessage lMessage = lHandler.getRuleMessges().get(0);
		// The reference is the href attribute of entityReference taken as written, leading '#'
		// included.
		assertEquals("Warning Check total #Order1", lMessage.getSeverity() + " " + lMessage.getText() + " " + lMessage.getEntityReference());

		CcAnalyticsHandlerMetric lEntity = lHandler.getEntityChanges().get(0);
		assertEquals(12, lEntity.getSequenceNumber());
		assertEquals("New Order O1", lEntity.getAction() + " " + lEntity.getEntityName() + " " + lEntity.getEntityIdentityValues());

		CcAnalyticsHandlerMetric lAttribute = lHandler.getAttributeChanges().get(0);
		// A negative sequence attribute comes back as 0, the same value the association change
		// gets for having none.
		assertEquals(0, lAttribute.getSequenceNumber());
		assertEquals("total", lAttribute.getAttributeName());
		assertNull(lAttribute.getAttributeBeforeValue());
		assertEquals("5", lAttribute.getAttributeAfterValue());

		CcAnalyticsHandlerMetric lAssociation = lHandler.getAssociationChanges().get(0);
		assertEquals(0, lAssociation.getSequenceNumber());
		assertNull(lAssociation.getEntityName());
		assertEquals("Add items Item I1 Pricing 3", lAssociation.getAction() + " " + lAssociation.getRoleName() + " " + lAssociation.getTargetEntityName()
			+ " " + lAssociation.getTargetEntityIdentityValues() + " " + lAssociation.getRulesheetName() + " " + lAssociation.getRuleNumber());

		// A Message missing a child still parses, the missing value as null.
		lHandler.setOutput(xml("<Response><Messages><Message><text>No reference</text></Message></Messages></Response>"));
		lMessage = lHandler.getRuleMessges().get(0);
		// String concatenation turns the null severity and reference into the text "null".
		assertEquals("null No reference null", lMessage.getSeverity() + " " + lMessage.getText() + " " + lMessage.getEntityReference());
	}

	//---------------------------------------------------------------------------------------------
	@Test
	public void ruleCatalogKeepsCompleteEntriesAcrossCalls() {
		TestHandler lHandler = new TestHandler();
		// Of these five items only Pricing:1 and Discounts:4 are kept. The blank ruleNumber, the
		// missing rulesheetName and the plain string 'Pricing' are each dropped.
		lHandler.createRuleCatalog(new JSONArray("[{'rulesheetName':'Pricing','ruleNumber':'1'},{'rulesheetName':'Pricing','ruleNumber':' '}"
			+ ",{'ruleNumber':'2'},'Pricing',{'rulesheetName':'Discounts','ruleNumber':'4'}]"));
		// A null array adds nothing and leaves the earlier entries in place.
		lHandler.createRuleCatalog(null);
		lHandler.createRuleCatalog(new JSONArray("[{'rulesheetName':'Pricing','ruleNumber':'1'}]"));

		StringBuilder lstrCatalog = new StringBuilder();
		for (CcAnalyticsHandlerRuleCatalog lEntry : lHandler.getRuleCatalog()) {
			lstrCatalog.append(lEntry.getRuleSheetName()).append(':').append(lEntry.getRuleNumber()).append(' ');
		}
		// Entries accumulate across calls in order, and the repeated Pricing:1 is kept a second
		// time.
		assertEquals("Pricing:1 Discounts:4 Pricing:1 ", lstrCatalog.toString());
	}

	//---------------------------------------------------------------------------------------------
	@Test
	public void handlerRunsOnExecutorAndIsEmptiedAfter() throws Exception {
		TestHandler lHandler = new TestHandler();
		// An input is set only so that assertEmptied can see it cleared after the run.
		lHandler.setInput("input");
		lHandler.setOutput(new JSONObject(JSON_OUTPUT));
		lHandler.createRuleCatalog(new JSONArray("[{'rulesheetName':'Pricing','ruleNumber':'1'}]"));

		ExecutorService lExecutor = Executors.newSingleThreadExecutor();
		try {
			// The handler is submitted as a Callable whose Future yields null once
			// processAnalytics returns.
			assertNull(lExecutor.submit(lHandler).get());
		} finally {
			lExecutor.shutdown();
		}
		assertEquals("1 1 1 1 1", lHandler.istrSeen);
		assertEmptied(lHandler);
	}

	//---------------------------------------------------------------------------------------------
	@Test
	public void failingHandlerIsEmptiedAndFutureFails() throws Exception {
		TestHandler lHandler = new TestHandler();
		// The nested class's private field is reachable from the enclosing test class.
		lHandler.ibThrow = true;
		lHandler.setOutput(xml(XML_OUTPUT));
		lHandler.createRuleCatalog(new JSONArray("[{'rulesheetName':'Pricing','ruleNumber':'1'}]"));

		ExecutorService lExecutor = Executors.newSingleThreadExecutor();
		Future<Object> lFuture = lExecutor.submit(lHandler);
		try {
			lFuture.get();
			fail("the exception of processAnalytics() should reach the Future");
		} catch (ExecutionException lException) {
			// getCause() is the IllegalStateException thrown inside processAnalytics, unwrapped
			// from the executor's ExecutionException.
			assertEquals("processAnalytics failed", lException.getCause().getMessage());
		} finally {
			lExecutor.shutdown();
		}
		assertEquals("1 1 1 1 1", lHandler.istrSeen);
		// The clearing happens even though processAnalytics threw.
		assertEmptied(lHandler);
	}

	/**
	 * Checks the state that both executor tests expect after a run: null input and output and all
	 * five lists empty.
	 */
	private static void assertEmptied(CcAnalyticsHandler aHandler) {
		assertNull(aHandler.getInput());
		assertNull(aHandler.getOutput());
		assertTrue(aHandler.getRuleMessges().isEmpty() && aHandler.getRuleCatalog().isEmpty() && aHandler.getEntityChanges().isEmpty()
			&& aHandler.getAttributeChanges().isEmpty() && aHandler.getAssociationChanges().isEmpty());
	}

	//---------------------------------------------------------------------------------------------
	// Rules the parsers rest on
	//---------------------------------------------------------------------------------------------
	@Test
	public void outputSectionsAreFoundWhereTheyMayStand() throws Exception {
		TestHandler lHandler = new TestHandler();
		// Metrics below another element is not read; Messages nested anywhere is, first match first.
		lHandler.setOutput(xml("<Response><Body><Metrics><entityChanges><entityChange action='New'/></entityChanges></Metrics>"
			+ "<Messages><Message><severity>Info</severity><text>First</text><entityReference/></Message></Messages></Body>"
			+ "<Messages><Message><severity>Info</severity><text>Second</text><entityReference/></Message></Messages></Response>"));
		// Both Messages blocks are found, and the one under Body, which comes first in document
		// order, supplies the entry.
		assertEquals("First", lHandler.getRuleMessges().get(0).getText());
		// An entityReference element without an href attribute gives a null reference.
		assertNull(lHandler.getRuleMessges().get(0).getEntityReference());
		// The Metrics block inside Body is skipped, so no entity change is read.
		assertTrue(lHandler.getEntityChanges().isEmpty());

		// An output that is neither a Document nor a JSONObject is kept but not parsed.
		lHandler.setOutput(JSON_OUTPUT);
		// The string itself is stored, not a copy or a parsed form.
		assertSame(JSON_OUTPUT, lHandler.getOutput());
		// The message parsed from the previous XML output is still there, so setting a plain
		// string did not replace it.
		assertEquals(1, lHandler.getRuleMessges().size());
		assertTrue(lHandler.getEntityChanges().isEmpty());
	}
}
