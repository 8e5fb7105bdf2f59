/*
 * Starts the Spring Boot application and registers each MyBatis mapper interface found in the
 * mapper package as a bean.
 */
package cloud.melnoto.membranedemo;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("cloud.melnoto.membranedemo.mapper")
public class MembraneDemoApplication {

    public static void main(String[] args) {
        SpringApplication.run(MembraneDemoApplication.class, args);
    }
}
