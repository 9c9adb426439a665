/*
 * Pairs a time value with a lock mode string for the graph.
 */
package rocks.keyless.app.android.view.graph;

public class LockData {

  public String mode;
  public int time;

  public LockData(int time, String mode) {
    this.mode = mode;
    this.time = time;
  }

}
