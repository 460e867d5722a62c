/*
 * Pairs a row label with its value for the profile list. fragment_Profile builds four of these
 * from stored login preferences.
 */
package com.evrito.fiber.parameter.Model;

public class BeanProfile_Item {
    public String strLable = "", strname = "";

    public BeanProfile_Item(String strLable, String strname) {
        this.strLable = strLable;
        this.strname = strname;
    }

    public String getStrLable() {
        return strLable;
    }

    public String getStrname() {
        return strname;
    }
}
