package com.fr.base.core.serializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps a Point2D (not serializable itself) so that it can be serialized.
 */
public class Point2DSerializable implements Serializable {

    /**
     * Transient because Point2D is not serializable; the coordinates are written by hand instead.
     */
    private transient Point2D point2D;

    public Point2DSerializable(Point2D point2D) {
        this.point2D = point2D;
    }

    public Point2D getPoint2D() {
        return point2D;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null point is written as 0,0 and reads back as the origin, not null.
        out.writeDouble(point2D == null ? 0 : point2D.getX());
        out.writeDouble(point2D == null ? 0 : point2D.getY());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads x then y, the order writeObject wrote them; the result is always a Point2D.Double.
        point2D = new Point2D.Double(in.readDouble(), in.readDouble());
    }
}
