package com.tm.face.pos.DataChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each change to every registered DataChangeCallBack, in registration order. Screens
 * register in their setup and unregister in onDestroy.
 */
public class DataChangeManager {

    /**
     * The instance is created lazily, under the class lock taken in get().
     */
    private static DataChangeManager manager;
    private final List<DataChangeCallBack> callBacks = new ArrayList<>();

    private DataChangeManager() {
    }

    public static synchronized DataChangeManager get() {
        if (manager == null) {
            manager = new DataChangeManager();
        }
        return manager;
    }

    /**
     * A callback already registered is not added twice.
     */
    public synchronized void registerChangCallBack(DataChangeCallBack callBack) {
        // Duplicates are found with equals; a null callback is ignored.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public synchronized void unregisterChangCallBack(DataChangeCallBack callBack) {
        // Removing a callback that is not registered, or null, does nothing.
        callBacks.remove(callBack);
    }

    /**
     * Works on a copy, so a receiver may register, unregister or send another change meanwhile.
     */
    public void change(Constants constants, Object obj) {
        List<DataChangeCallBack> copy;
        synchronized (this) {
            copy = new ArrayList<>(callBacks);
        }
        for (DataChangeCallBack callBack : copy) {
            // Callbacks run on the caller's thread outside the lock, so one can call back into the
            // manager without deadlock. A callback removed during this loop still gets this
            // change.
            callBack.change(constants, obj);
        }
    }
}
