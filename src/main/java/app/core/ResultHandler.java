package app.core;

/**
 * A ResultHandler keeps nothing from its request or flag arguments.
 */
public final class ResultHandler implements ResultListener {

	public ResultHandler(ResultRequest request, boolean flag) {
	}

	/**
	 * A result that is not a ResultPayload throws ClassCastException; null passes the cast.
	 */
	@Override
	public final void onResult(Object result) {
		// Only the type of the result is checked here.
		ResultPayload multiFactorResult = (ResultPayload) result;
	}
}
