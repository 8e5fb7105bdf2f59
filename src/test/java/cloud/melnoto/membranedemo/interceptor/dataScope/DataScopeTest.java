/*
 * Checks how DataScope.getSql turns rule strings into WHERE conditions. Each rule is JSON with l,
 * o and r: a leaf compares a table.column with a value, and a branch joins two rules with AND or
 * OR. The expected strings show that conditions use the query's alias and that numbers print as
 * doubles. They also show that leaves on tables absent from the query are dropped, and that 1 = 1
 * is added when the query has no WHERE clause.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSONException;
import org.apache.commons.lang3.NotImplementedException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class DataScopeTest {

    @Test
    void rulesNarrowAnAliasedSelect() throws Exception {
        String sql = DataScope.getSql("SELECT u.id, u.name FROM t_user u WHERE u.id = ?", Arrays.asList(
                "{\"l\":\"t_user.id\",\"o\":\">\",\"r\":1}",
                "{\"l\":{\"l\":\"t_user.name\",\"o\":\"LIKE\",\"r\":\"b%\"},\"o\":\"OR\","
                        + "\"r\":{\"l\":\"t_user.name\",\"o\":\"=\",\"r\":\"carol\"}}"));
        // t_user.id becomes u.id through the alias and 1 prints as 1.0. The OR rule is
        // parenthesised and appended to the existing condition with AND.
        assertEquals("SELECT u.id, u.name FROM t_user u WHERE u.id = ? AND u.id > 1.0"
                + " AND (u.name LIKE 'b%' OR u.name = 'carol')", sql);
    }

    @Test
    void ruleOnAnotherTableOnlyAddsOneEqualsOne() throws Exception {
        String sql = DataScope.getSql("SELECT * FROM t_dept",
                Collections.singletonList("{\"l\":\"t_user.id\",\"o\":\"=\",\"r\":1}"));
        // 1 = 1 starts the new WHERE clause, and the t_user rule adds nothing because t_dept is
        // the only table.
        assertEquals("SELECT * FROM t_dept WHERE 1 = 1", sql);
    }

    @Test
    void nestedRulesKeepEveryConditionOnTheQuerysTables() throws Exception {
        String id = "{\"l\":\"t_user.id\",\"o\":\">\",\"r\":1}";
        String dept = "{\"l\":\"t_dept.id\",\"o\":\"=\",\"r\":3}";
        String sql = DataScope.getSql("SELECT * FROM t_user", Arrays.asList(
                "{\"l\":{\"l\":" + id + ",\"o\":\"AND\",\"r\":" + dept + "},\"o\":\"OR\",\"r\":" + id + "}",
                "{\"l\":" + id + ",\"o\":\"AND\",\"r\":{\"l\":\"t_user.name\",\"o\":\"=\",\"r\":\"annulled\"}}",
                "{\"l\":{\"l\":" + dept + ",\"o\":\"AND\",\"r\":" + dept + "},\"o\":\"AND\",\"r\":" + id + "}"));
        // In the first rule the t_dept leaf is dropped, leaving (t_user.id > 1.0) OR t_user.id >
        // 1.0. The second rule is kept whole, and the third keeps only its t_user leaf.
        assertEquals("SELECT * FROM t_user WHERE 1 = 1 AND ((t_user.id > 1.0) OR t_user.id > 1.0)"
                + " AND (t_user.id > 1.0 AND t_user.name = 'annulled') AND (t_user.id > 1.0)", sql);
    }

    @Test
    void operatorByNameRewritesLikeItsSymbol() throws Exception {
        String sql = "SELECT * FROM t_user";
        // The operator name EQ must give the same SQL as the symbol =.
        assertEquals(DataScope.getSql(sql, Collections.singletonList("{\"l\":\"t_user.id\",\"o\":\"=\",\"r\":1}")),
                DataScope.getSql(sql, Collections.singletonList("{\"l\":\"t_user.id\",\"o\":\"EQ\",\"r\":1}")));
    }

    @Test
    void unknownNestedOperatorIsRejectedAndInIsNotSupported() {
        JSONException parseError = assertThrows(JSONException.class, () -> DataScope.getSql("SELECT * FROM t_user",
                Collections.singletonList("{\"l\":{\"l\":\"t_user.id\",\"o\":\"~\",\"r\":1},\"o\":\"AND\","
                        + "\"r\":{\"l\":\"t_user.id\",\"o\":\"=\",\"r\":2}}")));
        // An unknown operator inside a nested rule fails while the JSON is parsed, with
        // IllegalArgumentException as the cause, whereas IN parses but is not implemented.
        assertInstanceOf(IllegalArgumentException.class, parseError.getCause());
        assertThrows(NotImplementedException.class, () -> DataScope.getSql("SELECT * FROM t_user",
                Collections.singletonList("{\"l\":\"t_user.id\",\"o\":\"IN\",\"r\":[1,2]}")));
    }
}
