/*
 * Holds one route (row id, routeId, name) plus a mutable selected flag, so a list of these can
 * record which entries are marked. routeId has no getter and is read from its public field.
 */
package com.evrito.fiber.parameter.Model;

public class BeanRouteList {
    public String id = "", routeId = "", routeName = "";
    public boolean selected = false;

    public BeanRouteList(String id, String routeId, String routeName, boolean selected) {
        this.id = id;
        this.routeId = routeId;
        this.routeName = routeName;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getRouteName() {
        return routeName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
