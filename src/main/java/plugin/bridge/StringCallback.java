/*
 * Single-method callback that receives one String result.
 */
package plugin.bridge;

public interface StringCallback {
	void onResult(String param);
}
