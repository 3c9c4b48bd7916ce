/*
 * Marker type for the login service that uses per-org username and password.
 */
package com.calnelor.local.base.rest.service;

public interface NormalLoginService extends RestLoginService {
}
