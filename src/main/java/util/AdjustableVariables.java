/*
 * Callback that receives the name of the field whose value was just changed.
 */
package util;

public interface AdjustableVariables {
	void someThingChanged(String _name);
}
