/*
 * Spring configuration that registers one MybatisInterceptor bean, built with its no-arg
 * constructor and given an empty Properties object before it is returned to the container.
 */
package cloud.melnoto.membranedemo.interceptor.config;

import cloud.melnoto.membranedemo.interceptor.MybatisInterceptor;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 拦截器配置类
 */

@Configuration
public class MybatisInterceptorConfig {

    @Bean
    public MybatisInterceptor mybatisInterceptor() {
        MybatisInterceptor mybatisInterceptor = new MybatisInterceptor();
        Properties properties = new Properties();
        mybatisInterceptor.setProperties(properties);
        return mybatisInterceptor;
    }
}
