/*
 * Pairs an event alias and module with the rule text held in regs.
 */
package com.dalteto.zhdc_mobile.entity;

public class UserEventRules {
    public String eventAlias;
    public String regs;
    public String eventModule;
}
