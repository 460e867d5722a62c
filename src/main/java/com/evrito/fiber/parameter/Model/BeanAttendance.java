/*
 * Holds one attendance record as six public strings, each empty until the constructor sets it.
 * Getters exist only for image, status, address and dates, so id and name are reachable only
 * through their public fields.
 */
package com.evrito.fiber.parameter.Model;

public class BeanAttendance {
    public String id = "", name = "", image = "", status = "", address = "", dates = "";

    public BeanAttendance(String id, String name, String image, String status, String address, String dates) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.status = status;
        this.address = address;
        this.dates = dates;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public String getDates() {
        return dates;
    }
}
