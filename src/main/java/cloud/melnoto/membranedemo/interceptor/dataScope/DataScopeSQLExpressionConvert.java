/*
 * Converts a DataScopeItem tree into a JSqlParser expression by depth-first recursion. A node
 * whose two children are leaves becomes one comparison: its column comes from getField with the
 * alias map, and its right side is a DoubleValue or StringValue. Other nodes convert both children
 * and join them with MultiAndExpression or MultiOrExpression. The set holds the table names
 * allowed to produce conditions, and a comparison on any other table gets no operands. IN and
 * BETWEEN throw NotImplementedException, and operators with no case here leave the result null.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.cnfexpression.MultiAndExpression;
import net.sf.jsqlparser.util.cnfexpression.MultiOrExpression;

import org.apache.commons.lang3.NotImplementedException;

/**
 * 数据范围权限项拼接静态类
 */
public class DataScopeSQLExpressionConvert {
    /**
     * 获取sql子句
     */
    public static Expression convert(DataScopeItem item, Map<String, String> alias, Set set) {
        Expression exp = null;
        // 拥有子节点
        if (item.isSimple()) {
            // The value may be a symbol or a name, such as ">=" or "GE"; AND and OR at a simple
            // node fall to default and leave exp null.
            switch (DataScopeItem.dataOperator.translate(item.getValue().toString())) {
                case EQ:
                    exp = new EqualsTo();
                    break;
                case GE:
                    exp = new GreaterThanEquals();
                    break;
                case GT:
                    exp = new GreaterThan();
                    break;
                case IN:
                    // 暂不支持多值条件
                    throw new NotImplementedException();
                case LE:
                    exp = new MinorThanEquals();
                    break;
                case NE:
                    exp = new NotEqualsTo();
                    break;
                case LT:
                    exp = new MinorThan();
                    break;
                case LIKE:
                    exp = new LikeExpression();
                    break;
                case BETWEEN:
                    // 暂不支持多值条件
                    throw new NotImplementedException();
                default:
                    break;
            }
            // The table is the left leaf's text before the first dot, so user.dept gives user; if
            // user is not in the set, the comparison is kept with both sides unset, and the AND
            // case below removes it.
            if (exp != null && set.contains(String.valueOf(item.getLeft()).split("\\.")[0])) {
                ((BinaryExpression) exp).setLeftExpression(new Column(item.getLeft().getField(alias)));
                // A Double such as 5.0 becomes a DoubleValue and a String becomes a quoted
                // StringValue, so the condition prints as u.dept = 5.0 or u.name = 'abc'.
                Object rightObj = item.getRight().getValue();
                if (rightObj instanceof Double) {
                    ((BinaryExpression) exp).setRightExpression(new DoubleValue(rightObj.toString()));
                } else if (rightObj instanceof String) {
                    ((BinaryExpression) exp).setRightExpression(new StringValue(rightObj.toString()));
                }
            }
        } else {

            // 深度遍历
            List<Expression> childlist = new ArrayList<Expression>();
            // Both children are converted before the operator is read, so childlist always has two
            // entries, and either of them may be null.
            childlist.add(convert(item.getLeft(), alias, set));
            childlist.add(convert(item.getRight(), alias, set));
            switch (DataScopeItem.dataOperator.translate(item.getValue().toString())) {
                case AND:
                    // 去除子节点弄出来的null
                    List<Expression> newChildlist = new ArrayList<Expression>();
                    if (childlist.size() != 0) {
                        for (Expression expression : childlist) {
                            // A null child, or a condition left unset because its table is not
                            // in the set, is dropped.
                            if (expression != null && !(expression instanceof BinaryExpression
                                    && ((BinaryExpression) expression).getLeftExpression() == null)) {
                                newChildlist.add(expression);
                            }
                        }
                    }
                    // 子节点全部去除时返回null，避免生成空括号
                    if (newChildlist.size() != 0) {
                        // Example: an AND of user.dept = 5.0 and role.id = 2.0 with the set {user}
                        // drops the role comparison and wraps only the user one.
                        exp = new MultiAndExpression(newChildlist);
                    }
                    break;
                case OR:
                    // The OR is built only if the table of the left child's first field is in the
                    // set; a compound left child's text starts with parentheses, which are skipped.
                    if (set.contains(String.valueOf(item.getLeft()).replaceFirst("^\\(+", "").split("\\.")[0])) {
                        // Example: an OR whose left child renders as (user.dept = 5.0 AND ...)
                        // reads user from that text and joins both converted children.
                        exp = new MultiOrExpression(childlist);
                    }
                    break;
                default:
                    break;
            }
        }

        return exp;
    }
}
