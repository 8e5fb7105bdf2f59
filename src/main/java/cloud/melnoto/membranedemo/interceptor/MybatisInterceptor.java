/*
 * Narrows MyBatis SELECT queries to the rows allowed by the rules set for the current thread. The
 * plugin wraps the four-argument Executor.query. When a Granularity is set, it either returns an
 * empty list without touching the database, or passes the bound SQL and the rule strings to
 * DataScope.getSql and runs the rewritten SQL through the same executor. Threads with no
 * Granularity, and statements other than SELECT, pass through unchanged.
 */
package cloud.melnoto.membranedemo.interceptor;

import cloud.melnoto.membranedemo.interceptor.dataScope.DataScope;

import java.util.ArrayList;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 按当前线程的Granularity收窄mapper执行的每条SELECT
 */
@Intercepts({@Signature(type = Executor.class, method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})})
public class MybatisInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Granularity granularity = InterceptorContext.getGranularity();
        Object[] args = invocation.getArgs();
        MappedStatement mappedStatement = (MappedStatement) args[0];
        // Inserts and updates are never narrowed, even inside a scope.
        if (granularity == null || mappedStatement.getSqlCommandType() != SqlCommandType.SELECT) {
            return invocation.proceed();
        }
        // 结果应为空时不执行查询
        if (Boolean.TRUE.equals(granularity.getEmptyResult())) {
            return new ArrayList<>();
        }
        Object parameter = args[1];
        RowBounds rowBounds = (RowBounds) args[2];
        BoundSql boundSql = mappedStatement.getBoundSql(parameter);
        String sql = DataScope.getSql(boundSql.getSql(), granularity.getGranularityList());
        // 新sql沿用原来的参数，?仍然按原顺序绑定
        BoundSql scopedBoundSql = new BoundSql(mappedStatement.getConfiguration(), sql,
                boundSql.getParameterMappings(), parameter);
        // Copies additional parameters, such as those created by foreach or bind, so that the new
        // BoundSql resolves the same placeholders.
        boundSql.getAdditionalParameters().forEach(scopedBoundSql::setAdditionalParameter);
        Executor executor = (Executor) invocation.getTarget();
        // The key is built from the rewritten SQL, so a scoped result is not served from the local
        // cache to an unscoped call of the same statement, and an unscoped result is not served to
        // a scoped call.
        CacheKey cacheKey = executor.createCacheKey(mappedStatement, parameter, rowBounds, scopedBoundSql);
        // The six-argument query is not matched by this plugin's signature, so this call does not
        // re-enter intercept.
        return executor.query(mappedStatement, parameter, rowBounds, (ResultHandler) args[3], cacheKey,
                scopedBoundSql);
    }
}
