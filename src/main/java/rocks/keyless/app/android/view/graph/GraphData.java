/*
 * Holds one graph point or span: a start x, an optional end x, a y value, and an optional heat or
 * cool set point type.
 */
package rocks.keyless.app.android.view.graph;

public class GraphData{

    public enum SetPoint {
        HEAT,
        COOL
    }

    private int minX;
    private int maxX;
    private int y;
    private SetPoint type;

    /**
     * This constructor leaves maxX at 0 and type null.
     */
    public GraphData(int time, int temp){
        this.minX = time;
        this.y = temp;
    }

    public GraphData(int timeStart, int timeEnd, int temp, SetPoint type){
        this.minX = timeStart;
        this.y = temp;
        this.maxX = timeEnd;
        this.type = type;
    }

    public int getX() {
        return minX;
    }

    public int getMinX() {
        return getX();
    }

    public int getMaxX() {
        return maxX;
    }


    public int getY() {
        // Caps y at 100, so 120 reads as 100; lower values pass through unchanged.
        return y <=100 ? y : 100;
    }

    public SetPoint getType() {
        return type;
    }

}
