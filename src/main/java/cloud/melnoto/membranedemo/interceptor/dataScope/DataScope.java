/*
 * Rewrites a single SELECT so that each data-permission tree whose tables appear in the query adds
 * a condition, joined with AND, to its WHERE clause. getSql parses the SQL with JSqlParser and
 * gets an alias map and a table list from TableAliasFinder. It then parses each JSON tree into a
 * DataScopeItem, collects the tables named by its left leaves with getTab, and passes the overlap
 * to DataScopeSQLExpressionConvert. The parsed statement is edited in place and printed back to
 * text at the end.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

public class DataScope {
    /**
     * 传入原sql语句和数据权限，返回修改后的sql语句
     *
     * @param sql      原sql语句
     * @param treeList 数据权限json集合
     */
    public static String getSql(String sql, List<String> treeList) throws JSQLParserException {
        Statement targetStatement = CCJSqlParserUtil.parse(sql);

        TableAliasFinder theTablesNamesFinder = new TableAliasFinder();
        Map<String, String> tableAlias = theTablesNamesFinder.getTableAlias(targetStatement);
        // The table names go into a set so that retainAll below can intersect them with each
        // tree's tables.
        Set<String> tabSet = new HashSet<String>(theTablesNamesFinder.getTableList(targetStatement));

        Select selectStatement = (Select) targetStatement;
        PlainSelect plainSelect = (PlainSelect) selectStatement.getSelectBody();
        // 没有where条件时补上 1=1
        if (plainSelect.getWhere() == null) {
            EqualsTo equalsTo = new EqualsTo();
            // Column("1") on both sides prints as 1 = 1, which keeps the query's meaning and gives
            // every AndExpression below a left operand.
            equalsTo.setLeftExpression(new Column("1"));
            equalsTo.setRightExpression(new Column("1"));
            plainSelect.setWhere(equalsTo);
        }

        for (String tree : treeList) {
            DataScopeItem item = JSON.parseObject(tree, DataScopeItem.class);
            // getTab starts from a fresh empty set for each tree, so tables from one tree never
            // carry into the next.
            Set<String> dataSet = getTab(item, new HashSet<>());

            Set<String> result = new HashSet<String>();
            result.addAll(dataSet);
            // Example: a tree naming user and role, on a query over user and dept, leaves result =
            // {user}; an empty result skips the tree.
            result.retainAll(tabSet);
            Expression where = plainSelect.getWhere();

            if (result.size() != 0) {
                if (targetStatement instanceof Select) {
                    Expression convert = DataScopeSQLExpressionConvert.convert(item, tableAlias, result);
                    if (convert != null) {
                        // Each matching tree wraps the current WHERE, so two trees on a query with
                        // no WHERE give 1 = 1 AND c1 AND c2, nested from the left.
                        plainSelect.setWhere(new AndExpression(where, convert));
                    }
                }
            }
        }
        return selectStatement.toString();
    }

    /**
     * 获取权限树指定表名
     *
     * @param item 数据权限树
     * @param set 指定表
     */
    private static Set<String> getTab(DataScopeItem item, Set set) {

        if (item.getRight() == null && item.getLeft() == null) {
            if (item.type.equals(DataScopeItem.nodeType.LEFT_NODE)) {
                // Only leaves placed as left children count, and their text before the first dot
                // is the table, so user.dept gives user; right-hand literals fail the type check.
                set.add(String.valueOf(item.getValue()).split("\\.")[0]);
            }
        } else {
            // Both children are visited because a right subtree, such as the right side of an AND,
            // can still hold left leaves deeper down.
            getTab(item.getRight(), set);
            getTab(item.getLeft(), set);
        }
        return set;
    }
}
