package com.ralnoro.codegen;

import static com.ralnoro.codegen.JobTest.assertInOrder;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// The order of a job's steps from their precedences, with piping and with parallel tasks (job options).
public class StepOrderTest
{
	/**
	 * Jobs whose step order comes from precedences; shared with JobTest's assertInOrder.
	 */
	static final String STEPS = "src/test/resources/job-steps.xml";

	static String generate(String id) throws Exception
	{
		return Repositories.source(STEPS, id, false);
	}

	// Piping sorts the steps by their precedences (PB before PA, listed the other way round) and still generates them.
	@Test
	public void pipedStepsFollowTheirPrecedences() throws Exception
	{
		String source = generate("A0000002.J0000003");
		// Piping keeps the sascmd option but starts no remote task.
		assertInOrder(source, "options sascmd = \"!sascmd\";", "%put pb;", "%put pa;");
		assertFalse(source, source.contains("rsubmit"));
	}

	// A precedes B and C, which both precede D: B and C run as parallel tasks of one group, D after waiting for both.
	@Test
	public void parallelTasksGroupTheStepsBetweenAFanOutAndItsFanIn() throws Exception
	{
		String source = generate("A0000002.J0000002");
		// etls_workPath is taken before any task starts, so each task can point etlswork at the
		// job's work library. Task_1_1 holds c and Task_1_2 holds b, and d follows only after both
		// are awaited.
		assertInOrder(source, "options sascmd = \"!sascmd\";", "%let etls_workPath = %sysfunc(pathname(work));",
			"%put a;",
			"signon Task_1_1;", "rsubmit Task_1_1 wait = no;", "libname etlswork \"&etls_workPath\";", "%put c;",
			"endrsubmit;", "signoff Task_1_1;",
			"signon Task_1_2;", "rsubmit Task_1_2 wait = no;", "%put b;", "endrsubmit;", "signoff Task_1_2;",
			"waitfor _ALL_ Task_1_1 Task_1_2;", "%put d;");
	}

	// PARALLEL_NESTING 0: no task is started, so the same steps run in order in the job's session.
	@Test
	public void noNestingLevelsRunsTheStepsWithoutTasks() throws Exception
	{
		String source = generate("A0000002.J0000004");
		// The same order as with tasks, c before b, but everything runs in the job's session.
		assertInOrder(source, "%put a;", "%put c;", "%put b;", "%put d;");
		assertFalse(source, source.contains("Task_") || source.contains("waitfor"));
	}

	// H waits for the tasks of E and F, as G does: E precedes both.
	@Test
	public void parallelStepRunsAfterTheTaskOfItsPreviousStep() throws Exception
	{
		// The waitfor lists Task_3_2 before Task_3_1, and h precedes g.
		assertInOrder(generate("A0000002.J0000007"), "%put e;", "%put f;", "waitfor _ALL_ Task_3_2 Task_3_1;", "%put h;", "%put g;");
	}

	// A step whose previous step is in another activity of the job is still generated.
	@Test
	public void stepAfterAStepOfAnotherActivityIsGenerated() throws Exception
	{
		// Generation must reach the step that follows one in the other activity.
		assertInOrder(generate("A0000002.J0000006"), "%put first;", "%put after;");
	}
}
