/*
 * Holds one role as id, role name, and creation and update times, all strings. Only id has a
 * getter; the role name is exposed through toString.
 */
package com.evrito.fiber.parameter.Model;

public class BeanRoleItem {
    public String id = "", role_type = "", created_at = "", updated_at = "";

    public BeanRoleItem(String id, String role_type, String created_at, String updated_at) {
        this.id = id;
        this.role_type = role_type;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    // The role spinner shows this.
    @Override
    public String toString() {
        return role_type;
    }
}
