/*
 * Callback interface whose single method hands an implementer a whole list of route entries.
 */
package com.evrito.fiber.parameter.Interface;

import com.evrito.fiber.parameter.Model.BeanRouteList;

import java.util.ArrayList;

/**
 * <h>RouteListner</h>
 * <p>
 * Route Data
 */
public interface RouteListner{
    void onAdapterClick(ArrayList<BeanRouteList> beanRouteLists);
}
