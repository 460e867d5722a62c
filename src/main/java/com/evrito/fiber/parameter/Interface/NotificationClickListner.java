package com.evrito.fiber.parameter.Interface;

import com.evrito.fiber.parameter.Model.BeanNotification_Item;

/**
 * <h>NotificationClickListner</h>
 * <p>
 * Passes the clicked notification item from the adapter.
 */
public interface NotificationClickListner {
    public void onAdapterClick(BeanNotification_Item item);
}
