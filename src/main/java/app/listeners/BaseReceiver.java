package app.listeners;

import android.util.Log;

public abstract class BaseReceiver implements RegistryListener
{
    public BaseReceiver()
    {
        Log.d("LongTimeNoScanReciver", "name==" + getClass().getName());
        // Every subclass instance registers itself on construction; the registry drops entries
        // only on reset.
        ReceiverRegistry.register(this);
    }


}
