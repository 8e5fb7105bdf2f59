/*
 * Maps a JSON token entry with short keys through fastjson annotations: n is a table name to
 * filter, c a list of field names, e a DataScopeItem condition tree, and ln a list of linked
 * resources whose t and a keys fill target and association. Accessors exist for name, properties
 * and dataScopes.
 */
package cloud.melnoto.membranedemo.interceptor.dataScope;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DataScopeTokenItem {

    /**
     * 需要过滤的表名
     */
    @JSONField(name = "n")
    private String name;

    /**
     * 过滤的字段列表
     */
    @JSONField(name = "c")
    private List<String> properties;

    /**
     * 具体的过滤式子
     */
    @JSONField(name = "e")
    private DataScopeItem dataScopes;

    /**
     * 实现sql被关联的一些表
     */
    @JSONField(name = "ln")
    private List<linkedResource> linkedResources;

    class linkedResource {
        @JSONField(name = "t")
        private String target;
        @JSONField(name = "a")
        private String association;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getProperties() {
        return properties;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    public DataScopeItem getDataScopes() {
        return dataScopes;
    }

    public void setDataScopes(DataScopeItem dataScopes) {
        this.dataScopes = dataScopes;
    }
}
