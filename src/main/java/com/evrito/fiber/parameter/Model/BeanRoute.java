/*
 * Holds one route (a row id, a route id and a name) and refreshes the local route table from the
 * server through getUserRouteList. The reply handler parses a success response and prepends a
 * "Select Route" placeholder with empty ids. When the list is non-empty, it deletes the stored
 * routes and re-adds each entry in list order.
 */
package com.evrito.fiber.parameter.Model;

import android.content.Context;

import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanRoute {
    public String id = "", routeId = "", routeName = "";

    public BeanRoute(String id, String routeId, String routeName) {
        this.id = id;
        this.routeId = routeId;
        this.routeName = routeName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Fetches the user's routes and stores them in the local database.
     */
    public static void getUserRouteList(final Context context) {
        final DatabaseHandler db = new DatabaseHandler(context);
        final List<BeanRoute> routeList = new ArrayList<>();
        // Passes false as the last constructor argument, where the expense-type refresh passes
        // true.
        WebServiceCaller webServiceCaller = new WebServiceCaller(2, context, "Please wait...",false) {
            @Override
            public void handleResponse(String data) throws JSONException {
                // A parse error before the loop finishes skips the delete, because the database is
                // written only after parsing completes.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        routeList.add(new BeanRoute("", "", "Select Route"));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data1 = jsonArray.getJSONObject(i);

                            // Both id and routeId come from the same JSON "id" key, so for server
                            // rows the two fields always match.
                            BeanRoute beanRoute = new BeanRoute(
                                    data1.getString("id"),
                                    data1.getString("id"),
                                    data1.getString("route_name")
                            );
                            routeList.add(beanRoute);
                        }
                    }
                    System.out.println("routeList==size==" + routeList.size());
                    // With a non-success status the list stays empty and the stored routes
                    // survive; a success reply with an empty data array replaces them with the
                    // placeholder alone.
                    if (!routeList.isEmpty()) {
                        db.deleteRoute();
                        for (int i = 0; i < routeList.size(); i++) {
                            db.addRoute(routeList.get(i).getId(),
                                    routeList.get(i).getRouteId(),
                                    routeList.get(i).getRouteName()
                            );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.execute(AppConstant.getRouteAPI);
    }
}
