/*
 * Boots the Spring application. main passes its command-line arguments to SpringApplication.run,
 * which builds the context from the components found in both scanned package trees.
 */
package com.calnelor.local.cement;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Scans the shared com.calnelor.common.config package as well as com.calnelor.local.
 */
@SpringBootApplication(scanBasePackages = {"com.calnelor.common.config", "com.calnelor.local"})
public class CrcCementLocalApplication {
    public static void main(String[] args) {
        SpringApplication.run(CrcCementLocalApplication.class, args);
    }
}
