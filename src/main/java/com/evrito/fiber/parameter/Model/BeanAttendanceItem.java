/*
 * Holds one attendance entry as id, name and status strings. Only status has a setter, so it is
 * the one field meant to change after construction.
 */
package com.evrito.fiber.parameter.Model;

public class BeanAttendanceItem {
    public String id = "", name = "", status = "";

    public BeanAttendanceItem(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
