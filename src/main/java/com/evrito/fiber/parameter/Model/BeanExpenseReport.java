/*
 * Plain data holder for one expense report row: a route name, its starting date and three amounts,
 * all kept as strings. Fields are public and also reachable through getters and setters, and
 * nothing here parses or checks the values.
 */
package com.evrito.fiber.parameter.Model;

public class BeanExpenseReport {
    /**
     * The empty-string defaults are overwritten by the only constructor, so passing null for an
     * argument leaves that field null.
     */
    public String id = "";
    public String route_name = "";
    public String starting_dt = "";
    /**
     * The amounts stay text; total_remain is stored as given and is not derived here from
     * expected_amt and total_expense.
     */
    public String expected_amt = "";
    public String total_expense = "";
    public String total_remain = "";

    public BeanExpenseReport(String id, String route_name, String starting_dt, String expected_amt, String total_expense, String total_remain) {
        this.id = id;
        this.route_name = route_name;
        this.starting_dt = starting_dt;
        this.expected_amt = expected_amt;
        this.total_expense = total_expense;
        this.total_remain = total_remain;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getStarting_dt() {
        return starting_dt;
    }

    public void setStarting_dt(String starting_dt) {
        this.starting_dt = starting_dt;
    }

    public String getExpected_amt() {
        return expected_amt;
    }

    public void setExpected_amt(String expected_amt) {
        this.expected_amt = expected_amt;
    }

    public String getTotal_expense() {
        return total_expense;
    }

    public void setTotal_expense(String total_expense) {
        this.total_expense = total_expense;
    }

    public String getTotal_remain() {
        return total_remain;
    }

    public void setTotal_remain(String total_remain) {
        this.total_remain = total_remain;
    }
}
