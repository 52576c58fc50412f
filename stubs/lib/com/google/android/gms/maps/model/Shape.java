// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

import java.util.List;

/** Something a map draws, kept in the map's list of shapes; remove() takes it off. */
public abstract class Shape {
    private final List<Object> shapes;
    private final Runnable changed;
    private boolean visible = true;

    Shape(List<Object> shapes, Runnable changed) {
        this.shapes = shapes;
        this.changed = changed;
    }

    void changed() {
        changed.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        shapes.remove(this);
        changed();
    }
}
