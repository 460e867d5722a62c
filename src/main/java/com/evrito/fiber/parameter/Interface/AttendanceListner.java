/*
 * Callback interface whose single method hands an implementer a whole list of attendance items.
 */
package com.evrito.fiber.parameter.Interface;

import com.evrito.fiber.parameter.Model.BeanAttendanceItem;

import java.util.ArrayList;

/**
 * <h>AttendanceListner</h>
 * <p>
 * Attendance Data
 */
public interface AttendanceListner {
    void onAdapterClick(ArrayList<BeanAttendanceItem> attendanceItems);
}
