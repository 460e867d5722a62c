/*
 * Carries one expense claim as nineteen public strings: who filed it (name, email, contact, role,
 * user id), what it was (expense name and id, amount, description), where (route id, address, lat,
 * lng), two image references, and its status, creation time and reason. Each field starts out
 * empty, but the constructor overwrites all of them with its arguments, so a null passed in stays
 * null.
 */
package com.evrito.fiber.parameter.Model;

public class BeanEmpExpenseList {
    public String id = "", user_name = "", email = "", contact_no = "", exp_name = "", exp_id = "",
            user_id = "", amount = "", route_id = "", role_type = "", descs = "", address = "",
            lat = "", lng = "", exp_image = "", self_image = "", status = "", created_at = "",
            reason = "";

    /**
     * All arguments are positional Strings, so swapping two of them still compiles. Every caller
     * must keep exactly this parameter order.
     */
    public BeanEmpExpenseList(String id, String user_name, String email, String contact_no,
            String exp_name, String exp_id, String user_id, String amount, String route_id,
            String role_type, String descs, String address, String lat, String lng,
            String exp_image, String self_image, String status, String created_at, String reason) {
        this.id = id;
        this.user_name = user_name;
        this.email = email;
        this.contact_no = contact_no;
        this.exp_name = exp_name;
        this.exp_id = exp_id;
        this.user_id = user_id;
        this.amount = amount;
        this.route_id = route_id;
        this.role_type = role_type;
        this.descs = descs;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.exp_image = exp_image;
        this.self_image = self_image;
        this.status = status;
        this.created_at = created_at;
        this.reason = reason;
    }

    /**
     * exp_id, route_id, lat and lng have no getters and are reachable only as public fields.
     */
    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getEmail() {
        return email;
    }

    public String getContact_no() {
        return contact_no;
    }

    public String getExp_name() {
        return exp_name;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * The amount stays text, so any arithmetic on it needs parsing by the caller first.
     */
    public String getAmount() {
        return amount;
    }

    public String getRole_type() {
        return role_type;
    }

    public String getDescs() {
        return descs;
    }

    public String getAddress() {
        return address;
    }

    public String getExp_image() {
        return exp_image;
    }

    public String getSelf_image() {
        return self_image;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReason() {
        return reason;
    }
}
