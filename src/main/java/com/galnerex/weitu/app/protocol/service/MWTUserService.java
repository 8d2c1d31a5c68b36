package com.galnerex.weitu.app.protocol.service;

/**
 * 用户 (Retrofit, created by MWTRestManager). The screens reach these calls through the loopj
 * managers, so no request is declared here.
 */
public interface MWTUserService {
}
