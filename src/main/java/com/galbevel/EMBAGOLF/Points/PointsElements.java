package com.galbevel.EMBAGOLF.Points;

/**
 * One points record from the getPointsList reply: date, description and points.
 */
public class PointsElements {

    String ptDate;
    String ptContent;
    String points;

    public PointsElements(String ptDate, String ptContent, String points) {
        this.ptDate = ptDate;
        this.ptContent = ptContent;
        this.points = points;
    }

    public String getPtDate() {
        return ptDate;
    }

    public String getPtContent() {
        return ptContent;
    }

    public String getPoints() {
        return points;
    }
}
