/*
 * Callback that receives one result as an integer type and three strings.
 */
package com.elvator.phoneapp.bean;

public interface IconPytorchListener {
    void onResult(int type, String extra, String templateName, String templateTitle);
}
