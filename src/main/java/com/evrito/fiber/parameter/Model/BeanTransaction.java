/*
 * Holds one transaction for a user as seven strings: its id and the user id, a title, the dr and
 * cr values, the transaction date and the creation time. id has no getter and is read from its
 * public field. dr and cr are kept as text, so totals need parsing first.
 */
package com.evrito.fiber.parameter.Model;

public class BeanTransaction {
    public String id = "", userId = "", title = "", dr = "", cr = "", transaction_date = "",
            created_at = "";

    public BeanTransaction(String id, String userId, String title, String dr, String cr,
            String transaction_date, String created_at) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.dr = dr;
        this.cr = cr;
        this.transaction_date = transaction_date;
        this.created_at = created_at;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDr() {
        return dr;
    }

    public String getCr() {
        return cr;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getCreated_at() {
        return created_at;
    }
}
