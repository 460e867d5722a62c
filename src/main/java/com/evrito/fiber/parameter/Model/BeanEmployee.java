/*
 * Holds one employee as seven public strings, each empty by default. The constructor replaces all
 * of them, so null arguments stay null.
 */
package com.evrito.fiber.parameter.Model;

public class BeanEmployee {
    public String id = "", name = "", email = "", contact_no = "", role_type = "", role_id = "",
            route_assigned = "";

    public BeanEmployee(String id, String name, String email, String contact_no, String role_type,
            String role_id, String route_assigned) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.contact_no = contact_no;
        this.role_type = role_type;
        this.role_id = role_id;
        this.route_assigned = route_assigned;
    }

    /**
     * role_id and route_assigned have no getters, so code that needs them reads the public fields
     * directly.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getContact_no() {
        return contact_no;
    }

    public String getRole_type() {
        return role_type;
    }
}
