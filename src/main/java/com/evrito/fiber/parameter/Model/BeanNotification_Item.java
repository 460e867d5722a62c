/*
 * Holds one stored notification as id, title and description strings. fragment_Notification
 * renders title and description through Html.fromHtml, so both may carry markup.
 */
package com.evrito.fiber.parameter.Model;

public class BeanNotification_Item {
    public String id = "", title = "", description = "";

    public BeanNotification_Item(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
