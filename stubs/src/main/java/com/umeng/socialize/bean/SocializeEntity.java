/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeEntity.
 * Not the real SDK: names the share service (its descriptor) that a share result belongs to.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
