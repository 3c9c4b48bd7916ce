/*
 * Optional source of the app navigation list; when no bean implements it, the controller returns
 * an empty list.
 */
package com.calnelor.local.crc.devops.service;

import java.util.List;

public interface DevOpsAppNavigation {
    List<?> getAppNaviList();
}
