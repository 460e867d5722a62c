/*
 * Carries one work report for a route: the route's id and name, a name, a title, a description and
 * an image, a length, and where and when it was made (address, lat, lng, date, creation time).
 * Everything is kept as text, including length and coordinates, so any numeric use needs parsing
 * by the caller.
 */
package com.evrito.fiber.parameter.Model;

public class BeanRouteWorkReport {
    public String id = "", route_id = "", route_name = "", name = "", title = "", description = "",
            image = "", length = "", address = "", lat = "", lng = "", date = "", created_at = "";

    public BeanRouteWorkReport(String id, String route_id, String route_name, String name,
            String title, String description, String image, String length, String address,
            String lat, String lng, String date, String created_at) {
        this.id = id;
        this.route_id = route_id;
        this.route_name = route_name;
        this.name = name;
        this.title = title;
        this.description = description;
        this.image = image;
        this.length = length;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.date = date;
        this.created_at = created_at;
    }

    /**
     * lat, lng and date have no getters, so they are read through the public fields.
     */
    public String getId() {
        return id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLength() {
        return length;
    }

    public String getAddress() {
        return address;
    }

    public String getCreated_at() {
        return created_at;
    }
}
