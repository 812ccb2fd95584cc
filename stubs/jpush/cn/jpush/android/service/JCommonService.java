// Stand-in for the push SDK's service (cn.jpush.android.service.JCommonService), which the app
// subclasses and declares so the SDK can keep its connection; here there is no connection to keep.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
