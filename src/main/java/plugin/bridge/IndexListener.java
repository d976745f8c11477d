/*
 * Callback reporting either a selected index or a cancelled selection.
 */
package plugin.bridge;

public interface IndexListener {

    void onSelect(int index);

    void onCancel();
}
