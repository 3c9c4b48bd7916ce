/*
 * Redirects a request for the site root to the devops index page; it is registered only when the
 * enabled property under the global prefix is true or missing.
 */
package com.calnelor.local.crc.devops.config;

import com.calnelor.local.base.config.GlobalConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component("devopsDefaultView")
@ConditionalOnProperty(prefix = GlobalConfig.PREFIX, name = "devops.defaultView.enabled", havingValue = "true", matchIfMissing = true)
public class DevOpsDefaultView implements WebMvcConfigurer {
    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        registry.addViewController("/").setViewName("redirect:/devops/index.html");
        // Gives the shared view-controller handler mapping the highest precedence, so this root
        // redirect is matched before other handler mappings that could also serve "/".
        registry.setOrder(Ordered.HIGHEST_PRECEDENCE);
    }
}
