/*
 * Mutable holder of a list of table names for fine-grained filtering and a Boolean flag saying the
 * result should be empty; InterceptorContext keeps one instance per thread.
 */
package cloud.melnoto.membranedemo.interceptor;

import java.util.List;

public class Granularity {
    /**
     * 细粒度表的列表
     */
    private List<String> granularityList;
    /**
     * 返回结果是否为空
     */
    private Boolean emptyResult;

    public List<String> getGranularityList() {
        return granularityList;
    }

    public void setGranularityList(List<String> granularityList) {
        this.granularityList = granularityList;
    }

    public Boolean getEmptyResult() {
        return emptyResult;
    }

    public void setEmptyResult(Boolean emptyResult) {
        this.emptyResult = emptyResult;
    }
}
