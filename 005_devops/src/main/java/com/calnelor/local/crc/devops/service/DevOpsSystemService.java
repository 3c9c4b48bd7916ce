package com.calnelor.local.crc.devops.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.devops.domain.MenuItem;
import com.calnelor.local.crc.devops.domain.XUserBean;

import java.io.IOException;
import java.util.List;

public interface DevOpsSystemService {
    List<MenuItem> getMenuItems() throws IOException;

    XResult executeLogin(XUserBean xUserBean) throws IOException;

    /**
     * Whether the token is one that executeLogin issued, unexpired, to an admin.
     */
    boolean isAdminToken(String token);
}
