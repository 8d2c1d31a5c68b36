/*
 * Stand-in for the Umeng social SDK factory com.umeng.socialize.controller.UMServiceFactory.
 * Not the real SDK: hands out one stand-in UMSocialService per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            services.put(descriptor, service);
        }
        return service;
    }
}
