/*
 * One recorded user event: device, creation date, event alias and module.
 */
package com.dalteto.zhdc_mobile.entity;

public class UserEvent {
    public String deviceId;
    public String createDate;
    public String eventAlias;
    public String eventModule;
}
