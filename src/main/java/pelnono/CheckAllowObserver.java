/*
 * Receives notice, posted through a handler, that the license check passed.
 */
package pelnono;

public interface CheckAllowObserver {
	void checkAllow();
}
