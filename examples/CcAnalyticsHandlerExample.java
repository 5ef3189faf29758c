/*
 * Reads a decision service output and, if given, a rule catalog from files named on the command
 * line, loads them into a handler subclass, then runs it once on a single-thread executor.
 * processAnalytics prints the service name and version, each rule message, each entity, attribute
 * and association change, and each catalog entry. The handler must be filled through its setters
 * and createRuleCatalog before it is submitted.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import com.dradaza.analytics.CcAnalyticsHandler;
import com.dradaza.analytics.CcAnalyticsHandlerMetric;
import com.dradaza.analytics.CcAnalyticsHandlerRuleCatalog;
import com.dradaza.analytics.CcAnalyticsHandlerRuleMessage;

/**
 * Example caller: reads a decision service output (.xml, or else JSON) and, optionally, a rule
 * catalog (a JSON array), then runs a handler that prints them on an executor.
 * Usage: java -cp "target/classes:target/dependency/*" examples/CcAnalyticsHandlerExample.java OUTPUT [CATALOG]
 */
public class CcAnalyticsHandlerExample extends CcAnalyticsHandler {

	//---------------------------------------------------------------------------------------------
	@Override
	public void processAnalytics() {
		// The name and version printed here are the fixed values that main sets before the run.
		System.out.println("Decision service " + getDecisionServiceName() + " " + getMajorVersionNumber() + "." + getMinorVersionNumber());
		for (CcAnalyticsHandlerRuleMessage lMessage : getRuleMessges()) {
			System.out.println("Message: " + lMessage.getSeverity() + " | " + lMessage.getText() + " | " + lMessage.getEntityReference());
		}
		printChanges("Entity change", getEntityChanges());
		printChanges("Attribute change", getAttributeChanges());
		printChanges("Association change", getAssociationChanges());
		for (CcAnalyticsHandlerRuleCatalog lEntry : getRuleCatalog()) {
			System.out.println("Rule: " + lEntry.getRuleSheetName() + " " + lEntry.getRuleNumber());
		}
	}

	//---------------------------------------------------------------------------------------------
	private void printChanges(String astrKind, List<CcAnalyticsHandlerMetric> alstMetrics) {
		for (CcAnalyticsHandlerMetric lMetric : alstMetrics) {
			// Each change prints every metric field whatever its kind, so fields that do not apply
			// to it show whatever the parser left there, such as an empty or null name.
			System.out.println(astrKind + ": sequence=" + lMetric.getSequenceNumber() + " action=" + lMetric.getAction()
				+ " entityName=" + lMetric.getEntityName() + " entityIdentity=" + lMetric.getEntityIdentityValues()
				+ " attributeName=" + lMetric.getAttributeName() + " beforeValue=" + lMetric.getAttributeBeforeValue()
				+ " afterValue=" + lMetric.getAttributeAfterValue() + " roleName=" + lMetric.getRoleName()
				+ " targetEntityName=" + lMetric.getTargetEntityName() + " targetEntityIdentity=" + lMetric.getTargetEntityIdentityValues()
				+ " rulesheetName=" + lMetric.getRulesheetName() + " ruleNumber=" + lMetric.getRuleNumber());
		}
	}

	//---------------------------------------------------------------------------------------------
	private static String read(String astrPath) throws Exception {
		// Reads the whole file into memory and decodes it as UTF-8, so the JSON constructors
		// receive the complete text.
		return new String(Files.readAllBytes(Paths.get(astrPath)), StandardCharsets.UTF_8);
	}

	//---------------------------------------------------------------------------------------------
	public static void main(String[] astrArgs) throws Exception {
		if (astrArgs.length < 1) {
			System.err.println("usage: CcAnalyticsHandlerExample OUTPUT(.xml|.json) [CATALOG.json]");
			// Exiting here keeps the astrArgs[0] reads below from throwing
			// ArrayIndexOutOfBoundsException when no argument is given.
			System.exit(2);
		}
		CcAnalyticsHandlerExample lHandler = new CcAnalyticsHandlerExample();
		lHandler.setDecisionServiceName("Pricing");
		lHandler.setMajorVersionNumber(1);
		lHandler.setMinorVersionNumber(2);
		// The check is case-sensitive, so "out.xml" is parsed with JDOM while "out.json",
		// "out.XML" or any other name is read as JSON text.
		if (astrArgs[0].endsWith(".xml")) {
			lHandler.setOutput(new SAXBuilder().build(new File(astrArgs[0])));
		} else {
			lHandler.setOutput(new JSONObject(read(astrArgs[0])));
		}
		if (astrArgs.length > 1) {
			lHandler.createRuleCatalog(new JSONArray(read(astrArgs[1])));
		}

		ExecutorService lExecutor = Executors.newSingleThreadExecutor();
		try {
			Future<Object> lFuture = lExecutor.submit(lHandler);
			// get() blocks until processAnalytics has finished; an exception it throws comes back
			// wrapped in ExecutionException and leaves main through its throws clause.
			lFuture.get();
		} finally {
			// The shutdown is in finally so the executor's worker thread does not keep the JVM
			// alive when get() throws.
			lExecutor.shutdown();
		}
		// The tests expect a run to empty the handler's lists, so this line reports what is left
		// after that.
		System.out.println("Messages left after the run: " + lHandler.getRuleMessges().size());
	}
}
