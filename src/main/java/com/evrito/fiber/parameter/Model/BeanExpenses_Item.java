/*
 * Holds one expense entry as five strings (id, expense name, amount, status, creation time), each
 * empty until the constructor sets it. id has no getter and is read through its public field.
 */
package com.evrito.fiber.parameter.Model;

public class BeanExpenses_Item {
    public String id = "", exp_name = "", amount = "", status = "", created_at = "";

    public BeanExpenses_Item(String id, String exp_name, String amount, String status, String created_at) {
        this.id = id;
        this.exp_name = exp_name;
        this.amount = amount;
        this.status = status;
        this.created_at = created_at;
    }

    public String getExp_name() {
        return exp_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
