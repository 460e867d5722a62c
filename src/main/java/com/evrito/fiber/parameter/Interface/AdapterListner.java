package com.evrito.fiber.parameter.Interface;

/**
 * <h>AdapterListner</h>
 * <p>
 * OnClick Event value
 */
public interface AdapterListner {
    void onAdapterClick(int position);
}
