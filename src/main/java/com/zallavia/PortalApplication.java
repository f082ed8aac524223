package com.zallavia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.servlet.view.xml.MappingJackson2XmlView;

@SpringBootApplication
public class PortalApplication {

    public static void main(String[] args) {
        SpringApplication.run(PortalApplication.class, args);
    }

    /** The view that the controllers' ModelAndView("jsonview") render through: the model as JSON. */
    @Bean(name = "jsonview")
    public MappingJackson2JsonView jsonview() {
        return new MappingJackson2JsonView();
    }

    /** The view that the controllers' ModelAndView("xmlview") render through: the model as XML. */
    @Bean(name = "xmlview")
    public MappingJackson2XmlView xmlview() {
        return new MappingJackson2XmlView();
    }
}
