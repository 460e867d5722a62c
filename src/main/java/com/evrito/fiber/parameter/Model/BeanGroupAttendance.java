/*
 * Mutable holder for one attendance entry; every field is a public string, empty until assigned.
 */
package com.evrito.fiber.parameter.Model;

public class BeanGroupAttendance {
    public String Date = "";
    public String name = "";
    public String image = "";
    public String status = "";
    public String address = "";
    public String dates = "";

    public BeanGroupAttendance() {

    }
}
