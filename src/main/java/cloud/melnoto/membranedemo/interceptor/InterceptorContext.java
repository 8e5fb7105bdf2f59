/*
 * Gives static access to one Granularity per thread through a ThreadLocal; a value stays set on
 * that thread until removeGranularity is called.
 */
package cloud.melnoto.membranedemo.interceptor;

public class InterceptorContext {
    private static ThreadLocal<Granularity> granularityLocal = new ThreadLocal<>();

    public static Granularity getGranularity() {
        return granularityLocal.get();
    }

    public static void setGranularity(Granularity granularity) {
        granularityLocal.set(granularity);
    }

    public static void removeGranularity() {
        granularityLocal.remove();
    }
}
