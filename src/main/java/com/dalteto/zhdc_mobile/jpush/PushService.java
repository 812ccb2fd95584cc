/*
 * Subclasses JPush's JCommonService without overrides, inheriting all its behavior.
 */
package com.dalteto.zhdc_mobile.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
