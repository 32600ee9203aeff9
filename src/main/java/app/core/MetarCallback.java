/*
 * Single-method hook for delivering fetched METAR data or its failure.
 */
package app.core;

/** Receives the outcome of MetarService.fetchMetars: Result.Success(Metar) or Result.Error. */
public interface MetarCallback {
    void onResult(Result result);
}
