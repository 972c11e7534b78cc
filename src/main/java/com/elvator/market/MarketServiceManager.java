/*
 * Holds the process-wide link to the phone service. A shared ServiceConnection turns the binder
 * received on connect into a PhoneServiceInterface, keeps it in the static marketService field and
 * passes it to ConfigManager; on disconnect it clears the field and passes null the same way. A
 * lazily created singleton carries a bound flag.
 */
package com.elvator.market;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneServiceInterface;

public class MarketServiceManager {
    private static MarketServiceManager instance = null;
    private boolean bound = false;
    public static PhoneServiceInterface marketService = null;
    public static ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName cm, IBinder ibr)
        {
            marketService = PhoneServiceInterface.ToolboxServiceStub.asInterface(ibr);
            ConfigManager.getInstance().setService(marketService, CommonUtils.appContext, serviceConnection) ;
        }
        @Override
        public void onServiceDisconnected(ComponentName cm) {
            marketService = null;
            ConfigManager.getInstance().setService(marketService, CommonUtils.appContext, serviceConnection);
        }
    };

    public static MarketServiceManager getInstance() {
        if (instance == null) {
            instance = new MarketServiceManager();
        }
        return instance;
    }

    /**
     * Nothing here changes the flag on connect or disconnect; it only holds what callers pass in.
     */
    public void setBound(boolean b) {
        bound = b;
    }

    public boolean getBound() {
        return bound;
    }

}
