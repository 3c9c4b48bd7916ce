/*
 * Starts the Spring Boot application, scanning components from both the common config package and
 * every package under the local namespace.
 */
package com.calnelor.local.crpower;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"com.calnelor.common.config", "com.calnelor.local"})
public class CRPowerApplication {

    public static void main(String[] args) {
        SpringApplication.run(CRPowerApplication.class, args);
    }

}
