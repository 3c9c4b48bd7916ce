/*
 * Marker type for the login service that uses one client id and secret.
 */
package com.calnelor.local.base.rest.service;

public interface ClientLoginService extends RestLoginService {
}
