/*
 * Collects the aliases given to the tables of one statement, keyed by the table name as
 * TablesNamesFinder extracts it.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import java.util.HashMap;
import java.util.Map;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * 查找sql中的表名，并记录每个表的别名
 */
public class TableAliasFinder extends TablesNamesFinder {
    private Map<String, String> tableAlias = new HashMap<>();

    /**
     * 返回表名到别名的映射，没有别名的表不在其中
     */
    public Map<String, String> getTableAlias(Statement statement) {
        // A fresh map on each call keeps aliases from an earlier statement out of the result.
        tableAlias = new HashMap<>();
        getTableList(statement);
        return tableAlias;
    }

    @Override
    public void visit(Table table) {
        super.visit(table);
        if (table.getAlias() != null) {
            tableAlias.put(extractTableName(table), table.getAlias().getName());
        }
    }
}
