/*
 * Runs the user service against the configured database, adding three users without any scope. It
 * then checks that a thread's Granularity narrows both list and by-id selects, that emptyResult
 * yields nothing, and that removing the Granularity brings back all three rows.
 */
package cloud.melnoto.membranedemo.service;

import cloud.melnoto.membranedemo.entity.UserEntity;
import cloud.melnoto.membranedemo.interceptor.Granularity;
import cloud.melnoto.membranedemo.interceptor.InterceptorContext;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest
public class UserServiceTest {

    @Autowired
    private UserService userService;

    @Test
    void usersAreStoredAndReadWithinTheDataScope() {
        UserEntity alice = add("alice");
        UserEntity bob = add("bob");
        UserEntity carol = add("carol");

        assertEquals("bob", userService.selectById(bob.getId()).getName());
        bob.setName("bobby");
        assertEquals(1, userService.update(bob));
        assertEquals("bobby", userService.selectById(bob.getId()).getName());
        // An id 100 above carol's is expected to match no row.
        assertNull(userService.selectById(carol.getId() + 100));

        Granularity granularity = new Granularity();
        granularity.setGranularityList(Collections.singletonList(
                "{\"l\":{\"l\":\"t_user.name\",\"o\":\"LIKE\",\"r\":\"b%\"},\"o\":\"OR\","
                        + "\"r\":{\"l\":\"t_user.name\",\"o\":\"=\",\"r\":\"carol\"}}"));
        InterceptorContext.setGranularity(granularity);
        try {
            // Only names starting with b or equal to carol pass the rule, so alice is left out
            // here and in the by-id select below.
            assertEquals("bobby,carol", names());
            assertNull(userService.selectById(alice.getId()));
            assertEquals("carol", userService.selectById(carol.getId()).getName());
            // Setting the flag on the object already registered is expected to make the
            // interceptor return an empty list without querying.
            granularity.setEmptyResult(true);
            assertEquals("", names());
        } finally {
            // Removing the Granularity in finally keeps the scope from leaking into later queries
            // on this thread, such as the check below.
            InterceptorContext.removeGranularity();
        }
        assertEquals("alice,bobby,carol", names());
    }

    private UserEntity add(String name) {
        UserEntity user = new UserEntity();
        user.setName(name);
        userService.addUser(user);
        return user;
    }

    private String names() {
        List<UserEntity> users = userService.selectList(new UserEntity());
        // Sorting makes the joined names independent of row order.
        return users.stream().map(UserEntity::getName).sorted().collect(Collectors.joining(","));
    }
}
