/*
 * Checks that loading a cooperation model fails with an exact message for four kinds of unreadable
 * input: an unknown operator, an unknown quantifier, a context declared twice and a binding to an
 * undeclared context. After each failure the engine must list no models at all.
 */
package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static swt.taskmodel.engine.EngineFixture.role;
import static swt.taskmodel.engine.EngineFixture.team;

import org.junit.jupiter.api.Test;

/**
 * The parser refuses models it cannot read, and the engine then keeps no part of them.
 */
public class ModelParserTest {

	/**
	 * A readable team model that declares context c and a variable for role R. Three of the four
	 * cases reuse it, so only their role model is at fault.
	 */
	private static final String TEAM = team("T", "<task name='Team' bindingContext='c'><roleVar role='R' var='r'/></task>");

	/**
	 * Builds a fresh engine for each case, so the zero-model check never counts a model left by an
	 * earlier case.
	 */
	private static void assertRefused(String message, String team, String role) {
		TMEngine engine = new TMEngine();
		Exception e = assertThrows(RuntimeException.class,
				() -> engine.loadCoopModel(EngineFixture.element(team), EngineFixture.element(role)));
		assertEquals(message, e.getMessage());
		// An empty model list shows that the refused load left nothing half-registered.
		assertEquals(0, engine.getCoopModels().size());
	}

	@Test
	public void refusesModelsItCannotRead() {
		assertRefused("Unknown temporal operator: sequence", TEAM,
				role("R", "<task name='R'><task name='A' operator='sequence'/><task name='B'/></task>"));
		assertRefused("Unknown quantifier: someInstances", TEAM, role("R", "<task name='R' precondition='R.someInstances.A'/>"));
		// Here the team model itself is at fault: the nested task Inner declares c a second time
		// inside Project's c.
		assertRefused("Duplicate context declaration [c]",
				team("T", "<task name='Team' bindingContext='c'><task name='Inner' bindingContext='c'/></task>"),
				role("R", "<task name='R'/>"));
		assertRefused("Unknown context in BindingRequest: R.d", TEAM, role("R", "<task name='R' bindToContext='d'/>"));
	}
}
