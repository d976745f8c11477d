// Stand-in for Luban (top.zibin.luban), which no reachable registry serves: decides which paths
// are compressed at all.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
