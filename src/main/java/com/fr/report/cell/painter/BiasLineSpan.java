package com.fr.report.cell.painter;

import java.awt.geom.Point2D;

/**
 * A horizontal span of a bias zone that one line of text may take: from its start point (the
 * top left of the text) to its end point.
 */
class BiasLineSpan {

    /**
     * BiasZone always gives both points the same y, so a span is horizontal.
     */
    private final Point2D startPoint;
    private final Point2D endPoint;

    BiasLineSpan(Point2D startPoint, Point2D endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Point2D getStartPoint() {
        return startPoint;
    }

    public Point2D getEndPoint() {
        return endPoint;
    }

    /**
     * The width the span gives to its text.
     */
    public double getLineWidth() {
        // BiasZone only creates spans where this is greater than zero.
        return endPoint.getX() - startPoint.getX();
    }
}
