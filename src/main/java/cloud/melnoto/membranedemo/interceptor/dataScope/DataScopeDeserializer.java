/*
 * Custom fastjson deserializer for the l and r fields of DataScopeItem that turns one JSON value
 * into a node subtree. deserialze lets the parser read the whole value, then deserializeSub
 * recurses. A JSON object becomes an operator node whose o must name a dataOperator and whose l
 * and r become children through setLeft and setRight; any other value becomes a leaf.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class DataScopeDeserializer implements ObjectDeserializer {

    private DataScopeItem deserializeSub(Object obj) {
        String nodeText = obj.toString();
        DataScopeItem item = new DataScopeItem();
        if (obj instanceof JSONObject) {
            /**
             * 这是一个子节点或运算符，左右节点均为JSONObject，否则为String，就类型而言，为JSONObject时，需要反序列化，为String时，处理左右节点 固定字段：O L R
             * 如果在L,R中在碰见O,到树里面跳
             */
            JSONObject subItemObject = (JSONObject) obj;
            // The keys come from nodeType, so an operator object must use l, r and o.
            Object left = subItemObject.get(DataScopeItem.nodeType.LEFT_NODE.toString());
            Object right = subItemObject.get(DataScopeItem.nodeType.RIGHT_NODE.toString());
            Object operator = subItemObject.get(DataScopeItem.nodeType.OP_NODE.toString());

            // Either form is accepted regardless of case, so "=", "eq" and "EQ" all pass; anything
            // else throws IllegalArgumentException.
            if (DataScopeItem.dataOperator.isValidName(operator.toString())
                    || DataScopeItem.dataOperator.isValidValue(operator.toString())) {
                // 是一个有效的运算符
                item.setValue(operator.toString());

                // 递归就行了
                item.setLeft(deserializeSub(left));
                item.setRight(deserializeSub(right));
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            // 这是一个叶子节点
            // 左右节点无需进行解析，找到值的类型
            Boolean isNumberic = nodeText.matches("-?[0-9]+\\.?[0-9]*");
            if (isNumberic) {
                item.setValue(Double.parseDouble(nodeText));
            } else if (obj instanceof JSONArray) {
                item.setValue(obj);
            } else {
                item.setValue(nodeText);
            }
        }
        return item;
    }

    @Override
    public DataScopeItem deserialze(DefaultJSONParser defaultJSONParser, Type type, Object o) {
        // parse() reads the next complete value as a JSONObject, JSONArray, String or number,
        // which deserializeSub branches on.
        Object nodeObj = defaultJSONParser.parse();
        return deserializeSub(nodeObj);
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }
}
