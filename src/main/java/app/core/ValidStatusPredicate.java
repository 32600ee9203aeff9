/*
 * Stateless verifier, shared through INSTANCE, that accepts only the ints 0, 1 and 2.
 */
package app.core;

public final class ValidStatusPredicate implements IntVerifier {
	public static final IntVerifier INSTANCE = new ValidStatusPredicate();

	@Override
	public final boolean isValid(int in) {
		switch (in) {
			case 0, 1, 2 -> {
				return true;
			}
			// Negative numbers and anything from 3 upward are rejected.
			default -> {
				return false;
			}
		}
	}
}
