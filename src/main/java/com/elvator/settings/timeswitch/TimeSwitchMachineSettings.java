/*
 * Activity that, once created, shows the time switch list by entering a TimeSwitchListFragment
 * bound to itself.
 */
package com.elvator.settings.timeswitch;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class TimeSwitchMachineSettings extends CommonListActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterList();
    }

    private void enterList(){
        enter(new TimeSwitchListFragment(this));
    }
}
