/*
 * Models a data-permission condition as a binary tree: inner nodes hold an operator in value with
 * left and right children, left leaves hold a table.column field and right leaves hold a literal.
 * DataScopeDeserializer builds trees through setLeft and setRight, which also record each child's
 * side and parent. toString renders the tree as infix text, which DataScope and
 * DataScopeSQLExpressionConvert split on the first dot to find a table name. getField maps that
 * table through an alias map, and isLeaf and isSimple tell the converter whether a node is one
 * comparison.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据范围权限项的树结构，通过深度遍历方式进行sql语句转换
 */
public class DataScopeItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Returned by getField whenever no field name can be produced.
     */
    private final static String EMPTY_STR = "";
    // 父节点，类似链表
    protected DataScopeItem parent;
    // 节点类型，是左节点，右节点，还是中间节点
    protected nodeType type;

    /** 节点的属性名 **/
    @JSONField(deserializeUsing = DataScopeDeserializer.class, name = "l")
    private DataScopeItem left;
    @JSONField(deserializeUsing = DataScopeDeserializer.class, name = "r")
    private DataScopeItem right;
    /**
     * Holds the operator text for inner nodes; for leaves it holds the String, Double or JSONArray
     * that DataScopeDeserializer produced.
     */
    @JSONField(name = "o")
    private Object value;

    /** 枚举，约定三个值，分别是左节点名称，右节点名称，以及操作符名称。 **/
    public enum nodeType {
        /**
         * These strings, reached through toString, are the JSON keys that DataScopeDeserializer
         * looks up.
         */
        LEFT_NODE("l"), RIGHT_NODE("r"), OP_NODE("o");

        private String value;

        nodeType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /** 枚举，约定多个操作符。 **/
    public enum dataOperator {
        /**
         * translate matches an operator by these symbols or by its name, such as "EQ".
         */
        EQ("="), NE("<>"), LT("<"), GT(">"), LE("<="), GE(">="), LIKE("LIKE"), IN("IN"), BETWEEN("BETWEEN"), AND(
                "AND"), OR("OR");

        /** 真正的值 **/
        String value;

        dataOperator(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        // 转换成dataOperator
        public static dataOperator translate(String value) {
            // Returns the first operator whose symbol or name matches regardless of case, so "<>"
            // and "ne" both give NE; no match gives null.
            for (dataOperator op : dataOperator.values()) {
                if (op.toString().equalsIgnoreCase(value) || op.name().equalsIgnoreCase(value)) {
                    return op;
                }
            }
            return null;
        }

        // 是否是一个有效的操作符
        public static Boolean isValidValue(String value) {
            // Checks symbols only: "like" and "<=" pass, "LE" does not.
            for (dataOperator op : dataOperator.values()) {
                if (op.toString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }

        // 是否是一个有效的操作符名称
        public static Boolean isValidName(String name) {
            // Checks constant names only: "le" passes, "<=" does not.
            for (dataOperator op : dataOperator.values()) {
                if (op.name().equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public String toString() {
        // 如果左右子节点均为null，返回自己
        if (this.left == null && this.right == null) {
            return this.value.toString();
        }
        // 返回子节点
        if (this.isSimple()) {
            // Example: = with leaves user.dept and Double 5.0 renders user.dept = 5.0, while an
            // AND over two such nodes is not simple and renders (user.dept = 5.0 AND user.age >
            // 18.0).
            return String.format("%s %s %s", this.left.toString("l"), this.value.toString(), this.right.toString("r"));
        } else {
            return String.format("(%s %s %s)", this.left.toString("l"), this.value.toString(), this.right.toString("r"));
        }

    }

    /**
     * Only right-hand String leaves get single quotes, so a name renders as 'abc' while a Double
     * stays 5.0; inner nodes on either side render through toString().
     */
    protected String toString(String side) {
        if (side == "l") {
            return this.toString();
        } else {
            if (this.left == null && this.right == null) {
                // 右侧叶子节点的字符串值加上引号
                return this.value instanceof String ? String.format("'%s'", this.value.toString()) : this.value.toString();
            } else {
                return this.toString();
            }
        }
    }

    /**
     * 递归回去，得到root节点
     */
    protected DataScopeItem getRoot() {
        // Follows parent links upward until it reaches a node with no parent, which is the root.
        DataScopeItem root = this.parent;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    public DataScopeItem getLeft() {
        return left;
    }

    public DataScopeItem getRight() {
        return right;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Works only on a leaf that is not a right child and holds a String of exactly table.column.
     * Example: user.dept with alias {user→u} gives u.dept, with no entry for user it gives
     * user.dept, and a.b.c gives the empty string.
     */
    public String getField(Map<String, String> resourceAlias) {
        // 是一个叶子节点，只有叶子节点的数据是属性。
        if (this.isLeaf() && this.type != nodeType.RIGHT_NODE && this.value instanceof String && this.value != null) {
            String rawValue = String.valueOf(this.value);
            String[] pair = rawValue.split("\\.");
            if (pair.length != 2) {
                // 格式不合法，返回空字符串
                return EMPTY_STR;
            }
            if (resourceAlias != null) {
                // 在替换影射表里面能找到别名
                if (resourceAlias.containsKey(pair[0])) {
                    return String.format("%s.%s", resourceAlias.get(pair[0]), pair[1]);
                } else {
                    return this.value.toString();
                }
            } else {

                return this.value.toString();
            }
        } else {
            // 不是叶子节点，返回空字符串
            return EMPTY_STR;
        }
    }

    /**
     * 判断是否叶子节点
     */
    public Boolean isLeaf() {
        return this.getLeft() == null && this.getRight() == null;
    }

    /**
     * 判断是否拥有子节点，且子节点都为叶子节点
     */
    public Boolean isSimple() {
        // DataScopeSQLExpressionConvert treats a simple node as one comparison and recurses into
        // any other node.
        if (this.getLeft() == null || this.getRight() == null) {
            return false;
        } else {
            return this.getLeft().isLeaf() && this.getRight().isLeaf();
        }
    }

    public void setLeft(DataScopeItem left) {
        this.left = left;
        // The setters overwrite the child's type and parent, which getTab and getField depend on;
        // a null child throws NullPointerException.
        this.left.type = nodeType.LEFT_NODE;
        this.left.parent = this;
    }

    public void setRight(DataScopeItem right) {
        this.right = right;
        this.right.type = nodeType.RIGHT_NODE;
        this.right.parent = this;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
